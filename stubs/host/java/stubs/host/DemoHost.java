/*
 * Plays the Android device for the demo app: starts the stand-in game server (stubs.server.GameServer), then runs
 * com.renbeno.grambledemo.MainActivity under Robolectric, waits until the social bar's first screens have loaded,
 * prints the bar's current page title and its rows, and writes a screenshot of the window as a PNG.
 *
 * Start: mvn -q -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.host.DemoHost
 * (screenshot path from -Ddemo.screenshot, default target/demo.png). Not a test: surefire does not pick it up.
 */
package stubs.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldelix.sdk.UI.ContentView;
import com.peldelix.sdk.UI.Layer;
import com.renbeno.grambledemo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.server.GameServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class DemoHost {

    @Test
    public void run() throws Exception {
        GameServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Loaded: the bar shows a page with a title, no spinner and some rows, and stays so for a second.
        long deadline = System.currentTimeMillis() + 30000;
        long stableSince = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
            ContentView page = Layer.getInstance() == null ? null : Layer.getInstance().getCurrentContentView();
            boolean loaded = page != null && !page.getTitle().isEmpty() && !spinning(page) && !rows(page).isEmpty();
            if (!loaded) {
                stableSince = 0;
            } else if (stableSince == 0) {
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 1000) {
                break;
            }
        }

        ContentView page = Layer.getInstance().getCurrentContentView();
        System.out.println("Social bar page: " + Layer.getInstance().socialBar.getTitle());
        for (String row : rows(page)) {
            System.out.println("  " + row);
        }

        View decor = activity.getWindow().getDecorView();
        int width = decor.getResources().getDisplayMetrics().widthPixels;
        int height = decor.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));

        File file = new File(System.getProperty("demo.screenshot", "target/demo.png"));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static boolean spinning(View pView) {
        if (pView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (pView instanceof ProgressBar) {
            return true;
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                if (spinning(((ViewGroup) pView).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The texts of the visible text views under pView, in layout order.
     */
    private static List<String> rows(View pView) {
        List<String> texts = new ArrayList<String>();
        collect(pView, texts);
        return texts;
    }

    private static void collect(View pView, List<String> pTexts) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
            pTexts.add(((TextView) pView).getText().toString());
        } else if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                collect(((ViewGroup) pView).getChildAt(i), pTexts);
            }
        }
    }

    public static void main(String[] pArgs) {
        Hosts.run(DemoHost.class);
    }
}
