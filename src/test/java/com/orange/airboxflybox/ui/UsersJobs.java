package com.orange.airboxflybox.ui;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.events.box.user.ConnectedClientRetrievedEvent;
import com.orange.airboxflybox.events.box.user.RefreshUsersEvent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.BoxState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 55 to 58 (connected devices): the users screen, opened straight after a real admin login
 * (the main screen's menu opens it in admin mode).
 */
public abstract class UsersJobs extends BoxTestCase {

    protected UsersActivity mActivity;

    /** Logs in as the admin, opens the users screen and waits for its first list. */
    protected void openUsers() {
        logInToTheBox();
        mEvents.clear();
        mActivity = Robolectric.buildActivity(UsersActivity.class).setup().get();
        awaitList();
    }

    /** Waits until the connected devices have come, and the list is built from all answers. */
    protected void awaitList() {
        mEvents.await(ConnectedClientRetrievedEvent.class);
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) mActivity.findViewById(R.id.users_refresh_layout);
        Phone.idleUntil(() -> !refreshLayout.isRefreshing());
    }

    /** The rows of the list as shown: header names, or device name then "since" line when shown. */
    protected List<String> rows() {
        ListView list = (ListView) mActivity.findViewById(R.id.users_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView header = (TextView) row.findViewById(R.id.client_row_header_name);
            TextView since = (TextView) row.findViewById(R.id.client_row_since);
            rows.add(header != null ? header.getText().toString()
                    : text(row, R.id.client_row_name) + (since.getVisibility() == View.VISIBLE ? " / " + since.getText() : ""));
        }
        return rows;
    }

    /** Taps the row and returns the dialog it opens. */
    protected MaterialDialog tap(int position) {
        shadowOf((ListView) mActivity.findViewById(R.id.users_listview)).performItemClick(position);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button and waits for the box's answer to show in the dialog. */
    protected void press(MaterialDialog dialog, DialogAction action, int messageId) {
        mEvents.clear();
        dialog.getActionButton(action).performClick();
        TextView message = (TextView) dialog.getCustomView().findViewById(messageId);
        Phone.idleUntil(() -> !message.getText().toString().equals(mActivity.getString(R.string.users_blocking)));
    }

    /** Lets the dialog close after its success text, and waits for the list to be reloaded. */
    protected void closeAndReload() {
        Phone.passTime(1000);
        // no list was asked for since press() cleared the events, so the next one is the reload
        mEvents.await(RefreshUsersEvent.class);
        awaitList();
    }

    /** Asserts that the details dialog shows the box's host, and returns its Block button's text. */
    protected static String assertDetailsOf(BoxState.Host host, MaterialDialog dialog) {
        View details = dialog.getCustomView();
        assertEquals(host.name, dialog.getTitleView().getText().toString());
        assertEquals(host.mac, text(details, R.id.dialog_client_mac));
        assertEquals(host.ip, text(details, R.id.dialog_client_ip));
        // a button without text is not laid out
        return dialog.getActionButton(DialogAction.POSITIVE).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
