/*
 * Runs HostActivity under Robolectric with native graphics. It starts a StubServer over
 * stubs/audio and puts its URL into the property that BNaviModuleManager.getServerUrl reads, then
 * marks Wi-Fi as connected before building the activity. After setup and a main-looper idle, it
 * prints the visible view tree through print. It then lays the decor view out at display size,
 * draws it into a bitmap, writes target/example-host.png, and tears the activity down before
 * stopping the server.
 */
package navihost;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.navisdk.BNaviModuleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubserver.StubServer;

/**
 * Runs the example host with Robolectric as the device: starts the stub server on loopback with
 * the placeholder audio files of stubs/audio, points the SDK's setting at it, starts
 * HostActivity on Wi-Fi, prints what the screen holds and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        StubServer server = new StubServer(new File("stubs/audio"), 0);
        // Set before the activity exists; getServerUrl reads the property again at every call.
        System.setProperty(BNaviModuleManager.SERVER_URL_PROPERTY, server.getUrl());
        System.out.println("stub server: " + server.getUrl());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, so connectivity checks made by the
        // activity see Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        // Runs what setup posted to the main looper, so the printed tree reflects it.
        ShadowLooper.idleMainLooper();
        View decor = controller.get().getWindow().getDecorView();
        System.out.println("screen:");
        print(decor, "  ");

        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        // Measures exactly at the display size and lays out from the origin, so draw paints a
        // sized tree into a bitmap of the same width and height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/example-host.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);

        // Pause, stop and destroy in order, so HostActivity's onPause and onDestroy run before the
        // server goes away.
        controller.pause().stop().destroy();
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only IDs whose top byte is 0x7f, the app's own resource package, are looked up by entry
        // name; other positive IDs have none to give.
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Views with no id, no text and no image are not printed, but their children still are,
        // one indent deeper.
        if (!id.isEmpty() || !text.isEmpty() || view instanceof ImageView) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
