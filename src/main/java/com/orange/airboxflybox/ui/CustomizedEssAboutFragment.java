/*
 * Extends the library about fragment with a custom logo and two menu actions. It keeps the root
 * view from the parent's onCreateView so changeLogo can swap the logo image for the app launcher
 * icon. That swap runs on the fragment's own resume and whenever the host activity calls it. Menu
 * index 4 opens the more-apps web page, index 3 composes a contact email, and any other index
 * keeps the parent's behavior.
 */
package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.orange.airboxflybox.R;
import com.orange.d4m.edo.about.ESSContainerFragment;

/**
 * Fragment to display About menu content.
 */
public class CustomizedEssAboutFragment extends ESSContainerFragment {

    private static final int ABOUT_CONTACT_IDX = 3;
    private static final int ABOUT_MOREAPPS_IDX = 4;

    private View mRootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        changeLogo();
    }

    void changeLogo() {
        // Does nothing before the view is created or when the layout lacks the logo view.
        if (mRootView != null) {
            ImageView logoOrangeImageView = (ImageView) mRootView.findViewById(R.id.about_menufragment_logoframe_orangelogo);

            if (logoOrangeImageView != null) {
                Drawable logo = ResourcesCompat.getDrawable(getContext().getResources(), R.mipmap.ic_launcher, getContext().getTheme());
                logoOrangeImageView.setImageDrawable(logo);
            }
        }
    }

    @Override
    public void onMenuItemSelected(int indexItem) {
        if (indexItem == ABOUT_MOREAPPS_IDX) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.prime_zone_more_apps_url)));
            startActivity(browserIntent);
        } else if (indexItem == ABOUT_CONTACT_IDX) {
            sendEmail();
        } else {
            super.onMenuItemSelected(indexItem);
        }
    }

    private void sendEmail() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.contact_email)});
        // Fills the subject template resource with the application name via String.format.
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(getResources().getString(R.string.contact_email_subject),
                                                                getResources().getString(R.string.application_name)));
        // Wraps the intent in a chooser titled "email" so the user picks the sending app.
        startActivity(Intent.createChooser(emailIntent, "email"));
    }

}
