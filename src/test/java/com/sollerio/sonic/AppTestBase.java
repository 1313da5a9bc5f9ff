package com.sollerio.sonic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollerio.sonic.BasicFunction.Acitvity.MainActivity;
import com.sollerio.sonic.Database.DBManager;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Runs the app's own activities under Robolectric against the stub company server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;
    private Set<Thread> threadsBefore;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            server.start();
            System.setProperty("sonic.server", "http://127.0.0.1:" + server.getPort() + "/");
        }
        admin("reset", "{}");
        threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    }

    @After
    public void closeDatabase() throws Exception {
        // The app's worker threads of this test end and post here, so no late result draws an old screen, with
        // the old app folder, into the next test.
        waitFor("this test's worker threads", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && !threadsBefore.contains(t) && t.getName().matches("Thread-\\d+")));
        // Each test has its own app folder, so the process-wide database must be opened anew.
        Field instance = DBManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider and the image loader keep each authority's roots, which hold the app folder of the test before.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    /** Posts a JSON body to one of the stub server's admin endpoints. */
    protected static void admin(String path, String json) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/admin/" + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(json.getBytes("UTF-8"));
        out.close();
        if (conn.getResponseCode() != 200) throw new IllegalStateException("admin " + path + ": " + conn.getResponseCode());
    }

    /** Starts MainActivity, taps the content button of that id once the unit is drawn, and returns what it started. */
    protected static Intent openMainButton(long buttonId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("button " + buttonId, () -> main.findViewById((int) buttonId) != null);
        View button = main.findViewById((int) buttonId);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        return shadowOf(main).getNextStartedActivity();
    }

    /** Live timer threads (java.util.Timer names its thread Timer-N). */
    protected static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-")).count();
    }

    /** Runs the main looper, letting worker threads post, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
