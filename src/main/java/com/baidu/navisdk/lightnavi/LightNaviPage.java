/*
 * Puts the radio layout into the host's container and builds the RGSligthTingPhoneView on it with
 * mHandler. The page's resume, pause and quit are forwarded to that view.
 */
package com.baidu.navisdk.lightnavi;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.baidu.navisdk.R;
import com.baidu.navisdk.lightnavi.view.RGSligthTingPhoneView;
import com.baidu.navisdk.util.jar.JarUtils;

/**
 * 轻导航页面：把听电台布局放进宿主的容器，处理听电台视图发来的消息，并把页面的恢复、暂停和退出传给它
 */
public class LightNaviPage {

    private final RGSligthTingPhoneView mTingPhoneView;

    /**
     * Main-looper handler the view sends its timing messages to; codes 2000 to 2004 each hide or
     * show one tip, and other codes are ignored.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2000:// 隐藏文件数提示
                    mTingPhoneView.hideTingPhoneFileCntTips();
                    break;
                case 2001:// 下载失败提示的静默期结束
                    mTingPhoneView.hideTingPhoneDownloadErrorTips();
                    break;
                case 2002:// 弱网检测到时
                    mTingPhoneView.showTingPhoneWeakNetworkTips();
                    break;
                case 2003:// 隐藏弱网提示
                    mTingPhoneView.hideTingPhoneWeakNetworkTips();
                    break;
                case 2004:// 隐藏title提示
                    mTingPhoneView.hideTingPhoneTitleTips();
                    break;
                default:
                    break;
            }
        }
    };

    public LightNaviPage(Activity activity, ViewGroup container) {
        // Inflated before the view is built, so the container already holds the layout when the
        // view receives it.
        JarUtils.inflate(activity, R.layout.nsdk_layout_lightnavi_tingphone, container);
        mTingPhoneView = new RGSligthTingPhoneView(activity, container, mHandler);
    }

    public void onResume() {
        // The foreground flag is set before resume and cleared before pause, so the view's own
        // calls see the new state.
        mTingPhoneView.mIsForground = true;
        mTingPhoneView.resumeTingPhoneView();
    }

    public void onPause() {
        mTingPhoneView.mIsForground = false;
        mTingPhoneView.pauseTingPhoneView();
    }

    public void quit() {
        mTingPhoneView.quit();
    }
}
