/*
 * Hosts the customized about fragment declared in the layout and wires it to app data. At creation
 * it configures the fragment with display mode, app name, version and the stored
 * improvement-program setting, and registers itself as the fragment's listener. Through that
 * listener, page changes update the title and switch toggles are saved to preferences. Back and
 * home presses are offered to the fragment first, and the activity closes only when the fragment
 * does not consume them.
 */
package com.orange.airboxflybox.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.ui.generic.GenericActivity;
import com.orange.d4m.edo.about.ESSAboutMenu;
import com.orange.d4m.edo.about.ESSContainerFragment;

public class AppInfoActivity extends GenericActivity implements ESSContainerFragment.ContainerFragmentListener {

    private CustomizedEssAboutFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_info);

        setTitle(R.string.option_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment also refreshes its logo in its own onResume; frag is null when the layout
        // holds no such fragment.
        if (frag != null) {
            frag.changeLogo();
        }
    }

    /**
     * Utility method to initialize the ESS advanced "about" fragment's view and data.
     */
    private void initView() {
        frag = (CustomizedEssAboutFragment) getSupportFragmentManager().findFragmentById(R.id.essential_about_fragment);
        if (frag != null) {
            // we initialize the fragment
            // set the display mode for the fragment
            frag.setDisplayMode(getApplicationContext(), ESSAboutMenu.DisplayModeValue.PORTRAIT);
            frag.setAppName(getResources().getString(R.string.application_name));

            // Seeds the switch from the stored preference; onSwitchButtonClicked writes later
            // changes back to the same preference.
            frag.setInitialAmeliorationProgramValue(BoxApp.getPrefsManager().isCapptainEnabled());
            frag.setListener(getApplicationContext(), this);
            try {
                String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                frag.setAppVersion(versionName);

            } catch (PackageManager.NameNotFoundException e) {
                // this exception should not raise because we are currently in the application
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home follows the same path as the back key: the fragment may go back one page
                // inside itself, otherwise the activity finishes.
                frag = (CustomizedEssAboutFragment) getSupportFragmentManager().findFragmentById(R.id.essential_about_fragment);
                if (frag != null) {
                    Boolean consumed = frag.onBackPressed();
                    if (!consumed) {
                        finish();
                    }
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        // Returns true for every item, including ones other than home.
        return true;
    }


    @Override
    public void onBackPressed() {
        frag = (CustomizedEssAboutFragment) getSupportFragmentManager().findFragmentById(R.id.essential_about_fragment);
        if (frag != null) {
            Boolean consumed = frag.onBackPressed();
            if (!consumed) {
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    public void onPageChange(String pageTitle) {
        // Keeps the action bar title in step with the page the fragment shows.
        setTitle(pageTitle);
    }

    @Override
    public void linkClicked(String link) {
    }

    @Override
    public void onSwitchButtonClicked(boolean value) {
        BoxApp.getPrefsManager().setCapptainEnabled(value);
    }
}
