/*
 * Drives the app's SMS screens under Robolectric against the shared box state, then checks both
 * what the screens show and what mBox holds afterwards. Each test sets up or changes mBox, opens
 * screens through open() and follows the intents they start with startedFrom. open() records each
 * screen's controller, so closeScreens tears every one down after the test. Rows are found by
 * message id through positionOf, not by fixed position. Box numbers 1, 2 and 3 are checked against
 * the inbox, outbox and draft views respectively.
 */
package com.orange.airboxflybox.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.PhoneContacts;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.model.message.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.BoxState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 46 to 54: the SMS that the box keeps, from MessagesActivity, MessageListActivity and
 * MessageNewActivity, after a real admin login. A subclass picks the box's mode.
 */
public abstract class MessagesJobs extends BoxTestCase {

    /**
     * The box's state for this test, taken in logIn. Tests change it directly, some inside
     * synchronized (mBox) blocks, to set up or break what the app will read, and read it back to
     * see what the app's requests did.
     */
    protected BoxState mBox;

    /**
     * Every controller that open() builds, so closeScreens can tear each one down. openBox, answer
     * and startedFrom also go through open(), so their screens are listed here too.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @Before
    public void logIn() {
        // Read once per test, before logging in; tests keep this reference and later read fields
        // such as read flags or the message list from it.
        mBox = sBox.state();
        logInToTheBox();
    }

    @Test
    public void messagesScreenShowsTheCountOfEachBox() {
        // The intent is null because this screen is opened directly, not started from another
        // screen.
        MessagesActivity activity = open(MessagesActivity.class, null);
        TextView inboxTotal = count(activity, R.id.messages_type_inbox_view, R.id.messages_type_box_count_total);
        // Waits until the inbox total view is shown before any count is read.
        Phone.idleUntil(inboxTotal::isShown);

        assertEquals(String.valueOf(mBox.messagesIn(1).size()), inboxTotal.getText().toString());
        // The unread count is expected with a trailing " / ", so 2 unread messages must read "2 /
        // ".
        assertEquals(mBox.unreadCount(1) + " / ", count(activity, R.id.messages_type_inbox_view, R.id.messages_type_box_count_unread).getText().toString());
        assertEquals(String.valueOf(mBox.messagesIn(2).size()), count(activity, R.id.messages_type_outbox_view, R.id.messages_type_box_count_total).getText().toString());
        assertEquals(String.valueOf(mBox.messagesIn(3).size()), count(activity, R.id.messages_type_draft_view, R.id.messages_type_box_count_total).getText().toString());
    }

    @Test
    public void inboxIsBrowsedPageByPageNewestFirstWithContactNames() {
        PhoneContacts.install().add("Alice", "06 10 00 00 03");
        // 120 messages, one minute apart, from ten numbers ending 0 to 9. Twelve of them (i = 3,
        // 13, …, 113) come from +33610000003, the number Alice was added with in national form.
        for (int i = 0; i < 120; i++) {
            mBox.addSms(1, "+3361000000" + (i % 10), "Message " + i, System.currentTimeMillis() - i * 60000L, true);
        }
        // openBox waits only for the first rows, so the loop below must bring in the rest.
        ListView list = openBox(R.id.messages_type_inbox_view).findViewById(R.id.messages_list_listview);
        List<BoxState.Sms> inbox = mBox.messagesIn(1);
        // the user scrolls to the end of the list until it holds the whole box
        Phone.idleUntil(() -> {
            list.setSelection(list.getCount() - 1);
            return list.getCount() == inbox.size();
        });
        // A further second passes before the checks, so a count that kept growing past the box's
        // size would fail the assertion below.
        Phone.passTime(1000);

        assertEquals(inbox.size(), list.getCount());
        for (int i = 0; i < inbox.size(); i++) {
            // Position i must hold the box's i-th inbox message, so the list follows the order of
            // messagesIn(1) exactly.
            assertEquals(inbox.get(i).id, message(list, i).getId());
            // A fresh row view is built through the adapter for each position, because only some
            // rows exist as the list's children.
            String from = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message_row_from)).getText().toString();
            // Only +33610000003 must resolve to Alice; a row from +33610000007, for example, shows
            // the raw number.
            assertEquals(inbox.get(i).phone.equals("+33610000003") ? "Alice" : inbox.get(i).phone, from);
        }
    }

    /** Job 47: a contact's large photo is read at the size of the list's avatar. */
    @Test
    public void contactPhotoIsReadAtTheAvatarSize() throws IOException {
        // Alice gets two square images, 96 and 800 pixels wide; the photo read for the row must
        // come out 50 wide.
        PhoneContacts.install().add("Alice", "06 10 00 00 03", png(96), png(800));
        BoxState.Sms sms = mBox.addSms(1, "+33610000003", "Photo", System.currentTimeMillis(), true);
        ListView list = openBox(R.id.messages_type_inbox_view).findViewById(R.id.messages_list_listview);
        int position = positionOf(list, sms.id);
        // The row is bound through getView before getPhoto is read; the check below relies on that
        // binding having loaded the photo.
        list.getAdapter().getView(position, null, list);
        assertEquals(50, message(list, position).getPhoto().getWidth());
    }

    @Test
    public void readingAMessageShowsItAndTheBoxMarksItRead() {
        // Picks the first unread inbox message; get() fails the test if the box has none.
        BoxState.Sms unread = mBox.messagesIn(1).stream().filter(sms -> !sms.read).findFirst().get();
        MessageListActivity activity = openBox(R.id.messages_type_inbox_view);
        ListView list = activity.findViewById(R.id.messages_list_listview);
        // The row's status must start at 0 and, once the box has marked the message read, must
        // leave 0.
        assertEquals(0, message(list, tap(list, unread.id)).getStatus());

        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(unread.content, ((TextView) dialog.findViewById(R.id.dialog_message_detail_message)).getText().toString());
        // Waits on the box's own read flag, so the marking must reach the box and not just the
        // list.
        Phone.idleUntil(() -> unread.read);
        // After the neutral button, the wait looks up the position again on each pass, so it still
        // finds the message if the list has reordered.
        dialog.getActionButton(DialogAction.NEUTRAL).performClick();
        Phone.idleUntil(() -> message(list, positionOf(list, unread.id)).getStatus() != 0);
    }

    @Test
    public void replyIsSentToTheSenderAndLandsInTheOutbox() {
        // The first inbox message; its phone must fill the reply's recipients field.
        BoxState.Sms received = mBox.messagesIn(1).get(0);
        MessageNewActivity reply = answer(R.id.messages_type_inbox_view, received.id);
        assertEquals(reply.getString(R.string.message_reply_title), reply.getTitle().toString());
        assertEquals(received.phone, text(reply, R.id.message_new_recipients_edittext).getText().toString());
        text(reply, R.id.message_new_message_edittext).setText("Thanks");
        sendAndFindInOutbox(reply, received.phone, "Thanks");
    }

    @Test
    public void draftIsEditedAndSent() {
        // A new draft in box 3, so the test knows its id, phone and text.
        BoxState.Sms draft = mBox.addSms(3, "+33600000009", "Draft to end", System.currentTimeMillis(), true);
        MessageNewActivity edit = answer(R.id.messages_type_draft_view, draft.id);
        assertEquals(edit.getString(R.string.message_edit_title), edit.getTitle().toString());
        assertEquals(draft.phone, text(edit, R.id.message_new_recipients_edittext).getText().toString());
        // append keeps the draft's text, so the sent content must be "Draft to end now".
        text(edit, R.id.message_new_message_edittext).append(" now");
        sendAndFindInOutbox(edit, draft.phone, "Draft to end now");
    }

    @Test
    public void messagesAreDeletedOneFromTheDialogOrSeveralSelected() {
        // Three extra inbox messages, a second apart, so the inbox has at least three rows to
        // delete.
        for (int i = 0; i < 3; i++) {
            mBox.addSms(1, "+3362000000" + i, "To delete " + i, System.currentTimeMillis() - i * 1000L, true);
        }
        // The counts below are measured from this list's size: one message removed from the
        // dialog, then two by selection, three in all.
        List<BoxState.Sms> inbox = mBox.messagesIn(1);
        MessageListActivity activity = openBox(R.id.messages_type_inbox_view);
        ListView list = activity.findViewById(R.id.messages_list_listview);
        tap(list, inbox.get(0).id);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Both must happen: the box no longer finds the message, and the list is one row shorter.
        Phone.idleUntil(() -> mBox.findSms(inbox.get(0).id) == null && list.getCount() == inbox.size() - 1);

        // Long-clicks position 0, which holds inbox.get(1) once the first message is gone. The tap
        // then adds inbox.get(2), and the delete action removes both.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        tap(list, inbox.get(2).id);
        activity.findViewById(R.id.action_delete).performClick();
        Phone.idleUntil(() -> list.getCount() == inbox.size() - 3);
        assertNull(mBox.findSms(inbox.get(1).id));
        assertNull(mBox.findSms(inbox.get(2).id));
        // Three are removed in all, so an inbox of 10 must end with 7.
        assertEquals(inbox.size() - 3, mBox.messagesIn(1).size());
    }

    /** A pull while selecting is ignored, and its spinner stops. */
    @Test
    public void pullWhileSelectingStopsItsSpinner() {
        MessageListActivity activity = openBox(R.id.messages_type_inbox_view);
        ListView list = activity.findViewById(R.id.messages_list_listview);
        // The long click puts the list into selection before the pull.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        SwipeRefreshLayout layout = activity.findViewById(R.id.messages_list_refresh_layout);
        layout.setRefreshing(true);
        // The listener is read from SwipeRefreshLayout's private mListener field by reflection, so
        // the pull's callback can be called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void deleteThatTheBoxRefusesShowsASnackbar() {
        BoxState.Sms gone = mBox.messagesIn(1).get(0);
        MessageListActivity activity = openBox(R.id.messages_type_inbox_view);
        tap(activity.findViewById(R.id.messages_list_listview), gone.id);
        // The message leaves the box after its dialog opened but before Delete is pressed, so the
        // app asks to delete an id the box no longer has. The change holds mBox's lock, like the
        // other direct edits in this class.
        synchronized (mBox) {
            mBox.messages.remove(gone);
        }
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        awaitText(activity, activity.getString(R.string.error_deleting_message));
    }

    @Test
    public void newMessageIsSentOnceItHasARecipientAndText() {
        MessagesActivity messages = open(MessagesActivity.class, null);
        // The new-message action starts MessageNewActivity; startedFrom checks that intent and
        // opens the screen.
        messages.findViewById(R.id.messages_action_new).performClick();
        MessageNewActivity activity = startedFrom(messages, MessageNewActivity.class);
        assertEquals(activity.getString(R.string.message_new_title), activity.getTitle().toString());
        // Send must stay disabled until both a recipient and text are set.
        assertFalse(sendButton(activity).isEnabled());
        // Two recipients separated by a comma; each must end up in the outbox with the same text.
        text(activity, R.id.message_new_recipients_edittext).setText("0612345678, 0698765432");
        assertFalse(sendButton(activity).isEnabled());
        text(activity, R.id.message_new_message_edittext).setText("Hello");
        sendAndFindInOutbox(activity, "0612345678", "Hello");
        assertNotNull(find(2, "0698765432", "Hello"));
    }

    @Test
    public void sendThatTheBoxRefusesShowsAToastAndTheScreenStays() {
        synchronized (mBox) {
            // With no SIM in the box, the send must be refused.
            mBox.sim.present = false;
        }
        sendHelloThatFails();
        // Nothing with the text "Hello" may land in box 2.
        assertTrue(mBox.messagesIn(2).stream().noneMatch(sms -> sms.content.equals("Hello")));
    }

    @Test
    public void leavingSavesADraftAndDiscardSavesNothing() {
        MessageNewActivity activity = open(MessageNewActivity.class, null);
        text(activity, R.id.message_new_recipients_edittext).setText("0611111111");
        text(activity, R.id.message_new_message_edittext).setText("Later");
        // Back does not finish the screen at once. The draft is saved first, and only then does
        // the screen finish, as the next two lines check.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        Phone.idleUntil(activity::isFinishing);
        // The draft in box 3 must carry the typed recipient and text.
        assertNotNull(find(3, "0611111111", "Later"));

        // Draft count before the discard, used to prove that the delete menu item saves nothing.
        int drafts = mBox.messagesIn(3).size();
        MessageNewActivity discarded = open(MessageNewActivity.class, null);
        text(discarded, R.id.message_new_message_edittext).setText("Never mind");
        // The delete menu item must finish the screen at once; a second then passes before
        // counting, so a late save would still show up.
        shadowOf(discarded).clickMenuItem(R.id.action_delete);
        assertTrue(discarded.isFinishing());
        Phone.passTime(1000);
        assertEquals(drafts, mBox.messagesIn(3).size());
    }

    @Test
    public void emptyBoxShowsZeroAndTheEmptyView() {
        synchronized (mBox) {
            // Every inbox message is removed, so the inbox count must read "0" and its unread part
            // "0 / ".
            mBox.messages.removeIf(sms -> sms.box == 1);
        }
        MessagesActivity messages = open(MessagesActivity.class, null);
        TextView inboxTotal = count(messages, R.id.messages_type_inbox_view, R.id.messages_type_box_count_total);
        Phone.idleUntil(inboxTotal::isShown);
        assertEquals("0", inboxTotal.getText().toString());
        assertEquals("0 / ", count(messages, R.id.messages_type_inbox_view, R.id.messages_type_box_count_unread).getText().toString());
        assertEquals(String.valueOf(mBox.messagesIn(2).size()), count(messages, R.id.messages_type_outbox_view, R.id.messages_type_box_count_total).getText().toString());

        // The list screen is started by hand here, because openBox waits for a first row that an
        // empty box never gives.
        messages.findViewById(R.id.messages_type_inbox_view).findViewById(R.id.messages_type_box_view).performClick();
        MessageListActivity activity = startedFrom(messages, MessageListActivity.class);
        // The empty view tv_empty must show while the list has no rows.
        Phone.idleUntil(() -> activity.findViewById(R.id.tv_empty).isShown());
        assertEquals(0, ((ListView) activity.findViewById(R.id.messages_list_listview)).getCount());
    }

    // region screen helpers

    /** Opens a box from the messages screen's menu and waits for its first page. */
    private MessageListActivity openBox(int menuId) {
        MessagesActivity messages = open(MessagesActivity.class, null);
        // Clicking the box view inside the menu item starts the list screen, which startedFrom
        // then builds.
        messages.findViewById(menuId).findViewById(R.id.messages_type_box_view).performClick();
        MessageListActivity activity = startedFrom(messages, MessageListActivity.class);
        ListView list = activity.findViewById(R.id.messages_list_listview);
        // Waiting for at least one row means openBox can't be used on an empty box.
        Phone.idleUntil(() -> list.getCount() > 0);
        return activity;
    }

    /** Opens the message of a box, and then the screen that its dialog's Reply or Edit opens. */
    private MessageNewActivity answer(int menuId, int id) {
        MessageListActivity activity = openBox(menuId);
        tap(activity.findViewById(R.id.messages_list_listview), id);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        return startedFrom(activity, MessageNewActivity.class);
    }

    /** Taps the row of the message, and returns its position. */
    private static int tap(ListView list, int id) {
        int position = positionOf(list, id);
        // No row view is passed, and the position doubles as the item id.
        list.performItemClick(null, position, position);
        return position;
    }

    private static int positionOf(ListView list, int id) {
        // Searches every loaded row by id; an id that isn't loaded fails the test with an
        // AssertionError.
        for (int i = 0; i < list.getCount(); i++) {
            if (message(list, i).getId() == id) {
                return i;
            }
        }
        throw new AssertionError("no message " + id + " in the list");
    }

    private static Message message(ListView list, int position) {
        // Each list item is cast to the app's Message model.
        return (Message) list.getItemAtPosition(position);
    }

    /** A square image file of the given side. */
    private static byte[] png(int side) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Only the side matters; the pixels are left as created.
        ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", png);
        return png.toByteArray();
    }

    private static View sendButton(Activity activity) {
        // Lets 10 ms pass before looking up the button, so its enabled state is read after the
        // screen has had time to react to text just set.
        Phone.passTime(10);
        return activity.findViewById(R.id.action_send);
    }

    /** Clicks Send in the action bar, which must be enabled. */
    private static void send(Activity activity) {
        View send = sendButton(activity);
        assertTrue(send.isEnabled());
        send.performClick();
    }

    /** Sends "Hello" to one phone from a new message; the error toast shows and the screen stays. */
    protected void sendHelloThatFails() {
        MessageNewActivity activity = open(MessageNewActivity.class, null);
        text(activity, R.id.message_new_recipients_edittext).setText("0612345678");
        text(activity, R.id.message_new_message_edittext).setText("Hello");
        send(activity);
        // Waits for the latest toast to carry the sending-error text.
        Phone.idleUntil(() -> activity.getString(R.string.messages_sending_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    /** Sends from the screen, which closes once the box has sent it. */
    private void sendAndFindInOutbox(Activity activity, String phone, String content) {
        send(activity);
        Phone.idleUntil(activity::isFinishing);
        // Box 2 is the outbox: the sent message must be there with that phone and text.
        assertNotNull(find(2, phone, content));
    }

    private static EditText text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static TextView count(Activity activity, int menuId, int countId) {
        return activity.findViewById(menuId).findViewById(countId);
    }

    private BoxState.Sms find(int box, String phone, String content) {
        // Returns the first match or null, so callers assert non-null to prove that a message
        // exists.
        return mBox.messagesIn(box).stream().filter(sms -> sms.phone.equals(phone) && sms.content.equals(content))
                .findFirst().orElse(null);
    }


    private <T extends Activity> T startedFrom(Activity from, Class<T> type) {
        // getNextStartedActivity takes the next intent the screen asked to start; the class check
        // fails the test if a different screen was started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The intent is passed on, so the new screen gets the extras it was started with.
        return open(type, intent);
    }

    protected <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned screen is
        // already shown.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen.get();
    }

    /** The screens' timers and bus registrations end with them. */
    @After
    public void closeScreens() {
        // Each controller is paused, then stopped, then destroyed, in the order Android's
        // lifecycle requires.
        for (ActivityController<?> screen : mScreens) {
            screen.pause().stop().destroy();
        }
    }

    // endregion
}
