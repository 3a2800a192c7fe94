package com.baidu.navisdk.ui.ugc.model;

import com.baidu.navisdk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The report panel's data: the report types (from the cloud config, else the defaults), the
 * running operation activity (filled by the cloud config; null when none runs), the report being
 * written and what the panel shows of it.
 */
public class UgcOperationalActModel {
    private static final UgcOperationalActModel sInstance = new UgcOperationalActModel();

    public static ArrayList<UgcBaseDataModel> mDefaultMapUgcDataList = null;
    public static ArrayList<UgcBaseDataModel> mDefaultNaviUgcDataList = null;

    public ArrayList<UgcBaseDataModel> mMapUgcDataList = null;
    public ArrayList<UgcBaseDataModel> mNaviUgcDataList = null;
    public actBaseDataModel mActBaseDataModel = null;
    public UgcReportSerInfoPackage mUgcReportSerInfoPackage = new UgcReportSerInfoPackage();
    public UgcViewShowModel mUgcViewShowModel = new UgcViewShowModel();
    /** The event ids the report server gave this person's reports. */
    public ArrayList<Long> mEventIdList = new ArrayList<Long>();

    public static UgcOperationalActModel getInstance() {
        return sInstance;
    }

    /**
     * The default report types. Types 4 to 8 are road events that need a position; type 28 is a
     * subtype chosen at once, type 29 the child that asks for a map point.
     */
    public static void initDefaultData() {
        ArrayList<UgcBaseDataModel> list = new ArrayList<UgcBaseDataModel>();
        list.add(new UgcBaseDataModel(4, "拥堵", sub(new UgcBaseDataModel(28, "拥堵", null), new UgcBaseDataModel(21, "严重拥堵", null))));
        list.add(new UgcBaseDataModel(5, "事故", null));
        list.add(new UgcBaseDataModel(6, "施工", null));
        list.add(new UgcBaseDataModel(7, "封路", null));
        list.add(new UgcBaseDataModel(2, "交通规则", sub(new UgcBaseDataModel(14, "禁止转弯", null),
                new UgcBaseDataModel(15, "禁止通行", null), new UgcBaseDataModel(16, "单行道", null))));
        list.add(new UgcBaseDataModel(3, "电子眼", sub(new UgcBaseDataModel(17, "限速拍照", null), new UgcBaseDataModel(18, "闯红灯拍照", null),
                new UgcBaseDataModel(19, "违章拍照", null), new UgcBaseDataModel(20, "流动测速", null))));
        list.add(new UgcBaseDataModel(1, "新增道路", sub(new UgcBaseDataModel(29, "地图标注", null))));
        mDefaultNaviUgcDataList = list;
        mDefaultMapUgcDataList = new ArrayList<UgcBaseDataModel>(list);
        mDefaultMapUgcDataList.add(new UgcBaseDataModel(8, "其他", null));
    }

    private static ArrayList<UgcBaseDataModel> sub(UgcBaseDataModel... items) {
        return new ArrayList<UgcBaseDataModel>(Arrays.asList(items));
    }

    public actBaseDataModel getActBaseDataModel() {
        return mActBaseDataModel;
    }

    public boolean isInOperationAct() {
        return mActBaseDataModel != null;
    }

    /** The operation activity's image URL for a type (4096 report button, 4097 banner, ...). */
    public String getUrlByType(int type) {
        return mActBaseDataModel == null ? null : mActBaseDataModel.urlMap.get(type);
    }

    public int getUgcDrawableIdByType(int type) {
        switch (type) {
            case 1: return R.drawable.ugc_report_type_1;
            case 2: return R.drawable.ugc_report_type_2;
            case 3: return R.drawable.ugc_report_type_3;
            case 4: return R.drawable.ugc_report_type_4;
            case 5: return R.drawable.ugc_report_type_5;
            case 6: return R.drawable.ugc_report_type_6;
            case 7: return R.drawable.ugc_report_type_7;
            case 8: return R.drawable.ugc_report_type_8;
            case 4096: return R.drawable.ugc_report_btn_icon;
            case 4097: return R.drawable.ugc_report_banner;
            case 4098: return R.drawable.ugc_report_camera_icon;
            case 4100: return R.drawable.ugc_report_position_icon;
            default: return R.drawable.ugc_report_subtype_icon;
        }
    }

    public void addEventId(Long eventId) {
        mEventIdList.add(eventId);
    }

    /** An operation activity: its texts and its image URL for each image type. */
    public static class actBaseDataModel {
        public String bannerTips = null;
        public String bottonTips = null;
        public HashMap<Integer, String> urlMap = new HashMap<Integer, String>();
    }

    /** A report type, with its subtypes (null when it has none). */
    public static class UgcBaseDataModel {
        public int type;
        public String title;
        public ArrayList<UgcBaseDataModel> ugcDataSub;

        public UgcBaseDataModel(int type, String title, ArrayList<UgcBaseDataModel> ugcDataSub) {
            this.type = type;
            this.title = title;
            this.ugcDataSub = ugcDataSub;
        }
    }

    /** The report as it is sent: each field set goes to the report server under its name. */
    public static class UgcReportSerInfoPackage {
        public String parentType;
        public String subType;
        public String content;
        public String point;
        public String Name;
        public String userPoint;
        public String photoPoint;
        public String uploadType;
        public String business_trigger;
        public String fromPoint;
        public String fromUid;
        public String fromName;
        public String toPoint;
        public String toUid;
        public String toName;
        public String sessionId;
        public String photoPicPath;
        public String voicePath;
        public String screenshotPicPath;

        public void clearInfo() {
            for (Field field : UgcReportSerInfoPackage.class.getFields()) {
                try {
                    field.set(this, null);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** What the panel shows of the report in progress, so that a new panel can show it again. */
    public static class UgcViewShowModel {
        public int parentType = -1;
        public int subType = -1;
        public int sumTime = -1;
        public boolean hasPhoto = false;
        public String content = null;

        public void dataClear() {
            parentType = -1;
            subType = -1;
            sumTime = -1;
            hasPhoto = false;
            content = null;
        }
    }
}
