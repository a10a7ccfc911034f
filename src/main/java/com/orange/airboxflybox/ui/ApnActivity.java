/*
 * Lets the user pick the box's active APN profile from a list. On resume it shows a waiting
 * message in the list's empty view and asks the box for the profile list, and the retrieved event
 * fills the adapter. Tapping an inactive profile asks the box to activate it by id. The success
 * event logs a session event and closes the screen, while each error event only shows a snackbar.
 */
package com.orange.airboxflybox.ui;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.apn.ApnProfileListErrorEvent;
import com.orange.airboxflybox.events.box.apn.ApnProfileListRetrievedEvent;
import com.orange.airboxflybox.events.box.apn.SetActiveApnProfileErrorEvent;
import com.orange.airboxflybox.events.box.apn.SetActiveApnProfileSuccessEvent;
import com.orange.airboxflybox.model.ApnProfile;
import com.orange.airboxflybox.tools.AzurEngagementTools;
import com.orange.airboxflybox.ui.adapter.ApnProfileListListAdapter;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.squareup.otto.Subscribe;

public class ApnActivity extends GenericActivity implements AdapterView.OnItemClickListener {

    private ListView mApnProfileListView;
    private ApnProfileListListAdapter mApnProfileListListAdapter;
    private TextView mEmptyWait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apn_profile);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.setting_apn_title);


        mEmptyWait = (TextView) findViewById(R.id.tv_empty_wait);
        mApnProfileListView = (ListView) findViewById(R.id.apn_list_listview);
        // While the adapter holds no items the list shows this text view, so its text serves as
        // both the waiting and the empty message.
        mApnProfileListView.setEmptyView(mEmptyWait);

        mApnProfileListListAdapter = new ApnProfileListListAdapter(this);
        mApnProfileListView.setAdapter(mApnProfileListListAdapter);
        mApnProfileListView.setOnItemClickListener(this);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on each resume so an earlier empty message is replaced while a new request is
        // pending.
        mEmptyWait.setText(R.string.wait_retrieving_apn_profile);
        BoxApp.getBox().retrieveApnProfileList();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly without calling the superclass handler.
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ApnProfile apnProfile = (ApnProfile) parent.getAdapter().getItem(position);
        // Tapping the profile that is already active needs no request and just closes the screen.
        if (!mApnProfileListListAdapter.isActif(apnProfile)) {
            BoxApp.getBox().setActiveApnProfile(apnProfile.getId());
        } else {
            finish();
        }
    }

    @Subscribe
    public void onApnProfileListRetrievedEvent(ApnProfileListRetrievedEvent event) {
        mApnProfileListListAdapter.setApnInfo(event.getApnInfo());
        // Only an empty list changes the message; when there are items the empty view is hidden
        // anyway.
        if (event.getApnInfo().getApnProfileList().isEmpty()) {
            mEmptyWait.setText(R.string.empty_retrieving_apn_profile);
        }
    }

    @Subscribe
    public void onApnProfileListErrorEvent(ApnProfileListErrorEvent event) {
        // The list and its message stay as they were; a later resume sends the request again.
        Snackbar.make(findViewById(android.R.id.content), R.string.error_retrieving_apn_profile, Snackbar.LENGTH_LONG).show();
    }

    @Subscribe
    public void onSetActiveApnProfileSuccessEvent(SetActiveApnProfileSuccessEvent event) {
        AzurEngagementTools.sendSessionEvent(this, getString(R.string.event_apn_profile_changed));
        finish();
    }

    @Subscribe
    public void onSetActiveApnProfileErrorEvent(SetActiveApnProfileErrorEvent event) {
        Snackbar.make(findViewById(android.R.id.content), R.string.error_activate_apn_profile, Snackbar.LENGTH_LONG).show();
    }

}
