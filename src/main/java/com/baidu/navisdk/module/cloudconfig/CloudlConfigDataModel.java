package com.baidu.navisdk.module.cloudconfig;

/** The cloud configuration, filled by the cloud-config module when its data arrive. */
public class CloudlConfigDataModel {
    private static final CloudlConfigDataModel sInstance = new CloudlConfigDataModel();

    /** True once valid data have come from the cloud. */
    public boolean isWebDataValid = false;

    public CommonConfig mCommonConfig = new CommonConfig();

    public static class CommonConfig {
        /** Whether the cloud turns the radio on. */
        public boolean isXmlyOpen = false;
    }

    public static CloudlConfigDataModel getInstance() {
        return sInstance;
    }
}
