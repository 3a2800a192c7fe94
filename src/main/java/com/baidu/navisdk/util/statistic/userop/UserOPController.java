/*
 * Keeps every added operation in one in-memory list on the shared instance and logs each one.
 */
package com.baidu.navisdk.util.statistic.userop;

import com.baidu.navisdk.util.common.LogUtil;

import java.util.ArrayList;
import java.util.List;

/** Records the person's operations, each as its code and up to three values. */
public class UserOPController {
    private static final String TAG = "UserOPController";
    private static final UserOPController sInstance = new UserOPController();

    private final List<String[]> mOperations = new ArrayList<String[]>();

    public static UserOPController getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so that concurrent adds do not corrupt the ArrayList; null values are stored as
     * they are and print as "null" in the log.
     */
    public synchronized void add(String op, String value1, String value2, String value3) {
        mOperations.add(new String[] {op, value1, value2, value3});
        LogUtil.e(TAG, "add op:" + op + " " + value1 + " " + value2 + " " + value3);
    }
}
