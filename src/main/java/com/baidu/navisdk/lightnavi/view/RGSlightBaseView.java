/*
 * Holds what light-navigation views share, all set once by the constructor: the context, the
 * container their layout sits in, and the page's handler.
 */
package com.baidu.navisdk.lightnavi.view;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

/**
 * 轻导航页面上视图的基类：上下文、装有视图布局的容器和页面的Handler
 */
public class RGSlightBaseView {
    protected Context mContext;
    protected ViewGroup mRootViewGroup;
    protected Handler mHandler;

    public RGSlightBaseView(Context context, ViewGroup container, Handler handler) {
        mContext = context;
        mRootViewGroup = container;
        mHandler = handler;
    }
}
