/*
 * Gives each UI test a fresh Robolectric activity whose content is a FrameLayout holding the SDK's
 * layer, with the game authenticated before the test body runs. setUpLayer and restoreBar bracket
 * every test. The static helpers drive the main looper by hand: idle advances its clock, and
 * waitFor alternates looper time with real sleeps so results from the SDK's request thread get
 * delivered. run, find and text build on these to send operations and locate visible views by type
 * or text.
 */
package com.peldelix.sdk.UI;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.peldelix.sdk.Peldelix;
import com.peldelix.sdk.Session;
import com.peldelix.sdk.observers.OperationObserver;
import com.peldelix.sdk.operation.OperationBase;
import com.peldelix.sdk.operation.OperationHandler;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.server.GameServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An activity with the Layer added to a FrameLayout, the game's session made against the stand-in server.
 */
public abstract class LayerTestBase {
    /**
     * Rebuilt for every test by setUpLayer.
     */
    protected Activity activity;
    protected FrameLayout container;
    protected Peldelix peldelix;

    @Before
    public void setUpLayer() throws Exception {
        GameServer.start();
        // setup() takes the activity through creation to resumed and visible, so views can be
        // attached.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        peldelix = Peldelix.getInstance(activity);
        peldelix.authenticateGame("YOUR_GAME_ID", "YOUR_GAME_SECRET");
        peldelix.addLayerTo(container);
        // Game authentication completes asynchronously; tests need the game entity before they
        // start.
        waitFor(() -> Session.getInstance().has(Session.Entity.Type.GAME));
        idle(300);
    }

    @After
    public void restoreBar() {
        // Puts every bar setting back to its default and closes the bar, so one test's changes
        // don't reach the next.
        peldelix.setSocialBarEnabled(true);
        peldelix.setSocialBarPosition(Peldelix.POSITION_DEFAULT);
        peldelix.setSocialBarHandleVisibility(Peldelix.HANDLE_VISIBLE);
        peldelix.setSocialBarHandleColor(0xff41a5ef);
        peldelix.setSocialBarHandleOffset(48.0f);
        peldelix.closeSocialBar();
        idle(300);
    }

    protected static void idle(long pMillis) {
        // Runs main-looper tasks due within pMillis of simulated time; otherwise nothing posted to
        // the main thread runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMillis));
    }

    /**
     * Runs the main looper until pCondition holds (the SDK's requests run on their own thread).
     */
    protected static void waitFor(BooleanSupplier pCondition) throws InterruptedException {
        // The deadline is 60 s of wall-clock time, not looper time; past it the assertion fails
        // with timed out.
        long deadline = System.currentTimeMillis() + 60000;
        while (!pCondition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(20);
            // The real sleep lets the SDK's background thread make progress before the looper runs
            // again.
            Thread.sleep(20);
        }
    }

    /** Sends pOperation and waits for its success. */
    protected static <T extends OperationBase> T run(T pOperation) throws Exception {
        final AtomicBoolean done = new AtomicBoolean();
        // Only success sets the flag. A failing operation ends in waitFor's timeout after 60 s.
        pOperation.setObserver(new OperationObserver(false) {
            @Override
            protected void onSuccess(OperationBase pOperationBase) {
                done.set(true);
            }

            @Override
            protected void onFailure(OperationBase pOperationBase) {
            }
        });
        OperationHandler.getInstance().sendOperation(pOperation);
        waitFor(done::get);
        return pOperation;
    }

    protected static <T extends View> List<T> find(View pRoot, Class<T> pClass) {
        List<T> found = new ArrayList<T>();
        // An INVISIBLE or GONE view is skipped along with its whole subtree. Otherwise the view
        // comes before its children, depth first in child order.
        if (pRoot.getVisibility() == View.VISIBLE) {
            if (pClass.isInstance(pRoot)) {
                found.add(pClass.cast(pRoot));
            }
            if (pRoot instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) pRoot).getChildCount(); i++) {
                    found.addAll(find(((ViewGroup) pRoot).getChildAt(i), pClass));
                }
            }
        }
        return found;
    }

    /**
     * The visible view under pRoot whose text is pText.
     */
    protected static TextView text(View pRoot, String pText) {
        for (TextView view : find(pRoot, TextView.class)) {
            // contentEquals compares characters, so styled text still matches. The first visible
            // match in find's order wins, and null means none was found.
            if (pText.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }

    protected static SlidingScreen bar() {
        return Layer.getInstance().socialBar;
    }

    protected static ContentView page() {
        return Layer.getInstance().getCurrentContentView();
    }
}
