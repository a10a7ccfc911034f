/*
 * Shows a file list fragment under a title taken from the launching intent. The title uses
 * EXTRA_FILE_NAME and falls back to the default title when the extras or that key are missing.
 * Back presses go to the fragment first.
 */
package com.orange.airboxflybox.ui;

import android.os.Bundle;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.ui.fragment.FileListTabFragment;
import com.orange.airboxflybox.ui.generic.GenericActivity;

public class FilesActivity extends GenericActivity {

    public static final String EXTRA_FILE_PATH = "file:path";

    public static final String EXTRA_FILE_NAME = "file:name";

    private FileListTabFragment mFileListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_files);

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            setTitle(R.string.default_files_title);
        } else {
            setTitle(extras.getString(EXTRA_FILE_NAME, getString(R.string.default_files_title)));
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFileListFragment = (FileListTabFragment) getSupportFragmentManager().findFragmentById(R.id.file_list_fragment);
    }

    @Override
    public void onBackPressed() {
        // The normal back behavior runs only when the fragment's onBackButtonPressed returns
        // false.
        if (!mFileListFragment.onBackButtonPressed()) {
            super.onBackPressed();
        }
    }


}
