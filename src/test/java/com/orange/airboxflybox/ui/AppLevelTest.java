/*
 * Robolectric tests of the screens that make no box call, run against the box mode that huaweiBox
 * selects once for the class. openFromMainMenu builds MainActivity, clicks a menu item, checks
 * that the started intent targets the expected class, and builds that screen from the intent. row
 * and tapRow find About menu rows by their index in about_menufragment_layoutlist and click them;
 * tapRow then idles the main looper so the page's fragment transaction runs. hostAbout puts an
 * ESSContainerFragment into a plain AppCompatActivity with a chosen theme and display mode. The
 * About menu's static instance is cleared before each test.
 */
package com.orange.airboxflybox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.microsoft.azure.engagement.EngagementAgent;
import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.manager.PrefsManager;
import com.orange.d4m.edo.about.ESSAboutMenu;
import com.orange.d4m.edo.about.ESSContainerFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

import standin.StandInBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs that need no box: the FAQ, the About pages (app info, usage statistics, contact, more
 * apps) and the rating prompt. They start from the main screen of an app on the box's Wi-Fi.
 */
public class AppLevelTest extends BoxTestCase {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L on the first factor makes the whole product long
     * arithmetic.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    @BeforeClass
    public static void huaweiBox() throws IOException {
        // Called in @BeforeClass, so one box mode serves every test in the class.
        useBox(StandInBox.MODE_HUAWEI);
    }

    /**
     * The About menu is a process-wide singleton; a new process starts without it.
     */
    @Before
    public void noAboutMenuYet() {
        // The field is set by reflection; without this, an instance built by an earlier test would
        // carry its theme and display mode into this one.
        ReflectionHelpers.setStaticField(ESSAboutMenu.class, "instance", null);
    }

    @Test
    public void faqShowsTheAnswerOfATopicThenTheMenuAgain() {
        FaqActivity faq = openFromMainMenu(R.id.action_faq, FaqActivity.class);
        assertEquals(faq.getString(R.string.option_faq), faq.getTitle());

        // Tapping a topic hides the menu, shows that topic's answer and retitles the screen with
        // the topic's title.
        faq.findViewById(R.id.faq_tv_flybox).performClick();
        assertFalse(faq.findViewById(R.id.faq_menu_view).isShown());
        assertEquals(faq.getString(R.string.faq_flybox), text(faq, R.id.faq_tv_text));
        assertEquals(faq.getString(R.string.faq_flybox_title), faq.getTitle());

        // The home item goes back to the menu inside the same activity without finishing it; only
        // the back press from the menu finishes it.
        shadowOf(faq).clickMenuItem(android.R.id.home);
        assertTrue(faq.findViewById(R.id.faq_menu_view).isShown());
        assertFalse(faq.findViewById(R.id.faq_tv_text).isShown());
        assertEquals(faq.getString(R.string.option_faq), faq.getTitle());
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void appInfoShowsNameVersionMenuAndPages() {
        AppInfoActivity info = openFromMainMenu(R.id.action_info, AppInfoActivity.class);
        assertEquals(info.getString(R.string.application_name), text(info, R.id.about_menufragment_appframe_appname));
        assertEquals("Version 1.0", text(info, R.id.about_menufragment_appframe_appversion));
        // The five labels are read in display order, so an array index is also the row index
        // tapRow takes: 0 Legal notice, 1 Privacy, 2 Usage statistics, 3 Contact us by e-mail, 4
        // More apps.
        String[] labels = new String[5];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = ((TextView) row(info, i).findViewById(R.id.menu_item_text)).getText().toString();
        }
        assertArrayEquals(new String[]{"Legal notice", "Privacy", "Usage statistics", "Contact us by e-mail",
                "More apps"}, labels);

        // Only rows 0 and 1 open a web page; the HTML passed to loadDataWithBaseURL must hold an
        // h1 with the row's label and a link to the stylesheet asset.
        for (int page = 0; page < 2; page++) {
            tapRow(info, page);
            WebView webView = (WebView) info.findViewById(R.id.about_webviewfragment_webview);
            String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
            assertTrue(webView.isShown());
            assertEquals(labels[page], info.getTitle());
            assertTrue(html, html.contains("<h1>" + labels[page] + "</h1>")
                    && html.contains("file:///android_asset/styles_lollipop.css"));

            // Back pops the page; idling the looper lets the pop finish before the title and the
            // menu list are checked.
            info.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("About", info.getTitle());
            assertTrue(info.findViewById(R.id.about_menufragment_layoutlist).isShown());
        }
        // With only the menu left, a second back finishes the activity.
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    /** A host may add the About pages itself, with its own theme. */
    @Test
    public void aboutPagesTakeTheThemeTheirHostGives() {
        AppCompatActivity host = hostAbout(R.style.AppTheme, ESSAboutMenu.DisplayModeValue.PORTRAIT).get();
        View list = host.findViewById(R.id.about_menufragment_layoutlist);
        // The theme resource of the list's context must be exactly the one handed to the container
        // fragment.
        assertEquals(R.style.AppTheme, ((ContextThemeWrapper) list.getContext()).getThemeResId());
    }

    /** On a phone a host may show each page in place of the menu (SWITCH_SMARTPHONE). */
    @Test
    public void aPageShownInPlaceOfTheMenuStaysWhenTheScreenIsRecreated() {
        ActivityController<AppCompatActivity> host = hostAbout(R.style.AboutTheme_Light,
                ESSAboutMenu.DisplayModeValue.SWITCH_SMARTPHONE);
        // Row 0 is opened and the host recreated; the web view must still be shown afterwards, so
        // the page survives recreation in this display mode.
        tapRow(host.get(), 0);
        host.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.get().findViewById(R.id.about_webviewfragment_webview).isShown());
    }

    private static ActivityController<AppCompatActivity> hostAbout(int theme, ESSAboutMenu.DisplayModeValue mode) {
        // setup() takes the host through create, start and resume; commitNow then attaches the
        // fragment at once, so its views exist when the caller looks them up.
        ActivityController<AppCompatActivity> host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ESSContainerFragment(host.get(), null, theme, mode)).commitNow();
        return host;
    }

    @Test
    public void usageStatisticsSwitchIsKeptAndGatesEveryReport() {
        AppInfoActivity info = openFromMainMenu(R.id.action_info, AppInfoActivity.class);
        // Row 2 shows a toggle instead of a web page, and the toggle starts checked.
        tapRow(info, 2);
        View toggle = info.findViewById(R.id.improvementCustomToggleButton);
        assertTrue(toggle.isShown());
        assertFalse(info.findViewById(R.id.about_webviewfragment_webview).isShown());
        assertTrue(((Checkable) toggle).isChecked());

        // Turning it off must change both the app's PrefsManager and a freshly built one, so the
        // setting is stored; after that, starting and pausing a FAQ screen must leave the report
        // list unchanged.
        toggle.performClick();
        assertFalse(BoxApp.getPrefsManager().isCapptainEnabled());
        assertFalse("kept for the next start", new PrefsManager().isCapptainEnabled());
        List<String> reports = EngagementAgent.getInstance(info).getReports();
        Robolectric.buildActivity(FaqActivity.class).setup().pause();
        assertEquals(reports, EngagementAgent.getInstance(info).getReports());

        // Turned back on, the next FAQ start must be the last report recorded, as "startActivity
        // FAQ".
        toggle.performClick();
        Robolectric.buildActivity(FaqActivity.class).setup();
        List<String> after = EngagementAgent.getInstance(info).getReports();
        assertEquals("startActivity FAQ", after.get(after.size() - 1));
    }

    @Test
    public void contactAndMoreAppsLeaveTheAppWithTheirIntents() {
        AppInfoActivity info = openFromMainMenu(R.id.action_info, AppInfoActivity.class);
        // Row 3 starts a chooser whose EXTRA_INTENT is an ACTION_SEND with the address array and
        // subject checked below.
        tapRow(info, 3);
        Intent chooser = shadowOf(info).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Question about Mobile Router", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Row 4 starts an ACTION_VIEW on the apps page, and the About screen keeps its title.
        tapRow(info, 4);
        Intent browser = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/apps", browser.getDataString());
        assertEquals("About", info.getTitle());
    }

    @Test
    public void ratePromptComesAfterSevenLaunchesOverThreeDaysAndOpensTheStore() {
        // Six launches so far, all today: the seventh is not yet three days after the first.
        BoxApp.getInstance().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6)
                .putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        // With six launches on record and the first dated now, this launch must not show a prompt,
        // since three days have not passed.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());

        // Dating the first launch four days back meets the day condition, so the next MainActivity
        // must show the prompt.
        BoxApp.getInstance().getSharedPreferences("apprater", 0).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * DAY_MS).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MaterialDialog prompt = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Rate Mobile Router", prompt.getTitleView().getText().toString());

        // The positive button opens the store page for the app's package with an ACTION_VIEW on a
        // market URI.
        prompt.getActionButton(DialogAction.POSITIVE).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.orange.airboxflybox", store.getDataString());
    }

    private static <T extends Activity> T openFromMainMenu(int itemId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(itemId);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Fails before building anything if the menu item started a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building the screen from the captured intent gives it the same extras a real start
        // would.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(Activity about, int index) {
        ViewGroup rows = (ViewGroup) about.findViewById(R.id.about_menufragment_layoutlist);
        // Each child of the list wraps an innerMenuItem, which is the view clicked; the index
        // counts every child of the list layout.
        return rows.getChildAt(index).findViewById(R.id.innerMenuItem);
    }

    /**
     * Taps an About menu row and lets the page's fragment come in.
     */
    private static void tapRow(Activity about, int index) {
        row(about, index).performClick();
        // Idling runs the posted fragment transaction, so the page's views exist when the caller
        // looks them up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView, or the cast throws a ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
