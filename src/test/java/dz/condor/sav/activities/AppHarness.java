package dz.condor.sav.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import dz.condor.sav.BuildConfig;
import dz.condor.sav.R;
import dz.condor.sav.database.DBHelper;
import dz.condor.sav.database.DataSource;

/** Starts the app as a launcher would, under Robolectric, and drives its main looper. */
public final class AppHarness {

    /** A new process in the app's life: its singletons start empty, on this test's files. */
    public static void newProcess() throws Exception {
        // Static fields outlive a test under Robolectric, so without this getInstance would return
        // objects bound to an earlier test's application and files.
        forget(DataSource.class, "dataSourceInstance");
        forget(DBHelper.class, "dbHelperInstance");
    }

    private static void forget(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The target is null because both fields are static.
        field.set(null, null);
    }

    static ActivityController<MainActivity> launcher() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        // Fails if the manifest's launcher activity stops being MainActivity.
        assertTrue(MainActivity.class.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content_view);
    }

    static void idleFor(long millis) {
        // Moves the paused looper's clock forward and runs every delayed task that falls due, such
        // as the splash's timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs what the main looper has, without moving its clock, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The wait is bounded by 20 s of wall time, and the final assert turns a timeout into a
        // failure.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives the HTTP client's worker threads time to post their results to the
            // main looper.
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Tells whether a request of the app's HTTP client is still on its way. */
    static boolean requestInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts as busy only while a frame of the client's package is on its
                // stack.
                if (frame.getClassName().startsWith("com.loopj.android.http.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Waits for the answers to the app's requests and runs their handlers, without moving the
     * clock: done when no request or parse of the HTTP client has run for five turns in a row.
     */
    static void awaitReplies() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Needs five quiet 20 ms turns in a row, because a handler run on the looper may start
        // another request. Any busy turn resets the count, and after 20 s it returns without
        // failing.
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = requestInFlight() ? 0 : quiet + 1;
        }
    }

    /**
     * Launches MainActivity and brings it past its splash: the server's answer is awaited, an
     * update it starts is awaited to its end, then the splash's 2.5 s pass.
     */
    static MainActivity launchPastSplash() throws InterruptedException {
        final MainActivity activity = launcher().setup().get();
        awaitReplies();
        // STAGE_UPDATE lasts only while an update runs, so this returns at once when there is
        // none.
        idleUntil(() -> activity.currentStage != MainActivity.ActivityStage.STAGE_UPDATE);
        // After the wait, 2.5 s of looper time ends the splash.
        idleFor(2500);
        return activity;
    }
}
