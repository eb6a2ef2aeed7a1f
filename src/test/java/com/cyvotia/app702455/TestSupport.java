package com.cyvotia.app702455;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvotia.app702455.config.SystemConfig;
import com.cyvotia.app702455.systems.HistorySystem;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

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

    /** Sets a key of the loaded system properties, as the file would set it. */
    public static void sysProperty(String key, String value) throws Exception {
        Field properties = SystemConfig.class.getDeclaredField("properties");
        properties.setAccessible(true);
        ((Properties) properties.get(SystemConfig.getInstance())).setProperty(key, value);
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

    /**
     * Ends what the test started, so that the next test starts as a fresh install: the loads and
     * senders still at work finish and the main looper runs what they posted, the activities are
     * paused, stopped, finished and destroyed as the app's would be, and what that ends or posts is
     * run out too, before every system and the database are destroyed.
     */
    public static void reset() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        settle(false);
        finishActivities();
        settle(true);
        SystemManager.getInstance().getORMSystem().onDestroy(context);
        SystemManager.getInstance().onDestroy(context);
        com.j256.ormlite.dao.DaoManager.clearCache();
        Field last = HistorySystem.class.getDeclaredField("last");
        last.setAccessible(true);
        last.set(SystemManager.getInstance().getHistorySystem(), null);
    }

    /**
     * The activities that Robolectric's lifecycle monitor has in the stages; the children of an
     * activity group are left to their parent. The monitor is androidx.test's, which is on the test
     * class path only at run time, hence the reflection.
     */
    private static List<Activity> activitiesIn(String... stages) throws Exception {
        String lifecycle = "androidx.test.runner.lifecycle.";
        Object monitor = Class.forName(lifecycle + "ActivityLifecycleMonitorRegistry").getMethod("getInstance").invoke(null);
        Class<?> stage = Class.forName(lifecycle + "Stage");
        Method inStage = Class.forName(lifecycle + "ActivityLifecycleMonitor").getMethod("getActivitiesInStage", stage);
        List<Activity> found = new ArrayList<Activity>();
        for (String name : stages) {
            for (Object activity : (Collection<?>) inStage.invoke(monitor, stage.getField(name).get(null))) {
                if (((Activity) activity).getParent() == null) {
                    found.add((Activity) activity);
                }
            }
        }
        return found;
    }

    private static void finishActivities() throws Exception {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        for (Activity activity : activitiesIn("RESUMED")) {
            instrumentation.callActivityOnPause(activity);
        }
        for (Activity activity : activitiesIn("STARTED", "RESTARTED", "PAUSED")) {
            instrumentation.callActivityOnStop(activity);
        }
        for (Activity activity : activitiesIn("PRE_ON_CREATE", "CREATED", "STOPPED")) {
            activity.finish();
            instrumentation.callActivityOnDestroy(activity);
        }
    }

    /**
     * Runs the main looper (through waitFor) until, twice in a row, it has nothing due and no
     * background work is left. A time-out names the work still going.
     */
    private static void settle(boolean sleepersToo) throws InterruptedException {
        int[] quiet = {0};
        String[] atWork = {""};
        try {
            waitFor("the background work to end", 60000, () -> {
                atWork[0] = backgroundWork(sleepersToo);
                quiet[0] = atWork[0].isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet[0] + 1 : 0;
                return quiet[0] == 2;
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ":" + atWork[0]);
        }
    }

    /**
     * The work that runs the app's code off the main thread: AsyncTask's serial queue while it has
     * not run out, and each other thread at work. A thread is not at work once it has ended, or while
     * it waits for work in Object.wait (the session sender, the cache's load queue), or, unless
     * sleepers count too, while it sleeps between the polls of a timer or watcher that the
     * activities' destroy ends.
     */
    private static String backgroundWork(boolean sleepersToo) {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        StringBuilder atWork = new StringBuilder();
        try {
            if (!drained.await(10, TimeUnit.MILLISECONDS)) {
                atWork.append(" AsyncTask");
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && atWork(thread.getValue(), sleepersToo)) {
                atWork.append(' ').append(thread.getKey().getName()).append(" at ").append(thread.getValue()[0]);
            }
        }
        return atWork.toString();
    }

    private static boolean atWork(StackTraceElement[] stack, boolean sleepersToo) {
        if (stack.length == 0 || stack[0].getClassName().equals("java.lang.Object") && stack[0].getMethodName().startsWith("wait")
                || !sleepersToo && stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().startsWith("sleep")) {
            return false;
        }
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().startsWith("com.cyvotia.app702455.")) {
                return true;
            }
        }
        return false;
    }
}
