package com.orange.airboxflybox.ui;

import android.view.View;

import com.orange.airboxflybox.R;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;

/**
 * Jobs 55 and 56 on an Alcatel-style box, whose MAC filter is a white list only: the screen lists
 * the connected devices alone, without their time (the box does not give it), and offers no Block.
 */
public class UsersAlcatelTest extends UsersJobs {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    @Test
    public void listShowsTheConnectedDevices() {
        openUsers();
        assertEquals(Arrays.asList("Connected devices", "laptop", "phone"), rows());
    }

    @Test
    public void tapOnAConnectedDeviceShowsItsDetailsWithoutBlock() {
        openUsers();
        assertEquals("", assertDetailsOf(sBox.state().hosts.get(1), tap(2)));
    }

    @Test
    public void noDeviceShowsTheEmptyText() {
        sBox.state().hosts.clear();
        openUsers();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.users_empty).getVisibility());
        assertEquals(View.GONE, mActivity.findViewById(R.id.users_refresh_layout).getVisibility());
    }
}
