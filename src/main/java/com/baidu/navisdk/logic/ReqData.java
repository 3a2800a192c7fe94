package com.baidu.navisdk.logic;

import android.os.Handler;

/** A request for CommandCenter: the command to run and where its result goes. */
public class ReqData {
    public final String mCmd;
    public final int mSubSystem;
    /** Gets message mWhat with the result code as arg1; null for no result. */
    public final Handler mHandler;
    public final int mWhat;
    public final int mTimeout;

    public ReqData(String cmd, int subSystem, Handler handler, int what, int timeout) {
        mCmd = cmd;
        mSubSystem = subSystem;
        mHandler = handler;
        mWhat = what;
        mTimeout = timeout;
    }
}
