package com.cyvotia.app702455;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotia.app702455.systems.HistorySystem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * Shared helpers of the tests: the backend stand-in, waiting on the main looper, following started
 * activities, and reading or drawing a screen.
 */
public final class TestSupport {
    public static final int PORT = 18765;
    public static final File CONTENT = new File("stubs/backend/content");
    private static final String STOPPER = "test.backend.stop";
    private static BackendServer backend;
    private static File served;
    private static Runnable stopper;

    private TestSupport() {}

    /**
     * Starts the backend stand-in on the configured port, once for all tests. Each Robolectric sandbox
     * has its own copy of this class, so the running server's stop action is kept in the system
     * properties, which all sandboxes share: a sandbox that finds another's server stops it first.
     */
    public static synchronized BackendServer backend() throws Exception {
        if (backend == null || served != CONTENT || System.getProperties().get(STOPPER) != stopper) {
            serve(CONTENT);
        }
        return backend;
    }

    /** Serves a fresh copy of the sample content, for a test that edits it, and returns the copy's folder. */
    public static synchronized File serveCopy() throws Exception {
        File root = Files.createTempDirectory("content").toFile();
        copy(CONTENT, root);
        serve(root);
        return root;
    }

    private static void serve(File root) throws Exception {
        stopBackend();
        BackendServer server = new BackendServer(root, PORT);
        server.start();
        backend = server;
        served = root;
        stopper = server::stop;
        System.getProperties().put(STOPPER, stopper);
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : from.listFiles()) {
                copy(f, new File(to, f.getName()));
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    /** Stops the backend stand-in, as when the server cannot be reached. */
    public static synchronized void stopBackend() {
        Object running = System.getProperties().remove(STOPPER);
        if (running != null) {
            ((Runnable) running).run();
        }
        backend = null;
    }

    /** Runs the main looper until the condition holds, failing after the given time. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** The next activity that the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Creates, starts, resumes and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The text of every shown TextView under the view, one per line. */
    public static String visibleText(View view) {
        StringBuilder out = new StringBuilder();
        collectText(view, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Destroys every system and the database, so that the next test starts as a fresh install. */
    public static void reset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SystemManager.getInstance().getORMSystem().onDestroy(context);
        SystemManager.getInstance().onDestroy(context);
        com.j256.ormlite.dao.DaoManager.clearCache();
        Field last = HistorySystem.class.getDeclaredField("last");
        last.setAccessible(true);
        last.set(SystemManager.getInstance().getHistorySystem(), null);
    }
}
