/*
 * Builds and runs the road-report panel shown over the map page or the navigation page. Its first
 * level is a grid of report categories; the second level lets the user pick a subtype, a map
 * point, a photo, and either a text or a voice description. Each choice is written into the shared
 * info package and copied into the model's view-show state, so a new instance can restore it in
 * initViewByData. The report button checks the package, fills in location and route fields, and
 * starts the upload through the controller, whose result callback answers through
 * UgcResportCallback. The static members place the entry button on the host page.
 */
package com.baidu.navisdk.ui.ugc.view;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcher;
import com.baidu.navisdk.comapi.routeplan.BNRoutePlaner;
import com.baidu.navisdk.model.datastruct.LocData;
import com.baidu.navisdk.model.datastruct.SearchPoi;
import com.baidu.navisdk.model.modelfactory.NaviDataEngine;
import com.baidu.navisdk.model.modelfactory.PoiSearchModel;
import com.baidu.navisdk.model.modelfactory.RoutePlanModel;
import com.baidu.navisdk.ui.routeguide.BNavigator;
import com.baidu.navisdk.ui.ugc.adapter.UgcChildGrideListAdapter;
import com.baidu.navisdk.ui.ugc.control.UgcOperationActController;
import com.baidu.navisdk.ui.ugc.model.UgcOperationalActModel;
import com.baidu.navisdk.ui.ugc.util.PhotoCaptureUtils;
import com.baidu.navisdk.ui.util.BNStyleManager;
import com.baidu.navisdk.ui.util.ForbidDaulClickUtils;
import com.baidu.navisdk.ui.util.TipTool;
import com.baidu.navisdk.ui.util.UIUtils;
import com.baidu.navisdk.util.common.CoordinateTransformUtil;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.NetworkUtils;
import com.baidu.navisdk.util.common.SystemAuth;
import com.baidu.navisdk.util.drawable.UrlDrawableContainIView;
import com.baidu.navisdk.util.jar.JarUtils;
import com.baidu.navisdk.util.logic.BNLocationManagerProxy;
import com.baidu.navisdk.util.logic.BNSysLocationManager;
import com.baidu.navisdk.util.statistic.userop.UserOPController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上报view
 *
 */
public class MapPageUgcResportView {

    private static final String TAG = MapPageUgcResportView.class.getName();

    // main activity 的callback
    private static Handler mMapCallbackHandler = null;
    // 当前界面是否属于map界面
    private static boolean isFromMapPage = true;
    // 有效ugc上报的定位点坐标
    private static double ptx = 0;
    private static double pty = 0;
    // 本次上报开始，结束时间
    private static Long st = 0L;
    /**
     * st is reset to System.currentTimeMillis() by every constructor. The upload success callback
     * sends both its start and its end seconds derived from this one value.
     */
    private static Long et = 0L;

    /**
     * 运营活动-----*******
     */
    private static LinearLayout mOperationalActLayout = null;
    /**
     * Read once in initView from the model instance. operationalActViewsProcess reads its
     * bannerTips and bottonTips only while an operation activity is running.
     */
    private UgcOperationalActModel.actBaseDataModel mActBaseDataModel = null;

    // 拍照时的定位点坐标
    private static String photoPoint = null;

    /**
     * Host activity used to inflate the layout, show toasts, start the camera and own the
     * recording dialog. Several paths check isFinishing before showing or dismissing the dialog.
     */
    private Activity mActivity = null;
    // 附加view
    private View mParentView = null;
    // 横竖屏标志
    private int mOrientation = 1;
    /**
     * May be null; every call site checks for null before using it.
     */
    private UgcResportCallback mUgcResportCallback = null;
    /**
     * Static, so the value outlives a single instance. Each submit parses it from the package's
     * parentType and the upload success callback reads it. If parsing fails, it keeps its earlier
     * value, which starts at -1.
     */
    private static int parentType = -1;
    // 是否获取了后台有效数据
    private static boolean hasCloudValidData = false;
    public static final boolean hasUpdeUgcReportBtnData = false;
    // static 用
    private static Context tempStaContext = null;
    /**
     * Parent container saved by getUgcReportBtn while no cloud data is present; updateUgcReportBtn
     * later adds the button to it and clears this reference.
     */
    private static ViewGroup mReportBtnVGroup = null;
    /**
     * Guide view saved by getUgcReportBtn; dismissNaviGuideView hides it and sets this back to
     * null five seconds after it is shown.
     */
    private static ViewGroup mNaviUgcGuideView = null;

    /**
     * Message codes sent to mMapCallbackHandler: this one when the entry button is tapped, the
     * next one from dismissNaviGuideView when the button and guide view become visible.
     */
    public static final int WHAT_UGC_REPORT_BTN_CLICK = 0;// handler中消息类型
    public static final int WHAT_UGC_REPORT_BTN_SHOW = 1;// handler中消息类型

    /**
     * Static and shared by every entry button image and guide view that the static methods create,
     * so it can only reach the host through the static mMapCallbackHandler.
     */
    private static View.OnClickListener mOnBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // With no handler registered by getUgcReportBtn, a tap does nothing, and the usage
            // statistic is not recorded either.
            if (mMapCallbackHandler != null) {
                // 日常一
                UserOPController.getInstance().add(
                        "3.u", "1", null, null);
                mMapCallbackHandler.sendEmptyMessage(WHAT_UGC_REPORT_BTN_CLICK);
            }
        }
    };

    private RelativeLayout mUgcMainTransView = null;// 上报主界面全透明的view
    private LinearLayout mUgcMainFlevelLayout = null;// 上报主界面的第一层布局
    private LinearLayout mUgcMainSlevelLayout = null;// 上报主界面的第二层布局

    private GridView mGridViewItems = null;// 上报主界面一级UGC项

    private RelativeLayout softWareDirectionLayout = null;// 跳转我要反馈页面layout
    private ImageView mSoftWareDirectionBtn = null;// 跳转我要反馈页面按钮

    private ImageView mOperationalActBannerIView = null;// 运营活动banner图片
    private ImageView mPositionIView = null;//地图标注布局中定位icon
    private ImageView mSoundsIView = null;// 录音功能ImageView
    private Button mUgcResportBtn = null;// 上报按钮
    private Button mReportInfoBtn = null;// 数据上报按钮
    private TextView mOperationalActTips = null;// 活动描述
    // 二级UGC项各构件，标题，3个子UGC项，内容输入框
    private TextView mSubTitleTView = null;
    private RelativeLayout mSubShowLayout1 = null;
    private RelativeLayout mSubShowLayout2 = null;
    private RelativeLayout mSubShowLayout3 = null;
    private ImageView mSubShowIView1 = null;
    private TextView mSubShowTView1 = null;
    private ImageView mSubChooseIView1 = null;
    private ImageView mSubShowIView2 = null;
    private TextView mSubShowTView2 = null;
    private ImageView mSubChooseIView2 = null;
    private ImageView mSubShowIView3 = null;
    private TextView mSubShowTView3 = null;
    private ImageView mSubChooseIView3 = null;

    private EditText mDescriEText = null;
    private ImageView mCapturePthotoIView = null;
    private TextView mCapturePthotoTView = null;
    private ImageView mPthotoShowIView = null;
    private ImageView mPthotoDeleteIView = null;
    private RelativeLayout mPhotoShowLayout = null;
    /**
     * The recording dialog currently open. gotoSoundsRecord replaces it each time recording
     * starts, and dismissSoundsRecordDialog sets it to null.
     */
    private UgcSoundsRecordDialog mUgcSoundsRecordDialog = null;

    private LinearLayout mDescriSoundsLayout = null;
    private LinearLayout mDescriTextLayout = null;
    private TextView mTimeSumTView = null;
    /**
     * Category lists for the map page and the navigation page. Both come either from the model
     * instance or from its default lists, depending on what initView finds.
     */
    public ArrayList<UgcOperationalActModel.UgcBaseDataModel> mMapUgcDataList = null;
    public ArrayList<UgcOperationalActModel.UgcBaseDataModel> mNaviUgcDataList = null;
    /**
     * Points to one of the two lists above, chosen in naviAndMapPageViewsProcess. It stays null
     * until that runs, which is why the constructor calls initViewsShow before initViewByData.
     */
    public ArrayList<UgcOperationalActModel.UgcBaseDataModel> mCurrentUgcBaseDataModelList = null;

    /**
     * Whether this layout is visible decides if a subtype is required at submit: a visible layout
     * with an empty subtype blocks the upload with a toast.
     */
    public LinearLayout mSubTypeShowLayout = null;// 二级UGC项类型选择集合
    /**
     * On the map page, whether this layout is visible decides if a map point is required at
     * submit; gotoMainSLevel shows it for some categories and for subitems of type 29.
     */
    public LinearLayout mUgcPositionLayout = null;// 地图标注布局
    private TextView mUgcPositionDecriTView = null;
    private TextView mUgcPositionChangeTView = null;
    /**
     * The info package object held by the model instance, not a copy. Every field written here is
     * therefore visible through UgcOperationalActModel.getInstance(), and gotoMainSLevel clears it
     * at the start of each new report.
     */
    private UgcOperationalActModel.UgcReportSerInfoPackage mUgcReportSerInfoPackage = UgcOperationalActModel.getInstance().mUgcReportSerInfoPackage;

    private RelativeLayout mSubBackLayout = null;

    /**
     * 构造上报view
     *
     * @param mActivity
     */
    public MapPageUgcResportView(Activity mActivity,
                                 UgcResportCallback mUgcResportCallback, int mOrientation,
                                 boolean mIsFromMapPage) {
        // The order of these steps matters. initView finds the views, initViewsShow chooses the
        // category list, and initListener attaches the click handler. Only then can initViewByData
        // restore a saved state, because gotoMainSLevel's performClick needs the listener and the
        // lookup needs the chosen list.
        this.mActivity = mActivity;
        this.mUgcResportCallback = mUgcResportCallback;
        this.mOrientation = mOrientation;
        // Static, so the most recently built instance decides map-page versus navigation behavior
        // for every static method and listener that reads it.
        isFromMapPage = mIsFromMapPage;
        st = System.currentTimeMillis();
        initView();
        initViewsShow();
        initListener();
        initViewByData();
    }

    /**
     * Restores the second-level screen from the view-show model, which earlier instances filled
     * while the user made choices. Any recording still in progress is stopped first, so a fresh
     * dialog cannot run alongside an old one.
     */
    private void initViewByData() {
        if (UgcOperationalActModel.getInstance().mUgcViewShowModel != null) {
            UgcSoundsRecordDialog.stopRecordAndDismiss();
            UgcOperationalActModel.UgcViewShowModel mUgcViewShowModel = UgcOperationalActModel.getInstance().mUgcViewShowModel;
            // A parentType of -1 means no category was open, so the panel stays on the first
            // level.
            if (mUgcViewShowModel.parentType != -1) {
                UgcOperationalActModel.UgcBaseDataModel mCurrentUgcBaseDataModel = null;
                // Looks for the top-level item whose type equals the saved parentType. If none
                // matches, for example because the list changed between the map and navigation
                // pages, nothing is restored.
                for (UgcOperationalActModel.UgcBaseDataModel mUgcBaseDataModel : mCurrentUgcBaseDataModelList) {
                    if (mUgcBaseDataModel.type == mUgcViewShowModel.parentType) {
                        mCurrentUgcBaseDataModel = mUgcBaseDataModel;
                        break;
                    }
                }
                if (mCurrentUgcBaseDataModel != null) {
                    // gotoMainSLevel must run first. It clears the info package and resets the
                    // photo, voice and text views, so the photo, subtype and content restored
                    // below would otherwise be wiped. Its emptied text box also overwrites the saved
                    // content through the text watcher, so the content is read first.
                    String content = mUgcViewShowModel.content;
                    gotoMainSLevel(mCurrentUgcBaseDataModel);
                    if (mUgcViewShowModel.hasPhoto) {
                        // Passing false reuses the bitmap that was already compressed, instead of
                        // starting a new compression from the camera file.
                        photoCaptureSucess(false);
                    }
                    // gotoMainSLevel has just hidden every selection mark, and it does not
                    // auto-select when a saved subtype exists. The toggle in subTypeSelected
                    // therefore selects the saved index here rather than clearing it.
                    if (mUgcViewShowModel.subType != -1 && mCurrentUgcBaseDataModel.ugcDataSub != null) {
                        ArrayList<UgcOperationalActModel.UgcBaseDataModel> mUgcBaseDataModelList = mCurrentUgcBaseDataModel.ugcDataSub;
                        for (int index = 0; index < mUgcBaseDataModelList.size(); index++) {
                            if (mUgcBaseDataModelList.get(index).type == mUgcViewShowModel.subType) {
                                subTypeSelected(index, mUgcViewShowModel.subType);
                                break;
                            }
                        }
                    }
                    // Voice and text descriptions exclude each other: a saved recording length
                    // restores the voice display from the temporary file, and only without one is
                    // the saved text put back.
                    if (mUgcViewShowModel.sumTime != -1) {
                        soundsViewShow(mUgcViewShowModel.sumTime, UgcSoundsRecordDialog.SOUNDS_TEMP_FILE_PATH);
                    } else {
                        if (content != null && mDescriEText != null) {
                            mDescriEText.setText(content);
                            mUgcReportSerInfoPackage.content = content;
                        }
                    }
                }
            }
        }
    }

    public MapPageUgcResportView(Activity mActivity,
                                 UgcResportCallback mUgcResportCallback) {
        // Defaults to portrait layout and map-page mode.
        this(mActivity, mUgcResportCallback,
                Configuration.ORIENTATION_PORTRAIT, true);
    }

    private void initViewsShow() {
        // Must run first: it sets mCurrentUgcBaseDataModelList, which later steps read.
        naviAndMapPageViewsProcess();
        operationalActViewsProcess();
    }

    private void initView() {
        // If there is no activity, every view field stays null, and the null checks throughout the
        // class then skip all view work.
        if (mActivity != null) {
            // Any orientation value other than portrait, including undefined, selects the
            // landscape layout.
            if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
                mParentView = JarUtils.inflate(
                        mActivity,
                        R.layout.nsdk_layout_ugc_resport_mappage_view, null);
            } else {
                mParentView = JarUtils.inflate(mActivity,
                        R.layout.nsdk_layout_ugc_resport_mappage_view_land, null);
            }
            if (mParentView != null) {
                mActBaseDataModel = UgcOperationalActModel
                        .getInstance().getActBaseDataModel();
                // The category lists come from the model instance only when both are present;
                // otherwise the default lists are used, and they are built on first use when
                // either is missing.
                if (UgcOperationalActModel.getInstance().mMapUgcDataList == null || UgcOperationalActModel.getInstance().mNaviUgcDataList == null) {
                    if (UgcOperationalActModel.mDefaultMapUgcDataList == null || UgcOperationalActModel.mDefaultNaviUgcDataList == null) {
                        UgcOperationalActModel.initDefaultData();
                    }
                    mMapUgcDataList = UgcOperationalActModel.mDefaultMapUgcDataList;
                    mNaviUgcDataList = UgcOperationalActModel.mDefaultNaviUgcDataList;
                } else {
                    mMapUgcDataList = UgcOperationalActModel.getInstance().mMapUgcDataList;
                    mNaviUgcDataList = UgcOperationalActModel.getInstance().mNaviUgcDataList;
                }

                mUgcMainTransView = (RelativeLayout) mParentView
                        .findViewById(R.id.ugc_report_main_view);
                mUgcMainFlevelLayout = (LinearLayout) mParentView
                        .findViewById(R.id.ugc_report_main_Flevel_Layout);
                mUgcMainSlevelLayout = (LinearLayout) mParentView
                        .findViewById(R.id.ugc_report_main_Slevel_Layout);
                mUgcMainFlevelLayout.setVisibility(View.VISIBLE);
                mGridViewItems = (GridView) mParentView
                        .findViewById(R.id.ugc_report_main_grideview);
                softWareDirectionLayout = (RelativeLayout) mParentView
                        .findViewById(R.id.ugc_report_software_direction_layout);
                mSoftWareDirectionBtn = (ImageView) mParentView
                        .findViewById(R.id.ugc_report_software_direction_imageview);
                mOperationalActLayout = (LinearLayout) mParentView
                        .findViewById(R.id.ugc_report_operationalAct_layout);
                mOperationalActTips = (TextView) mParentView.findViewById(R.id.ugc_report_operationalAct_banner_tips);
                mOperationalActBannerIView = (ImageView) mParentView
                        .findViewById(R.id.ugc_report_operationalAct_banner);

                mPositionIView = (ImageView) mParentView
                        .findViewById(R.id.ugc_report_position_imageview);

                mSoundsIView = (ImageView) mParentView
                        .findViewById(R.id.ugc_report_sounds_imageview);
                UgcOperationActController.getInstance().updateImageViewBGroundSrc(
                        4100, mPositionIView);
                mUgcResportBtn = (Button) mParentView
                        .findViewById(R.id.ugc_report_reported_button);
                mGotoSoftWDirecLayout = (RelativeLayout) mParentView.findViewById(R.id.ugc_report_goto_swdirection_layout);
                // 子UGC项布局构件
                mSubTitleTView = (TextView) mParentView.findViewById(R.id.ugc_report_subtitle_textview);
                mDescriEText = (EditText) mParentView.findViewById(R.id.ugc_report_sub_descri_etext);
                // The watcher is attached before any text is set here, so every later setText,
                // including the clearing in gotoMainSLevel, also updates the package content.
                mDescriEText.addTextChangedListener(mContentTextWatcher);
                mDescriEText.setHintTextColor(Color.parseColor("#999999"));
                mCapturePthotoIView = (ImageView) mParentView.findViewById(R.id.ugc_report_photo_capture_imageview);
                mCapturePthotoTView = (TextView) mParentView.findViewById(R.id.ugc_report_photo_capture_tview);
                mCapturePthotoTView.setText("拍摄照片");
                mPthotoShowIView = (ImageView) mParentView.findViewById(R.id.ugc_report_photo_show_imageview);
                mPthotoDeleteIView = (ImageView) mParentView.findViewById(R.id.ugc_report_photo_delete_imageview);
                mPhotoShowLayout = (RelativeLayout) mParentView.findViewById(R.id.ugc_report_photo_show_layout);
                mPhotoShowLayout.setVisibility(View.GONE);
                mDescriSoundsLayout = (LinearLayout) mParentView.findViewById(R.id.ugc_report_descrisounds_show_layout);
                mDescriTextLayout = (LinearLayout) mParentView.findViewById(R.id.ugc_report_descritext_show_layout);
                mDescriSoundsLayout.setVisibility(View.GONE);
                mDescriTextLayout.setVisibility(View.VISIBLE);
                mTimeSumTView = (TextView) mParentView.findViewById(R.id.ugc_report_sounds_timesum_tview);
                mSubTypeShowLayout = (LinearLayout) mParentView.findViewById(R.id.ugc_report_subtype_show_layout);
                mSubShowLayout1 = (RelativeLayout) mParentView.findViewById(R.id.ugc_report_navi_sub_show_layout1);
                mSubShowLayout2 = (RelativeLayout) mParentView.findViewById(R.id.ugc_report_navi_sub_show_layout2);
                mSubShowLayout3 = (RelativeLayout) mParentView.findViewById(R.id.ugc_report_navi_sub_show_layout3);
                mSubShowIView1 = (ImageView) mParentView.findViewById(R.id.ugc_report_navi_sub_show_iview1);
                mSubShowTView1 = (TextView) mParentView.findViewById(R.id.ugc_report_navi_sub_show_tview1);
                mSubChooseIView1 = (ImageView) mParentView.findViewById(R.id.ugc_report_navi_sub_choose_iview1);
                mSubShowIView2 = (ImageView) mParentView.findViewById(R.id.ugc_report_navi_sub_show_iview2);
                mSubShowTView2 = (TextView) mParentView.findViewById(R.id.ugc_report_navi_sub_show_tview2);
                mSubChooseIView2 = (ImageView) mParentView.findViewById(R.id.ugc_report_navi_sub_choose_iview2);
                mSubShowIView3 = (ImageView) mParentView.findViewById(R.id.ugc_report_navi_sub_show_iview3);
                mSubShowTView3 = (TextView) mParentView.findViewById(R.id.ugc_report_navi_sub_show_tview3);
                mSubChooseIView3 = (ImageView) mParentView.findViewById(R.id.ugc_report_navi_sub_choose_iview3);
                mUgcPositionLayout = (LinearLayout) mParentView.findViewById(R.id.ugc_report_position_layout);
                mSubBackLayout = (RelativeLayout) mParentView.findViewById(R.id.ugc_report_subback_layout);
                mUgcPositionDecriTView = (TextView) mParentView.findViewById(R.id.ugc_report_position_decri_tview);
                mUgcPositionChangeTView = (TextView) mParentView.findViewById(R.id.ugc_report_position_change_tview);

                // The panel always opens on the category grid; the second level appears only
                // through gotoMainSLevel.
                mUgcMainFlevelLayout.setVisibility(View.VISIBLE);
                mUgcMainSlevelLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initListener() {
        // Registers on the controller singleton, so the instance constructed last receives all
        // upload results.
        UgcOperationActController.getInstance().setUgcInfoReportUpLoadResultCallBack(mUgcInfoReportUpLoadResultCallBack);
        if (softWareDirectionLayout != null) {
            // Every clickable view shares one listener, which dispatches on the view id.
            softWareDirectionLayout.setOnClickListener(onClick);
        }
        if (mUgcResportBtn != null) {
            mUgcResportBtn.setOnClickListener(onClick);
        }
        if (mCapturePthotoTView != null) {
            mCapturePthotoTView.setOnClickListener(onClick);
        }
        if (mCapturePthotoIView != null) {
            mCapturePthotoIView.setOnClickListener(onClick);
        }
        if (mPthotoDeleteIView != null) {
            mPthotoDeleteIView.setOnClickListener(onClick);
        }
        if (mSoundsIView != null) {
            mSoundsIView.setOnClickListener(onClick);
        }
        if (mSubBackLayout != null) {
            mSubBackLayout.setOnClickListener(onClick);
        }
        if (mUgcPositionChangeTView != null) {
            mUgcPositionChangeTView.setOnClickListener(onClick);
        }
        if (mSubShowLayout1 != null) {
            mSubShowLayout1.setOnClickListener(onClick);
        }
        if (mSubShowLayout2 != null) {
            mSubShowLayout2.setOnClickListener(onClick);
        }
        if (mSubShowLayout3 != null) {
            mSubShowLayout3.setOnClickListener(onClick);
        }
        if (mDescriEText != null) {
            mDescriEText.setOnFocusChangeListener(mOnFocusChangeListener);
        }
        if (mUgcMainTransView != null) {
            mUgcMainTransView.setOnClickListener(onClick);
        }
        if (mPositionIView != null) {
            mPositionIView.setOnClickListener(onClick);
        }
    }

    /**
     * Toggles a selection mark and keeps at most one of the three visible. For example, tapping
     * slot 1 whose layout tag is 12: if its mark is hidden, it becomes visible, the other two are
     * hidden, the package subtype becomes "12" and the view model subtype 12. Tapping it again
     * hides the mark and resets the values to "" and -1.
     */
    private void subTypeSelected(int index, int subType) {
        switch (index) {
            case 0:
                if (mSubChooseIView1 != null && mSubChooseIView2 != null && mSubChooseIView3 != null) {
                    if (mSubChooseIView1.getVisibility() == View.VISIBLE) {
                        mSubChooseIView1.setVisibility(View.GONE);
                        mUgcReportSerInfoPackage.subType = "";
                        UgcOperationalActModel.getInstance().mUgcViewShowModel.subType = -1;
                    } else {
                        mSubChooseIView1.setVisibility(View.VISIBLE);
                        mSubChooseIView2.setVisibility(View.GONE);
                        mSubChooseIView3.setVisibility(View.GONE);
                        mUgcReportSerInfoPackage.subType = "" + subType;
                        UgcOperationalActModel.getInstance().mUgcViewShowModel.subType = subType;
                    }
                }
                break;
            case 1:
                if (mSubChooseIView1 != null && mSubChooseIView2 != null && mSubChooseIView3 != null) {
                    if (mSubChooseIView2.getVisibility() == View.VISIBLE) {
                        mSubChooseIView2.setVisibility(View.GONE);
                        mUgcReportSerInfoPackage.subType = "";
                        UgcOperationalActModel.getInstance().mUgcViewShowModel.subType = -1;
                    } else {
                        mSubChooseIView2.setVisibility(View.VISIBLE);
                        mSubChooseIView1.setVisibility(View.GONE);
                        mSubChooseIView3.setVisibility(View.GONE);
                        mUgcReportSerInfoPackage.subType = "" + subType;
                        UgcOperationalActModel.getInstance().mUgcViewShowModel.subType = subType;
                    }
                }
                break;
            case 2:
                if (mSubChooseIView1 != null && mSubChooseIView2 != null && mSubChooseIView3 != null) {
                    if (mSubChooseIView3.getVisibility() == View.VISIBLE) {
                        mSubChooseIView3.setVisibility(View.GONE);
                        mUgcReportSerInfoPackage.subType = "";
                        UgcOperationalActModel.getInstance().mUgcViewShowModel.subType = -1;
                    } else {
                        mSubChooseIView3.setVisibility(View.VISIBLE);
                        mSubChooseIView1.setVisibility(View.GONE);
                        mSubChooseIView2.setVisibility(View.GONE);
                        mUgcReportSerInfoPackage.subType = "" + subType;
                        UgcOperationalActModel.getInstance().mUgcViewShowModel.subType = subType;
                    }
                }
                break;
        }
    }

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Hides the soft keyboard when the description box loses focus, so the keyboard does
            // not stay over the panel.
            if (!hasFocus) {
                InputMethodManager imm = (InputMethodManager) BNaviModuleManager.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);//强制隐藏键盘
            }
        }
    };

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Unknown ids fall through to the default branch and are ignored.
            if (view == null) {
                return;
            }
            switch (view.getId()) {
                // A tap on the transparent area around the panel closes the whole report.
                case R.id.ugc_report_main_view: {
                    finish();
                    break;
                }
                case R.id.ugc_report_software_direction_layout: {
                    if (mUgcResportCallback != null) {
                        mUgcResportCallback.onUgcBtnClick(MapPageUgcResportView.TYPE_SOFTWARE_DIRECTION_BTN);
                    }
                    break;
                }
                case R.id.ugc_report_subback_layout: {
                    backToMainFLevel();
                    break;
                }
                case R.id.ugc_report_navi_sub_show_layout1: {
                    // The tag holds the subitem type that gotoMainSLevel stored when it filled
                    // this slot.
                    subTypeSelected(0, (Integer) view.getTag());
                    break;
                }
                case R.id.ugc_report_navi_sub_show_layout2: {
                    subTypeSelected(1, (Integer) view.getTag());
                    break;
                }
                case R.id.ugc_report_navi_sub_show_layout3: {
                    subTypeSelected(2, (Integer) view.getTag());
                    break;
                }

                case R.id.ugc_report_photo_capture_imageview:
                case R.id.ugc_report_photo_capture_tview: {
                    gotoCapture();
                    break;
                }
                case R.id.ugc_report_photo_delete_imageview: {
                    // Deleting the photo restores the capture prompt and clears both the package
                    // path and the view model flag, so the photo is neither uploaded nor restored.
                    if (mCapturePthotoIView != null && mCapturePthotoTView != null && mPthotoShowIView != null && mPthotoDeleteIView != null && mPhotoShowLayout != null) {
                        mCapturePthotoIView.setVisibility(View.VISIBLE);
                        mCapturePthotoTView.setText("拍摄照片");
                        mPhotoShowLayout.setVisibility(View.GONE);
                        mUgcReportSerInfoPackage.photoPicPath = null;
                        UgcOperationalActModel.getInstance().mUgcViewShowModel.hasPhoto = false;
                    }
                    break;
                }
                case R.id.ugc_report_sounds_imageview: {
                    if (mDescriSoundsLayout != null && mDescriTextLayout != null && mSoundsIView != null) {
                        // The sound icon has two roles. While isShowDeleteView is true it deletes
                        // the current description, voice if the voice row is visible and text
                        // otherwise; while it is false it starts a new recording.
                        if (isShowDeleteView) {
                            if (mDescriSoundsLayout.getVisibility() == View.VISIBLE) {
                                mDescriSoundsLayout.setVisibility(View.GONE);
                                mDescriTextLayout.setVisibility(View.VISIBLE);
                                mSoundsIView.setBackgroundDrawable(BNStyleManager.getDrawable(R.drawable.ugc_report_voice_icon)
                                );
                                mUgcReportSerInfoPackage.voicePath = null;
                                UgcOperationalActModel.getInstance().mUgcViewShowModel.sumTime = -1;
                                isShowDeleteView = false;
                            } else {
                                if (mSoundsIView != null && mDescriEText != null) {
                                    isShowDeleteView = false;
                                    mSoundsIView.setBackgroundDrawable(BNStyleManager.getDrawable(R.drawable.ugc_report_voice_icon)
                                    );
                                    // Clearing the text also triggers the watcher, which sets
                                    // isShowDeleteView to false and stores the empty content
                                    // again.
                                    mDescriEText.setText("");
                                    mUgcReportSerInfoPackage.content = "";
                                    UgcOperationalActModel.getInstance().mUgcViewShowModel.content = null;
                                }
                            }
                        } else {
                            gotoSoundsRecord();
                        }
                    }
                    break;
                }
                case R.id.ugc_report_position_imageview:
                case R.id.ugc_report_position_change_tview: {
                    if (mUgcResportCallback != null) {
                        mUgcResportCallback.onUgcMapPointBtnClick();
                    }
                    break;
                }
                case R.id.ugc_report_reported_button:
                    // Fast double taps are dropped, and an upload already in progress stops this
                    // one with a toast before any checks run.
                    if (!ForbidDaulClickUtils.isFastDoubleClick()) {
                        if (UgcOperationActController.getInstance().isUgcUploading) {
                            TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_upload_frequent));
                            return;
                        }
                        // Checks run in a fixed order, and only the first failing check shows its
                        // toast: network, missing package, missing required subtype, then a
                        // missing required map point (map page only).
                        if (!NetworkUtils.isNetworkAvailable(BNaviModuleManager.getContext())) {
                            TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_notwet));
                        } else if (mUgcReportSerInfoPackage == null) {
                            TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_lack_info));
                        } else if (mSubTypeShowLayout.getVisibility() == View.VISIBLE && (mUgcReportSerInfoPackage.subType == null || mUgcReportSerInfoPackage.subType.trim().equals(""))) {
                            TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_lack_subtype));
                        } else if (isFromMapPage && mUgcPositionLayout.getVisibility() == View.VISIBLE && (mUgcReportSerInfoPackage.point == null || mUgcReportSerInfoPackage.point.trim().equals(""))) {
                            TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_lack_map_point));
                        } else {
                            // A report with no subtype chosen is sent with subtype "-1".
                            if (mUgcReportSerInfoPackage.subType == null || mUgcReportSerInfoPackage.subType.trim().equals("")) {
                                mUgcReportSerInfoPackage.subType = "-1";
                            }
                            // The user's current position is read at submit time, in Mercator
                            // "x,y" form. It is an empty string when there is no location fix, and
                            // the navigation branch then refuses to upload.
                            mUgcReportSerInfoPackage.userPoint = getCurrentLocationPoint();
                            // The position recorded when the photo was taken is attached only if a
                            // photo is still present.
                            if (mUgcReportSerInfoPackage.photoPicPath != null) {
                                mUgcReportSerInfoPackage.photoPoint = photoPoint;
                            }
                            // 打点
                            if (isFromMapPage) {
                                // The second argument records whether the report came from the map
                                // page ("1") or the navigation page ("2").
                                UserOPController
                                        .getInstance()
                                        .add("3.u.1",
                                                "1", null,
                                                null);
                            } else {
                                UserOPController
                                        .getInstance()
                                        .add("3.u.1",
                                                "2", null,
                                                null);
                            }
                            try {
                                // The result is stored in the static parentType for the success
                                // callback to use. On parse failure the stack trace is printed and
                                // the earlier value stays.
                                parentType = Integer.parseInt(mUgcReportSerInfoPackage.parentType);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The map-page branch overwrites the subtype chosen above with "29"
                            // and sets fixed upload and trigger codes.
                            if (isFromMapPage) {
                                mUgcReportSerInfoPackage.subType = "29";
                                mUgcReportSerInfoPackage.uploadType = "1";
                                mUgcReportSerInfoPackage.business_trigger = "8";
                                // finish runs before the upload. It clears the view-show model and
                                // notifies the host, but leaves untouched the info package filled
                                // above.
                                finish();
                                UgcOperationActController.getInstance().ugcInfoReportUpLoad();
                            } else {
                                // The navigation branch requires a location fix, then adds the
                                // route's start and end points from the route plan model.
                                if (mUgcReportSerInfoPackage.userPoint != null &&
                                        !mUgcReportSerInfoPackage.userPoint.trim().equals("")) {
                                    mUgcReportSerInfoPackage.uploadType = "2";
                                    RoutePlanModel rpm = (RoutePlanModel) NaviDataEngine
                                            .getInstance().getModel("RoutePlanModel");
                                    if (rpm != null) {
                                        GeoPoint mGeoPoint = rpm.getStartNode().getGeoPoint();
                                        if (mGeoPoint != null) {
                                            Bundle mBundle = CoordinateTransformUtil
                                                    .LLE62MC(mGeoPoint
                                                            .getLongitudeE6(), mGeoPoint
                                                            .getLatitudeE6());
                                            // Start and end points are converted from E6 longitude
                                            // and latitude to Mercator and stored as an "MCx,MCy"
                                            // string.
                                            mUgcReportSerInfoPackage.fromPoint = mBundle.getInt(
                                                    "MCx") + "," + mBundle.getInt("MCy");
                                        }
                                        mUgcReportSerInfoPackage.fromUid = "" + rpm.getStartNode().getUID();
                                        String fromName = rpm.getStartNode().getDescription();
                                        // An empty description falls back to the node name. For
                                        // example, a description of "" with name "Station" gives
                                        // "Station", while a null name gives the text "null".
                                        if (fromName == null || fromName.trim().equals("")) {
                                            fromName = "" + rpm.getStartNode().getName();
                                        }
                                        mUgcReportSerInfoPackage.fromName = fromName;
                                        mGeoPoint = rpm.getEndNode().getGeoPoint();
                                        if (mGeoPoint != null) {
                                            Bundle mBundle = CoordinateTransformUtil
                                                    .LLE62MC(mGeoPoint
                                                            .getLongitudeE6(), mGeoPoint
                                                            .getLatitudeE6());
                                            mUgcReportSerInfoPackage.toPoint = mBundle.getInt(
                                                    "MCx") + "," + mBundle.getInt("MCy");
                                        }
                                        String toUid = rpm.getEndNode().getUID();
                                        // A missing end UID, or the literal text "null", is sent
                                        // as an empty string.
                                        if (toUid == null || toUid.trim().equals("null")) {
                                            toUid = "";
                                        }
                                        mUgcReportSerInfoPackage.toUid = toUid;
                                        String toName = rpm.getEndNode().getDescription();
                                        if (toName == null || toName.trim().equals("")) {
                                            toName = "" + rpm.getEndNode().getName();
                                        }
                                        mUgcReportSerInfoPackage.toName = toName;
                                    }
                                    mUgcReportSerInfoPackage.business_trigger = "1";
                                    mUgcReportSerInfoPackage.screenshotPicPath = null;
                                    mUgcReportSerInfoPackage.sessionId = BNRoutePlaner
                                            .getInstance()
                                            .getRoutePlanSessionIDAndMrsl("", "");
                                    // When setScreenShotParam returns true, neither the upload nor
                                    // finish runs here. Only a false return uploads at once and
                                    // closes the panel.
                                    if (!UgcOperationActController.getInstance().setScreenShotParam(mOrientation)) {
                                        UgcOperationActController.getInstance().ugcInfoReportUpLoad();
                                        finish();
                                    }
                                } else {
                                    TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_lackgps));
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Maximum description length in characters; longer input is cut back in afterTextChanged.
     */
    private static final int TEXT_MAX_LENGTH = 40;
    TextWatcher mContentTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int selectionStart = mDescriEText.getSelectionStart();
            int selectionEnd = mDescriEText.getSelectionEnd();
            // The sound icon becomes a delete button as soon as any text exists and returns to a
            // record button when the text is empty; the flag keeps the drawable from being reset
            // on every keystroke.
            if (s.length() > 0) {
                if (!isShowDeleteView) {
                    isShowDeleteView = true;
                    if (mSoundsIView != null) {
                        mSoundsIView.setBackgroundDrawable(BNStyleManager.getDrawable(R.drawable.ugc_report_sounds_delete_icon)
                        );
                    }
                }
            } else {
                if (isShowDeleteView) {
                    isShowDeleteView = false;
                    if (mSoundsIView != null) {
                        mSoundsIView.setBackgroundDrawable(BNStyleManager.getDrawable(R.drawable.ugc_report_voice_icon)
                        );
                    }
                }
            }
            // For example, 45 characters are cut to the first 40 and a toast is shown. The setText
            // call runs this method again with 40 characters, which is not over the limit, so it
            // does not repeat further.
            boolean nOverMaxLength = s.length() > TEXT_MAX_LENGTH;
            if (nOverMaxLength) {
                String str = mDescriEText.getText().toString();
                try {
                    mDescriEText.setText(str.substring(0, TEXT_MAX_LENGTH));
                } catch (Exception e) {

                }
                TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_content_max_length));
            }
            // Content is read back from the box after any cut, so the package and the view model
            // never hold more than 40 characters from this path.
            mUgcReportSerInfoPackage.content = mDescriEText.getText().toString();
            UgcOperationalActModel.getInstance().mUgcViewShowModel.content = mDescriEText.getText().toString();
        }

    };

    private void gotoCapture() {
        // checkAuth is given the message text to show when the camera permission is missing.
        if (SystemAuth.checkAuth(Manifest.permission.CAMERA, true,
                "没有照相机权限，请打开后重试")) {
            PhotoCaptureUtils.getInstance().goToCapture(mActivity,
                    PHOTO_CAPTURE_RET);
        } else {
            if (isFromMapPage) {
                // When the permission is missing, the map page asks the host to request it, but
                // only on Android M or later; the navigation page asks BNavigator instead.
                if (mUgcResportCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mUgcResportCallback.onUgcBtnClick(MapPageUgcResportView.TYPE_AUTH_REQUEST_PHOTO_BTN);
                }
            } else {
                BNavigator.getInstance().requestAuth(Manifest.permission.CAMERA);
            }
        }
    }

    private void gotoSoundsRecord() {
        // Same permission flow as gotoCapture, for the microphone and the audio request type.
        if (SystemAuth.checkAuth(Manifest.permission.RECORD_AUDIO, true,
                "没有麦克风权限，请打开后重试")) {
            try {
                if (mUgcSoundsRecordDialog != null) {
                    // A dialog still open from an earlier recording is stopped through the static
                    // helper before a new one is created.
                    UgcSoundsRecordDialog.stopRecordAndDismiss();
                }
                mUgcSoundsRecordDialog = new UgcSoundsRecordDialog(mActivity);
                if (!mUgcSoundsRecordDialog.isShowing() && mActivity != null && !mActivity.isFinishing()) {
                    mUgcSoundsRecordDialog.show();
                }
                // The callback is set after show, so it receives the result of the recording
                // started in this dialog.
                mUgcSoundsRecordDialog
                        .setOnUgcSoundsRecordCallback(mOnUgcSoundsRecordCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (isFromMapPage) {
                if (mUgcResportCallback != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mUgcResportCallback.onUgcBtnClick(MapPageUgcResportView.TYPE_AUTH_REQUEST_AUDIO_BTN);
                }
            } else {
                BNavigator.getInstance().requestAuth(Manifest.permission.RECORD_AUDIO);
            }
        }
    }

    /**
     * True while the sound icon shows the delete drawable. The text watcher, soundsViewShow and
     * the click handler keep it in line with the icon.
     */
    private boolean isShowDeleteView = false;
    private UgcSoundsRecordDialog.onUgcSoundsRecordCallback mOnUgcSoundsRecordCallback = new UgcSoundsRecordDialog.onUgcSoundsRecordCallback() {
        @Override
        public void onRecordFinish(int recordTime, String filePath, boolean isSucess) {
            // 录音结束
            dismissSoundsRecordDialog();
            if (isSucess) {
                if (recordTime == 0) {
                    TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_recorde_tooshort));
                } else {
                    soundsViewShow(recordTime, filePath);
                }
            }
        }
    };
    /**
     * Switches the description from text to voice. It shows the recording length followed by a
     * double quote, for example 7 seconds as 7", stores the file path and length, and clears any
     * text content, because only one kind of description is kept.
     */
    public void soundsViewShow(int recordTime, String filePath) {
        if (mSoundsIView != null && mDescriSoundsLayout != null && mDescriTextLayout != null && mTimeSumTView != null) {
            mDescriSoundsLayout.setVisibility(View.VISIBLE);
            mDescriTextLayout.setVisibility(View.GONE);
            mSoundsIView.setBackgroundDrawable(BNStyleManager.getDrawable(R.drawable.ugc_report_sounds_delete_icon)
            );
            mTimeSumTView.setText(recordTime + "\"");
        }
        if (mUgcReportSerInfoPackage != null) {
            mUgcReportSerInfoPackage.voicePath = filePath;
            UgcOperationalActModel.getInstance().mUgcViewShowModel.sumTime = recordTime;
        }
        isShowDeleteView = true;
        mUgcReportSerInfoPackage.content = "";
        UgcOperationalActModel.getInstance().mUgcViewShowModel.content = null;
    }

    public void dismissSoundsRecordDialog() {
        try {
            // Clears the dialog reference only when the activity is still alive, or when
            // dismissing throws; if the activity is finishing, the reference is kept.
            if (mUgcSoundsRecordDialog != null && mActivity != null && !mActivity.isFinishing()) {
                if (mUgcSoundsRecordDialog.isShowing()) {
                    mUgcSoundsRecordDialog.dismiss();
                }
                mUgcSoundsRecordDialog = null;
            }
        } catch (Exception e) {
            mUgcSoundsRecordDialog = null;
        }
    }

    /**
     * Only the camera request code PHOTO_CAPTURE_RET is handled, and only a RESULT_OK result is
     * processed; any other result leaves the earlier photo state as it was.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case PHOTO_CAPTURE_RET:
                if (resultCode == Activity.RESULT_OK) {
                    // The location is captured when the photo returns, not at submit, so the photo
                    // point reflects where the picture was taken.
                    photoPoint = getCurrentLocationPoint();
                    photoCaptureSucess(true);
                }
                break;
            default:
                break;
        }
    }
    /**
     * The package photo path always points to the compressed temporary file. needCompress true
     * starts compression directly into the preview view; false shows a bitmap that was already
     * compressed and shows nothing if none exists.
     */
    private void photoCaptureSucess(boolean needCompress) {
        if (mPthotoShowIView != null) {
            mUgcReportSerInfoPackage.photoPicPath = PhotoCaptureUtils.CAMERA_COMPRESS_TEMP_FILE_PATH;
            UgcOperationalActModel.getInstance().mUgcViewShowModel.hasPhoto = true;
            if (!needCompress) {
                Bitmap mBitmap = PhotoCaptureUtils.getInstance().getBitmapCompressed();
                if (mBitmap != null && mCapturePthotoIView != null && mCapturePthotoTView != null && mPthotoShowIView != null && mPthotoDeleteIView != null) {
                    mCapturePthotoIView.setVisibility(View.GONE);
                    mCapturePthotoTView.setText("重新拍照");
                    mPthotoShowIView.setBackgroundDrawable(new BitmapDrawable(mBitmap)
                    );
                    mPhotoShowLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (mCapturePthotoIView != null && mCapturePthotoTView != null && mPthotoShowIView != null && mPthotoDeleteIView != null) {
                    mCapturePthotoIView.setVisibility(View.GONE);
                    mCapturePthotoTView.setText("重新拍照");
                    mPhotoShowLayout.setVisibility(View.VISIBLE);
                    PhotoCaptureUtils.getInstance().startCompressedBitmap(mActivity, mPthotoShowIView);
                }
            }
        }
    }

    /**
     * 获取当前View
     */
    public View getParentView() {
        // Null if there was no activity or inflating the layout failed; the host adds this view to
        // its own layout.
        return mParentView;
    }

    public boolean onBackPress() {
        // Returns true when the press was consumed here: an open recording dialog is closed first,
        // then a second level goes back to the grid. Only on the first level does it clean up and
        // return false, so the host closes the panel.
        if (mUgcSoundsRecordDialog != null && mUgcSoundsRecordDialog.isShowing()) {
            dismissSoundsRecordDialog();
            return true;
        }
        if (isShowFLevel()) {
            onDestroy();
            return false;
        } else {
            backToMainFLevel();
            return true;
        }
    }

    public void onDestroy() {
        // Releases image views, recycles bitmaps and clears the saved view state. Both handler
        // fields become null, so anything that passes them on afterwards passes null.
        releaseIView();
        UrlDrawableContainIView.recycleBitmap();
        UgcOperationalActModel.getInstance().mUgcViewShowModel.dataClear();
        mHandler = null;
        mUrlPicDownLoddHandler = null;
    }
    public void finish() {
        // Cleans up first, then tells the host through onUgcFinish; this is the path every
        // in-panel close takes.
        onDestroy();
        if (mUgcResportCallback != null) {
            mUgcResportCallback.onUgcFinish();
        }
    }
    public void backToMainFLevel() {
        // Returns to the category grid and clears the saved view state. The info package itself is
        // cleared only when the next category is opened.
        if (mUgcMainFlevelLayout != null && mUgcMainSlevelLayout != null) {
            mUgcMainFlevelLayout.setVisibility(View.VISIBLE);
            mUgcMainSlevelLayout.setVisibility(View.GONE);
        }
        UgcOperationalActModel.getInstance().mUgcViewShowModel.dataClear();
    }
    public boolean isShowFLevel() {
        // False when the first-level layout was never found.
        return mUgcMainFlevelLayout != null && mUgcMainFlevelLayout.getVisibility() == View.VISIBLE;
    }
    private void operationalActViewsProcess() {
        if (mParentView != null) {
            // The banner layout stays hidden until mUrlPicDownLoddHandler reports that the banner
            // image at that key's URL has been drawn; outside an activity the layout is hidden at
            // once.
            if (UgcOperationalActModel.getInstance().isInOperationAct() && mActBaseDataModel != null) {
                if (mOperationalActLayout != null && mOperationalActBannerIView != null && mOperationalActTips != null) {
                    mOperationalActBannerIView.setVisibility(View.VISIBLE);
                    UgcOperationActController.getInstance().updateImageViewBGroundSrc(
                            4097, mOperationalActBannerIView, mUrlPicDownLoddHandler);
                    mOperationalActTips
                            .setText("" + mActBaseDataModel.bannerTips);
                }
                if (mCapturePthotoIView != null && mCapturePthotoTView != null) {
                    UgcOperationActController.getInstance().updateImageViewBGroundSrc(
                            4098, mCapturePthotoIView);
                }
                if (mUgcResportBtn != null) {
                    // During an activity, the report button shows the activity's own button text.
                    mUgcResportBtn.setText(mActBaseDataModel.bottonTips);
                }
            } else {
                if (mOperationalActLayout != null) {
                    mOperationalActLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    private void naviAndMapPageViewsProcess() {
        // The page mode chooses the list: the map-page list when isFromMapPage is true, otherwise
        // the navigation list.
        if (mActivity != null) {
            if (isFromMapPage) {
                mCurrentUgcBaseDataModelList = mMapUgcDataList;
            } else {
                mCurrentUgcBaseDataModelList = mNaviUgcDataList;
            }
            if (mGridViewItems != null && mCurrentUgcBaseDataModelList != null
                    && mCurrentUgcBaseDataModelList.size() > 0) {
                // The grid has at most four columns, for example six items give 4 columns and
                // three items give 3. An empty or null list leaves the grid without an adapter.
                if (mCurrentUgcBaseDataModelList.size() >= 4) {
                    mGridViewItems.setNumColumns(4);
                } else {
                    mGridViewItems
                            .setNumColumns(mCurrentUgcBaseDataModelList.size());
                }
                mGridViewItems
                        .setAdapter(new UgcChildGrideListAdapter(this,
                                mActivity, mCurrentUgcBaseDataModelList));
            }

            // The software-feedback entry is offered only on the map page.
            if (isFromMapPage) {
                if (softWareDirectionLayout != null) {
                    softWareDirectionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (softWareDirectionLayout != null) {
                    softWareDirectionLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Host callbacks. onUgcBtnClick receives one of the TYPE_ constants declared below.
     */
    public interface UgcResportCallback {
        /**
         * 上报成功
         *
         * @param resStr
         */
        void onUgcReportSucessCallBack(JSONObject resStr);

        /**
         * 数据输出部分点击事件
         */
        void onUgcBtnClick(int whatFlag);

        /**
         * 上报结束
         */
        void onUgcFinish();

        /**
         * 选择地图标注
         */
        void onUgcMapPointBtnClick();
    }

    /**
     * 设置地图标注位置
     *
     * @param pointName
     * @param mGeoPoint
     */
    public void setSelectedMapPoint(String pointName, GeoPoint mGeoPoint) {
        // A null point is ignored. Otherwise the raw E6 values are stored, for example longitude
        // 1000000 and latitude 2000000 give the point "1000000,2000000", and the name is shown.
        // Because point and Name are now set, a later reverse-geocode result no longer replaces
        // them.
        if (mGeoPoint == null) {
            return;
        }
        ptx = mGeoPoint.getLongitudeE6();
        pty = mGeoPoint.getLatitudeE6();
        mUgcReportSerInfoPackage.point = mGeoPoint.getLongitudeE6() + "," + mGeoPoint.getLatitudeE6();
        mUgcReportSerInfoPackage.Name = pointName;
        if (mUgcPositionDecriTView != null) {
            mUgcPositionDecriTView.setText(pointName);
        }
    }

    public void gotoMainSLevel(UgcOperationalActModel.UgcBaseDataModel mUgcBaseDataModel) {
        // Opens the second level for one category. It shows the second level only if every needed
        // view was found, and otherwise changes nothing, not even the package.
        if (mUgcBaseDataModel == null) {
            return;
        }
        if (mUgcMainFlevelLayout != null && mUgcMainSlevelLayout != null && mSubTypeShowLayout != null && mUgcPositionLayout != null && mSubShowLayout1 != null
                && mSubShowLayout2 != null && mSubShowLayout3 != null && mSubShowTView1 != null
                && mSubChooseIView1 != null && mSubShowTView2 != null
                && mSubChooseIView2 != null && mSubShowTView3 != null
                && mSubChooseIView3 != null) {
            mUgcMainFlevelLayout.setVisibility(View.GONE);
            mUgcMainSlevelLayout.setVisibility(View.VISIBLE);
            // The package is cleared before the new parentType is written, so fields from an
            // earlier report never carry over.
            mUgcReportSerInfoPackage.clearInfo();
            mUgcReportSerInfoPackage.parentType = "" + mUgcBaseDataModel.type;
            UgcOperationalActModel.getInstance().mUgcViewShowModel.parentType = mUgcBaseDataModel.type;
            mSubShowLayout1.setVisibility(View.GONE);
            mSubShowLayout2.setVisibility(View.GONE);
            mSubShowLayout3.setVisibility(View.GONE);
            mSubTypeShowLayout.setVisibility(View.GONE);
            mUgcPositionLayout.setVisibility(View.GONE);
            // On the map page, categories of type 4 through 8 require a map point; the navigation
            // page never shows the point row.
            if (isFromMapPage) {
                if (mUgcBaseDataModel.type == 4
                        || mUgcBaseDataModel.type == 5
                        || mUgcBaseDataModel.type == 6
                        || mUgcBaseDataModel.type == 7
                        || mUgcBaseDataModel.type == 8) {
                    mUgcPositionLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mUgcPositionLayout.setVisibility(View.GONE);
            }
            ArrayList<UgcOperationalActModel.UgcBaseDataModel> mUgcSubBaseDataModelList = mUgcBaseDataModel.ugcDataSub;
            if (mUgcSubBaseDataModelList == null) {
                if (mSubTypeShowLayout != null) {
                    mSubTypeShowLayout.setVisibility(View.GONE);
                }
            } else {
                // count advances only for subitems other than 29, so up to three of them fill the
                // three slots in order, and a fourth or later one is counted but not shown. For
                // example, subitems 29, 28 and 30 show the point row, put 28 in slot 1 and put 30
                // in slot 2.
                int count = 0;
                for (int i = 0; i < mUgcSubBaseDataModelList.size(); i++) {
                    // 类型29为地图标注项，其余依次填入三个子项
                    if (mUgcSubBaseDataModelList.get(i).type == 29) {
                        mUgcPositionLayout.setVisibility(View.VISIBLE);
                    } else {
                        switch (count) {
                            case 0:
                                mSubTypeShowLayout.setVisibility(View.VISIBLE);
                                mSubShowLayout1.setVisibility(View.VISIBLE);
                                mSubShowTView1.setText(mUgcSubBaseDataModelList.get(i).title);
                                UgcOperationActController.getInstance().updateImageViewBGroundSrc(
                                        mUgcSubBaseDataModelList.get(i).type, mSubShowIView1);
                                mSubChooseIView1.setVisibility(View.GONE);
                                mSubShowLayout1.setTag(mUgcSubBaseDataModelList.get(i).type);
                                // A subitem of type 28 is preselected through performClick, which
                                // goes to onClick and subTypeSelected, but only when no saved
                                // subtype is being restored.
                                if (mUgcSubBaseDataModelList.get(i).type == 28
                                        && UgcOperationalActModel.getInstance().mUgcViewShowModel.subType == -1) {
                                    mSubShowLayout1.performClick();
                                }
                                break;
                            case 1:
                                mSubShowLayout2.setVisibility(View.VISIBLE);
                                mSubShowTView2.setText(mUgcSubBaseDataModelList.get(i).title);
                                UgcOperationActController.getInstance().updateImageViewBGroundSrc(
                                        mUgcSubBaseDataModelList.get(i).type, mSubShowIView2);
                                mSubChooseIView2.setVisibility(View.GONE);
                                mSubShowLayout2.setTag(mUgcSubBaseDataModelList.get(i).type);
                                if (mUgcSubBaseDataModelList.get(i).type == 28
                                        && UgcOperationalActModel.getInstance().mUgcViewShowModel.subType == -1) {
                                    mSubShowLayout2.performClick();
                                }
                                break;
                            case 2:
                                mSubShowLayout3.setVisibility(View.VISIBLE);
                                mSubShowTView3.setText(mUgcSubBaseDataModelList.get(i).title);
                                UgcOperationActController.getInstance().updateImageViewBGroundSrc(
                                        mUgcSubBaseDataModelList.get(i).type, mSubShowIView3);
                                mSubChooseIView3.setVisibility(View.GONE);
                                mSubShowLayout3.setTag(mUgcSubBaseDataModelList.get(i).type);
                                if (mUgcSubBaseDataModelList.get(i).type == 28
                                        && UgcOperationalActModel.getInstance().mUgcViewShowModel.subType == -1) {
                                    mSubShowLayout3.performClick();
                                }
                                break;
                            default:
                                break;
                        }
                        count++;
                    }
                }
            }
            if (mSubTitleTView != null && mUgcBaseDataModel.title != null) {
                mSubTitleTView.setText(mUgcBaseDataModel.title);
            }
            // The photo preview is reset only if it was showing; the package path was already
            // cleared above.
            if (mCapturePthotoIView != null && mCapturePthotoTView != null && mPthotoShowIView != null
                    && mPthotoDeleteIView != null && mPhotoShowLayout != null && mPhotoShowLayout.getVisibility() == View.VISIBLE) {
                mCapturePthotoIView.setVisibility(View.VISIBLE);
                mCapturePthotoTView.setText("拍摄照片");
                mPhotoShowLayout.setVisibility(View.GONE);

            }
            if (mDescriSoundsLayout != null && mDescriTextLayout != null && mSoundsIView != null && mDescriEText != null) {
                if (mDescriSoundsLayout.getVisibility() == View.VISIBLE) {
                    mDescriSoundsLayout.setVisibility(View.GONE);
                    mDescriTextLayout.setVisibility(View.VISIBLE);
                    mSoundsIView.setBackgroundDrawable(BNStyleManager.getDrawable(R.drawable.ugc_report_voice_icon)
                    );
                }
                // Clearing the text box runs the watcher, which writes empty content into the
                // package and the view model and resets the sound icon.
                mDescriEText.setText("");
            }

            if (mUgcPositionDecriTView != null) {
                mUgcPositionDecriTView.setText("");
            }


            // On the map page, the current position is reverse-geocoded so the point row gets a
            // default address; with no location fix, a toast tells the user instead.
            if (isFromMapPage) {
                LocData curLoaction = BNLocationManagerProxy.getInstance().getCurLocation();
                if (curLoaction != null) {
                    GeoPoint mGeoPoint = curLoaction.toGeoPoint();
                    if (mGeoPoint != null) {
                        // netMode is 1 when the network is available and 0 when it is not.
                        int netMode = 1;
                        if (mActivity != null && !NetworkUtils.isNetworkAvailable(mActivity)) {
                            netMode = 0;
                        }
                        BNPoiSearcher.getInstance().asynGetPoiByPoint(mGeoPoint, netMode, 3000, mHandler);
                    }
                } else {
                    TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_default_map_point));
                }
            }
        }
    }

    /**
     * Makes the activity layout visible only once the drawn image's URL matches the banner URL, so
     * a failed or different image never shows an empty banner; any cast or null error is ignored.
     */
    private Handler mUrlPicDownLoddHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UrlDrawableContainIView.MSG_URL_DRAWABLE_SHOWN:
                    try {
                        String url = (String) msg.obj;
                        String bannerUrl = UgcOperationalActModel.getInstance().getUrlByType(4097);
                        if (!TextUtils.isEmpty(bannerUrl) && url.equals(bannerUrl)) {
                            if (mOperationalActLayout != null) {
                                mOperationalActLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BNPoiSearcher.MSG_ANTI_GEO_POI:
                    // Acts only when arg1 is 0, then reads the result from the POI search model
                    // rather than from the message.
                    if (msg.arg1 == 0) {
                        PoiSearchModel poiSearchModel = (PoiSearchModel) NaviDataEngine
                                .getInstance().getModel(
                                        "PoiSearchModel");
                        SearchPoi poi = poiSearchModel.getAntiGeoPoi();
                        if (poi != null && poi.mAddress != null && poi.mAddress.length() > 0 && mUgcPositionDecriTView != null) {
                            if (poi.mGuidePoint != null && poi.mAddress != null) {
                                // The default address is used only while no point and no name are
                                // set, so a point the user already picked is never replaced. The
                                // stored point is in Mercator form, unlike the E6 form that
                                // setSelectedMapPoint stores.
                                if ((mUgcReportSerInfoPackage.point == null || mUgcReportSerInfoPackage.point.equals("")) &&
                                        (mUgcReportSerInfoPackage.Name == null || mUgcReportSerInfoPackage.Name.equals(""))) {
                                    Bundle mBundle = CoordinateTransformUtil.LLE62MC(poi.mGuidePoint.getLongitudeE6(), poi.mGuidePoint.getLatitudeE6());
                                    ptx = mBundle.getInt("MCx");
                                    pty = mBundle.getInt("MCy");
                                    mUgcReportSerInfoPackage.point = mBundle.getInt("MCx") + "," + mBundle.getInt("MCy");
                                    mUgcReportSerInfoPackage.Name = poi.mAddress;
                                    mUgcPositionDecriTView.setText(poi.mAddress);

                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private RelativeLayout mGotoSoftWDirecLayout = null;
    /**
     * Receives the upload result from the controller that initListener registered it with. A
     * failure shows the given reason or a generic message; onUgcFinish closes the panel.
     */
    private UgcOperationActController.UgcInfoReportUpLoadResultCallBack mUgcInfoReportUpLoadResultCallBack = new UgcOperationActController.UgcInfoReportUpLoadResultCallBack() {
        @Override
        public void onUgcInfoReportUpLoadFail(String reson) {
            if (reson != null) {
                TipTool.onCreateToastDialog(mActivity, reson);
            } else {
                TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_fail));
            }
        }

        @Override
        public void onUgcInfoReportUpLoadSuccess(JSONObject data) {
            // Null data, a missing key or any JSON error falls through to the generic failure
            // toast below.
            if (data != null) {
                try {
                    Long uniqueId = data.getLong("unique_id");
                    Long eventId = data.getLong("event_id");
                    UgcOperationalActModel.getInstance().addEventId(eventId);
                    // Splits the 64-bit id into low and high 32-bit halves. For example,
                    // 0x0000000500000007 gives luid 7 and huid 5.
                    int luid = (int) (uniqueId & 0x00000000ffffffffL);
                    int huid = (int) (uniqueId >>> 32 & 0x00000000ffffffffL);
                    JSONObject retJsonObject = new JSONObject();
                    JSONObject subJsonObject = new JSONObject();
                    JSONArray array = new JSONArray();
                    subJsonObject.put("ptx", ptx);
                    subJsonObject.put("pty", pty);
                    // Seconds are derived from st by integer division, with an end 180 seconds
                    // later. For example, st 5,000,123 ms gives 5000 and 5180.
                    subJsonObject.put("st", (st/1000));
                    subJsonObject.put("et", ((st/1000) + 180));
                    subJsonObject.put("huid", huid);
                    subJsonObject.put("luid", luid);
                    // parentType is static and set by each submit.
                    // convertNaviTypeToUploadType maps -1 to 0.
                    subJsonObject.put("type", convertNaviTypeToUploadType(parentType));
                    array.put(subJsonObject);
                    retJsonObject.put("content", array);
                    // Without a login token, a report made during an activity gets a different
                    // success message; every other case gets the normal one.
                    if (TextUtils.isEmpty(BNaviModuleManager.getBduss())) {
                        if (UgcOperationalActModel.getInstance().isInOperationAct()) {
                            TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_success_lack_dbuss));
                        } else {
                            TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_success));
                        }
                    } else {
                        TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_success));
                    }
                    // The host receives an object whose "content" array holds the single record
                    // built above.
                    if (mUgcResportCallback != null) {
                        mUgcResportCallback.onUgcReportSucessCallBack(retJsonObject);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            TipTool.onCreateToastDialog(mActivity, JarUtils.getResources().getString(R.string.nsdk_string_ugc_report_fail));
        }

        @Override
        public void onUgcFinish() {
            finish();
        }
    };

    private String getCurrentLocationPoint() {
        String retStr = "";
        // Reads the system location manager and converts it with LL2MC to "MCx,MCy". It returns an
        // empty string when there is no fix or the conversion gives no bundle.
        LocData curLoaction = BNSysLocationManager.getInstance().getCurLocation();
        if (curLoaction != null) {
            Bundle mBundle = CoordinateTransformUtil.LL2MC(curLoaction.longitude, curLoaction.latitude);
            if (mBundle != null) {
                retStr = mBundle.getInt("MCx") + "," + mBundle.getInt("MCy");
            }
        }
        return retStr;
    }

    /**
     * 该方法已经不再使用，返回null
     */
    @Deprecated
    public static View getUgcReportBtn(final Context mContext, View.OnClickListener mOnClickListener) {
        return null;
    }

    /**
     * 该方法已经不再使用
     */
    @Deprecated
    public static void getUgcReportBtn(final Context mContext, ViewGroup reportBtnParentView, ViewGroup naviUgcGuideView, View.OnClickListener mOnClickListener) {

    }

    public static void getUgcReportBtn(final Context mContext, ViewGroup reportBtnParentView, ViewGroup naviUgcGuideView, Handler mHandler) {
        // A null context, parent or handler means nothing is registered; otherwise the handler is
        // kept statically for the click and show messages.
        if (mContext == null || reportBtnParentView == null || mHandler == null) {
            return;
        }
        mMapCallbackHandler = mHandler;
        if (naviUgcGuideView != null) {
            naviUgcGuideView.setOnClickListener(mOnBtnClickListener);
        }
        // Until updateUgcReportBtn has run once, the views are only saved for later; after that,
        // the button image is built here at once.
        if (!hasCloudValidData) {
            tempStaContext = mContext;
            mReportBtnVGroup = reportBtnParentView;
            mNaviUgcGuideView = naviUgcGuideView;
        } else {
            ImageView mImageView = new ImageView(mContext);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView.setLayoutParams(lp);
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setOnClickListener(mOnBtnClickListener);
            String url = UgcOperationalActModel.getInstance().getUrlByType(4096);
            // During an activity that has a URL, the image loads from that URL under a persist
            // key; otherwise a bundled drawable is used.
            if (UgcOperationalActModel.getInstance().isInOperationAct() && url != null) {
                UrlDrawableContainIView.setPersistKey(url);
                UgcOperationActController.getInstance().updateImageViewBGroundSrc(4096, mImageView);
            } else {
                mImageView.setImageDrawable(BNStyleManager.getDrawable(UgcOperationalActModel.getInstance().getUgcDrawableIdByType(4096)));
            }
            reportBtnParentView.addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            reportBtnParentView.setVisibility(View.VISIBLE);
            if (naviUgcGuideView != null) {
                naviUgcGuideView.addView(getUgcReportTipsView(mContext), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                naviUgcGuideView.setVisibility(View.VISIBLE);
                mNaviUgcGuideView = naviUgcGuideView;
                // The host is told the button is showing, and the guide view is hidden five
                // seconds later.
                dismissNaviGuideView();
            }
        }
    }
    private static void dismissNaviGuideView() {
        if (mMapCallbackHandler != null) {
            // Tells the host that the entry button and guide view are now visible.
            mMapCallbackHandler.sendEmptyMessage(WHAT_UGC_REPORT_BTN_SHOW);
        }
        // A new main-looper handler is created for each call. It hides the saved guide view after
        // 5 * 1000 ms and clears the static reference, so a second call within that time finds it
        // null.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case WHAT_DELAY_FIVE_DISMISS_VIEW:
                        if (mNaviUgcGuideView != null) {
                            mNaviUgcGuideView.setVisibility(View.GONE);
                            mNaviUgcGuideView = null;
                        }
                        break;

                    default:
                        break;
                }
            }
        }.sendEmptyMessageDelayed(WHAT_DELAY_FIVE_DISMISS_VIEW, 5 * 1000);
    }

    public static void updateUgcReportBtn() {
        // Marks cloud data as present for good, so later getUgcReportBtn calls build the button
        // directly.
        hasCloudValidData = true;
        // Builds the button only if getUgcReportBtn saved a context and parent earlier; otherwise
        // the flag is still set.
        if (tempStaContext != null && mReportBtnVGroup != null && mOnBtnClickListener != null) {
            LogUtil.e(TAG, "updateUgcReportBtn()");
            ImageView mImageView = new ImageView(tempStaContext);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mImageView.setScaleType(ImageView.ScaleType.CENTER);
            mImageView.setLayoutParams(lp);
            mImageView.setOnClickListener(mOnBtnClickListener);
            String url = UgcOperationalActModel.getInstance().getUrlByType(4096);
            if (UgcOperationalActModel.getInstance().isInOperationAct() && url != null) {
                UrlDrawableContainIView.setPersistKey(url);
                UgcOperationActController.getInstance().updateImageViewBGroundSrc(4096, mImageView);
            } else {
                mImageView.setImageDrawable(BNStyleManager.getDrawable(UgcOperationalActModel.getInstance().getUgcDrawableIdByType(4096)));
            }
            mReportBtnVGroup.addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mReportBtnVGroup.setVisibility(View.VISIBLE);
            if (mNaviUgcGuideView != null) {
                mNaviUgcGuideView.addView(getUgcReportTipsView(tempStaContext), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mNaviUgcGuideView.setVisibility(View.VISIBLE);
                dismissNaviGuideView();
            }
            // The saved context and parent are dropped so the button is added only once; the guide
            // view reference is cleared later by dismissNaviGuideView.
            tempStaContext = null;
            mReportBtnVGroup = null;
        }
    }

    public static View getUgcReportTipsView(final Context mContext) {
        // The context is cast to Activity, so callers must pass an Activity or a
        // ClassCastException follows.
        return JarUtils.inflate((Activity) mContext, R.layout.nsdk_layout_ugc_report_tips, null);
    }

    /**
     * Request code given to the camera capture and matched in onActivityResult.
     */
    public static final int PHOTO_CAPTURE_RET = 1500;
    public static final int TYPE_REPORT_BTN = 1;
    /**
     * Values passed to onUgcBtnClick to tell the host which action it must handle.
     */
    public static final int TYPE_SOFTWARE_DIRECTION_BTN = 2;
    public static final int TYPE_AUTH_REQUEST_PHOTO_BTN = 3;
    public static final int TYPE_AUTH_REQUEST_AUDIO_BTN = 4;

    /**
     * Result values of convertNaviTypeToUploadType, sent as "type" in the success JSON.
     */
    private static final int BNUGCUploadTypeJam = 0;
    private static final int BNUGCUploadTypeTrafficAccident = 1;
    private static final int BNUGCUploadTypeRoadConstruction = 2;
    private static final int BNUGCUploadTypeRoadAdd = 3;
    private static final int BNUGCUploadTypeRoadClosure = 4;
    private static final int BNUGCUploadTypeTrafficRegulations = 5;
    private static final int BNUGCUploadTypeElectronicEye = 6;

    /**
     * Message code for the delayed hiding of the guide view.
     */
    private static final int WHAT_DELAY_FIVE_DISMISS_VIEW = 1000;

    private int convertNaviTypeToUploadType(int type) {
        // Maps category types 1 to 7 to upload codes, and any other value, including -1, maps to
        // 0. For example, 3 gives 6 and 5 gives 1.
        int mType = BNUGCUploadTypeJam;
        switch (type) {
            case 3:
                mType = BNUGCUploadTypeElectronicEye;
                break;
            case 2:
                mType = BNUGCUploadTypeTrafficRegulations;
                break;
            case 7:
                mType = BNUGCUploadTypeRoadClosure;
                break;
            case 1:
                mType = BNUGCUploadTypeRoadAdd;
                break;
            case 6:
                mType = BNUGCUploadTypeRoadConstruction;
                break;
            case 5:
                mType = BNUGCUploadTypeTrafficAccident;
                break;
            case 4:
                mType = BNUGCUploadTypeJam;
                break;
            default:
                break;
        }
        return mType;
    }

    public void releaseIView() {
        // Each grid child's tag is expected to be the adapter's ViewHolder; any error while
        // walking the children is swallowed, so the views below are still released.
        if (mGridViewItems != null && mGridViewItems.getChildCount() > 0) {
            try {
                int sum = mGridViewItems.getChildCount();
                UgcChildGrideListAdapter.ViewHolder mViewHolder = null;
                for (int i = 0; i < sum; i++) {
                    mViewHolder = (UgcChildGrideListAdapter.ViewHolder) mGridViewItems.getChildAt(i).getTag();
                    UIUtils.releaseImageView(mViewHolder.mChildIView);
                }
            } catch (Throwable e) {
            }
        }
        // The subtype icons, photo views and banner are released one by one; a null view is
        // skipped.
        if (mSubShowIView1 != null) {
            UIUtils.releaseImageView(mSubShowIView1);
        }
        if (mSubShowIView2 != null) {
            UIUtils.releaseImageView(mSubShowIView2);
        }
        if (mSubShowIView3 != null) {
            UIUtils.releaseImageView(mSubShowIView3);
        }
        if (mCapturePthotoIView != null) {
            UIUtils.releaseImageView(mCapturePthotoIView);
        }
        if (mPthotoShowIView != null) {
            UIUtils.releaseImageView(mPthotoShowIView);
        }
        if (mOperationalActBannerIView != null) {
            UIUtils.releaseImageView(mOperationalActBannerIView);
        }
    }

}
