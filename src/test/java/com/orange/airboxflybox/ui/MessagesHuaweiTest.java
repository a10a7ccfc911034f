/*
 * Runs the shared message jobs against a Huawei-mode box and adds a check of the new-message
 * screen's contact picker, which uses only the phone. It adds a phone contact, sets the phone's
 * network country, and twice feeds the picked contact back as the ACTION_PICK result. Each time it
 * reads the recipients field.
 */
package com.orange.airboxflybox.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.orange.airboxflybox.PhoneContacts;
import com.orange.airboxflybox.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 46 to 54 on a Huawei-style box, and job 53, which does not reach the box.
 */
public class MessagesHuaweiTest extends MessagesJobs {

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Test
    public void contactPickedFromThePhoneIsAddedAsARecipient() {
        // The contact's number is stored in national form with spaces.
        Uri picked = PhoneContacts.install().add("Alice", "06 12 34 56 78");
        MessageNewActivity activity = open(MessageNewActivity.class, null);
        // With the country set before any pick, the picked number is expected in international
        // form: 06 12 34 56 78 becomes +33612345678.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("fr");
        EditText recipients = activity.findViewById(R.id.message_new_recipients_edittext);
        recipients.setText("0611111111");

        activity.findViewById(R.id.message_new_contact_img).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked number is added after the typed one, each followed by a semicolon.
        assertEquals("0611111111;+33612345678;", recipients.getText().toString());

        // A typed number already in international form is expected to stay as typed, with the pick
        // added after it.
        recipients.setText("+33611111111");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("+33611111111;+33612345678;", recipients.getText().toString());
    }
}
