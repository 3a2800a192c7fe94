package com.baidu.navisdk.logic;

import android.os.Handler;
import android.os.Looper;

import com.baidu.navisdk.logic.commandparser.CmdGeneralHttpRequestDataFunc;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs requests off the main thread and sends each result to the request's handler. */
public class CommandCenter {
    private static final CommandCenter sInstance = new CommandCenter();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static CommandCenter getInstance() {
        return sInstance;
    }

    /**
     * The request starts after the sender's current main-thread message, so state the sender sets
     * right after sending (such as a download status) is what the request sees.
     */
    public void sendRequest(final ReqData req) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        int result = CmdGeneralHttpRequestDataFunc.CMD.equals(req.mCmd)
                                ? CmdGeneralHttpRequestDataFunc.exec(req) : -1;
                        if (result != CmdGeneralHttpRequestDataFunc.RESULT_PAUSED && req.mHandler != null) {
                            req.mHandler.obtainMessage(req.mWhat, result, 0).sendToTarget();
                        }
                    }
                });
            }
        });
    }
}
