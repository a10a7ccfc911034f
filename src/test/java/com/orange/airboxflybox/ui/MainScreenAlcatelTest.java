/*
 * Runs the shared main-screen jobs against an Alcatel-mode box with no Files tab. It adds a check
 * that the messages badge drops from 1 to 0 once no message is left in box 1.
 */
package com.orange.airboxflybox.ui;

import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.StandInBox;

/**
 * The main screen's jobs on an Alcatel-style box, which has no SD card to share.
 */
public class MainScreenAlcatelTest extends MainScreenJobs {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    @Override
    protected boolean filesTab() {
        return false;
    }

    @Test
    public void messagesBadgeClearsOnceTheInboxIsEmpty() {
        openMainScreen(true);
        Phone.idleUntil(() -> "1".equals(badge(R.id.action_messages)));
        // Removing every message whose box is 1 empties what the badge counts; the refresh makes
        // the screen read the box again.
        sBox.state().messages.removeIf(sms -> sms.box == 1);
        mEvents.clear();
        dashboard().onRefresh();
        Phone.idleUntil(() -> "0".equals(badge(R.id.action_messages)), () -> badge(R.id.action_messages));
    }
}
