package com.orange.airboxflybox;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.ion.Ion;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.LoginSuccessEvent;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.model.BoxInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInBox;

/**
 * Base of the tests that run the app against the stand-in box. A test class picks the box's mode
 * in its @BeforeClass (useBox) or leaves the phone's gateway silent. Each test starts as a new app
 * process would, and gets a fresh box.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTestCase {

    /** How long the box stays without requests before the app is taken to have none left. */
    private static final long QUIET_MS = 300;

    private static String sMode;

    protected static StandInBox sBox;

    protected final Events mEvents = new Events();

    /** The screens on top, whose refresh timers run until they are paused. */
    private final List<Activity> mResumed = new ArrayList<>();

    protected static void useBox(String mode) throws IOException {
        sMode = mode;
        sBox = StandInBox.start(mode);
    }

    /**
     * The app's singletons outlive a Robolectric test; a new process would start them empty.
     */
    @Before
    public void startAsNewProcess() {
        ReflectionHelpers.setStaticField(BoxApp.class, "sRunningActivityNum", 0);
        BoxInfo.getInstance().init();
        BoxApp.getBus().register(mEvents);
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mResumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                mResumed.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * The process ends: its timers and HTTP clients (with their open connections) go with it.
     */
    @After
    public void endProcessAndFreshBox() throws IOException {
        for (Activity activity : new ArrayList<>(mResumed)) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        }
        BoxApp.getBox().stopHeartBeat();
        // Each request still on its way is dropped without a word: its answer, or its time-out
        // 30 s on, would otherwise reach a later test's app through its bus.
        Map<String, Ion> clients = ReflectionHelpers.getStaticField(Ion.class, "instances");
        for (Ion client : clients.values()) {
            Map<Object, Map<Future<?>, Boolean>> inFlight = ReflectionHelpers.getField(client, "inFlight");
            for (Map<Future<?>, Boolean> requests : new ArrayList<>(inFlight.values())) {
                for (Future<?> request : new ArrayList<>(requests.keySet())) {
                    ((SimpleFuture<?>) request).cancelSilently();
                }
            }
        }
        ReflectionHelpers.setStaticField(Ion.class, "instances", new HashMap<String, Ion>());
        if (sBox != null) {
            sBox.stop();
            sBox = StandInBox.start(sMode);
        }
    }

    /**
     * Runs the app until the box has answered all its requests. A Huawei-style box hashes a
     * password with a token that the app's other requests renew, so a password goes out only
     * then, with the next heart beat 20 s away.
     */
    protected static void awaitAppRequestsAnswered() {
        if (BoxApp.getBox().getMode() == Box.MODE_ADMIN) {
            BoxApp.getBox().startHeartBeat();
        }
        Phone.idleUntil(() -> sBox.isQuietFor(QUIET_MS), () -> "for the box's answers");
    }

    /** Once the box is ready and the app's requests answered, logs in as the box's admin. */
    protected void logInToTheBox() {
        mEvents.await(BoxReadyEvent.class);
        awaitAppRequestsAnswered();
        BoxApp.getBox().login(sBox.state().adminUser, sBox.state().adminPassword);
        mEvents.await(LoginSuccessEvent.class);
    }

    /**
     * Runs the app until one of the screen's shown views has the text.
     */
    protected static void awaitText(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        Phone.idleUntil(() -> shows(root, text), () -> "for \"" + text + "\"");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @AfterClass
    public static void stopBox() {
        if (sBox != null) {
            sBox.stop();
            sBox = null;
        }
        sMode = null;
    }
}
