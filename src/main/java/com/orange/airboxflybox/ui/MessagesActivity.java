/*
 * Shows the inbox, outbox and draft entries of the box's messages with their counts, and opens
 * either the message list or the new-message screen. While the activity is resumed, a Timer asks
 * the box for the message count at once and then every 30 seconds. The count comes back as a
 * MessageCountSuccessEvent on the Otto bus and is written into the three menu views. A click on a
 * menu entry maps its view id to a box type, which is passed as an extra to MessageListActivity.
 */
package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.melnykov.fab.FloatingActionButton;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.message.MessageCountSuccessEvent;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.orange.airboxflybox.ui.customview.MessageMenuView;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.squareup.otto.Subscribe;

import java.util.Timer;
import java.util.TimerTask;

public class MessagesActivity extends GenericActivity implements
        MessageMenuView.OnClickListenerMessageMenuView,
        View.OnClickListener {

    /**
     * Key of the int box type that onMessageMenuClick puts into the intent for
     * MessageListActivity.
     */
    public static final String EXTRA_MESSAGE_BOX_TYPE = "EXTRA_MESSAGE_BOX_TYPE";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";

    /**
     * Created in onResume and cancelled in onPause. A cancelled Timer can't take new tasks, so
     * each resume builds a new one.
     */
    private Timer mTimer;

    private MessageMenuView mMenuInbox;
    private MessageMenuView mMenuOutbox;
    private MessageMenuView mMenuDraft;
    private FloatingActionButton mFloatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the view
        setContentView(R.layout.activity_messages);

        // Set title
        setTitle(R.string.option_messages);

        // Set the back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the new message button
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.messages_action_new);
        mFloatingActionButton.setOnClickListener(this);

        // Set the inbox view
        mMenuInbox = (MessageMenuView) findViewById(R.id.messages_type_inbox_view);
        mMenuInbox.setMenuClickListener(this);

        // Set the outbox view
        mMenuOutbox = (MessageMenuView) findViewById(R.id.messages_type_outbox_view);
        mMenuOutbox.setMenuClickListener(this);


        // Set the draft view
        mMenuDraft = (MessageMenuView) findViewById(R.id.messages_type_draft_view);
        mMenuDraft.setMenuClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // this code will be executed every 30 seconds
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshMessagesCount();
                    }
                });
            }
        }, 0, 30 * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            // Cancelling stops the periodic requests while the screen is not in front.
            mTimer.cancel();
        }
    }

    private void refreshMessagesCount() {
        BoxApp.getBox().retrieveMessageCount();
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    /**
     * Retrieve message count success
     *
     * @param event
     */
    @Subscribe
    public void onRetrieveMessageCount(MessageCountSuccessEvent event) {

        MessageInfo messageInfo = event.getMessageInfo();
        // An event without message info leaves the counts that were shown before.
        if (messageInfo == null) {
            return;
        }

        mMenuInbox.setMessagesCountTotal(messageInfo.getInbox().getNbMessages());
        mMenuOutbox.setMessagesCountTotal(messageInfo.getOutbox().getNbMessages());
        mMenuDraft.setMessagesCountTotal(messageInfo.getDraft().getNbMessages());
        // Only the inbox shows an unread count; outbox and draft show their totals alone.
        mMenuInbox.setMessagesCountUnread(messageInfo.getInbox().getNbUnreadMessages());
    }

    @Override
    public void onMessageMenuClick(int id) {
        // An id that matches none of the cases keeps the unknown type, and the list activity is
        // still started with it.
        int typeBox = MessageInfo.MESSAGE_BOX_TYPE_UNKNOW;
        switch (id) {
            case R.id.messages_type_inbox_view:
                typeBox = MessageInfo.MESSAGE_BOX_TYPE_INBOX;
                break;
            case R.id.messages_type_outbox_view:
                typeBox = MessageInfo.MESSAGE_BOX_TYPE_OUTBOX;
                break;
            case R.id.messages_type_draft_view:
                typeBox = MessageInfo.MESSAGE_BOX_TYPE_DRAFT;
                break;
        }

        Intent intentMessages = new Intent(this, MessageListActivity.class);
        intentMessages.putExtra(EXTRA_MESSAGE_BOX_TYPE, typeBox);
        startActivity(intentMessages);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.messages_action_new:
                // The new-message screen is opened without extras, unlike the list screen.
                Intent intentNewMessage = new Intent(this, MessageNewActivity.class);
                startActivity(intentNewMessage);
            default:
                break;
        }
    }
}
