/*
 * Drives a small radio-playback widget on the light navigation screen, made of a play/pause
 * switch, a next button, a loading spinner and two fading tip boxes. Playback and download
 * controllers report state through the listeners registered in initListener. A receiver forwards
 * play and next commands through mTingPhoneHandler, and these end in the same click actions and
 * animation helpers that taps use. Timeouts are posted as OP_MSG codes to the inherited mHandler
 * and cancelled by whichever methods make them pointless. mTingPhoneViewStatus, set only when a
 * slide animation ends, decides how each update reacts, and three static flags limit the one-time
 * tips until cancleTingPhoneAnim resets them.
 */
package com.baidu.navisdk.lightnavi.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.setting.BNSettingManager;
import com.baidu.navisdk.module.cloudconfig.CloudlConfigDataModel;
import com.baidu.navisdk.module.tingphone.control.TingPhoneAudioPlayController;
import com.baidu.navisdk.module.tingphone.control.TingPhoneDownloadController;
import com.baidu.navisdk.module.tingphone.control.TingPhoneFileManager;
import com.baidu.navisdk.module.tingphone.control.TingPhonePostDataController;
import com.baidu.navisdk.module.tingphone.listener.TingPhonePlayReceiver;
import com.baidu.navisdk.module.tingphone.model.TingPhoneAudioInfo;
import com.baidu.navisdk.ui.util.BNStyleManager;
import com.baidu.navisdk.util.common.LogUtil;
import com.baidu.navisdk.util.common.ScreenUtil;
import com.baidu.navisdk.util.jar.JarUtils;

import java.util.ArrayList;

/**
 * 描述：听电台展示类
 */
public class RGSligthTingPhoneView extends RGSlightBaseView {

    /**
     * Log tag used by the slide animation traces.
     */
    public static final String TAG = RGSligthTingPhoneView.class.getSimpleName();

    /**
     * Codes posted with delays to the inherited mHandler and handled outside this class;
     * removeAllMessages cancels all five.
     */
    private final int OP_MSG_HIDE_TP_FILE_CNT_TIPS = 2000;// 隐藏文件数提示
    private final int OP_MSG_NO_DOWNLOAD_NEED_PLAY = 2001;// 暂无可下载的语音需要播放
    private final int OP_MSG_DETECT_WEAK_NETWORK = 2002;// 检测弱网
    private final int OP_MSG_WEAK_NETWORK_HIDE = 2003;// 隐藏弱网提示文案
    private final int OP_MSG_HIDE_TP_TITLE_TIPS = 2004;// 隐藏听电台Title提示

    /**
     * What values handled by mTingPhoneHandler once it is registered with TingPhonePlayReceiver:
     * 201 plays the next item and 204 toggles play.
     */
    private final int WHAT_SWITCH_TING_PHONE_PLAY = 204;// 播放
    private final int WHAT_TING_PHONE_PLAY_NEXT = 201;// 下一首

    /**
     * Current slide animation of the widget. While it is non-null and not ended, both click
     * actions are ignored; the end callbacks set it back to null.
     */
    private TranslateAnimation mTranslateAnim;

    /**
     * Cached frame animation of the loading image; null means no loading animation is running.
     */
    private AnimationDrawable mAnimationDrawable;
    /**
     * Static, so these flags are shared by all instances. cancleTingPhoneAnim marks the file-count
     * tip as shown and hidden and clears the weak-network flag.
     */
    private static boolean sIsWeakNetworkTipsShowed = false;// 弱网提示只在一次导航中展示一次
    private static boolean sIsFileCntTipsShowed = false;// 文件数提示只在一次导航中展示一次
    private static boolean sIsFileCntTipsHid = false;// 是否已经隐藏
    private LinearLayout mTingPhoneLayout;// 听电台布局
    private LinearLayout mTingPhoneSwitchLayout;
    private ImageView mTingPhoneSwitchImage;
    private ImageView mTingPhoneLoadingImage;
    private ImageView mTingPhonePlayNext;
    private RelativeLayout mTingPhoneInStatusTipsLayout;
    private TextView mTingPhoneInStatusTipsText;
    private RelativeLayout mTingPhoneOutStatusTipsLayout;
    private TextView mTingPhoneOutStatusTipsText;
    
    /**
     * Changes only in the onAnimationEnd callbacks of the two slides, so during a slide it still
     * reports the old state.
     */
    private int mTingPhoneViewStatus = 0;// 听电台页面状态：0 缩放，1 展开
    /**
     * Public, and read by every show and hide tip method and by the listener callbacks; while
     * false, tip fades and prepare or play visuals are skipped entirely.
     */
    public boolean mIsForground = true;
    /**
     * Last value passed to startPrepare or stopPrepare; resumeTingPhoneView uses it to decide
     * whether a pending preparation shows the loading spinner.
     */
    private boolean mIsOnline = false;
    /**
     * True from the start of a tip's fade-in until its fade-out ends or it is force-stopped. The
     * hide methods do nothing while it is false, so a hidden tip is never faded out again.
     */
    private boolean mIsOutStatusTipsNeedHide = false;
    private boolean mIsInStatusTipsNeedHide = false;
    
    /**
     * Bound to the main looper, so receiver commands touch views on the UI thread. Both cases pass
     * source 1, while taps pass 0.
     */
    private Handler mTingPhoneHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_TING_PHONE_PLAY_NEXT:
                    clickTingPhoneNextAction(1);
                    break;
                case WHAT_SWITCH_TING_PHONE_PLAY:
                    clickTingPhoneSwitchAction(1);
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * initView must run first, because initListener attaches click listeners to views that
     * initView looks up.
     */
    public RGSligthTingPhoneView(Context context, ViewGroup container, Handler handler) {
        super(context, container, handler);
        initView();
        initListener();
    }
    
    /**
     * Every view comes from the base class's mRootViewGroup. The switch layout and next button
     * must be found, or the listener setup in initListener fails.
     */
    private void initView(){
        mTingPhoneLayout = (LinearLayout) mRootViewGroup.findViewById(R.id.layout_tingphone);
        mTingPhoneSwitchLayout = (LinearLayout) mRootViewGroup.findViewById(R.id.layout_tingphone_switch);
        mTingPhoneSwitchImage = (ImageView) mRootViewGroup.findViewById(R.id.image_tingphone_switch);
        mTingPhoneLoadingImage = (ImageView) mRootViewGroup.findViewById(R.id.image_tingphone_loading);
        mTingPhonePlayNext = (ImageView) mRootViewGroup.findViewById(R.id.image_tingphone_next);
        mTingPhoneInStatusTipsLayout = (RelativeLayout) mRootViewGroup
                .findViewById(R.id.layout_tingphone_in_status_tips);
        mTingPhoneInStatusTipsText = (TextView) mRootViewGroup.findViewById(R.id.text_tingphone_in_status_tips);
        mTingPhoneOutStatusTipsLayout = (RelativeLayout) mRootViewGroup
                .findViewById(R.id.layout_tingphone_out_status_tips);
        mTingPhoneOutStatusTipsText = (TextView) mRootViewGroup.findViewById(R.id.text_tingphone_out_status_tips);
        
        // When the cloud config data is valid, its switch decides; otherwise the locally stored
        // setting does. Only an enabled widget shows the file-count tip and registers the command
        // handler with the receiver.
        if ((CloudlConfigDataModel.getInstance().isWebDataValid
                && CloudlConfigDataModel.getInstance().mCommonConfig.isXmlyOpen)
                || (!CloudlConfigDataModel.getInstance().isWebDataValid && BNSettingManager.getXmlyIsOpen())) {
            mTingPhoneLayout.setVisibility(View.VISIBLE);
            showTingPhoneFileCntTips();
            TingPhonePlayReceiver.initReceiver(mContext);
            TingPhonePlayReceiver.registerMessageHandler(mTingPhoneHandler);
        } else {
            mTingPhoneLayout.setVisibility(View.GONE);
        }
    }
    
    private void initListener(){
        // Playback callbacks: start and pause forward to the inner helpers, playError leaves the
        // UI unchanged, and the prepare pair drives the loading spinner and the weak-network
        // timeout.
        TingPhoneAudioPlayController.getInstance().setAudioPlayListener(new TingPhoneAudioPlayController.AudioPlayListener() {
            
            @Override
            public void startPlayAnim(TingPhoneAudioInfo info) {
                startPlayAnimInner(info);
            }

            @Override
            public void playError() {
            }

            @Override
            public void pausePlayAnim() {
                pausePlayAnimInner();
            }

            @Override
            public void startPrepare(boolean isOnline) {
                // Recorded before the foreground check, so resumeTingPhoneView sees the latest
                // mode even when the view was in the background.
                mIsOnline = isOnline;
                if (mIsForground) {
                    stopTingPhonePlayAnim();
                    if (isOnline) {
                        startTingPhoneLoadingAnim();
                        // Posted to mHandler, which the caller supplies. stopPrepare,
                        // pausePlayAnimInner, downloadError and removeAllMessages remove it, so it only fires if
                        // online preparation is still running after 10 s. Once the weak tip has
                        // been shown it is not scheduled again.
                        if (!sIsWeakNetworkTipsShowed && mHandler != null) {
                            mHandler.sendEmptyMessageDelayed(OP_MSG_DETECT_WEAK_NETWORK, 10000);
                        }
                        // A title from an earlier item may still be counting down. Cancelling its
                        // hide and hiding it now clears the out tip while the new item loads.
                        if (mHandler != null && mHandler.hasMessages(OP_MSG_HIDE_TP_TITLE_TIPS)) {
                            mHandler.removeMessages(OP_MSG_HIDE_TP_TITLE_TIPS);
                        }
                        hideTingPhoneTitleTips();
                    }
                }
            }

            @Override
            public void stopPrepare(boolean isOnline) {
                mIsOnline = isOnline;
                // Cancels the weak-network timeout whether or not the view is in the foreground,
                // because preparation has ended.
                if (mHandler != null && mHandler.hasMessages(OP_MSG_DETECT_WEAK_NETWORK)) {// 如果弱网检测还未传来通知
                    mHandler.removeMessages(OP_MSG_DETECT_WEAK_NETWORK);
                }
                if (mIsForground) {
                    if (isOnline) {
                        stopTingPhoneLoadingAnim();
                        // Only an in tip that shows the weak-network text is faded, so another in
                        // tip such as the file count stays visible when preparation ends.
                        if (mTingPhoneInStatusTipsText != null && mTingPhoneInStatusTipsText.getText()
                                .equals(JarUtils.getResources().getString(R.string.nsdk_string_tp_weak_network))) {// 弱网隐藏弱网提示
                            hideTingPhoneInStatusTipsAnim();
                        }
                    }
                }
            }
        });
        // Download errors are throttled by OP_MSG_NO_DOWNLOAD_NEED_PLAY: if a copy is still
        // pending, an error arrived within the last 3 s.
        TingPhoneDownloadController.getInstance().setDownloadListener(new TingPhoneDownloadController.DownloadListener() {

            @Override
            public void downloadError() {
                if (mHandler != null) {
                    mHandler.removeMessages(OP_MSG_DETECT_WEAK_NETWORK);
                    // Example: errors at 0 s and 2 s show the error tip only once, at 0 s. The
                    // second error removes the pending message, and the resend below extends the
                    // quiet window to 5 s.
                    if (mHandler.hasMessages(OP_MSG_NO_DOWNLOAD_NEED_PLAY)) {
                        mHandler.removeMessages(OP_MSG_NO_DOWNLOAD_NEED_PLAY);                       
                    } else {
                        showTingPhoneDownloadErrorTips();// 展示下载失败提示
                        // Both branches stop the play and loading animations and restore the
                        // switch image; only the expanded state also slides the widget back.
                        if (mTingPhoneViewStatus == 1) {// 展开状态
                            stopTingPhonePlayAnim();
                            stopTingPhoneLoadingAnim();
                            hideTingPhonePlayNextView();
                            if (mTingPhoneSwitchImage != null) {
                                mTingPhoneSwitchImage.setVisibility(View.VISIBLE);
                            }
                        } else if (mTingPhoneViewStatus == 0) {// 缩放
                            stopTingPhonePlayAnim();
                            stopTingPhoneLoadingAnim();
                            if (mTingPhoneSwitchImage != null) {
                                mTingPhoneSwitchImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // Sent after every error, throttled ones included, so the window restarts from
                    // the latest error.
                    mHandler.sendEmptyMessageDelayed(OP_MSG_NO_DOWNLOAD_NEED_PLAY, 3000);
                }
            }
            
        });
        // Taps use source 0; receiver commands use 1, and quit pauses with 3.
        mTingPhoneSwitchLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                clickTingPhoneSwitchAction(0);
            }
        });
        mTingPhonePlayNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickTingPhoneNextAction(0);
            }
        });

    }
    

    /**
     * 点击下一曲
     * 
     * @param actionSrc 点击来源
     */
    private void clickTingPhoneNextAction(int actionSrc) {
        // Ignored while a slide animation is in progress; see mTranslateAnim.
        if (mTranslateAnim == null || mTranslateAnim.hasEnded()) {
            TingPhoneAudioPlayController.getInstance().playNextAudio(actionSrc);
        }
    }

    /**
     * 点击播放暂停
     * 
     * @param actionSrc 点击来源
     */
    private void clickTingPhoneSwitchAction(int actionSrc) {
        // Uses the same slide guard as the next action. A tap during preparation pauses and
        // cancels it; otherwise it toggles between pause and start, and only a start shows the
        // notification.
        if (mTranslateAnim == null || mTranslateAnim.hasEnded()) {
            // Any tap dismisses the file-count tip and drops its pending 5 s hide, since the tip
            // is already going away.
            hideTingPhoneFileCntTips();// 隐藏文件数提示框
            if (mHandler != null && mHandler.hasMessages(OP_MSG_HIDE_TP_FILE_CNT_TIPS)) {// 及时隐藏文件数提示
                mHandler.removeMessages(OP_MSG_HIDE_TP_FILE_CNT_TIPS);
            }
            boolean isPreparing = TingPhoneAudioPlayController.getInstance().isPreparing();
            if (isPreparing) {// 正在准备
                // pauseAudio runs before cancelPlayAudio, so the pause path runs before the
                // preparation is dropped.
                TingPhoneAudioPlayController.getInstance().pauseAudio(actionSrc);
                TingPhoneAudioPlayController.getInstance().cancelPlayAudio();
            } else {
                boolean isPlay = TingPhoneAudioPlayController.getInstance().isPlaying();
                if (isPlay) {
                    TingPhoneAudioPlayController.getInstance().pauseAudio(actionSrc);
                } else {
                    TingPhoneAudioPlayController.getInstance().startPlay(actionSrc);
                    BNaviModuleManager.initTingNotification();// 显示听电台的通知栏
                }
            }
        }
    }
    
    /**
     * 退出界面不再播放声音
     */
    public void quit() {
        // Teardown order: notification and receiver handler removed, playback paused with source 3
        // if playing and then cancelled, file writes stopped and controller state destroyed,
        // statistics posted, and finally animations and pending messages cleared.
        BNaviModuleManager.unInitTingNotification(); // 隐藏听电台的通知栏
        TingPhonePlayReceiver.unRegisterMessageHandler(mTingPhoneHandler);
        TingPhonePlayReceiver.uninitReceiver(mContext);
        if (TingPhoneAudioPlayController.getInstance().isPlaying()) {
            TingPhoneAudioPlayController.getInstance().pauseAudio(3);
        }
        TingPhoneAudioPlayController.getInstance().cancelPlayAudio();
        TingPhoneFileManager.getInstance().stopWriteAudioInfoToFile();// 退出界面不再写入语音信息
        TingPhoneAudioPlayController.getInstance().destroyValue();
        TingPhonePostDataController.getInstance().postStatisticData();// 退出之后再统计
        // Also sets the static tip flags, so a later instance does not show the file-count tip
        // again.
        cancleTingPhoneAnim();
        removeAllMessages();
    }

    /**
     * 听电台播放动画
     */
    public void startTingPhonePlayAnim() {
        if (mTingPhoneSwitchLayout != null) {
            // Started afresh on each call; stopTingPhonePlayAnim ends it by clearing the layout's
            // animation.
            Animation anim = BNStyleManager.loadAnimation(mContext, R.anim.nsdk_anim_ting_phone_play_status);
            anim.setInterpolator(new LinearInterpolator());// 动画匀速
            mTingPhoneSwitchLayout.startAnimation(anim);
        }
    }
    
    /**
     * 停止听电台内部提示框动画
     */
    private void stopTingPhoneInStatusTipsAnim() {
        // Hides at once without a fade and clears the hide flag, so a later hide request does
        // nothing.
        if (mTingPhoneInStatusTipsLayout != null) {
            mTingPhoneInStatusTipsLayout.clearAnimation();
            mTingPhoneInStatusTipsLayout.setVisibility(View.INVISIBLE);
            mIsInStatusTipsNeedHide = false;
        }
    }
    /**
     * 停止听电台外部提示框动画
     */
    private void stopTingPhoneOutStatusTipsAnim() {
        if (mTingPhoneOutStatusTipsLayout != null) {
            mTingPhoneOutStatusTipsLayout.clearAnimation();
            mTingPhoneOutStatusTipsLayout.setVisibility(View.INVISIBLE);
            mIsOutStatusTipsNeedHide = false;
        }
    }

    /**
     * 停止播放动画
     */
    private void stopTingPhonePlayAnim() {
        if (mTingPhoneSwitchLayout != null) {
            mTingPhoneSwitchLayout.clearAnimation();// 停止动画
        }
    }

    /**
     * 听电台-展示下一首
     */
    private void showTingPhonePlayNextView() {
        if (mTingPhoneLayout != null) {
            LogUtil.e(TAG, "showTingPhonePlayNextView");
            // Slides the whole widget 34 dp left over 500 ms to reveal the next button; the end
            // callback then makes the shift permanent through the layout margins.
            mTranslateAnim = new TranslateAnimation(0, -ScreenUtil.getInstance().dip2px(34), 0, 0);
            mTranslateAnim.setDuration(500);
            mTranslateAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtil.e(TAG, "showTingPhonePlayNextView onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtil.e(TAG, "showTingPhonePlayNextView onAnimationEnd");
                    // setMargins also sets left and top to 0 and keeps the bottom margin. A right
                    // margin of 0 holds the expanded position once the translation is cleared.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTingPhoneLayout
                            .getLayoutParams();
                    params.setMargins(0, 0, 0, params.bottomMargin);
                    mTingPhoneLayout.clearAnimation();// 停止动画
                    mTingPhoneLayout.setLayoutParams(params);// 重新赋值
                    if (mTranslateAnim != null) {
                        mTranslateAnim.cancel();// 停止动画
                        mTranslateAnim = null;
                    }
                    // The expanded state is committed only here, after the slide has finished.
                    mTingPhoneViewStatus = 1;
                }
            });
            // 启动动画
            mTingPhoneLayout.startAnimation(mTranslateAnim);
        }
    }

    /**
     * 听电台-隐藏下一首
     */
    private void hideTingPhonePlayNextView() {
        if (mTingPhoneLayout != null) {
            LogUtil.e(TAG, "hideTingPhonePlayNextView");
            // Mirror of showTingPhonePlayNextView: slides 34 dp right and ends with a right margin
            // of -34 dp so the collapsed position holds, then records status 0.
            mTranslateAnim = new TranslateAnimation(0, ScreenUtil.getInstance().dip2px(34), 0, 0);
            mTranslateAnim.setDuration(500);
            mTranslateAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    LogUtil.e(TAG, "hideTingPhonePlayNextView onAnimationStart");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LogUtil.e(TAG, "hideTingPhonePlayNextView onAnimationEnd");
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTingPhoneLayout
                            .getLayoutParams();
                    params.setMargins(0, 0, -ScreenUtil.getInstance().dip2px(34), params.bottomMargin);
                    mTingPhoneLayout.clearAnimation();
                    mTingPhoneLayout.setLayoutParams(params);
                    if (mTranslateAnim != null) {
                        mTranslateAnim.cancel();// 停止动画
                        mTranslateAnim = null;
                    }
                    mTingPhoneViewStatus = 0;
                }
            });
            mTingPhoneLayout.startAnimation(mTranslateAnim);
        }
    }
    
    /**
     * 显示文件数提示
     */
    private void showTingPhoneFileCntTips() {
        // Chooses the tip text. A null setting uses the formatted count string, and an empty one
        // suppresses the tip for good by marking it shown and hidden. Any other value is shown as
        // it is. Both showing branches need a non-zero count.
        String xmlyswitchTips =  BNSettingManager.getXmlySwitchTips();

        if (xmlyswitchTips == null){
            if (!sIsFileCntTipsShowed && mTingPhoneInStatusTipsText != null) {// 展示已下载文件数目
                // Counts only the leading run of downloaded, unplayed items; an item whose file is
                // missing is skipped but does not end the run. Example: [unplayed present,
                // unplayed missing, unplayed present, played, unplayed present] gives 2.
                int fileCnt = 0;
                ArrayList<TingPhoneAudioInfo> infoList = TingPhoneFileManager.getInstance().getAudioInfoList();
                if (infoList != null && !infoList.isEmpty()) {
                    for (TingPhoneAudioInfo info : infoList) {
                        if (info.isAlredyDownload() && !info.isAlredyPlay()) {// 下载过没播放过的
                            if (TingPhoneFileManager.getInstance().isFileExists(info)) {// 确保文件存在
                                ++fileCnt;
                            }
                        } else {
                            break;// 遇到未下载或已播放的即停止统计
                        }
                    }
                }
                // With no eligible file nothing is shown and the flag stays false, so a later call
                // can still show the tip.
                if (fileCnt != 0) {
                    String str = JarUtils.getResources().getString(R.string.nsdk_string_tp_downloaded_cnt_tips, fileCnt);
                    mTingPhoneInStatusTipsText.setText(str);
                    showTingPhoneInStatusTipsAnim();

                    if (mHandler != null) {
                        // Auto-hides after 5 s unless clickTingPhoneSwitchAction or
                        // removeAllMessages cancels it first.
                        mHandler.sendEmptyMessageDelayed(OP_MSG_HIDE_TP_FILE_CNT_TIPS, 5000);
                    }
                    sIsFileCntTipsShowed = true;
                }
            }
        }else if (TextUtils.isEmpty(xmlyswitchTips)){
            // Both flags are set, so neither the show nor the hide path acts on this tip again.
            sIsFileCntTipsShowed = true;
            sIsFileCntTipsHid = true;
        }else {
            if (!sIsFileCntTipsShowed && mTingPhoneInStatusTipsText != null) {// 展示已下载文件数目
                int fileCnt = 0;
                ArrayList<TingPhoneAudioInfo> infoList = TingPhoneFileManager.getInstance().getAudioInfoList();
                if (infoList != null && !infoList.isEmpty()) {
                    for (TingPhoneAudioInfo info : infoList) {
                        if (info.isAlredyDownload() && !info.isAlredyPlay()) {// 下载过没播放过的
                            if (TingPhoneFileManager.getInstance().isFileExists(info)) {// 确保文件存在
                                ++fileCnt;
                            }
                        } else {
                            break;// 遇到未下载或已播放的即停止统计
                        }
                    }
                }
                if (fileCnt != 0) {
                    // The custom text replaces the count, but the count still decides whether any
                    // tip appears.
                    mTingPhoneInStatusTipsText.setText(xmlyswitchTips);
                    showTingPhoneInStatusTipsAnim();

                    if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(OP_MSG_HIDE_TP_FILE_CNT_TIPS, 5000);
                    }
                    sIsFileCntTipsShowed = true;
                }
            }
        }

    }

    /**
     * 隐藏文件数提示
     */
    public void hideTingPhoneFileCntTips() {
        // Requires the in tip to still be visible; if it already faded or was force-stopped,
        // sIsFileCntTipsHid stays false.
        if (sIsFileCntTipsShowed && !sIsFileCntTipsHid) {// 只需要隐藏一次
            if (mIsInStatusTipsNeedHide){
                hideTingPhoneInStatusTipsAnim();
                sIsFileCntTipsHid = true;
            }
        }
    }

    /**
     * 显示下载失败提示
     */
    private void showTingPhoneDownloadErrorTips() {
        if (mTingPhoneInStatusTipsText != null) {
            // No hide is scheduled here; hideTingPhoneDownloadErrorTips fades it out.
            String str = JarUtils.getResources().getString(R.string.nsdk_string_tp_download_error);
            mTingPhoneInStatusTipsText.setText(str);
            showTingPhoneInStatusTipsAnim();// 展示提示标题
        }
    }

    /**
     * 隐藏下载失败提示
     */
    public void hideTingPhoneDownloadErrorTips() {
        // Fades out whatever the in tip currently shows, not only the error text.
        hideTingPhoneInStatusTipsAnim();
    }

    /**
     * 显示弱网提示
     */
    public void showTingPhoneWeakNetworkTips() {
        String str = JarUtils.getResources().getString(R.string.nsdk_string_tp_weak_network);
        // The collapsed state uses the in tip and the expanded state uses the out tip, whose width
        // goes back to wrap content because a long title may have left it at 240 dp. The flag is
        // set only when a tip actually starts, with a hide scheduled after 3 s.
        if (mTingPhoneViewStatus == 0) {// 缩放
            if (mTingPhoneInStatusTipsText != null) {
                mTingPhoneInStatusTipsText.setText(str);
                showTingPhoneInStatusTipsAnim();// 展示提示标题
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(OP_MSG_WEAK_NETWORK_HIDE, 3000);
                }
                sIsWeakNetworkTipsShowed = true;
            }
        } else if (mTingPhoneViewStatus == 1) {// 展开
            if (mTingPhoneOutStatusTipsLayout != null && mTingPhoneOutStatusTipsText != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTingPhoneOutStatusTipsLayout
                        .getLayoutParams();
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                mTingPhoneOutStatusTipsLayout.setLayoutParams(params);
                mTingPhoneOutStatusTipsText.setText(str);
                showTingPhoneOutStatusTipsAnim();// 展示提示标题
                if (mHandler != null) {
                    mHandler.sendEmptyMessageDelayed(OP_MSG_WEAK_NETWORK_HIDE, 3000);
                }
                sIsWeakNetworkTipsShowed = true;
            }
        }
    }

    /**
     * 隐藏弱网提示
     */
    public void hideTingPhoneWeakNetworkTips() {
        // Finds which box holds the weak-network text by comparing its current text to the
        // resource string, checking the in tip first. A box showing other text is left alone.
        if ((mTingPhoneInStatusTipsText != null
                && mTingPhoneInStatusTipsText.getText()
                        .equals(JarUtils.getResources().getString(R.string.nsdk_string_tp_weak_network)))) {
            hideTingPhoneInStatusTipsAnim();
        } else if (mTingPhoneOutStatusTipsText != null
                && mTingPhoneOutStatusTipsText.getText()
                        .equals(JarUtils.getResources().getString(R.string.nsdk_string_tp_weak_network))) {
            hideTingPhoneOutStatusTipsAnim();
        }
    }

    /**
     * 听电台展示Title提示
     */
    public void showTingPhoneTitleTips(TingPhoneAudioInfo info) {
        if (mTingPhoneOutStatusTipsText != null && mTingPhoneOutStatusTipsLayout != null) {
            // A null or empty title shows nothing and schedules no hide. Titles over 20 characters
            // get a fixed 240 dp width and shorter ones wrap, so a 25-character title gives 240 dp
            // and a 12-character title gives wrap content.
            String title = info.getDisplayTitle();
            if (title != null && !TextUtils.isEmpty(title)) {
                mTingPhoneOutStatusTipsText.setText(title);
                if (title.length() > 20) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTingPhoneOutStatusTipsLayout
                            .getLayoutParams();
                    params.width = ScreenUtil.getInstance().dip2px(240);
                    mTingPhoneOutStatusTipsLayout.setLayoutParams(params);
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTingPhoneOutStatusTipsLayout
                            .getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    mTingPhoneOutStatusTipsLayout.setLayoutParams(params);
                }
                showTingPhoneOutStatusTipsAnim();
                if (mHandler != null) {
                    // startPrepare, startPlayAnimInner and pausePlayAnimInner cancel this 5 s hide.
                    mHandler.sendEmptyMessageDelayed(OP_MSG_HIDE_TP_TITLE_TIPS, 5000);
                }
            }
        }
    }

    /**
     * 隐藏Title提示
     */
    public void hideTingPhoneTitleTips() {
        hideTingPhoneOutStatusTipsAnim();
    }

    /**
     * 显示新样式下的听电台内部提示框
     */
    private void showTingPhoneInStatusTipsAnim() {
        // Fades in over 300 ms. Visibility and the hide flag are set in onAnimationStart, so they
        // change only once the animation actually starts.
        if (mIsForground && mTingPhoneInStatusTipsLayout != null) {
            AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
            alpha.setDuration(300);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    mTingPhoneInStatusTipsLayout.setVisibility(View.VISIBLE);
                    mIsInStatusTipsNeedHide = true;
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            mTingPhoneInStatusTipsLayout.startAnimation(alpha);
       }
    }

    /**
     * 隐藏新样式下的听电台内部提示框 
     */
    private void hideTingPhoneInStatusTipsAnim() {
       // Runs only while the tip is marked visible, so repeated hide calls are ignored. When the
       // 300 ms fade ends the box becomes INVISIBLE, keeping its layout space.
       if (mIsForground && mIsInStatusTipsNeedHide && mTingPhoneInStatusTipsLayout != null) {
           AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);
           alpha.setDuration(300);
           alpha.setAnimationListener(new Animation.AnimationListener() {
               
               @Override
               public void onAnimationStart(Animation animation) {
               }
               
               @Override
               public void onAnimationRepeat(Animation animation) {
               }
               
               @Override
               public void onAnimationEnd(Animation animation) {
                   mTingPhoneInStatusTipsLayout.setVisibility(View.INVISIBLE);
                   mIsInStatusTipsNeedHide = false;
               }
           });
           mTingPhoneInStatusTipsLayout.startAnimation(alpha);
       }
   }

    /**
     * 显示新样式下的听电台外部提示框
     */
    private void showTingPhoneOutStatusTipsAnim() {
        // Same fade-in as the in tip, for the out box that shows titles and the expanded
        // weak-network tip.
        if (mIsForground && mTingPhoneOutStatusTipsLayout != null) {
            AlphaAnimation alpha = new AlphaAnimation(0, 1.0f);
            alpha.setDuration(300);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    mTingPhoneOutStatusTipsLayout.setVisibility(View.VISIBLE);
                    mIsOutStatusTipsNeedHide = true;
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            mTingPhoneOutStatusTipsLayout.startAnimation(alpha);
       }
    }

    /**
     * 隐藏新样式下的听电台外部提示框
     */
    private void hideTingPhoneOutStatusTipsAnim() {
       // Same guard and 300 ms fade-out as the in tip.
       if (mIsForground && mIsOutStatusTipsNeedHide && mTingPhoneOutStatusTipsLayout != null) {
           AlphaAnimation alpha = new AlphaAnimation(1.0f, 0);
           alpha.setDuration(300);
           alpha.setAnimationListener(new Animation.AnimationListener() {
               
               @Override
               public void onAnimationStart(Animation animation) {
               }
               
               @Override
               public void onAnimationRepeat(Animation animation) {
               }
               
               @Override
               public void onAnimationEnd(Animation animation) {
                   mTingPhoneOutStatusTipsLayout.setVisibility(View.INVISIBLE);
                   mIsOutStatusTipsNeedHide = false;
               }
           });
           mTingPhoneOutStatusTipsLayout.startAnimation(alpha);
       }
   }
    
    /**
     * 听电台启动loading动画
     */
    public void startTingPhoneLoadingAnim() {
        // Stopping first drops the cached drawable, so a fresh one is taken from the newly set
        // image.
        stopTingPhoneLoadingAnim();// 先停止 再启动
        if (mTingPhoneSwitchImage != null) {
            mTingPhoneSwitchImage.setVisibility(View.GONE);// 正在加载时需要隐藏播放暂停切换
        }
        if (mTingPhoneLoadingImage != null) {
            // The drawable is cast to AnimationDrawable, so this resource must be a frame
            // animation.
            mTingPhoneLoadingImage.setImageDrawable(
                    JarUtils.getResources().getDrawable(R.anim.nsdk_anim_ting_phone_loading_status));
            if(mAnimationDrawable == null){
                mAnimationDrawable = (AnimationDrawable) mTingPhoneLoadingImage.getDrawable();
            }
            if (mAnimationDrawable != null) {
                mAnimationDrawable.start();
            }
            mTingPhoneLoadingImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 听电台停止loading动画
     */
    private void stopTingPhoneLoadingAnim() {
        // Clearing the cache makes the next start pick up the newly assigned drawable.
        if (mAnimationDrawable != null) {
            mAnimationDrawable.stop();
            mAnimationDrawable = null;
        }
        if (mTingPhoneLoadingImage != null) {
            mTingPhoneLoadingImage.setVisibility(View.GONE);
        }
    }
    
    /**
     * 结束听电台动画
     */
    public void cancleTingPhoneAnim() {
        // Clears all visuals at once and resets the static flags, so the file-count tip is
        // suppressed for good and the weak-network tip may show again.
        stopTingPhoneLoadingAnim();
        stopTingPhonePlayAnim();
        stopTingPhoneInStatusTipsAnim();
        stopTingPhoneOutStatusTipsAnim();
        sIsFileCntTipsShowed = true;// 文件提示框只弹一次
        sIsFileCntTipsHid = true;
        sIsWeakNetworkTipsShowed = false;// 弱网提示可再显示一次
    }

    /**
     * 恢复听电台视图
     */
    public void resumeTingPhoneView() {
        // Re-syncs the widget with the controller. When collapsed, playing with the dialog shown
        // expands the widget and starts the play animation, and an idle controller shows the
        // switch. Preparing shows the spinner only for an online source. A playing item whose
        // dialog is not shown only reaches the preparing check.
        if (mTingPhoneViewStatus == 0) {// 缩放
            if (TingPhoneAudioPlayController.getInstance().isPlaying()
                    && TingPhoneAudioPlayController.getInstance().isDialogHasShow()) {
                stopTingPhoneLoadingAnim();
                startTingPhonePlayAnim();
                showTingPhonePlayNextView();
                if (mTingPhoneSwitchImage != null) {
                    mTingPhoneSwitchImage.setVisibility(View.GONE);
                }
            } else if (!TingPhoneAudioPlayController.getInstance().isPlaying()
                    && !TingPhoneAudioPlayController.getInstance().isPreparing()) {// 既未播放也未准备播放
                stopTingPhonePlayAnim();
                stopTingPhoneLoadingAnim();
                if (mTingPhoneSwitchImage != null) {
                    mTingPhoneSwitchImage.setVisibility(View.VISIBLE);
                }
            } else if (TingPhoneAudioPlayController.getInstance().isPreparing()) {// 准备播放
                stopTingPhonePlayAnim();
                if (mIsOnline) {
                    startTingPhoneLoadingAnim();
                }
            }
        } else if (mTingPhoneViewStatus == 1) {// 展开
            // The expanded branch mirrors the collapsed one, except that it does not expand again
            // while playing and collapses the widget when the controller is idle.
            if (TingPhoneAudioPlayController.getInstance().isPlaying()
                    && TingPhoneAudioPlayController.getInstance().isDialogHasShow()) {
                stopTingPhoneLoadingAnim();
                startTingPhonePlayAnim();
                if (mTingPhoneSwitchImage != null) {
                    mTingPhoneSwitchImage.setVisibility(View.GONE);
                }
            } else if (!TingPhoneAudioPlayController.getInstance().isPlaying()
                    && !TingPhoneAudioPlayController.getInstance().isPreparing()) {
                stopTingPhonePlayAnim();
                stopTingPhoneLoadingAnim();
                hideTingPhonePlayNextView();
                if (mTingPhoneSwitchImage != null) {
                    mTingPhoneSwitchImage.setVisibility(View.VISIBLE);
                }
            } else if (TingPhoneAudioPlayController.getInstance().isPreparing()) {// 准备播放
                stopTingPhonePlayAnim();
                if (mIsOnline) {
                    startTingPhoneLoadingAnim();
                }
            }
        }
    }

    /**
     * 暂停听电台视图
     */
    public void pauseTingPhoneView() {
        // Force-stops everything without fades and drops all pending timeouts. Unlike
        // cancleTingPhoneAnim, it leaves the static flags and the slide state unchanged.
        stopTingPhoneLoadingAnim();
        stopTingPhonePlayAnim();
        stopTingPhoneInStatusTipsAnim();
        stopTingPhoneOutStatusTipsAnim();
        removeAllMessages();
    }
    /**
     * Each removal is guarded by a null check on mHandler; what codes on mTingPhoneHandler are not
     * touched here.
     */
    private void removeAllMessages(){
        if (mHandler != null && mHandler.hasMessages(OP_MSG_HIDE_TP_FILE_CNT_TIPS)) {// 及时隐藏文件数提示
            mHandler.removeMessages(OP_MSG_HIDE_TP_FILE_CNT_TIPS);
        }
        if (mHandler != null && mHandler.hasMessages(OP_MSG_NO_DOWNLOAD_NEED_PLAY)) {
            mHandler.removeMessages(OP_MSG_NO_DOWNLOAD_NEED_PLAY);
        }
        if (mHandler != null && mHandler.hasMessages(OP_MSG_DETECT_WEAK_NETWORK)) {// 如果弱网检测还未传来通知
            mHandler.removeMessages(OP_MSG_DETECT_WEAK_NETWORK);
        }
        if (mHandler != null && mHandler.hasMessages(OP_MSG_WEAK_NETWORK_HIDE)) {
            mHandler.removeMessages(OP_MSG_WEAK_NETWORK_HIDE);
        }
        if (mHandler != null && mHandler.hasMessages(OP_MSG_HIDE_TP_TITLE_TIPS)) {// 隐藏听电台title
            mHandler.removeMessages(OP_MSG_HIDE_TP_TITLE_TIPS);
        }
    }
    /**
     * 听电台播放描述开始
     * 
     * @param info 单条语音信息
     */
    private void startPlayAnimInner(TingPhoneAudioInfo info) {
        // When collapsed, the widget expands only once the controller reports the dialog shown;
        // when expanded, it always switches to the play animation.
        if (mIsForground) {
            if (mTingPhoneViewStatus == 0) {// 缩放
                if (TingPhoneAudioPlayController.getInstance().isDialogHasShow()) {
                    stopTingPhoneLoadingAnim();
                    startTingPhonePlayAnim();
                    showTingPhonePlayNextView();
                    if (mTingPhoneSwitchImage != null) {
                        mTingPhoneSwitchImage.setVisibility(View.GONE);
                    }
                }
            } else if (mTingPhoneViewStatus == 1) {// 展开
                stopTingPhoneLoadingAnim();
                startTingPhonePlayAnim();
                if (mTingPhoneSwitchImage != null) {
                    mTingPhoneSwitchImage.setVisibility(View.GONE);
                }
            }
            // Cancelling the pending hide before showing the new title restarts the 5 s countdown
            // for that title.
            if (mHandler != null && mHandler.hasMessages(OP_MSG_HIDE_TP_TITLE_TIPS)) {
                mHandler.removeMessages(OP_MSG_HIDE_TP_TITLE_TIPS);
            }
            showTingPhoneTitleTips(info);// 展示title文案
        }
    }

    /**
     * 停止听电台播放描述
     */
    private void pausePlayAnimInner() {
        // Cancels the weak-network timeout even in the background. In the foreground it then hides
        // the title and restores the switch image, and collapses the widget if it was expanded.
        if (mHandler != null && mHandler.hasMessages(OP_MSG_DETECT_WEAK_NETWORK)) {// 如果弱网检测还未传来通知
            mHandler.removeMessages(OP_MSG_DETECT_WEAK_NETWORK);
        }
        if (mIsForground) {
            if (mHandler != null && mHandler.hasMessages(OP_MSG_HIDE_TP_TITLE_TIPS)) {// 隐藏听电台title
                mHandler.removeMessages(OP_MSG_HIDE_TP_TITLE_TIPS);
            }
            hideTingPhoneTitleTips();
            if (mTingPhoneViewStatus == 1) {// 展开
                stopTingPhonePlayAnim();
                stopTingPhoneLoadingAnim();
                hideTingPhonePlayNextView();
                if (mTingPhoneSwitchImage != null) {
                    mTingPhoneSwitchImage.setVisibility(View.VISIBLE);
                }
            } else if (mTingPhoneViewStatus == 0) {// 缩放
                stopTingPhonePlayAnim();
                stopTingPhoneLoadingAnim();
                if (mTingPhoneSwitchImage != null) {
                    mTingPhoneSwitchImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
