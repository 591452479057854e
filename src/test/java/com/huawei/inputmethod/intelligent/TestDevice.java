/*
 * Sets device state through Robolectric shadows or broadcasts, resets chosen static singletons by
 * reflection, and waits for background work. The main looper is advanced on the test thread.
 * drainTasks and await block until the executor threads finish or a condition holds, and each
 * gives up after 20 seconds.
 */
package com.huawei.inputmethod.intelligent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.PowerManager;

import com.huawei.inputmethod.intelligent.util.TaskExecutor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Device state and waits for the background-job tests. All tests of a JVM share one Robolectric sandbox, so the
 * app's singletons outlive a test; freshProcess forgets the named ones, as a new process would.
 */
public final class TestDevice {
    private TestDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Drops the singletons whose state must not leak from earlier tests (throttles, cool-downs, the database path,
     * the analytics SDK whose first set-up starts the report permission listener that onTerminate removed).
     */
    public static void freshProcess() throws Exception {
        // Each entry is Class#field. A class part that does not start with com. is relative to the
        // app's package, so report.ReportDbHelper#INSTANCE resolves inside it, while the analytics
        // entry is given in full.
        for (String name : new String[] {"model.out.unionresource.loader.GrsRouteHelper#instance",
                "report.ReportDbHelper#INSTANCE", "model.storage.prefs.MiscPref#sInstance",
                "model.storage.prefs.ReportPref#sInstance",
                "model.storage.prefs.GuidePref#sInstance", "com.huawei.hianalytics.v2.HiAnalytics#conf"}) {
            String[] parts = name.split("#");
            String cls = parts[0].startsWith("com.") ? parts[0] : "com.huawei.inputmethod.intelligent." + parts[0];
            Field field = Class.forName(cls).getDeclaredField(parts[1]);
            field.setAccessible(true);
            // With a null target this works only on a static field; a static final field would
            // make set throw IllegalAccessException even after setAccessible.
            field.set(null, null);
        }
    }

    public static void screen(boolean on) {
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsInteractive(on);
    }

    public static void wifi(boolean on) {
        // The network is reported connected either way; the flag only chooses its type, Wi-Fi or
        // mobile.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    public static void charging(boolean on) {
        // Sticky, so code that reads ACTION_BATTERY_CHANGED later still gets this state; plugged 0
        // means running on battery.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, on ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }

    /** Sends a system broadcast and lets the receivers run. */
    public static void broadcast(String action) {
        app().sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
    }

    /** Lets BackgroundMgr's 5 s delay pass and waits for the work it hands to the executors. */
    public static void backgroundTaskDue() throws Exception {
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        drainTasks();
    }

    /** Waits until the task pool (3 threads) and the route executor have finished what was queued before. */
    public static void drainTasks() throws Exception {
        // Each round queues three tasks that wait on a four-party barrier with the test thread.
        // The barrier trips only when all three are running at once, so with three pool threads
        // every task queued before them has finished. The second round also covers tasks queued
        // while the first ran. With fewer threads the await times out after 20 s.
        for (int round = 0; round < 2; round++) {
            final CyclicBarrier barrier = new CyclicBarrier(4);
            for (int i = 0; i < 3; i++) {
                TaskExecutor.getInstance().submitTask(() -> {
                    try {
                        barrier.await(20, TimeUnit.SECONDS);
                    } catch (Exception ignored) {
                        // the waiting test reports the timeout
                    }
                });
            }
            barrier.await(20, TimeUnit.SECONDS);
        }
        // One marker task on the route executor; the assertion fails if it has not run within 20
        // s.
        final CountDownLatch route = new CountDownLatch(1);
        TaskExecutor.getInstance().submitRouteTask(route::countDown);
        assertTrue(route.await(20, TimeUnit.SECONDS));
    }

    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // The condition is checked before the deadline, so one that already holds returns at once;
        // after 20 s the assertion fails with the description.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            Thread.sleep(20);
        }
    }
}
