package com.orange.airboxflybox;

import com.koushikdutta.ion.Ion;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.model.BoxInfo;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;

import standin.StandInBox;

/**
 * Base of the tests that run the app against the stand-in box. A test class picks the box's mode
 * in its @BeforeClass (useBox) or leaves the phone's gateway silent. Each test starts as a new app
 * process would, and gets a fresh box.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BoxTestCase {

    private static String sMode;

    protected static StandInBox sBox;

    protected final Events mEvents = new Events();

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
    }

    /**
     * The process ends: its timers and HTTP clients (with their open connections) go with it.
     */
    @After
    public void endProcessAndFreshBox() throws IOException {
        BoxApp.getBox().stopHeartBeat();
        ReflectionHelpers.setStaticField(Ion.class, "instances", new HashMap<String, Ion>());
        if (sBox != null) {
            sBox.stop();
            sBox = StandInBox.start(sMode);
        }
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
