/*
 * Binds Message objects to rows showing sender, date, text, an avatar and a selection checkbox.
 * When a message has no display name yet, the sender is looked up through ContactsManager by phone
 * number, and the name and photo are stored back on the message so later binds skip the lookup.
 * The avatar prefers that photo, then a circle with the name's first letter, then a generic person
 * icon. setMode shows or hides the checkbox on every row, while its checked state comes from the
 * message itself.
 */
package com.orange.airboxflybox.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.manager.ContactsManager;
import com.orange.airboxflybox.model.contact.ContactInfo;
import com.orange.airboxflybox.model.contact.PhoneInfo;
import com.orange.airboxflybox.model.message.Message;
import com.orange.airboxflybox.ui.customview.CircleView;

import java.util.List;

/**
 * This class is an adapter that handles the message list view.
 */
public class MessagesListListAdapter extends ArrayAdapter<Message> {

    public static final int MODE_SELECT = 1;
    public static final int MODE_NORMAL = 2;
    /**
     * Holds the 26 uppercase Latin letters; only a name starting with one of them gets a letter
     * avatar.
     */
    private static final String LETTERS = "AZERTYUIOPQSDFGHJKLMWXCVBN";

    private ContactsManager mContactsManager = ContactsManager.getInstance();
    private Context mContext;
    private int mMode = MODE_NORMAL;

    public MessagesListListAdapter(Context context, List<Message> messages) {
        super(context, R.layout.message_row, messages);
        mContext = context;
    }

    static private class ViewHolder {
        public TextView date;
        public TextView from;
        public TextView text;
        public RoundedImageView contact;
        public CircleView circleView;
        public CheckBox selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            v = inflater.inflate(R.layout.message_row, parent, false);
            holder = new ViewHolder();
            holder.date = (TextView) v.findViewById(R.id.message_row_date);
            holder.from = (TextView) v.findViewById(R.id.message_row_from);
            holder.text = (TextView) v.findViewById(R.id.message_row_text);
            holder.contact = (RoundedImageView) v.findViewById(R.id.message_row_contact);
            holder.selected = (CheckBox) v.findViewById(R.id.message_row_selected);
            holder.circleView = (CircleView) v.findViewById(R.id.message_row_circle_view);
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }
        Message message = getItem(position);
        if (TextUtils.isEmpty(message.getDisplayName())) {
            PhoneInfo phoneInfo = mContactsManager.findContactByPhoneNumber(mContext, message.getPhone());
            // The phone number is the fallback name when no contact is found or the contact's
            // display name is empty.
            String contactName = message.getPhone();
            if (phoneInfo != null) {
                long contactId = phoneInfo.getContactId();
                ContactInfo contact = mContactsManager.getContact(mContext, contactId);
                if (contact != null) {
                    if (!contact.getDisplayName().isEmpty()) {
                        contactName = contact.getDisplayName();
                    }
                    // The 50 by 50 photo is fetched only when a contact was found, and it is
                    // stored on the message for later binds.
                    Bitmap photo = mContactsManager.getPhoto(mContext, contactId, 50, 50);
                    message.setPhoto(photo);
                }
            }
            // Storing the resolved name means the lookup runs again only while the stored name is
            // still empty.
            message.setDisplayName(contactName);
        }
        String contactName = message.getDisplayName();
        if (message.getPhoto() != null) {
            holder.circleView.setVisibility(View.GONE);
            holder.contact.setVisibility(View.VISIBLE);
            holder.contact.setImageDrawable(new BitmapDrawable(mContext.getResources(), message.getPhoto()));
        } else if (!TextUtils.isEmpty(contactName) && LETTERS.contains(contactName.substring(0, 1).toUpperCase())) {
            holder.circleView.setVisibility(View.VISIBLE);
            holder.contact.setVisibility(View.GONE);
            holder.circleView.setText(contactName.substring(0, 1).toUpperCase());
        } else {
            holder.circleView.setVisibility(View.VISIBLE);
            holder.contact.setVisibility(View.GONE);
            holder.circleView.setDrawable(R.drawable.ic_person);
            // Clearing the text removes a letter left over from the message this recycled view
            // showed before.
            holder.circleView.setText(null);
        }
        holder.from.setText(message.getDisplayName());
        holder.date.setText(message.getDate().toLocaleString());
        holder.text.setText(message.getContent());
        // Status 0 marks an unread message
        if (message.getStatus() == 0) {
            // Unread rows add bold to the current typeface; read rows reset to the default
            // typeface, since a recycled row may still be bold.
            holder.text.setTypeface(holder.text.getTypeface(), Typeface.BOLD);
            holder.from.setTypeface(holder.from.getTypeface(), Typeface.BOLD);
        } else {
            holder.text.setTypeface(null, Typeface.NORMAL);
            holder.from.setTypeface(null, Typeface.NORMAL);
        }
        // A mode other than the two constants leaves the checkbox visibility as the recycled row
        // had it.
        switch (mMode) {
            case MODE_NORMAL:
                holder.selected.setVisibility(View.GONE);
                break;
            case MODE_SELECT:
                holder.selected.setVisibility(View.VISIBLE);
                break;
        }
        holder.selected.setChecked(message.isSelected());

        return v;
    }

    public void setMode(int mode) {
        // Rebinding is needed because the checkbox visibility is applied only in getView.
        mMode = mode;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mMode;
    }

}
