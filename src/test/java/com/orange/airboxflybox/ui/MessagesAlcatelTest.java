package com.orange.airboxflybox.ui;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.StandInBox;

/**
 * Jobs 46 to 54 on a Alcatel-style box.
 */
public class MessagesAlcatelTest extends MessagesJobs {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    /** Job 52: the box takes the message, but with no signal its send fails; the screen says so. */
    @Test
    public void sendThatTheNetworkFailsShowsAToastAndTheScreenStays() {
        synchronized (mBox) {
            mBox.connection.signalBars = 0;
        }
        sendHelloThatFails();
    }
}
