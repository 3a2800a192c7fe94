package com.baidu.navisdk.util.logic;

import com.baidu.navisdk.model.datastruct.LocData;

/** The SDK's one source of the current location; here the system's GPS. */
public class BNLocationManagerProxy {
    private static final BNLocationManagerProxy sInstance = new BNLocationManagerProxy();

    public static BNLocationManagerProxy getInstance() {
        return sInstance;
    }

    public LocData getCurLocation() {
        return BNSysLocationManager.getInstance().getCurLocation();
    }
}
