/*
 * Hosts the SDK's views in one FrameLayout. onCreate hands the activity to BNaviModuleManager,
 * fills a full-size container with the light-navigation page, and puts the report button and its
 * guide view at the bottom left. A button tap reaches mReportBtnHandler, which adds the report
 * panel over everything. The panel stays until it finishes, back closes it, or the activity is
 * destroyed. Lifecycle calls, results and back presses go on to the page and, while it is open, to
 * the panel.
 */
package navihost;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.lightnavi.LightNaviPage;
import com.baidu.navisdk.ui.ugc.view.MapPageUgcResportView;

import org.json.JSONObject;

/**
 * An example host: hands itself to the SDK, shows the radio widget of the light-navigation page
 * and the traffic report button, and opens the report panel when the button is tapped.
 */
public class HostActivity extends Activity implements MapPageUgcResportView.UgcResportCallback {
    private FrameLayout mRoot;
    private LightNaviPage mLightNaviPage;
    private MapPageUgcResportView mReportView;

    /**
     * Bound to the main looper, so the panel is added on the UI thread whichever thread sends the
     * click; other message codes are ignored.
     */
    private final Handler mReportBtnHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MapPageUgcResportView.WHAT_UGC_REPORT_BTN_CLICK) {
                openReportPanel();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the page and button are built, since SDK code such as BNSettingManager
        // takes its context from BNaviModuleManager.
        BNaviModuleManager.init(this, "");
        mRoot = new FrameLayout(this);
        setContentView(mRoot);

        FrameLayout radioContainer = new FrameLayout(this);
        mRoot.addView(radioContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLightNaviPage = new LightNaviPage(this, radioContainer);

        // This is 56 dp in pixels; at density 2.0 it is 112. The button then sits 28 px from the
        // left and bottom edges, and the guide view starts at 168, just right of the button's 28
        // to 140 span.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        FrameLayout reportBtnParent = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(size / 4, 0, 0, size / 4);
        mRoot.addView(reportBtnParent, params);
        LinearLayout guideView = new LinearLayout(this);
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(size * 3 / 2, 0, 0, size / 4);
        mRoot.addView(guideView, params);
        MapPageUgcResportView.getUgcReportBtn(this, reportBtnParent, guideView, mReportBtnHandler);
        // This host has no cloud-config module, so its data count as arrived now.
        MapPageUgcResportView.updateUgcReportBtn();
    }

    private void openReportPanel() {
        // At most one panel; a second click while it is open does nothing.
        if (mReportView == null) {
            mReportView = new MapPageUgcResportView(this, this);
            mRoot.addView(mReportView.getParentView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void closeReportPanel() {
        if (mReportView != null) {
            mRoot.removeView(mReportView.getParentView());
            mReportView = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLightNaviPage.onResume();
    }

    @Override
    protected void onPause() {
        mLightNaviPage.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mLightNaviPage.quit();
        // On a configuration change the panel's own onDestroy is skipped, though closeReportPanel
        // below still removes it from the tree.
        if (mReportView != null && !isChangingConfigurations()) {
            mReportView.onDestroy();
        }
        closeReportPanel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mReportView != null) {
            mReportView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (mReportView == null) {
            super.onBackPressed();
        } else if (!mReportView.onBackPress()) {
            closeReportPanel();
        }
    }

    @Override
    public void onUgcReportSucessCallBack(JSONObject resStr) {
    }

    @Override
    public void onUgcBtnClick(int whatFlag) {
        if (whatFlag == MapPageUgcResportView.TYPE_AUTH_REQUEST_PHOTO_BTN) {
            // The flag doubles as the permission request code.
            requestPermissions(new String[] {Manifest.permission.CAMERA}, whatFlag);
        } else if (whatFlag == MapPageUgcResportView.TYPE_AUTH_REQUEST_AUDIO_BTN) {
            requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, whatFlag);
        }
    }

    @Override
    public void onUgcFinish() {
        closeReportPanel();
    }

    @Override
    public void onUgcMapPointBtnClick() {
    }
}
