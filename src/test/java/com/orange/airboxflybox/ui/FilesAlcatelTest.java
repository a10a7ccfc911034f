/*
 * With the box in Alcatel mode, waits until the box is read, then builds the main screen. It
 * checks that the main screen has exactly two tabs, the dashboard and then the settings.
 */
package com.orange.airboxflybox.ui;

import android.support.design.widget.TabLayout;

import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.events.box.BoxReadyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;

/**
 * With an Alcatel-style box the provider reports files as not supported: the main screen has no
 * Files tab (jobs 24-33 are not offered).
 */
public class FilesAlcatelTest extends BoxTestCase {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    @Test
    public void filesTabStaysHidden() {
        // Waits for the box to be read before the activity is built, so the tabs are made from the
        // box's answers.
        mEvents.await(BoxReadyEvent.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        // A count of 2, with the two titles checked below, leaves no room for a third tab.
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_title_dashboard), tabs.getTabAt(0).getText());
        assertEquals(main.getString(R.string.tab_title_settings), tabs.getTabAt(1).getText());
    }
}
