package com.orange.airboxflybox.ui;

import org.junit.BeforeClass;

import java.io.IOException;

import standin.BoxState;
import standin.StandInBox;

/**
 * The dashboard's jobs on an Alcatel-style box: its traffic is the month's, counted since the
 * last reset.
 */
public class DashboardAlcatelTest extends DashboardJobs {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    @Override
    protected long sessionTraffic(BoxState box) {
        BoxState.Traffic traffic = box.traffic;
        return traffic.monthDownload + traffic.monthUpload + traffic.roamMonthDownload + traffic.roamMonthUpload;
    }

    @Override
    protected long sessionStart(BoxState box) {
        return box.traffic.clearTime;
    }
}
