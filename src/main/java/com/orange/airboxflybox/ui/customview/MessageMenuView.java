/*
 * Inflates message_menu_view into this FrameLayout, fills its icon and caption from XML
 * attributes, and shows total and unread counts once they are set. Clicks on the inner row go to a
 * listener along with this view's own id, so one listener can serve several menus.
 */
package com.orange.airboxflybox.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.orange.airboxflybox.R;

public class MessageMenuView extends FrameLayout implements View.OnClickListener {

    private TextView mCountTextViewTotal;
    private TextView mCountTextViewUnread;
    private LinearLayout mMenuView;

    private OnClickListenerMessageMenuView mListener;

    public MessageMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MessageMenuView, 0, 0);
        // The icon defaults to ic_outbox, and a missing title gives null.
        String text = a.getString(R.styleable.MessageMenuView_menuCaption);
        int drawableId = a.getResourceId(R.styleable.MessageMenuView_menuIcon, R.drawable.ic_outbox);
        // Recycled right after reading; the TypedArray must not be used after this.
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Passing true for attachToRoot makes the layout's views children of this view, so the
        // findViewById calls below find them.
        inflater.inflate(R.layout.message_menu_view, this, true);

        // Menu item
        mMenuView = (LinearLayout) findViewById(R.id.messages_type_box_view);
        // Only the inner row is clickable through this listener.
        mMenuView.setOnClickListener(this);

        // Image
        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.messages_type_box_icon);
        imageView.setImageDrawable(getResources().getDrawable(drawableId));

        // Title
        TextView titleText = (TextView) findViewById(R.id.messages_type_box_title);
        titleText.setText(text);

        // Message Count
        mCountTextViewTotal = (TextView) findViewById(R.id.messages_type_box_count_total);
        mCountTextViewUnread = (TextView) findViewById(R.id.messages_type_box_count_unread);

    }

    public void setMessagesCountTotal(final int nbMessages){
        // Setting a count also makes its view visible.
        mCountTextViewTotal.setText(nbMessages + "");
        mCountTextViewTotal.setVisibility(View.VISIBLE);
    }

    public void setMessagesCountUnread(final int nbMessages){
        // Shows the number in bold followed by " / "; 3 becomes "3 / " with the 3 in bold.
        mCountTextViewUnread.setText(Html.fromHtml("<b>" + nbMessages + "</b> / "));
        mCountTextViewUnread.setVisibility(View.VISIBLE);
    }

    public void setMenuClickListener(OnClickListenerMessageMenuView listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            // Sends this view's id, not the clicked row's, and clicks with no listener set are
            // ignored.
            mListener.onMessageMenuClick(getId());
        }
    }

    public interface OnClickListenerMessageMenuView {
        void onMessageMenuClick(int id);
    }
}
