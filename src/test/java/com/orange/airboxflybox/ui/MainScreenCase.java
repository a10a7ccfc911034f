package com.orange.airboxflybox.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.LoginSuccessEvent;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityRefreshedEvent;
import com.orange.airboxflybox.ui.fragment.DashboardTabFragment;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;

/**
 * Runs the main screen against the stand-in box, opened as the login screen opens it.
 */
public abstract class MainScreenCase extends BoxTestCase {

    protected ActivityController<MainActivity> mController;
    protected MainActivity mActivity;

    /**
     * Once the box is ready: as admin after a real login (the login screen's LoginSuccessEvent
     * handler), or as guest; then the main screen starts while the login screen still runs (it
     * stops after), and the dashboard's first refresh ends.
     */
    protected void openMainScreen(boolean admin) {
        Box box = BoxApp.getBox();
        if (admin) {
            logInToTheBox();
            box.setMode(1);
            box.retrieveConnectedClients();
            box.retrieveMessageCount();
            box.retrieveWiFi();
        } else {
            mEvents.await(BoxReadyEvent.class);
            box.setMode(0);
        }
        ReflectionHelpers.setStaticField(BoxApp.class, "sRunningActivityNum", 1);
        mEvents.clear();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // then the login screen stops
        ReflectionHelpers.setStaticField(BoxApp.class, "sRunningActivityNum", 1);
        mEvents.await(StateAndConnectivityRefreshedEvent.class);
        settle();
    }

    /**
     * Runs the app until it has posted nothing for a while: the refreshes that the screen's tabs
     * started on resuming are over.
     */
    protected void settle() {
        String[] last = {null};
        int[] quiet = {0};
        Phone.idleUntil(() -> {
            String now = mEvents.toString();
            quiet[0] = now.equals(last[0]) ? quiet[0] + 1 : 0;
            last[0] = now;
            return quiet[0] >= 30;
        });
    }

    /**
     * Closes the screen: its refresh timers would outlive the test.
     */
    @After
    public void closeMainScreen() {
        if (mController != null) {
            Timer polls = ReflectionHelpers.getField(dashboard(), "mRefreshConnectionTimer");
            if (polls != null) {
                polls.cancel();
            }
            mController.pause().stop().destroy();
        }
    }

    protected DashboardTabFragment dashboard() {
        for (Fragment fragment : mActivity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DashboardTabFragment) {
                return (DashboardTabFragment) fragment;
            }
        }
        return null;
    }

    protected View view(int id) {
        return mActivity.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        view(id).performClick();
        Phone.passTime(0);
    }

    protected MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected String dialogText(int id) {
        return ((TextView) dialog().getCustomView().findViewById(id)).getText().toString();
    }

    /** Presses a button of the latest dialog. */
    protected void press(DialogAction action) {
        dialog().getActionButton(action).performClick();
        Phone.passTime(0);
    }

    protected String string(int id, Object... args) {
        return mActivity.getString(id, args);
    }

    /** Text of the Snackbar shown now, once it is shown, or null. */
    protected String snackbar() {
        Phone.passTime(500);
        View text = view(R.id.snackbar_text);
        return text != null && text.isShown() ? ((TextView) text).getText().toString() : null;
    }
}
