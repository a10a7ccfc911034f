package com.orange.airboxflybox.ui;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.model.BoxInfo;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;

/**
 * The login screen's jobs on an Alcatel-style box.
 */
public class LoginAlcatelTest extends LoginJobs {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    /** Job 1: the box fails to give its data traffic; the rest of its data still opens the login. */
    @Test
    public void unreadableDataTrafficStillShowsTheLoginForm() {
        sBox.state().failing.add("getUseHistory");
        awaitShown(launch(), R.id.ll_login_form);

        assertEquals(-1L, BoxInfo.getInstance().getDataTraffic().getNationalDownload());
    }
}
