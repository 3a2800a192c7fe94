/*
 * Robolectric tests that drive MapPageUgcResportView inside a bare host activity. They cover
 * opening the panel, tapping type cells, picking subtypes, typing text, recording voice, taking
 * photos and setting a position, then submitting to a local StubServer whose ReportServer keeps
 * every upload it receives. The panel writes the report into the singleton
 * UgcOperationalActModel's package, which the tests read back as pkg. Because that model and some
 * static flags outlive a test, setUp resets them. Work done on other threads (geocoding, decoding,
 * HTTP) is waited for by polling while idling the paused main looper.
 */
package com.baidu.navisdk.ui.ugc.view;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;
import static android.content.res.Configuration.ORIENTATION_PORTRAIT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.navisdk.BNaviModuleManager;
import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.poisearch.BNPoiSearcher;
import com.baidu.navisdk.model.datastruct.RoutePlanNode;
import com.baidu.navisdk.model.modelfactory.NaviDataEngine;
import com.baidu.navisdk.model.modelfactory.RoutePlanModel;
import com.baidu.navisdk.ui.ugc.control.UgcOperationActController;
import com.baidu.navisdk.ui.ugc.model.UgcOperationalActModel;
import com.baidu.navisdk.ui.ugc.util.PhotoCaptureUtils;
import com.baidu.navisdk.ui.util.ForbidDaulClickUtils;
import com.baidu.navisdk.util.common.CoordinateTransformUtil;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import stubserver.ReportServer;
import stubserver.StubServer;

/**
 * Each test gets a fresh activity, server and temporary folder. The singleton model and the
 * controller's upload flag are shared across all tests in the process.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPageUgcResportViewTest {
    /**
     * Gives each test a new folder that the StubServer is built on. The operation-activity test
     * writes PNGs into it and fetches them back under /files/.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A host Activity: hands the camera's result to the panel. */
    public static class HostActivity extends Activity {
        /**
         * Set by open(). If a result arrived while this is still null, onActivityResult would
         * throw a NullPointerException.
         */
        MapPageUgcResportView panel;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Robolectric's receiveResult in takePhoto lands here, so the panel handles the
            // capture as if the camera app had returned.
            panel.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Callback events are stored in order as "btn<flag>", "finish" or "point". Tests compare the
     * whole list, so both order and count matter.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Stays null until the panel reports a successful upload. await() polls this field, and one
     * test asserts it stays null after failures.
     */
    private JSONObject success;
    private final MapPageUgcResportView.UgcResportCallback callback = new MapPageUgcResportView.UgcResportCallback() {
        public void onUgcReportSucessCallBack(JSONObject res) { success = res; }
        public void onUgcBtnClick(int whatFlag) { calls.add("btn" + whatFlag); }
        public void onUgcFinish() { calls.add("finish"); }
        public void onUgcMapPointBtnClick() { calls.add("point"); }
    };
    /**
     * A process-wide singleton. Panel state saved here survives into later panels and later tests,
     * which is what the restore test relies on and why setUp clears it.
     */
    private final UgcOperationalActModel model = UgcOperationalActModel.getInstance();
    /**
     * Captured once at construction. Tests read the panel's subType, content, point, voicePath and
     * photoPicPath from this object.
     */
    private final UgcOperationalActModel.UgcReportSerInfoPackage pkg = model.mUgcReportSerInfoPackage;
    private HostActivity activity;
    private StubServer server;
    private File folder;
    private MapPageUgcResportView panel;

    @Before
    public void setUp() throws Exception {
        // setup() runs the activity through create, start and resume, so setContentView and
        // permission requests behave as on a live screen.
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        BNaviModuleManager.init(activity, "");
        folder = tmp.newFolder();
        // The server's URL goes into the system property below, so that uploads and image
        // downloads made by the code under test reach this server.
        server = new StubServer(folder, 0);
        System.setProperty(BNaviModuleManager.SERVER_URL_PROPERTY, server.getUrl());
        // State a previous test left in the process.
        setStatic(MapPageUgcResportView.class, "hasCloudValidData", false);
        // Zeroed so that a click time stored by an earlier test cannot bear on the first click of
        // this one.
        setStatic(ForbidDaulClickUtils.class, "sLastClickTime", 0L);
        // Without a null here, a panel would show the operation-activity banner that only
        // operationActivityShowsBannerTipsAndItsImages sets up.
        model.mActBaseDataModel = null;
        // Clears any half-filled report. Otherwise a new panel would restore it, as
        // backPressesAndAReportInProgressIsRestoredInANewPanel shows panels do.
        model.mUgcViewShowModel.dataClear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes a private static field by reflection; the null receiver is allowed because the field
     * is static. If the field is renamed, getDeclaredField throws NoSuchFieldException.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Every call builds a new panel and replaces the content view, so v() finds only the newest
     * panel's views. It then runs work already posted. Calling it again within a test stands for
     * reopening the panel.
     */
    private void open(boolean mapPage, int orientation) {
        panel = new MapPageUgcResportView(activity, callback, orientation, mapPage);
        activity.panel = panel;
        activity.setContentView(panel.getParentView());
        idle(Duration.ZERO);
    }

    /**
     * The main looper is paused under Robolectric. This moves its clock forward by the given
     * duration and runs whatever falls due; Duration.ZERO runs only tasks that are already due.
     */
    private void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /**
     * The return type is inferred at the call site, so a wrong type fails there with a
     * ClassCastException. An id that is absent from the current content gives null.
     */
    private <T extends View> T v(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both give false.
     */
    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private String str(int id) {
        return activity.getString(id);
    }

    /**
     * Matches a type against the panel's model list and clicks the grid child at the same index.
     * This relies on the children being laid out in list order. An unknown type clicks nothing, so
     * the failure only shows up in later assertions.
     */
    private void tapType(int type) {
        GridView grid = v(R.id.ugc_report_main_grideview);
        for (int i = 0; i < panel.mCurrentUgcBaseDataModelList.size(); i++) {
            if (panel.mCurrentUgcBaseDataModelList.get(i).type == type) {
                grid.getChildAt(i).performClick();
            }
        }
    }

    /**
     * Moves the looper one second ahead, running anything posted in that span, before the report
     * button is pressed.
     */
    private void submit() {
        idle(Duration.ofSeconds(1));
        click(R.id.ugc_report_reported_button);
    }

    /**
     * Polls up to 500 times with real 10 ms sleeps, roughly 5 s in all. Between polls it idles the
     * looper so that results posted by background threads get delivered; if the condition never
     * holds, the final assertTrue fails the test.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
        }
        assertTrue(done.getAsBoolean());
    }

    private void grant(String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
    }

    /**
     * The argument order is longitude then latitude. It grants fine location too, since the
     * panel's fix lookup in these tests goes through that permission.
     */
    private void fix(double lon, double lat) {
        grant(ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Reaches the private Geocoder held by the BNPoiSearcher singleton. Its shadow is set to
     * answer every reverse lookup with this one address, so the position row shows `line`.
     */
    private void geocoderAnswers(String line, double lon, double lat) throws Exception {
        Field field = BNPoiSearcher.class.getDeclaredField("mGeocoder");
        field.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, line);
        address.setLongitude(lon);
        address.setLatitude(lat);
        shadowOf((Geocoder) field.get(BNPoiSearcher.getInstance())).setFromLocation(List.of(address));
    }

    /** As the camera app does: writes a photo where the capture intent says, then the result. */
    private void takePhoto() throws Exception {
        // Fails here if the panel did not start the camera for a result, or if it used another
        // action, request code or output authority.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        assertEquals(MapPageUgcResportView.PHOTO_CAPTURE_RET, started.requestCode);
        Uri uri = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(PhotoCaptureUtils.CAPTURE_AUTHORITY, uri.getAuthority());
        // Robolectric cannot open the provider's file descriptor: write the file it serves.
        try (OutputStream out = new FileOutputStream(new File(activity.getCacheDir(), PhotoCaptureUtils.CAPTURE_FILE_NAME))) {
            // A real 1600x1200 JPEG, so that decoding and recompressing on the panel's side
            // produce a bitmap and a non-empty file.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Clears the preview first. The await below must then wait for this capture's bitmap and
        // cannot pass on one left by an earlier photo, since photoIsTaken... shoots twice.
        v(R.id.ugc_report_photo_show_imageview).setBackground(null);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        await(() -> v(R.id.ugc_report_photo_show_imageview).getBackground() instanceof BitmapDrawable);
    }

    /**
     * Looper time advanced between opening the dialog and pressing finish is the length of the
     * recording. For example, record(3) gives 3" and record(0) gives the too-short toast. The
     * dialog is returned so that callers can check it was dismissed.
     */
    private Dialog record(int seconds) {
        click(R.id.ugc_report_sounds_imageview);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        idle(Duration.ofSeconds(seconds));
        dialog.findViewById(R.id.ugc_sounds_record_finish_btn).performClick();
        return dialog;
    }

    /**
     * ReportServer's list is static and can hold uploads from earlier tests, so only the last
     * entry belongs to this test. The call throws if nothing was received.
     */
    private ReportServer.Report lastReport() {
        List<ReportServer.Report> reports = ReportServer.getReports();
        return reports.get(reports.size() - 1);
    }

    /**
     * The static report button is added to its parent only after updateUgcReportBtn, since setUp
     * clears hasCloudValidData. After a click, the guide is hidden within five seconds of looper
     * time. The second parent gets the button at once because the flag is still set.
     */
    @Test
    public void reportButtonWaitsForCloudDataThenSendsTapsAndShowsGuideTips() {
        List<Integer> messages = new ArrayList<>();
        Handler host = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        };
        FrameLayout parent = new FrameLayout(activity);
        FrameLayout guide = new FrameLayout(activity);
        MapPageUgcResportView.getUgcReportBtn(activity, parent, guide, host);
        assertEquals(0, parent.getChildCount());

        MapPageUgcResportView.updateUgcReportBtn();
        idle(Duration.ZERO);
        assertEquals(List.of(MapPageUgcResportView.WHAT_UGC_REPORT_BTN_SHOW), messages);
        assertEquals(str(R.string.nsdk_string_ugc_report_tips), ((TextView) guide.getChildAt(0)).getText().toString());
        parent.getChildAt(0).performClick();
        idle(Duration.ofSeconds(5));
        // messages keeps the earlier show message, so this also pins WHAT_UGC_REPORT_BTN_SHOW to
        // 1.
        assertEquals(List.of(1, MapPageUgcResportView.WHAT_UGC_REPORT_BTN_CLICK), messages);
        assertEquals(View.GONE, guide.getVisibility());

        FrameLayout later = new FrameLayout(activity);
        MapPageUgcResportView.getUgcReportBtn(activity, later, null, host);
        assertEquals(1, later.getChildCount());
    }

    /**
     * The map page has eight type cells and the navigation page seven, whichever the orientation.
     * The software-direction entry is hidden on the navigation page. Tapping the panel's
     * background view ends the panel with "finish".
     */
    @Test
    public void panelOpensWithItsGridForEachPageAndCloses() {
        open(true, ORIENTATION_LANDSCAPE);
        assertEquals(8, ((GridView) v(R.id.ugc_report_main_grideview)).getChildCount());
        open(false, ORIENTATION_PORTRAIT);
        assertEquals(7, ((GridView) v(R.id.ugc_report_main_grideview)).getChildCount());
        assertFalse(shown(R.id.ugc_report_software_direction_layout));
        open(true, ORIENTATION_PORTRAIT);
        assertEquals(8, ((GridView) v(R.id.ugc_report_main_grideview)).getChildCount());
        click(R.id.ugc_report_software_direction_layout);
        click(R.id.ugc_report_main_view);
        assertEquals(List.of("btn" + MapPageUgcResportView.TYPE_SOFTWARE_DIRECTION_BTN, "finish"), calls);
    }

    /**
     * Type 4 fills two subtype slots, preselects the first (subType "28") and shows a position row
     * that reverse geocoding fills asynchronously. With no fix at all, tapping type 5 gives the
     * toast asking for a map point.
     */
    @Test
    public void typeOpensSecondLevelWithSubtypesAndGeocodedPosition() throws Exception {
        fix(116.5, 40.25);
        geocoderAnswers("北京市海淀区上地十街10号", 116.5, 40.25);
        open(true, ORIENTATION_PORTRAIT);
        tapType(4);
        assertEquals("拥堵", text(R.id.ugc_report_subtitle_textview));
        assertEquals("严重拥堵", text(R.id.ugc_report_navi_sub_show_tview2));
        assertFalse(shown(R.id.ugc_report_navi_sub_show_layout3));
        assertTrue(shown(R.id.ugc_report_navi_sub_choose_iview1));
        assertEquals("28", pkg.subType);
        assertTrue(shown(R.id.ugc_report_position_layout));
        await(() -> "北京市海淀区上地十街10号".equals(text(R.id.ugc_report_position_decri_tview)));
        Bundle mc = CoordinateTransformUtil.LL2MC(116.5, 40.25);
        // The point is kept as Mercator integers "x,y" converted from the longitude/latitude fix,
        // not as the raw degrees.
        assertEquals(mc.getInt("MCx") + "," + mc.getInt("MCy"), pkg.point);

        click(R.id.ugc_report_subback_layout);
        assertTrue(shown(R.id.ugc_report_main_Flevel_Layout));
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        tapType(5);
        assertEquals(str(R.string.nsdk_string_ugc_report_default_map_point), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Type 3 uses the third slot with nothing preselected and has no position row. Type 1 has no
     * subtypes but does have a position row. On the navigation page even type 4 shows no position
     * row.
     */
    @Test
    public void secondLevelFillsAtMostThreeSlotsAndShowsPositionOnlyWhereAsked() {
        open(true, ORIENTATION_PORTRAIT);
        tapType(4);
        click(R.id.ugc_report_subback_layout);
        tapType(3);
        assertEquals("违章拍照", text(R.id.ugc_report_navi_sub_show_tview3));
        assertFalse(shown(R.id.ugc_report_navi_sub_choose_iview1));
        assertFalse(shown(R.id.ugc_report_position_layout));
        click(R.id.ugc_report_subback_layout);
        tapType(1);
        assertFalse(shown(R.id.ugc_report_subtype_show_layout));
        assertTrue(shown(R.id.ugc_report_position_layout));
        click(R.id.ugc_report_subback_layout);
        open(false, ORIENTATION_PORTRAIT);
        tapType(4);
        assertFalse(shown(R.id.ugc_report_position_layout));
    }

    /**
     * Tapping a subtype selects it, tapping another moves the choice, and tapping the chosen one
     * again clears subType to "". Typing 21 × "前方" (42 chars) is cut to 40, with a toast. With
     * text present, the sound button clears it instead of opening the recorder.
     */
    @Test
    public void subtypeTogglesAndTextIsCutAt40AndClearedBySoundButton() {
        open(true, ORIENTATION_PORTRAIT);
        tapType(2);
        click(R.id.ugc_report_navi_sub_show_layout2);
        assertEquals("15", pkg.subType);
        click(R.id.ugc_report_navi_sub_show_layout3);
        assertFalse(shown(R.id.ugc_report_navi_sub_choose_iview2));
        assertTrue(shown(R.id.ugc_report_navi_sub_choose_iview3));
        click(R.id.ugc_report_navi_sub_show_layout3);
        assertFalse(shown(R.id.ugc_report_navi_sub_choose_iview3));
        assertEquals("", pkg.subType);

        EditText text = v(R.id.ugc_report_sub_descri_etext);
        text.setText("前方".repeat(21));
        assertEquals(40, text.length());
        assertEquals(40, pkg.content.length());
        assertEquals(str(R.string.nsdk_string_ugc_report_content_max_length), ShadowToast.getTextOfLatestToast());
        click(R.id.ugc_report_sounds_imageview);
        assertEquals("", text.getText().toString());
        assertEquals("", pkg.content);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * A 3 s recording closes the dialog, shows 3" and hides the text row. Tapping the sound button
     * again deletes the note and brings the row back. A 0 s recording is refused and leaves
     * voicePath null.
     */
    @Test
    public void voiceNoteIsRecordedShownAndDeleted() {
        grant(RECORD_AUDIO);
        open(true, ORIENTATION_PORTRAIT);
        tapType(5);
        assertFalse(record(3).isShowing());
        assertEquals("3\"", text(R.id.ugc_report_sounds_timesum_tview));
        assertFalse(shown(R.id.ugc_report_descritext_show_layout));
        assertEquals(UgcSoundsRecordDialog.SOUNDS_TEMP_FILE_PATH, pkg.voicePath);
        click(R.id.ugc_report_sounds_imageview);
        assertTrue(shown(R.id.ugc_report_descritext_show_layout));
        assertNull(pkg.voicePath);
        record(0);
        assertEquals(str(R.string.nsdk_string_ugc_report_recorde_tooshort), ShadowToast.getTextOfLatestToast());
        assertNull(pkg.voicePath);
    }

    /**
     * No permission is granted here. On the map page, the panel asks the host through callback
     * flags. On the navigation page, it asks the activity for the permission itself. Neither path
     * opens a dialog.
     */
    @Test
    public void withoutPermissionsTheHostOrTheNavigationPageIsAsked() {
        open(true, ORIENTATION_PORTRAIT);
        tapType(5);
        click(R.id.ugc_report_sounds_imageview);
        click(R.id.ugc_report_photo_capture_imageview);
        assertEquals(List.of("btn" + MapPageUgcResportView.TYPE_AUTH_REQUEST_AUDIO_BTN,
                "btn" + MapPageUgcResportView.TYPE_AUTH_REQUEST_PHOTO_BTN), calls);
        click(R.id.ugc_report_subback_layout);
        open(false, ORIENTATION_PORTRAIT);
        tapType(5);
        click(R.id.ugc_report_sounds_imageview);
        assertArrayEquals(new String[] {RECORD_AUDIO}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        click(R.id.ugc_report_photo_capture_tview);
        assertArrayEquals(new String[] {CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * NATIVE graphics are needed so that JPEG encoding and bitmap decoding really happen in this
     * test.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoIsTakenPreviewedCompressedDeletedAndSent() throws Exception {
        grant(CAMERA);
        open(true, ORIENTATION_PORTRAIT);
        tapType(5);
        click(R.id.ugc_report_photo_capture_tview);
        takePhoto();
        assertTrue(shown(R.id.ugc_report_photo_show_layout));
        assertEquals("重新拍照", text(R.id.ugc_report_photo_capture_tview));
        assertEquals(PhotoCaptureUtils.CAMERA_COMPRESS_TEMP_FILE_PATH, pkg.photoPicPath);
        assertTrue(new File(pkg.photoPicPath).length() > 0);
        click(R.id.ugc_report_photo_delete_imageview);
        assertFalse(shown(R.id.ugc_report_photo_show_layout));
        assertNull(pkg.photoPicPath);
        click(R.id.ugc_report_photo_capture_tview);
        takePhoto();
        // This test has no location fix, so a chosen map point supplies the position that a
        // map-page submit needs.
        panel.setSelectedMapPoint("西二旗", new GeoPoint(116300000, 40050000));
        submit();
        await(() -> success != null);
        assertTrue(lastReport().files.get("photoPicPath").length > 0);
    }

    /**
     * Both the position icon and the change link only ask the host to pick a point. The chosen
     * GeoPoint's integers are stored unconverted as "116300000,40050000".
     */
    @Test
    public void mapPointIsAskedForAndFillsThePositionRow() {
        open(true, ORIENTATION_PORTRAIT);
        tapType(6);
        click(R.id.ugc_report_position_imageview);
        click(R.id.ugc_report_position_change_tview);
        assertEquals(List.of("point", "point"), calls);
        panel.setSelectedMapPoint("西二旗", new GeoPoint(116300000, 40050000));
        assertEquals("西二旗", text(R.id.ugc_report_position_decri_tview));
        assertEquals("116300000,40050000", pkg.point);
    }

    /**
     * Checks each refusal toast in turn; no refusal calls "finish". On the navigation page the fix
     * is still missing for the last two submits, yet they show the upload-frequent and no-network
     * toasts. So both of those checks come before the GPS one.
     */
    @Test
    public void submitIsRefusedUntilTheReportCanBeSent() {
        open(true, ORIENTATION_PORTRAIT);
        tapType(2);
        submit();
        assertEquals(str(R.string.nsdk_string_ugc_lack_subtype), ShadowToast.getTextOfLatestToast());
        click(R.id.ugc_report_subback_layout);
        tapType(6);
        submit();
        assertEquals(str(R.string.nsdk_string_ugc_lack_map_point), ShadowToast.getTextOfLatestToast());
        click(R.id.ugc_report_subback_layout);
        open(false, ORIENTATION_PORTRAIT);
        tapType(6);
        submit();
        assertEquals(str(R.string.nsdk_string_ugc_report_lackgps), ShadowToast.getTextOfLatestToast());
        UgcOperationActController.getInstance().isUgcUploading = true;
        submit();
        // Reset at once because the controller is a singleton, so the flag would otherwise block
        // uploads in later tests.
        UgcOperationActController.getInstance().isUgcUploading = false;
        assertEquals(str(R.string.nsdk_string_ugc_report_upload_frequent), ShadowToast.getTextOfLatestToast());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit();
        assertEquals(str(R.string.nsdk_string_ugc_report_notwet), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
    }

    /**
     * End-to-end upload from the map page, with fields checked as the server saw them. "finish" is
     * heard on the submit click itself, before the server replies.
     */
    @Test
    public void mapPageReportReachesTheServerAndSucceeds() throws Exception {
        fix(116.5, 40.25);
        geocoderAnswers("上地十街", 116.5, 40.25);
        open(true, ORIENTATION_PORTRAIT);
        tapType(5);
        await(() -> pkg.point != null);
        ((EditText) v(R.id.ugc_report_sub_descri_etext)).setText("两车追尾");
        submit();
        assertEquals(List.of("finish"), calls);
        await(() -> success != null);
        ReportServer.Report report = lastReport();
        assertEquals("5", report.fields.get("parentType"));
        assertEquals("29", report.fields.get("subType"));
        assertEquals("两车追尾", report.fields.get("content"));
        assertEquals("上地十街", report.fields.get("Name"));
        assertEquals(pkg.point, report.fields.get("userPoint"));
        JSONObject content = success.getJSONArray("content").getJSONObject(0);
        // huid and luid are the high and low 32 bits of the server's 64-bit uniqueId: >>> 32 keeps
        // the upper word, and the (int) cast keeps the lower.
        assertEquals(report.uniqueId >>> 32, content.getLong("huid"));
        assertEquals((int) report.uniqueId, content.getInt("luid"));
        assertEquals(1, content.getInt("type"));
        assertEquals(CoordinateTransformUtil.LL2MC(116.5, 40.25).getInt("MCy"), content.getInt("pty"));
        assertEquals(str(R.string.nsdk_string_ugc_report_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The navigation-page upload takes its route from RoutePlanModel. The start point is converted
     * with LLE62MC from the GeoPoint integers. The end node's last text, not its name, becomes
     * toName, and its uid "null" is sent empty. The last two setRoute arguments are joined with a
     * comma into sessionId.
     */
    @Test
    public void naviPageReportCarriesRouteAndScreenshot() throws Exception {
        fix(116.5, 40.25);
        ((RoutePlanModel) NaviDataEngine.getInstance().getModel("RoutePlanModel")).setRoute(
                new RoutePlanNode(new GeoPoint(116400000, 39900000), "u1", "天安门", " "),
                new RoutePlanNode(new GeoPoint(116300000, 40050000), "null", "西二旗", "西二旗地铁站"), "s42", "m7");
        open(false, ORIENTATION_PORTRAIT);
        tapType(7);
        submit();
        await(() -> success != null);
        ReportServer.Report report = lastReport();
        Bundle from = CoordinateTransformUtil.LLE62MC(116400000, 39900000);
        assertEquals(from.getInt("MCx") + "," + from.getInt("MCy"), report.fields.get("fromPoint"));
        assertEquals("天安门", report.fields.get("fromName"));
        assertEquals("西二旗地铁站", report.fields.get("toName"));
        assertEquals("", report.fields.get("toUid"));
        assertEquals("s42,m7", report.fields.get("sessionId"));
        assertEquals("2", report.fields.get("uploadType"));
        assertTrue(report.files.get("screenshotPicPath").length > 0);
        assertEquals(4, success.getJSONArray("content").getJSONObject(0).getInt("type"));
        assertEquals(List.of("finish"), calls);
    }

    /**
     * No fix and no map point are given, so the server refuses the report, and its reason follows
     * the "上报失败：" prefix in the toast. Once the server is stopped, the request fails and only the
     * generic fail toast appears.
     */
    @Test
    public void refusedOrFailedReportGivesTheReasonOrTheFailToast() throws Exception {
        open(true, ORIENTATION_PORTRAIT);
        tapType(2);
        click(R.id.ugc_report_navi_sub_show_layout1);
        submit();
        await(() -> "上报失败：缺少上报位置".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        open(true, ORIENTATION_PORTRAIT);
        tapType(2);
        click(R.id.ugc_report_navi_sub_show_layout1);
        submit();
        await(() -> str(R.string.nsdk_string_ugc_report_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(success);
    }

    /**
     * A new panel, even in the other orientation, restores subtype "21", the photo and the text
     * from the model. A recording is restored the same way. Going back from the second level
     * leaves nothing to restore.
     */
    @Test
    public void backPressesAndAReportInProgressIsRestoredInANewPanel() throws Exception {
        grant(CAMERA);
        grant(RECORD_AUDIO);
        open(true, ORIENTATION_PORTRAIT);
        tapType(4);
        click(R.id.ugc_report_navi_sub_show_layout2);
        click(R.id.ugc_report_photo_capture_imageview);
        takePhoto();
        ((EditText) v(R.id.ugc_report_sub_descri_etext)).setText("堵了半小时");

        open(true, ORIENTATION_LANDSCAPE);
        assertEquals("拥堵", text(R.id.ugc_report_subtitle_textview));
        assertFalse(shown(R.id.ugc_report_navi_sub_choose_iview1));
        assertTrue(shown(R.id.ugc_report_navi_sub_choose_iview2));
        assertEquals("21", pkg.subType);
        assertTrue(v(R.id.ugc_report_photo_show_imageview).getBackground() instanceof BitmapDrawable);
        assertEquals(PhotoCaptureUtils.CAMERA_COMPRESS_TEMP_FILE_PATH, pkg.photoPicPath);
        assertEquals("堵了半小时", text(R.id.ugc_report_sub_descri_etext));
        assertEquals("堵了半小时", pkg.content);

        // With text present, this tap only clears the text, so record() below can then open the
        // recorder.
        click(R.id.ugc_report_sounds_imageview);
        record(2);
        open(true, ORIENTATION_PORTRAIT);
        assertEquals("2\"", text(R.id.ugc_report_sounds_timesum_tview));
        assertEquals(UgcSoundsRecordDialog.SOUNDS_TEMP_FILE_PATH, pkg.voicePath);

        // The first tap deletes the restored note and the second opens the recorder. Each back
        // press then closes one layer (dialog, then second level) and returns true; false means
        // nothing was left to close.
        click(R.id.ugc_report_sounds_imageview);
        click(R.id.ugc_report_sounds_imageview);
        assertTrue(panel.onBackPress());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(panel.onBackPress());
        assertTrue(shown(R.id.ugc_report_main_Flevel_Layout));
        assertFalse(panel.onBackPress());
        open(true, ORIENTATION_PORTRAIT);
        assertTrue(shown(R.id.ugc_report_main_Flevel_Layout));
    }

    /**
     * The activity's images are served from the test folder. This panel is built without open(),
     * so the banner can be checked as hidden before any looper idle. It only appears once the
     * asynchronous loading finishes.
     */
    @Test
    public void operationActivityShowsBannerTipsAndItsImages() throws Exception {
        for (String name : new String[] {"btn.png", "banner.png", "cam.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        UgcOperationalActModel.actBaseDataModel act = new UgcOperationalActModel.actBaseDataModel();
        act.bannerTips = "上报路况赢好礼";
        act.bottonTips = "上报领奖";
        act.urlMap.put(4096, server.getUrl() + "/files/btn.png");
        act.urlMap.put(4097, server.getUrl() + "/files/banner.png");
        act.urlMap.put(4098, server.getUrl() + "/files/cam.png");
        model.mActBaseDataModel = act;
        MapPageUgcResportView.updateUgcReportBtn();
        FrameLayout button = new FrameLayout(activity);
        MapPageUgcResportView.getUgcReportBtn(activity, button, null, new Handler(Looper.getMainLooper()));
        panel = new MapPageUgcResportView(activity, callback, ORIENTATION_PORTRAIT, true);
        activity.setContentView(panel.getParentView());
        assertFalse(shown(R.id.ugc_report_operationalAct_layout));
        await(() -> shown(R.id.ugc_report_operationalAct_layout));
        assertEquals("上报路况赢好礼", text(R.id.ugc_report_operationalAct_banner_tips));
        assertEquals("上报领奖", text(R.id.ugc_report_reported_button));
        await(() -> button.getChildAt(0).getBackground() instanceof BitmapDrawable
                && v(R.id.ugc_report_photo_capture_imageview).getBackground() instanceof BitmapDrawable);

        tapType(1);
        panel.setSelectedMapPoint("西二旗", new GeoPoint(116300000, 40050000));
        submit();
        // With an operation activity set, a successful upload shows this variant of the success
        // toast.
        await(() -> str(R.string.nsdk_string_ugc_report_success_lack_dbuss).equals(ShadowToast.getTextOfLatestToast()));
    }
}
