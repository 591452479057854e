/*
 * Static helpers that set up what the smart-candidate tests need around them: settings, service
 * binds answered through Robolectric's shadow application, routes to an ImeServerStandIn server, a
 * location source and a chat on screen. This state lives in singletons that outlive a test, so
 * routeToImeServer and freshLocation reset the instance fields of GrsRouteHelper and
 * ImeLocationManager by reflection before use. A bind must be registered before the main looper
 * runs the code that binds. Work that waits on binds runs off the main thread through offMain or
 * Answers.next, and both keep idling the main looper so bind callbacks are delivered while they
 * wait.
 */
package com.huawei.inputmethod.intelligent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.huawei.contentsensor.standin.ContentSensorStandInService;
import com.huawei.hiai.nlu.standin.NluStandInService;
import com.huawei.inputmethod.intelligent.model.bean.CandidateWord;
import com.huawei.inputmethod.intelligent.model.candidate.ICandidateMgrListener;
import com.huawei.inputmethod.intelligent.model.out.contentsensor.DialogText;
import com.huawei.inputmethod.intelligent.model.out.location.ImeLocationManager;
import com.huawei.inputmethod.intelligent.model.out.unionresource.loader.GrsRouteHelper;
import com.huawei.inputmethod.intelligent.model.storage.cache.ServerConfigCahce;
import com.huawei.inputmethod.intelligent.model.storage.prefs.Settings;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.CandidateState;
import com.huawei.inputmethod.intelligent.presenter.CandidateWordPresenter.ResponseCode;
import com.huawei.inputmethod.intelligent.standin.ImeServerStandIn;
import com.huawei.inputmethod.intelligent.util.TaskExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The outside parts the smart-candidate tests need, set up as Android and the user would: the user agrees to the
 * privacy statement and turns the smart features on, the HiAI NLU stand-in answers the bind intent, the IME server
 * stand-in runs on loopback and the routes are pulled from the GRS stand-in pointed at it (grs.url).
 */
public final class SmartHost {
    /**
     * Shared by all tests in the JVM; started on the first routeToImeServer call and not stopped
     * in this class.
     */
    private static ImeServerStandIn imeServer;

    private SmartHost() {
    }

    /** The user agrees and turns on the smart features; the NLU service app is installed. */
    public static void agreeAndInstallNlu() {
        // These three settings are the ones the user would turn on in the app.
        Settings.getInstance().setOnlineFeaturesEnabled(true);
        Settings.getInstance().setIntelligentStatementInput(true);
        Settings.getInstance().setVerificationCodeAutomaticFilling(true);
        // registered before anything runs the main looper: a bind the app made at its start then finds the service
        Intent bind = new Intent("com.huawei.hiai.nlu.service.INLUService").setPackage("com.huawei.hiai");
        // The shadow answers bindService for this intent with the given component and the binder
        // of a NluStandInService instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.huawei.hiai", NluStandInService.class.getName()),
                Robolectric.buildService(NluStandInService.class).get().onBind(bind));
    }

    /** The ContentSensor app is installed (its bind permission granted) and shows a chat whose last message came in. */
    public static void receive(String message) {
        // "SINGLE" is the dialog type this chat is shown with; chatShows uses "chat".
        showChat(message, "SINGLE");
    }

    /** Starts the IME server stand-in (once per JVM) and pulls the routes, as a fresh process would, to reach it. */
    public static String routeToImeServer() throws Exception {
        if (imeServer == null) {
            imeServer = ImeServerStandIn.start(0);
        }
        // Clears the route helper's singleton, so getInstance below builds a new one that reads
        // grs.url, as a new process would.
        Field instance = GrsRouteHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The earlier value is restored in finally, or the property cleared if there was none, so
        // other tests see it unchanged.
        String before = System.getProperty("grs.url");
        System.setProperty("grs.url", imeServer.url());
        try {
            GrsRouteHelper.getInstance().pullRoute();
            CountDownLatch routed = new CountDownLatch(1);
            // Queues a task on the route executor behind the pull; the wait of up to 10 s ends
            // when that task runs.
            TaskExecutor.getInstance().submitRouteTask(routed::countDown);
            assertTrue(routed.await(10, TimeUnit.SECONDS));
        } finally {
            if (before == null) {
                System.clearProperty("grs.url");
            } else {
                System.setProperty("grs.url", before);
            }
        }
        // After the pull, the cached IME server domain must be the server's own URL.
        assertTrue(imeServer.url().equals(ServerConfigCahce.getImeServerDomain()));
        return imeServer.url();
    }

    /** Forgets the phone's last location from earlier tests, as a fresh process would, and starts locating again. */
    public static void freshLocation() throws Exception {
        // The location manager singleton is cleared by reflection, so getInstance builds one with
        // no last location.
        Field instance = ImeLocationManager.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        ImeLocationManager.getInstance().startLocationThread();
    }

    /** The phone is at {@code latitude}, {@code longitude}: location is allowed and on, and the network provider (a
     * thread of the host standing for the phone's location service) answers each request for updates with a fix
     * there. */
    public static void placePhone(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions, high-accuracy mode and an enabled network provider are set before the
        // thread starts answering.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        android.provider.Settings.Secure.putInt(app.getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE,
                android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Every 20 ms, if any listener has asked the network provider for updates, sends it a fix
        // stamped with the current time; with no listener it sends nothing. The loop ends only on
        // interrupt, and as a daemon thread it doesn't keep the JVM alive.
        Thread provider = new Thread(() -> {
            while (true) {
                if (!shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty()) {
                    Location fix = new Location(LocationManager.NETWORK_PROVIDER);
                    fix.setLatitude(latitude);
                    fix.setLongitude(longitude);
                    fix.setTime(System.currentTimeMillis());
                    shadowOf(locations).simulateLocation(fix);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "network-location");
        provider.setDaemon(true);
        provider.start();
    }

    /** The ContentSensor app is installed (its permission granted to the input method) and a chat on screen shows
     * {@code message}. */
    public static void chatShows(String message) {
        showChat(message, "chat");
    }

    /**
     * Registers the bind first: the intent maps to the component and to the binder of a set-up
     * service. It then grants the bind permission and shows the chat. message goes into the JSON
     * as is, so it must not hold a double quote or a backslash; isSender "0" marks the line as not
     * sent by the user.
     */
    private static void showChat(String message, String dialogType) {
        Intent bind = new Intent("huawei.intent.action.IME_SERVICE").setPackage("com.huawei.contentsensor");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.huawei.contentsensor", ContentSensorStandInService.class.getName()),
                Robolectric.setupService(ContentSensorStandInService.class).onBind(bind));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.huawei.contentsensor.BIND_CONTENTSENSOR_PERMISSION");
        ContentSensorStandInService.show("{\"dialogue\":[{\"txt\":\"" + message + "\",\"isSender\":\"0\"}],"
                + "\"packageName\":\"com.tencent.mm\",\"dialogType\":\"" + dialogType + "\"}");
    }

    /**
     * A single line not sent by the user (isSender "0"), stamped with the current time, for tests
     * that build dialogue lists themselves.
     */
    public static DialogText.Dialogue dialogue(String text) {
        DialogText.Dialogue dialogue = new DialogText.Dialogue();
        dialogue.setTxt(text);
        dialogue.setIsSender("0");
        dialogue.setTimestamp(System.currentTimeMillis());
        return dialogue;
    }

    /** Runs the job on a worker thread, as the app does, while the main looper delivers the service binding. */
    public static void offMain(Runnable job) throws InterruptedException {
        // Starts the job, then alternates between idling the main looper and joining the worker
        // for 10 ms, for up to 20 s. The assertion fails if the job is still running after that.
        Thread worker = new Thread(job, "smart-job");
        worker.start();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (worker.isAlive() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            worker.join(10);
        }
        assertTrue("job did not finish", !worker.isAlive());
    }

    /** Collects what a candidate manager answers: results (null code) and responses. */
    public static class Answers implements ICandidateMgrListener {
        /**
         * Each entry is {code, state, words}; code is null for results, so a test tells the two
         * kinds apart by index 0.
         */
        public final LinkedBlockingQueue<Object[]> got = new LinkedBlockingQueue<>();

        @Override
        public void onCandidateWordsResult(CandidateState state, List<CandidateWord> words) {
            got.add(new Object[] {null, state, words});
        }

        @Override
        public void onCandidateWordsResponse(ResponseCode code, CandidateState state, List<CandidateWord> words) {
            got.add(new Object[] {code, state, words});
        }

        /** The next answer, waiting while the main looper runs; fails after 20 s. */
        public Object[] next() throws InterruptedException {
            long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
            Object[] answer;
            // Polls for 10 ms at a time and idles the main looper between polls, so answers posted
            // to it are delivered; stops at the first answer or at the deadline.
            while ((answer = got.poll(10, TimeUnit.MILLISECONDS)) == null && System.nanoTime() < end) {
                ShadowLooper.idleMainLooper();
            }
            assertTrue("no answer", answer != null);
            return answer;
        }

        public List<CandidateWord> words(Object[] answer) {
            return wordsOf(answer);
        }

        /**
         * Casts index 2, where both listener methods put the word list.
         */
        @SuppressWarnings("unchecked")
        public static List<CandidateWord> wordsOf(Object[] answer) {
            return (List<CandidateWord>) answer[2];
        }
    }
}
