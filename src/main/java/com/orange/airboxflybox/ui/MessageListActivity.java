/*
 * Shows one message box as a list the user can pull to refresh and that loads more pages while
 * scrolling. A long press switches to selection mode, where chosen messages can be deleted.
 * Requests go out through BoxApp.getBox(), and each answer comes back as its own event to one of
 * the @Subscribe methods. The fields mIndex, mNeedCleanList and mRetrieveMessagesListFinish are
 * shared by those methods. refreshMessagesList starts again at page 0 and replaces the list,
 * nextPage appends, and removeWait reopens both pulling and paging once an answer has arrived.
 */
package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.message.DeleteMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.DeleteMessagesPartialSuccessEvent;
import com.orange.airboxflybox.events.box.message.DeleteMessagesSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessageActionEvent;
import com.orange.airboxflybox.events.box.message.MessageListErrorEvent;
import com.orange.airboxflybox.events.box.message.MessageListSuccessEvent;
import com.orange.airboxflybox.events.box.message.MessagesPagesCountErrorEvent;
import com.orange.airboxflybox.events.box.message.MessagesPagesCountSuccessEvent;
import com.orange.airboxflybox.events.box.message.RefreshMessageListEvent;
import com.orange.airboxflybox.model.message.Message;
import com.orange.airboxflybox.model.message.MessageBox;
import com.orange.airboxflybox.model.message.MessageDateComparator;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.orange.airboxflybox.tools.AzurEngagementTools;
import com.orange.airboxflybox.ui.adapter.MessagesListListAdapter;
import com.orange.airboxflybox.ui.dialog.MessageDetailDialog;
import com.orange.airboxflybox.ui.dialog.WaitDialog;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own listener for item clicks, long clicks, scrolling, pull-to-refresh and the
 * floating button, so all of these callbacks share the fields below.
 */
public class MessageListActivity extends GenericActivity implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    
    private ListView mMessageListView;
    private TextView mEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout mEmptySwipeRefreshLayout;
    private FloatingActionButton mFloatingActionButton;
    private MessagesListListAdapter mMessagesListListAdapter;
    private WaitDialog mWaitDialog;
    /**
     * Set to false by getList and back to true only by removeWait. onRefresh and onScroll check
     * it, so they start no second list request while one is pending.
     */
    private boolean mRetrieveMessagesListFinish;
    /**
     * True after a refresh, so the next list answer replaces mMessagesList; false after nextPage,
     * so the answer is appended.
     */
    private boolean mNeedCleanList;
    /**
     * Zero-based page index sent with each list request.
     */
    private int mIndex = 0;
    /**
     * Page count from the last count event. While it is 0, the test mIndex + 1 < mMaxPage in
     * onScroll fails, so no extra page is requested.
     */
    private int mMaxPage = 0;
    private int mBoxType = MessageInfo.MESSAGE_BOX_TYPE_UNKNOW;

    /**
     * Handed to the adapter at creation. The success handler then changes it in place and calls
     * notifyDataSetChanged, so this field is never reassigned.
     */
    private List<Message> mMessagesList = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_messages_list);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // When extras exist but lack the key, Bundle.getInt returns 0 rather than
            // MESSAGE_BOX_TYPE_UNKNOW.
            mBoxType = extras.getInt(MessagesActivity.EXTRA_MESSAGE_BOX_TYPE);
        }
        
        switch (mBoxType) {
            case MessageInfo.MESSAGE_BOX_TYPE_INBOX:
                setTitle(R.string.messages_type_inbox);
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_OUTBOX:
                setTitle(R.string.messages_type_outbox);
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_DRAFT:
                setTitle(R.string.messages_type_draft);
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_TRASH:
                setTitle(R.string.messages_type_trash);
                break;
            default:
                setTitle(R.string.option_messages);
                break;
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        mMessageListView = (ListView) findViewById(R.id.messages_list_listview);
        mEmptyTextView = (TextView) findViewById(R.id.tv_empty);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.messages_action_new);
        mFloatingActionButton.attachToListView(mMessageListView);
        mFloatingActionButton.setOnClickListener(MessageListActivity.this);
        
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.messages_list_refresh_layout);
        initSwipeToRefresh(mSwipeRefreshLayout);
        
        // A second refresh layout wraps the empty view, so pull-to-refresh still works when the
        // list has no rows; both spinners are always switched together.
        mEmptySwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.srl_empty);
        initSwipeToRefresh(mEmptySwipeRefreshLayout);
        
        mMessagesListListAdapter = new MessagesListListAdapter(MessageListActivity.this, mMessagesList);
        // Set the adapter
        mMessageListView.setEmptyView(mEmptySwipeRefreshLayout);
        mMessageListView.setAdapter(mMessagesListListAdapter);
        mMessageListView.setOnItemClickListener(this);
        mMessageListView.setOnItemLongClickListener(this);
        mMessageListView.setOnScrollListener(this);

    }

    /**
     * Init swipe to refresh
     */
    private void initSwipeToRefresh(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.orange, R.color.orange);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 0 every time the screen comes back, for example after returning from
        // the compose screen.
        refreshMessagesList();

        // Reports a screen name for the known box types; any other type reports nothing.
        switch (mBoxType) {
            case MessageInfo.MESSAGE_BOX_TYPE_INBOX:
                AzurEngagementTools.startActivityWithClassName(MessageListActivity.this, "MessageInboxActivity");
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_OUTBOX:
                AzurEngagementTools.startActivityWithClassName(MessageListActivity.this, "MessageOutboxActivity");
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_DRAFT:
                AzurEngagementTools.startActivityWithClassName(MessageListActivity.this, "MessageDraftActivity");
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_TRASH:
                AzurEngagementTools.startActivityWithClassName(MessageListActivity.this, "MessageTrashActivity");
                break;
            default:
        }
    }

    private void refreshMessagesList() {
        // Both spinners are started because only one of the two layouts is visible, depending on
        // whether the list is empty.
        mSwipeRefreshLayout.setRefreshing(true);
        mEmptySwipeRefreshLayout.setRefreshing(true);
        mNeedCleanList = true;
        mIndex = 0;
        getList();
    }

    private void nextPage() {
        mNeedCleanList = false;
        mIndex = mIndex + 1;
        getList();
    }

    private void getList() {
        mRetrieveMessagesListFinish = false;
        // Sends the list request and the page-count request together; each answer is handled by
        // its own subscriber, with no order assumed between them.
        BoxApp.getBox().retrieveMessageList(mIndex, mBoxType);
        BoxApp.getBox().countMessagesPages(mBoxType);
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly instead of using the default back handling.
        finish();
    }

    @Override
    public void onRefresh() {
        // A pull is ignored while a request is still pending or while messages are being selected.
        // While selecting, no answer is on its way to stop the spinner that the pull started.
        if (mRetrieveMessagesListFinish && mMessagesListListAdapter.getMode() == MessagesListListAdapter.MODE_NORMAL) {        
            refreshMessagesList();
        } else if (mRetrieveMessagesListFinish) {
            // When a request is still pending, nothing is done here, because that answer stops
            // both spinners through removeWait.
            mSwipeRefreshLayout.setRefreshing(false);
            mEmptySwipeRefreshLayout.setRefreshing(false);
        }
    }
    
    @Subscribe
    public void onRetrieveMessageList(MessageListSuccessEvent event) {
        MessageBox messageBox = event.getMessageBox();
        // A null MessageBox leaves the list untouched, but removeWait still runs, so the spinners
        // stop.
        if(messageBox != null) {
            List<Message> messagesList = messageBox.getMessageList();
            // Only the page just received is sorted. Appended pages keep their own internal order,
            // so the full list is ordered page by page.
            Collections.sort(messagesList, new MessageDateComparator());
            if (mNeedCleanList) {
                mMessagesList.clear();
            }
            mMessagesList.addAll(messagesList);
            mMessagesListListAdapter.notifyDataSetChanged();
            // Visibility follows the page just received, not the whole list.
            if (messagesList.isEmpty()) {
                mEmptyTextView.setVisibility(View.VISIBLE);
            } else {
                mEmptyTextView.setVisibility(View.INVISIBLE);
            }
        }
        removeWait();
    }
    
    @Subscribe
    public void onRetrieveMessageList(MessageListErrorEvent event) {
        removeWait();
        // The error keeps the current list and only shows a message.
        Snackbar.make(findViewById(android.R.id.content), R.string.error_retrieving_messages, Snackbar.LENGTH_LONG).show();
    }

    @Subscribe
    public void onRefreshMessageList(RefreshMessageListEvent event) {
        // Any other part of the app that posts this event forces a reload from page 0.
        refreshMessagesList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.messages_action_new:
                // Opens a blank compose screen; without extras, MessageNewActivity uses its "new
                // message" title.
                Intent intentNewMessage = new Intent(MessageListActivity.this, MessageNewActivity.class);
                startActivity(intentNewMessage);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Message message = (Message) parent.getAdapter().getItem(position);

        // Adapter mode 1: selection for deletion, mode 2: normal browsing
        switch (mMessagesListListAdapter.getMode()) {
            case MessagesListListAdapter.MODE_SELECT:
                // In selection mode a tap toggles the message and redraws, so the row shows its
                // new state.
                message.setSelected(!message.isSelected());
                mMessagesListListAdapter.notifyDataSetChanged();
                break;
            case MessagesListListAdapter.MODE_NORMAL:
                // In normal mode a tap opens the detail dialog, then falls through into default,
                // which only breaks.
                new MessageDetailDialog(this, message, mBoxType).show();
            default:
            
                break;
        }
        
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        boolean handled = true;

        // The first long press enters selection mode, preselects the pressed message and starts
        // the action bar mode. A long press while already selecting returns false, leaving the
        // press unconsumed.
        if (mMessagesListListAdapter.getMode() != MessagesListListAdapter.MODE_SELECT) {
            Message message = (Message) parent.getAdapter().getItem(position);
            mMessagesListListAdapter.setMode(MessagesListListAdapter.MODE_SELECT);
            message.setSelected(true);
            startSupportActionMode(modeCallBack);
        }
        else {
            handled = false;
        }
        
        return handled;
    }

    /**
     * Runs the deletion mode. onDestroyActionMode runs on every exit, whether after a delete or a
     * cancel, and resets all selections and the adapter mode.
     */
    private ActionMode.Callback modeCallBack = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(R.string.messages_delete_mode);
            mode.getMenuInflater().inflate(R.menu.messages_action_mode_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Hides the new-message button while messages are being selected.
            mFloatingActionButton.hide();
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            boolean handled = false;

            switch (item.getItemId()) {
                case R.id.action_delete:
                    List<Integer> messageToDelete = new ArrayList<>();
                    // The ids of the selected messages must be gathered before mode.finish. That
                    // call runs onDestroyActionMode, which clears every selection flag.
                    for (Message message : mMessagesList) {
                        if (message.isSelected()) {
                            messageToDelete.add(message.getId());
                        }
                    }
                    mode.finish();
                    // The wait dialog is dismissed by removeWait, either through the delete error
                    // or through the list answer of the refresh that follows a successful delete.
                    mWaitDialog = new WaitDialog(MessageListActivity.this).setMessage(R.string.messages_delete_wait).show();
                    BoxApp.getBox().deleteMessages(messageToDelete);
                    handled = true;
                // After a delete, control falls through into default, which only breaks, so
                // handled stays true.
                default:
                    break;
            }

            return handled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mFloatingActionButton.show();
            for (Message message : mMessagesList) {
                message.setSelected(false);
            }

            // Switching back to normal mode lets onRefresh and onScroll load again.
            mMessagesListListAdapter.setMode(MessagesListListAdapter.MODE_NORMAL);
        }
    };
    
    @Subscribe
    public void onDeleteMessages(DeleteMessagesSuccessEvent event) {
        // A full success reloads the list, and that reload's answer closes the wait dialog.
        refreshMessagesList();
    }

    @Subscribe
    public void onDeleteMessages(DeleteMessagesPartialSuccessEvent event) {
        // A partial success is handled like a full success: the list is reloaded, so the messages
        // still there show up again.
        refreshMessagesList();
    }

    @Subscribe
    public void onDeleteMessages(DeleteMessagesErrorEvent event) {
        // A failed delete keeps the list as it is; removeWait also marks the list request as
        // finished.
        removeWait();
        Snackbar.make(findViewById(android.R.id.content), R.string.error_deleting_message, Snackbar.LENGTH_LONG).show();
    }    
    
    
    /**
     * Called on list success, list error and delete error. It stops both spinners, dismisses any
     * wait dialog and reopens pulling and paging.
     */
    private void removeWait() {
        mSwipeRefreshLayout.setRefreshing(false);
        mEmptySwipeRefreshLayout.setRefreshing(false);
        if(mWaitDialog != null){
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
        mRetrieveMessagesListFinish = true;        
    }
    
    @Subscribe
    public void onMessageAction(MessageActionEvent event) {
        if (event.getAction() == MessageActionEvent.DELETE) {
            // Deletes the single message with the same wait-dialog and refresh flow as the bulk
            // delete.
            List<Integer> messageToDelete = new ArrayList<>();
            messageToDelete.add(event.getMessage().getId());
            mWaitDialog = new WaitDialog(MessageListActivity.this).setMessage(R.string.messages_delete_wait).show();
            BoxApp.getBox().deleteMessages(messageToDelete);
        } else {
            Message message = event.getMessage();
            // Every other action opens the compose screen with a copy that keeps the phone and
            // priority. REPLY sets id -1 and empty content, so it becomes a new message. Any other
            // action keeps the id and content, so the existing message is edited.
            Message newMessage = new Message();
            newMessage.setPhone(message.getPhone());
            newMessage.setPriority(message.getPriority());

            if (event.getAction() == MessageActionEvent.REPLY) {
                newMessage.setId(-1);
                newMessage.setContent("");
            } else {
                newMessage.setId(message.getId());
                newMessage.setContent(message.getContent());
            }
            
            Intent intentMessageEdit = new Intent(MessageListActivity.this, MessageNewActivity.class);
            intentMessageEdit.putExtra(MessagesActivity.EXTRA_MESSAGE, newMessage);
            // The box type lets MessageNewActivity show its edit title for drafts.
            intentMessageEdit.putExtra(MessagesActivity.EXTRA_MESSAGE_BOX_TYPE, mBoxType);
            startActivity(intentMessageEdit);
        }
    }

    @Subscribe
    public void onCountMessagesPages(MessagesPagesCountSuccessEvent event) {
        // Read by onScroll to decide whether another page exists.
        mMaxPage = event.getPagesCount();
    }

    @Subscribe
    public void onCountMessagesPages(MessagesPagesCountErrorEvent event) {
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging happens only in normal mode and only while another page exists. With mMaxPage 3,
        // pages 0 to 2 can load: at mIndex 1 the test 2 < 3 passes, and at mIndex 2 the test 3 < 3
        // fails.
        if (mMessagesListListAdapter.getMode() == MessagesListListAdapter.MODE_NORMAL && mIndex + 1 < mMaxPage) {
            // For example, first row 10 plus 8 visible rows gives 18, which matches a total of 18
            // once the last row is on screen.
            int lastInScreen = firstVisibleItem + visibleItemCount;
            // Triggers once the last adapter row is on screen, no pull refresh is running and the
            // last page asked for has arrived, so pages are appended in order.
            if((lastInScreen == totalItemCount) && !(mSwipeRefreshLayout.isRefreshing()) && mRetrieveMessagesListFinish) {
                nextPage();
            }
        }
    }
}
