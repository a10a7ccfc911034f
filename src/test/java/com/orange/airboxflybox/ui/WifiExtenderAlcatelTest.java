package com.orange.airboxflybox.ui;

import android.view.View;

import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.model.BoxInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Jobs 38 and 39 on an Alcatel-style box: the provider reports no extender, so the admin's
 * Settings tab and dashboard offer no way to it.
 */
public class WifiExtenderAlcatelTest extends BoxTestCase {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    @Test
    public void extenderIsNotSupportedAndItsEntriesAreHidden() {
        logInToTheBox();
        BoxApp.getBox().setMode(Box.MODE_ADMIN);
        mEvents.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's first screen brings it to the foreground, where it reads the box again.
        mEvents.await(BoxReadyEvent.class);
        Phone.idleUntil(() -> activity.findViewById(R.id.ll_settings_wifi_extender) != null
                && activity.findViewById(R.id.block_wifi_extender) != null);

        assertFalse(BoxInfo.getInstance().getCapabilities().isWifiExtenderSupported());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_settings_wifi_extender).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.block_wifi_extender).getVisibility());
    }
}
