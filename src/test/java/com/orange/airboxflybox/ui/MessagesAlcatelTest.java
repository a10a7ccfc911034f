package com.orange.airboxflybox.ui;

import org.junit.BeforeClass;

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
}
