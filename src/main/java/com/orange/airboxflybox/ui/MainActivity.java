package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.orange.airboxflybox.ConfigAirboxFlyBox;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.LoginModalExitEvent;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.BoxInfoRetrievedEvent;
import com.orange.airboxflybox.events.box.message.MessageCountSuccessEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPinSuccessEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPukSuccessEvent;
import com.orange.airboxflybox.events.box.user.ConnectedClientRetrievedEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.orange.airboxflybox.tools.AzurEngagementTools;
import com.orange.airboxflybox.tools.UiTools;
import com.orange.airboxflybox.ui.adapter.ViewPagerAdapter;
import com.orange.airboxflybox.ui.dialog.UnlockPinDialog;
import com.orange.airboxflybox.ui.dialog.UnlockPukDialog;
import com.orange.airboxflybox.ui.fragment.DashboardTabFragment;
import com.orange.airboxflybox.ui.fragment.FileListTabFragment;
import com.orange.airboxflybox.ui.fragment.SettingsTabFragment;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Main screen with a dashboard tab, an optional files tab and a settings tab. It also keeps the
 * SIM lock Snackbar and the toolbar badges in step with events from the bus.
 */
public class MainActivity extends GenericActivity implements TabLayout.OnTabSelectedListener {

    private DashboardTabFragment mDashboardFragment;
    private FileListTabFragment mFileListFragment;
    private SettingsTabFragment mSettingsFragment;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ViewPagerAdapter mViewPagerAdapter;

    /**
     * The {@link Snackbar} shown when the sim is locked
     */
    private Snackbar mSimSnackbar;
    /**
     * Whether the displayed {@link Snackbar} has an unlock action<br>
     * When switching from a sim locked state to another (e.g. from PIN locked, with an unlock action to permanently locked without an unlock action),
     * the Snackbar needs to be reconstructed because we can't update the action linked to a Snackbar later (see code below in <code>showLockedSimSnackbarIfNecessary()</code> method).
     * So we need to know if we have to recreate the Snackbar or not.<br/>
     * This variable serves this purpose.
     */
    private boolean mSimSnackbarWithUnlockAction;

    /**
     * Reference to the admin action runner if the login modal needs to be launched.
     * This object will be called when the login modal exits.
     * Serves to the {@link #onLoginModalExit(LoginModalExitEvent)} method
     */
    private AdminActionRunner mAdminActionRunner;

    /**
     * Badge counts are stored here and read back each time the options menu is rebuilt.
     */
    private int mMessageNotifCount = 0;
    private int mUserNotifCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter must exist before showEverything(), which fills it, and before
        // onPageSelected, which reads it.
        setupViewPager();

        // Set up the tabs
        mTabLayout = (TabLayout) findViewById(R.id.tabs);

        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectedListener(this);

        showEverything();

        ConfigAirboxFlyBox.config(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sim sim = BoxInfo.getInstance().getSim();
        showLockedSimSnackbarIfNecessary(sim);
        // force call onPageSelected
        mPageChangeListener.onPageSelected(mTabLayout.getSelectedTabPosition());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_options_menu, menu);

        MenuItem messageItem = menu.findItem(R.id.action_messages);
        // The icon must be a LayerDrawable, or this cast throws.
        LayerDrawable messageIcon = (LayerDrawable) messageItem.getIcon();
        UiTools.setBadgeCount(this, messageIcon, mMessageNotifCount);

        MenuItem userItem = menu.findItem(R.id.action_users);
        LayerDrawable userIcon = (LayerDrawable) userItem.getIcon();
        UiTools.setBadgeCount(this, userIcon, mUserNotifCount);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean eventHandled = true;
        switch (item.getItemId()) {
            case R.id.action_users:
                // Mode 1 opens the screen directly. Any other mode posts a login request instead,
                // with 2 for users and 1 for messages.
                if (BoxApp.getBox().getMode() == Box.MODE_ADMIN) {
                    Intent usersIntent = new Intent(this, UsersActivity.class);
                    startActivity(usersIntent);
                } else {
                    BoxApp.getBus().post(new StartLoginEvent(StartLoginEvent.START_USERS_ACTIVITY_REQUEST));
                }
                break;
            case R.id.action_messages:
                if (BoxApp.getBox().getMode() == Box.MODE_ADMIN) {
                    Intent messagesIntent = new Intent(this, MessagesActivity.class);
                    startActivity(messagesIntent);
                } else {
                    BoxApp.getBus().post(new StartLoginEvent(StartLoginEvent.START_MESSAGES_ACTIVITY_REQUEST));
                }
                break;
            case R.id.action_faq:
                Intent faqIntent = new Intent(this, FaqActivity.class);
                startActivity(faqIntent);
                break;
            case R.id.action_info:
                Intent appInfoIntent = new Intent(this, AppInfoActivity.class);
                startActivity(appInfoIntent);
                break;
            default:
                eventHandled = super.onOptionsItemSelected(item);
                break;
        }

        return eventHandled;
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        int currentPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Mode -1 and a missing adapter skip tracking, but currentPosition is still updated
            // below.
            if (mViewPagerAdapter != null && BoxApp.getBox().getMode() != Box.MODE_UNDEFINED) {
                // Engagement tracking
                if ((position != currentPosition) && (position != -1) && (currentPosition != -1)) {
                    // No end event first time
                    AzurEngagementTools.endActivity(MainActivity.this);
                }
                if (position > -1) {
                    // Which fragment sits at a position depends on whether the files tab was
                    // added. For example, settings is at 2 with files and at 1 without.
                    Fragment fragment = mViewPagerAdapter.getItem(position);
                    if (fragment != null) {
                        if (fragment instanceof DashboardTabFragment) {
                            AzurEngagementTools.startActivityWithClassName(MainActivity.this, "DashboardTabFragment");
                        } else if (fragment instanceof FileListTabFragment) {
                            AzurEngagementTools.startActivityWithClassName(MainActivity.this, "FilesListFragment");
                        } else if (fragment instanceof SettingsTabFragment) {
                            AzurEngagementTools.startActivityWithClassName(MainActivity.this, "SettingsTabFragment");
                        }
                    }
                }
            }
            currentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    // region Fragments
    private void setupViewPager() {
        mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
    }
    // endregion

    //region NOTIFICATIONS BADGE
    private void updateMessageNotifBadge(int nbMessages) {
        mMessageNotifCount = nbMessages;
        // Triggers onCreateOptionsMenu again, which redraws both badges from the stored counts.
        invalidateOptionsMenu();
    }

    private void updateUserNotifBadge(int nbUsers) {
        mUserNotifCount = nbUsers;
        invalidateOptionsMenu();
    }
    //endregion

    // region USER INTERFACE
    private void showEverything() {
        showTitle();
        showTabs();
    }

    private void showTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.application_name);
        }
    }

    private void showTabs() {
        // Clearing first lets this run again without duplicating tabs. Tabs are rebuilt from the
        // adapter only after notifyDataSetChanged().
        mViewPagerAdapter.clear();

        mDashboardFragment = new DashboardTabFragment();
        mViewPagerAdapter.addFragment(mDashboardFragment, getString(R.string.tab_title_dashboard));

        // The files tab exists only when the box supports it. Otherwise mFileListFragment stays
        // null.
        if (BoxInfo.getInstance().getCapabilities().isFilesSupported()) {
            mFileListFragment = new FileListTabFragment();
            mViewPagerAdapter.addFragment(mFileListFragment, getString(R.string.tab_title_files));
        }

        mSettingsFragment = new SettingsTabFragment();
        mViewPagerAdapter.addFragment(mSettingsFragment, getString(R.string.tab_title_settings));

        mViewPagerAdapter.notifyDataSetChanged();
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private void hideTabs() {
        mViewPagerAdapter.clear();
        mViewPagerAdapter.notifyDataSetChanged();
        mTabLayout.setupWithViewPager(mViewPager);
    }
    // endregion

    /**
     * Shows the Snackbar corresponding to the locked SIM state<br>
     * This Snackbar is shown while the SIM is PIN locked, PUK locked or permanently locked, and is not dismissable<br>
     * If the SIM is PIN or PUK locked, Snackbar has an action to unlock the SIM<br>
     * Else its action (if any) is deleted.<br>
     *
     * @param sim The sim state
     */
    private void showLockedSimSnackbarIfNecessary(Sim sim) {
        View contentView = findViewById(android.R.id.content);
        if (contentView == null || sim == null) {
            return;
        }

        final int status = sim.getSimCardState();

        // Status 2 and 3 show an unlock action, status 4 shows none. An action cannot be removed
        // from a built Snackbar, so it is rebuilt only when the kind of action changes.
        if (status == Sim.SIM_STATUS_PIN_REQUIRED || status == Sim.SIM_STATUS_PUK_REQUIRED) {
            // Dismiss the snackbar so that we can recreate it later after assigning a new action
            if (mSimSnackbar != null && !mSimSnackbarWithUnlockAction) {
                mSimSnackbar.dismiss();
            }
            if (mSimSnackbar == null || !mSimSnackbarWithUnlockAction) {
                // We want to recreate the snackbar
                mSimSnackbarWithUnlockAction = true;
                mSimSnackbar = Snackbar.make(contentView, R.string.sim_locked, Snackbar.LENGTH_INDEFINITE);
                mSimSnackbar.setAction(R.string.unlock, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A later switch between 2 and 3 reuses this Snackbar and listener, so
                        // the SIM state is read at the tap, not when the Snackbar was built.
                        if (BoxInfo.getInstance().getSim().getSimCardState() == Sim.SIM_STATUS_PIN_REQUIRED) {
                            UnlockPinDialog unlockPinDialog = new UnlockPinDialog(MainActivity.this);
                            unlockPinDialog.show();
                        } else {
                            UnlockPukDialog unlockPukDialog = new UnlockPukDialog(MainActivity.this);
                            unlockPukDialog.show();
                        }
                    }
                });
            }
            mSimSnackbar.show();
        } else if (status == Sim.SIM_STATUS_LOCKED) {
            if (mSimSnackbar != null && mSimSnackbarWithUnlockAction) {
                mSimSnackbar.dismiss();
            }
            if (mSimSnackbar == null || mSimSnackbarWithUnlockAction) {
                // We want to recreate the snackbar
                mSimSnackbarWithUnlockAction = false;
                mSimSnackbar = Snackbar.make(contentView, R.string.sim_permanently_locked, Snackbar.LENGTH_INDEFINITE);
            }
            mSimSnackbar.show();
        } else if (mSimSnackbar != null) {
            mSimSnackbar.dismiss();
            mSimSnackbar = null;
        }
    }

    // region LIFECYCLE

    @Override
    public void onBackPressed() {
        boolean backEventHandled = false;
        // Back on the first tab leaves the whole app, not just this screen.
        if (mViewPager.getCurrentItem() == 0) {
            AzurEngagementTools.endActivity(this);
            finish();
            BoxApp.getInstance().exit();
        } else {
            // equals() is called on the adapter's fragment, so a null mFileListFragment simply
            // never matches.
            if (mViewPagerAdapter.getItem(mViewPager.getCurrentItem()).equals(mFileListFragment)) {
                backEventHandled = mFileListFragment.onBackButtonPressed();
            }
            if (!backEventHandled) {
                // If back has not been handled, go to previous tab
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
                backEventHandled = true;
            }
            if (!backEventHandled) {
                super.onBackPressed();
            }
        }
    }
    // endregion

    // region EVENTS
    @Subscribe
    public void onBoxInfo(BoxInfoRetrievedEvent event) {
        // Rechecks the SIM state whenever new box info arrives.
        Sim sim = BoxInfo.getInstance().getSim();
        showLockedSimSnackbarIfNecessary(sim);
    }

    /**
     * Handler for the {@link UnlockPinSuccessEvent}<br>
     * Dismiss the SIM locked Snackbar
     *
     * @param event The generated event
     */
    @Subscribe
    public void onUnlockPin(UnlockPinSuccessEvent event) {
        if (mSimSnackbar != null) {
            // The reference is kept after dismissing. A later check that still finds a locked
            // status shows it again.
            mSimSnackbar.dismiss();
        }
    }

    /**
     * Handler for the {@link UnlockPukSuccessEvent}<br>
     * Dismiss the SIM locked Snackbar
     *
     * @param event The generated event
     */
    @Subscribe
    public void onUnlockPuk(UnlockPukSuccessEvent event) {
        if (mSimSnackbar != null) {
            mSimSnackbar.dismiss();
        }
    }

    /**
     * Executes the pending action when the login modal exits,
     * as admin if logged in as admin, else as guest
     */
    @Subscribe
    public void onLoginModalExit(LoginModalExitEvent event) {
        if (mAdminActionRunner != null) {
            // The field is cleared before running, so each runner runs at most once. A runner that
            // stores a new one is not overwritten.
            AdminActionRunner hold = mAdminActionRunner;
            mAdminActionRunner = null;
            // Mode 1 runs the admin action, and every other mode runs the guest action.
            if (BoxApp.getBox().getMode() == Box.MODE_ADMIN) {
                hold.onAdminAction();
            } else {
                hold.onGuestAction();
            }
        }
    }

    @Subscribe
    public void onRetrieveConnectedClients(ConnectedClientRetrievedEvent event) {
        List<Client> clients = event.getClients();
        // A null client list leaves the badge unchanged. An empty list sets it to 0.
        if (clients != null) {
            updateUserNotifBadge(clients.size());
        }
    }

    @Subscribe
    public void onRetrieveMessageCount(MessageCountSuccessEvent event) {
        MessageInfo messageInfo = event.getMessageInfo();
        // A null MessageInfo leaves the badge unchanged. Only unread inbox messages are counted.
        if (messageInfo != null) {

            int unread = messageInfo.getInbox().getNbUnreadMessages();
            updateMessageNotifBadge(unread);
        }
    }

    /* ***************
     * STATIC CLASSES
     *************** */

    /**
     * Interface to run admin/guest behavior
     */
    public interface AdminActionRunner {
        /**
         * The action is picked when the login modal exits, depending on whether the box is then in
         * mode 1.
         */
        void onAdminAction();

        void onGuestAction();
    }

}
