/*
 * Writes a message to one or more phone numbers: blank, as a reply, or editing a message passed in
 * as an extra. It then sends or saves it through BoxApp.getBox(). getPhonesList splits the
 * recipients text into numbers. checkIfSendPossible reruns on every text change and rebuilds the
 * menu, so Send is enabled only when a recipient and some text are present. Back and Up save a
 * draft if anything was entered. A wait dialog covers each send or save until a bus event
 * dismisses it, then either closes the screen or shows a toast. A contact picker can append a
 * formatted number to the recipients.
 */
package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.message.SaveMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.SaveMessagesSuccessEvent;
import com.orange.airboxflybox.events.box.message.SendMessagesErrorEvent;
import com.orange.airboxflybox.events.box.message.SendMessagesPartialSuccessEvent;
import com.orange.airboxflybox.events.box.message.SendMessagesSuccessEvent;
import com.orange.airboxflybox.model.message.Message;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.orange.airboxflybox.tools.UiTools;
import com.orange.airboxflybox.ui.dialog.WaitDialog;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MessageNewActivity extends GenericActivity implements View.OnClickListener, TextWatcher {

    private EditText mRecipientsEditText;
    private EditText mMessageEditText;
    private ImageView mContactsImage;
    /**
     * Null for a new message. Its id is sent as the index on send or save, and -1 is used when it
     * is null.
     */
    private Message mMessage;
    private WaitDialog mWaitDialog;
    /**
     * Read by onCreateOptionsMenu each time invalidateOptionsMenu rebuilds the menu.
     */
    private boolean mSendMessageEnabled;
    private int mBoxType = MessageInfo.MESSAGE_BOX_TYPE_UNKNOW;

    /**
     * Used only to test whether the recipients text starts with a digit.
     */
    private static final String NUMBERS = "0123456789";
    /**
     * Request code matched in onActivityResult to recognise the contact picker's answer.
     */
    private static final int PICK_CONTACT_REQUEST = 54;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages_new);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mMessage = (Message) extras.getSerializable(MessagesActivity.EXTRA_MESSAGE);
            mBoxType = extras.getInt(MessagesActivity.EXTRA_MESSAGE_BOX_TYPE);
        }

        // No message gives the "new" title. A message in the draft box gives the edit title, and
        // any other passed message gives the reply title.
        if (mMessage == null) {
            setTitle(R.string.message_new_title);
        } else {
            if (mBoxType == MessageInfo.MESSAGE_BOX_TYPE_DRAFT) {
                setTitle(R.string.message_edit_title);
            } else {
                setTitle(R.string.message_reply_title);
            }
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContactsImage = (ImageView) findViewById(R.id.message_new_contact_img);
        mContactsImage.setOnClickListener(MessageNewActivity.this);
        mRecipientsEditText = (EditText) findViewById(R.id.message_new_recipients_edittext);
        mRecipientsEditText.addTextChangedListener(MessageNewActivity.this);
        mMessageEditText = (EditText) findViewById(R.id.message_new_message_edittext);
        mMessageEditText.addTextChangedListener(MessageNewActivity.this);

        // Runs once with empty fields. The setText calls below fire afterTextChanged, which reruns
        // this check with the filled-in text.
        checkIfSendPossible();

        if (mMessage != null) {
            mRecipientsEditText.setText(mMessage.getPhone());
            mMessageEditText.setText(mMessage.getContent());
            // Moves the cursor to the end of the passed content, so typing continues after it.
            mMessageEditText.setSelection(mMessageEditText.getText().length());
            mMessageEditText.requestFocus();
            UiTools.showSoftKeyboard(MessageNewActivity.this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_new_menu, menu);

        MenuItem sendMessageMenu = menu.findItem(R.id.action_send);
        // Built from the flag, so the Send item follows the last result of checkIfSendPossible.
        sendMessageMenu.setEnabled(mSendMessageEnabled);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up saves a draft instead of only navigating; the screen closes on the save
                // event, or at once when both fields are empty.
                saveDraftMessage();
                break;

            case R.id.action_send:

                UiTools.hideSoftKeyboard(mMessageEditText);
                mWaitDialog = new WaitDialog(this).setMessage(R.string.messages_new_sending_wait).show();
                // -1 is also the id the list screen gives replies, so both mean "no existing
                // message".
                int index = -1;
                if (mMessage != null) {
                    index = mMessage.getId();
                }

                String content = mMessageEditText.getText().toString();
                // The wait dialog stays until one of the send events arrives.
                BoxApp.getBox().sendMessage(index, content, getPhonesList());

                break;

            case R.id.action_delete:
                // Closes without saving, so the typed text is discarded.
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private List<String> getPhonesList() {
        List<String> phonesList = new ArrayList<>();
        String[] tmpList;

        // Spaces are removed, and each of , ; . / becomes a line break before splitting. For
        // example, "0601 02; 0700,0800" gives 060102, 0700 and 0800, and "0601;;0700" gives two
        // entries because empty pieces are dropped below. The pieces are not checked to be
        // numbers.
        tmpList = mRecipientsEditText.getText().toString().replace(" ", "").replace(",", "\n").replace(";", "\n").replace(".", "\n").replace("/",
                "\n").split("\n");

        if (tmpList != null && tmpList.length > 0) {
            for (String tel : tmpList) {
                if (!TextUtils.isEmpty(tel)) {
                    phonesList.add(tel);
                }
            }
        }
        return phonesList;
    }

    @Override
    public void onBackPressed() {
        saveDraftMessage();
    }

    private void saveDraftMessage() {
        UiTools.hideSoftKeyboard(mMessageEditText);
        // Saves only when there is at least one recipient or some text; the screen then closes on
        // the save event, and at once otherwise.
        if (getPhonesList().size() > 0 || !TextUtils.isEmpty(mMessageEditText.getText().toString())) {
            // The screen stays open behind the wait dialog until a save event arrives.
            mWaitDialog = new WaitDialog(this).setMessage(R.string.messages_new_saving_wait).show();
            int index = -1;
            if (mMessage != null) {
                index = mMessage.getId();
            }

            String content = mMessageEditText.getText().toString();
            BoxApp.getBox().saveMessage(index, content, getPhonesList());
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_new_contact_img:
                Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Setting the phone content type limits the picker to entries with phone numbers;
                // the chosen row comes back in onActivityResult.
                pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST);
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check which request it is.
        if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK) {

            // Get the URI and query the content provider for the phone number
            Uri contactUri = data.getData();
            String[] projection = new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER};
            Cursor cursor = getContentResolver().query(contactUri, projection, null, null, null);

            // Stays empty when the cursor is null or has no usable row.
            String phone = "";

            // If the cursor returned is valid, get the phone number
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The first row whose number
                    // formats to a non-empty E.164 string wins. If none does, phone stays empty
                    // and only ";" is appended.
                    int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                    String tmpPhone = cursor.getString(column);
                    if (!TextUtils.isEmpty(tmpPhone)) {

                        // An empty result means the number could not be formatted, so the loop
                        // goes on to the next row.
                        phone = UiTools.formatPhoneToE164(tmpPhone, this);

                        if (!TextUtils.isEmpty(phone)) {
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                // The cursor is closed on every path that opened it, including when no row
                // matched.
                cursor.close();
            }

            // Set the contact
            String txt = mRecipientsEditText.getText().toString();
            // An extra separator is added only when the text starts with a digit or with the "+" of
            // an international number. Doubled separators produce empty entries that
            // getPhonesList drops.
            if (txt.length() > 0 && (NUMBERS.contains(txt.substring(0, 1)) || txt.startsWith("+"))) {
                txt += ";";
            }
            // For example, empty text plus a formatted number gives that number followed by ";",
            // ready for the next contact to be appended.
            txt += phone + ";";
            mRecipientsEditText.setText(txt);
            mRecipientsEditText.setSelection(mRecipientsEditText.getText().length());
            // Places both cursors at the end of their text after the recipients field has been
            // replaced.
            mMessageEditText.setSelection(mMessageEditText.getText().length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Not implemented
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Not implemented

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every edit of either field reruns the check, because both fields share this watcher.
        checkIfSendPossible();
    }

    private void checkIfSendPossible() {
        // For example, recipients ";;" give an empty list, so Send stays disabled even when there
        // is text.
        mSendMessageEnabled = !getPhonesList().isEmpty() && !TextUtils.isEmpty(mMessageEditText.getText().toString());
        invalidateOptionsMenu();
    }

    @Subscribe
    public void onSendMessage(SendMessagesSuccessEvent event) {
        removeWait();
        // The screen closes only after the send is confirmed.
        finish();
    }

    @Subscribe
    public void onSendMessage(SendMessagesErrorEvent event) {
        removeWait();
        // On a failed send the screen stays open with its text, so the user can try again.
        Toast.makeText(MessageNewActivity.this, R.string.messages_sending_error, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onSendMessage(SendMessagesPartialSuccessEvent event) {
        removeWait();
        // On a partial send the warning is shown and the screen closes anyway.
        Toast.makeText(MessageNewActivity.this, R.string.messages_sending_partial_error, Toast.LENGTH_LONG).show();
        finish();
    }

    @Subscribe
    public void onSaveMessage(SaveMessagesSuccessEvent event) {
        removeWait();
        // A saved draft closes the screen; this is the path taken by Back and Up.
        finish();
    }

    @Subscribe
    public void onSaveMessage(SaveMessagesErrorEvent event) {
        removeWait();
        // On a failed save the screen stays open, so the text is not lost.
        Toast.makeText(MessageNewActivity.this, R.string.messages_saving_error, Toast.LENGTH_LONG).show();
    }

    /**
     * Does nothing when no wait dialog is shown, so repeated events do no harm.
     */
    private void removeWait() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }
}
