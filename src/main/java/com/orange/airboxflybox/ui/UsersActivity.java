/*
 * Lists the clients connected to the box and, when the box supports a blacklist, the blocked
 * clients, each group under a header row. The list has pull-to-refresh and also refreshes every 30
 * seconds while the activity is resumed. The first refresh only asks the box whether it supports
 * ACL; the two detection events set mBoxAcl and start the load, and later refreshes load directly.
 * A load sends one or two requests, and each success or error event sets a finish flag and calls
 * checkIfNeedBindListView, which rebuilds the rows once both flags are true. Tapping a connected
 * or blocked client opens a dialog for it.
 */
package com.orange.airboxflybox.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportAclEvent;
import com.orange.airboxflybox.events.box.capability.DeviceSupportsAclEvent;
import com.orange.airboxflybox.events.box.user.ConnectedClientRetrievedEvent;
import com.orange.airboxflybox.events.box.user.ConnectedClientsErrorEvent;
import com.orange.airboxflybox.events.box.user.MacFilterErrorEvent;
import com.orange.airboxflybox.events.box.user.MacFilterSuccessEvent;
import com.orange.airboxflybox.events.box.user.RefreshUsersEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Capabilities;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.ui.adapter.UsersListAdapter;
import com.orange.airboxflybox.ui.dialog.UserBlockedDialog;
import com.orange.airboxflybox.ui.dialog.UserConnectedDialog;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UsersActivity extends GenericActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Values of mBoxAcl: unknown until detection answers, ignore when no blacklist is handled, and
     * blacklist when the box supports one.
     */
    public static final int ACL_UNKNOW = -1;
    public static final int ACL_IGNORE = 1;
    public static final int ACL_BLACKLIST = 2;

    /**
     * Rows given to the adapter, headers plus clients. The same list object is cleared and
     * refilled, so the adapter built in onCreate keeps seeing it.
     */
    private List<Client> mUsersList;
    private List<Client> mConnectedClients;
    private List<Client> mBlacklistClients;
    private UsersListAdapter mUsersListAdapter;
    private ListView mUsersListView;
    private Timer mTimer;
    /**
     * Both flags start false, so a pull-to-refresh before the first load finishes only stops the
     * spinner. loadUsersList sets a flag false again for each request it sends.
     */
    private boolean mRetrieveConnectedClientsFinish;
    private boolean mRetrieveBlacklistClientsFinish;
    private TextView mUsersEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private int mBoxAcl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Init value
        mBoxAcl = ACL_UNKNOW;
        mUsersList = new ArrayList<>();
        mConnectedClients = new ArrayList<>();
        mBlacklistClients = new ArrayList<>();

        // Set the view
        setContentView(R.layout.activity_users);

        // Set title
        setTitle(R.string.option_users);

        // Set the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the listview
        mUsersListView = (ListView) findViewById(R.id.users_listview);

        // Set the empty text view
        mUsersEmptyTextView = (TextView) findViewById(R.id.users_empty);

        // Set the pull to refresh
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.users_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.orange, R.color.orange);

        // Set the adapter
        mUsersListAdapter = new UsersListAdapter(this, mUsersList);
        mUsersListView.setAdapter(mUsersListAdapter);

        // Set Listener
        mUsersListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new Timer on each resume, since onPause cancels the old one. Ticks are posted to the
        // UI thread because the list and flags are touched there.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // this code will be executed every 30 seconds
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshUsers();
                    }
                });
            }
        }, 0, 30 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private void refreshUsers() {
        // While ACL support is unknown, a refresh only asks for detection; the list is then loaded
        // by the detection event handlers.
        if (mBoxAcl == ACL_UNKNOW) {
            BoxApp.getBox().detectAclSupport();
        } else {
            loadUsersList();
        }
    }

    private void loadUsersList() {

        // Show the refresh indicator
        mSwipeRefreshLayout.setRefreshing(true);

        // Retrieve the blacklisted clients
        if (mBoxAcl == ACL_BLACKLIST) {
            // Cleared so that binding also waits for the blacklist answer.
            mRetrieveBlacklistClientsFinish = false;
            BoxApp.getBox().retrieveMacFilter();
        } else {
            // No blacklist to retrieve
            mRetrieveBlacklistClientsFinish = true;
        }
        // Retrieve the connected clients
        mRetrieveConnectedClientsFinish = false;
        BoxApp.getBox().retrieveConnectedClients();
    }

    /**
     * Retrieve connected clients fails
     *
     * @param event
     */
    @Subscribe
    public void onRetrieveConnectedClients(ConnectedClientsErrorEvent event) {
        // On error the connected list keeps what the last success gave it, and the rows are
        // rebuilt with that.
        mRetrieveConnectedClientsFinish = true;
        checkIfNeedBindListView();
    }

    /**
     * Retrieve connected clients success
     *
     * @param event
     */
    @Subscribe
    public void onRetrieveConnectedClients(ConnectedClientRetrievedEvent event) {
        // Load client in the list
        mConnectedClients = event.getClients();

        // Mark as finished
        mRetrieveConnectedClientsFinish = true;
        checkIfNeedBindListView();
    }

    /**
     * Retrieve blacklist clients fails
     *
     * @param event
     */
    @Subscribe
    public void onRetrieveMacFilter(MacFilterErrorEvent event) {
        // Mark as finished
        mRetrieveBlacklistClientsFinish = true;
        checkIfNeedBindListView();
    }

    /**
     * Retrieve blacklist clients success
     *
     * @param event
     */
    @Subscribe
    public void onRetrieveMacFilter(MacFilterSuccessEvent event) {
        // Load blacklist client in the list
        mBlacklistClients = event.getMacFilter().getTargets();

        // Mark as finished
        mRetrieveBlacklistClientsFinish = true;
        checkIfNeedBindListView();
    }

    /**
     * Refresh of the users requested
     *
     * @param event
     */
    @Subscribe
    public void onRefreshUsers(RefreshUsersEvent event) {
        refreshUsers();
    }

    /**
     * Check if listview can be populate
     */
    private void checkIfNeedBindListView() {

        // If the retrieve is not finished, do nothing
        if (!mRetrieveConnectedClientsFinish || !mRetrieveBlacklistClientsFinish) {
            // While one answer is still pending nothing changes; whichever of the two events
            // arrives last does the binding.
            return;
        }

        // No more loading
        mSwipeRefreshLayout.setRefreshing(false);

        // Clear list
        mUsersList.clear();

        // Update the User List
        if (mConnectedClients != null && !mConnectedClients.isEmpty()) {
            // Header rows are empty clients marked with type -1 for connected or -2 for blocked,
            // and onItemClick ignores those types. Example: 3 connected and none blocked give 4
            // rows, the -1 header then the three clients.
            Client connectedHeader = new Client();
            connectedHeader.setType(-1);
            mUsersList.add(connectedHeader);
            mUsersList.addAll(mConnectedClients);
        }

        // Update the User List
        if (mBlacklistClients != null && !mBlacklistClients.isEmpty()) {
            Client blackListedHeader = new Client();
            blackListedHeader.setType(-2);
            mUsersList.add(blackListedHeader);
            mUsersList.addAll(mBlacklistClients);
        }

        // Update the header quantity
        mUsersListAdapter.setQuantity(
                mConnectedClients != null ? mConnectedClients.size() : 0,
                mBlacklistClients != null ? mBlacklistClients.size() : 0);
        mUsersListAdapter.notifyDataSetChanged();

        // Show or hide the empty view
        if (mUsersList.isEmpty()) {
            mUsersEmptyTextView.setVisibility(View.VISIBLE);
            // With no rows the refresh layout is hidden, so only the timer or a RefreshUsersEvent
            // can bring clients back.
            mSwipeRefreshLayout.setVisibility(View.GONE);
        } else {
            mUsersEmptyTextView.setVisibility(View.GONE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Client client = (Client) parent.getAdapter().getItem(position);
        // Type 1 is a connected client and 2 a blocked one. The header types -1 and -2 fall to
        // default, so tapping a header does nothing.
        switch (client.getType()) {

            // Connected user
            case 1:
                // The dialog gets the blocked list and the box's ACL mode along with the client.
                new UserConnectedDialog(this, client, mBlacklistClients, mBoxAcl).show();
                break;

            // Blocked user
            case 2:
                new UserBlockedDialog(this, client, mBlacklistClients).show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh() {

        // Refresh only if a retrieve is not already running
        if (mRetrieveConnectedClientsFinish && mRetrieveBlacklistClientsFinish) {
            refreshUsers();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * ACL is supported
     */
    @Subscribe
    public void onDetectAclSupport(DeviceSupportsAclEvent event) {

        // Save the capabilities
        Capabilities capabilities = BoxInfo.getInstance().getCapabilities();
        // A box with ACL but without blacklist support is treated as ignore, the same as a box
        // without ACL.
        mBoxAcl = capabilities.isBlackSupported() ? ACL_BLACKLIST : ACL_IGNORE;

        // Load the users list
        loadUsersList();
    }


    /**
     * Device don't support ACL
     */
    @Subscribe
    public void onDetectAclSupport(DeviceDoesntSupportAclEvent event) {

        // No ACL means no blacklist request; loadUsersList marks that side done at once.
        mBoxAcl = ACL_IGNORE;
        loadUsersList();
    }
}
