/*
 * Shows one folder of the box's SD card as a list and switches among mutually exclusive screens:
 * not admin, no card, access forbidden, loading, load error, empty folder and populated list. The
 * folder path comes from the host activity's intent. init shows a provisional state from the
 * cached BoxInfo data and asks the box for fresh SD card settings. The results come back as
 * @Subscribe events: SD card events pick the screen and request the listing, list events refill
 * the adapter, and upload, delete and create successes request the listing again. A long click or
 * the select button swaps the floating actions menu for a selection toolbar, and the back button
 * leaves that mode before anything else.
 */
package com.orange.airboxflybox.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.auth.LoginSuccessEvent;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.sdcard.CreateDirectoryErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.CreateDirectorySuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.DeleteFilesSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.ListOfFilesErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.ListOfFilesSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardRetrievedEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardUpdateErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardUpdatedEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileSuccessEvent;
import com.orange.airboxflybox.manager.FileManager;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.sdcard.File;
import com.orange.airboxflybox.model.sdcard.FileComparator;
import com.orange.airboxflybox.model.sdcard.SdCard;
import com.orange.airboxflybox.ui.FilesActivity;
import com.orange.airboxflybox.ui.adapter.FileListAdapter;
import com.orange.airboxflybox.ui.customview.FloatingActionsVisibilityHandler;
import com.orange.airboxflybox.ui.generic.GenericTabFragment;
import com.squareup.otto.Subscribe;

import java.net.URLConnection;
import java.util.Collections;
import java.util.List;

public class FileListTabFragment extends GenericTabFragment {
    private FloatingActionsMenu mFloatingActionsMenu;
    private FileListAdapter mFileListAdapter;
    /**
     * Folder shown by this fragment, fixed in onCreate; every listing request, folder creation,
     * deletion and upload targets it, and listing successes for any other path are ignored.
     */
    private String mPath;
    private View mNotAdminError;
    private SwipeRefreshLayout mMainRefreshLayout;
    private SwipeRefreshLayout mEmptyRefreshLayout;
    private FloatingActionsVisibilityHandler mFloatingActionsVisibilityHandler;
    private View mSelectionToolbar;
    private CheckBox mSelectAllFilesCheckbox;
    private TextView mSelectFilesLabelTextView;
    private TextView mSelectedCountTextView;
    private ImageButton mDeleteSelectedFiles;
    private ImageButton mDownloadSelectedFiles;
    private ImageButton mShareSelectedFiles;
    /**
     * Kept in step with the adapter's own selection flag; only setSelectionEnabled changes both
     * together.
     */
    private boolean mSelectionEnabled;
    /**
     * Shared by the list view and the adapter so that touching the list collapses an expanded
     * menu.
     */
    private View.OnTouchListener mFloatingActionsMenuCollapser;
    /**
     * Used when the intent carries no path, and as the directory shared when the user allows SD
     * card access.
     */
    private static final String ROOT_PATH = "/";
    private View mLoadingView;
    private View mCouldNotLoadFiles;
    private View mNoSdCardInserted;
    private View mSdCardAccessForbidden;

    /**
     * The listener reads mFloatingActionsMenu when a touch happens, not when it is built, so it
     * sees the menu assigned later in onCreateView.
     */
    public FileListTabFragment() {
        mSelectionEnabled = false;
        mFloatingActionsMenuCollapser = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mFloatingActionsMenu.isExpanded()) {
                    mFloatingActionsMenu.collapse();
                }

                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // receives clicks after the menu collapses.
                return false;
            }
        };
    }

    /**
     * Set in onActivityResult and cleared by the next onResume, so returning from the file picker
     * skips exactly one init; the upload's success event refreshes the list instead.
     */
    private boolean mResumesFromActivityResult = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each subfolder opens in a new FilesActivity that carries EXTRA_FILE_PATH, so this reads
        // that path; a launch without extras, or without the key, lists "/".
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras == null) {
            mPath = ROOT_PATH;
        } else {
            mPath = extras.getString(FilesActivity.EXTRA_FILE_PATH, ROOT_PATH);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared here so that only the resume right after the picker is skipped.
        if (mResumesFromActivityResult) {
            mResumesFromActivityResult = false;
        } else {
            init();
        }
    }

    /**
     * Picks a provisional screen from the cached SD card state, then calls retrieveSdCard; the
     * SdCardRetrieved or SdCardError handler later replaces that screen. Runs on resume and after
     * login.
     */
    private void init() {
        View view = getView();
        // With no view yet, or one already destroyed, nothing is shown and no retrieval is
        // requested.
        if(view != null){
            SdCard sdCard = BoxInfo.getInstance().getSdCard();
            if(!sdCard.isSdCardInserted()){
                setVisibleView(mNoSdCardInserted);
            }
            else if(BoxApp.getBox().getMode() == Box.MODE_ADMIN){
                // A null cache means this path has never been listed, so the loading view shows;
                // an empty list means it was listed and has no entries.
                List<File> cache = BoxInfo.getInstance().getSdCard().getFileList(mPath);
                // Listing needs sharing enabled in web mode; otherwise the forbidden view offers a
                // button to enable it.
                if(sdCard.isShareEnable() && sdCard.getShareMode() == SdCard.SD_SHARE_MODE_WEB){
                    if (cache != null) {
                        mFileListAdapter.refresh(cache);
                        if(cache.isEmpty()){
                            setVisibleView(mEmptyRefreshLayout);
                            // setVisibleView hides the floating menu along with the other views,
                            // so it is shown again here.
                            mFloatingActionsMenu.setVisibility(View.VISIBLE);
                        }
                        else{
                            setVisibleView(mMainRefreshLayout);
                            mFloatingActionsMenu.setVisibility(View.VISIBLE);
                        }
                    } else {
                        setVisibleView(mLoadingView);
                    }
                }
                else{
                    setVisibleView(mSdCardAccessForbidden);
                }

            }
            else{
                setVisibleView(mNotAdminError);
            }
            // Called on every branch, so the not-admin and no-card screens are also re-checked
            // against fresh box data.
            BoxApp.getBox().retrieveSdCard();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_fragment_files, container, false);

        ListView listView = (ListView) view.findViewById(R.id.list_files);

        // The adapter gets the list view and the collapsing listener so it can attach that
        // listener itself.
        mFileListAdapter = new FileListAdapter(getContext(), listView, mFloatingActionsMenuCollapser);
        mFileListAdapter.setOnFileSelectionChangeListener(new FileListAdapter.FileSelectionChangeListener() {
            @Override
            public void onSelectionChanged(List<File> files, List<Integer> selectedPositions) {
                // The select-all box is checked only when the counts match: 5 of 5 selected checks
                // it, 3 of 5 clears it.
                if (files.size() == selectedPositions.size()) {
                    mSelectAllFilesCheckbox.setChecked(true);
                } else {
                    mSelectAllFilesCheckbox.setChecked(false);
                }

                if (!selectedPositions.isEmpty()) {
                    mSelectFilesLabelTextView.setVisibility(View.GONE);
                    mSelectedCountTextView.setVisibility(View.VISIBLE);

                    int count = selectedPositions.size();
                    // The quantity string picks the plural form for count and also receives count
                    // as its format argument, e.g. 2 gives the text for two files.
                    String selectedFilesCount = getActivity()
                            .getResources()
                            .getQuantityString(R.plurals.n_files, count, count);
                    mSelectedCountTextView.setText(selectedFilesCount);

                    mDeleteSelectedFiles.setVisibility(View.VISIBLE);

                    // Type 0 is a folder
                    boolean containsAtLeastOneFolder = false;
                    for (int position : selectedPositions) {
                        if (files.get(position).getType() == 0) {
                            containsAtLeastOneFolder = true;
                            break;
                        }
                    }
                    mDownloadSelectedFiles.setVisibility(containsAtLeastOneFolder ? View.GONE : View.VISIBLE);
                    mShareSelectedFiles.setVisibility(containsAtLeastOneFolder ? View.GONE : View.VISIBLE);
                } else {
                    mSelectFilesLabelTextView.setVisibility(View.VISIBLE);
                    mSelectedCountTextView.setVisibility(View.GONE);
                    mDeleteSelectedFiles.setVisibility(View.GONE);
                    mDownloadSelectedFiles.setVisibility(View.GONE);
                    mShareSelectedFiles.setVisibility(View.GONE);
                }
            }
        });
        listView.setAdapter(mFileListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In selection mode a tap toggles the item through the adapter instead of opening
                // it.
                if (mSelectionEnabled) {
                    mFileListAdapter.onItemClick(parent, view, position, id);
                } else {
                    File selectedFile = mFileListAdapter.getItem(position);
                    // 0: folder, 1: regular file
                    switch (selectedFile.getType()) {
                        case 0:
                            // Opens the subfolder in a new FilesActivity on the back stack; its
                            // fragment reads EXTRA_FILE_PATH in onCreate.
                            Intent folderIntent = new Intent(getActivity(), FilesActivity.class);
                            folderIntent.putExtra(FilesActivity.EXTRA_FILE_PATH, selectedFile.getPath());
                            folderIntent.putExtra(FilesActivity.EXTRA_FILE_NAME, selectedFile.getName());
                            startActivity(folderIntent);
                            break;
                        case 1:
                            // The guess is based on the file name; a null result means no known
                            // type, so a dialog explains that the file cannot be opened.
                            String mimeType = URLConnection.guessContentTypeFromName(selectedFile.getName());

                            if (mimeType != null) {
                                new FileManager(getActivity()).openFile(selectedFile);
                            } else {
                                new MaterialDialog.Builder(getActivity())
                                        .title(R.string.unknown_type)
                                        .content(getActivity().getString(R.string.unknown_file_cannot_be_opened, selectedFile.getName()))
                                        .positiveText(R.string.ok)
                                        .show();
                            }
                            break;
                        // Any type other than 0 or 1 gets only a toast.
                        default:
                            Toast.makeText(getActivity(), R.string.unknown_type, Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long click enters selection mode first and then lets the adapter handle the
                // press; the adapter's return value tells the list whether the long click was
                // consumed.
                if (!mSelectionEnabled) {
                    setSelectionEnabled(true);
                }

                return mFileListAdapter.onItemLongClick(parent, view, position, id);
            }
        });

        listView.setOnTouchListener(mFloatingActionsMenuCollapser);
        listView.addFooterView(LayoutInflater.from(getActivity())
                .inflate(R.layout.file_list_footer, listView, false));

        mFloatingActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.btn_floating_actions_menu);
        // The handler is disabled and its button hidden while selection mode is on; see
        // setSelectionEnabled.
        mFloatingActionsVisibilityHandler = new FloatingActionsVisibilityHandler(mFloatingActionsMenu);
        mFloatingActionsVisibilityHandler.attachToListView(listView);

        view.findViewById(R.id.btn_select_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectionEnabled(true);
            }
        });
        view.findViewById(R.id.btn_create_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsed first so the menu is not left open behind the dialog.
                mFloatingActionsMenu.collapse();

                new MaterialDialog.Builder(getActivity())
                        .title(R.string.create_folder)
                        .input(getActivity().getString(R.string.folder_name), "", false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                            }
                        })
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                EditText editText = dialog.getInputEditText();
                                if (editText != null) {
                                    // The text is trimmed before checking: " new/dir " becomes
                                    // "new/dir", which is refused with an error on the field while
                                    // the dialog stays open.
                                    String folderName = editText.getText().toString().trim();

                                    if (folderName.contains("/")) {
                                        editText.setError(getActivity().getString(R.string.folder_name_without_slashes));
                                        return;
                                    }

                                    // Asynchronous; the result arrives as
                                    // CreateDirectorySuccessEvent or CreateDirectoryErrorEvent.
                                    BoxApp.getBox().createNewDirectory(mPath, folderName);
                                }

                                dialog.dismiss();
                            }
                        })
                        .autoDismiss(false)
                        .show();
            }
        });
        view.findViewById(R.id.btn_upload_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFloatingActionsMenu.collapse();

                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("*/*");
                startActivityForResult(galleryIntent, REQUEST_CODE);
            }
        });

        mSelectionToolbar = view.findViewById(R.id.toolbar_file_list_selection);

        mSelectAllFilesCheckbox = (CheckBox) view.findViewById(R.id.cb_select_all_files);
        mSelectAllFilesCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked is read after the click has toggled the box, so it gives the new state
                // to apply to every item.
                mFileListAdapter.selectAll(mSelectAllFilesCheckbox.isChecked());
            }
        });

        mSelectFilesLabelTextView = (TextView) view.findViewById(R.id.txt_select_files_label);
        mSelectedCountTextView = (TextView) view.findViewById(R.id.txt_selected_files_count);
        mDeleteSelectedFiles = (ImageButton) view.findViewById(R.id.btn_delete_selected_files);
        mDeleteSelectedFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is passed before selection mode is left; the list is reloaded when
                // DeleteFilesSuccessEvent arrives.
                new FileManager(getActivity()).deleteFiles(mPath,
                        mFileListAdapter.getSelectedFiles());

                setSelectionEnabled(false);
            }
        });
        mDownloadSelectedFiles = (ImageButton) view.findViewById(R.id.btn_download_selected_files);
        mDownloadSelectedFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileManager(getActivity()).downloadFiles(mFileListAdapter.getSelectedFiles());

                setSelectionEnabled(false);
            }
        });
        mShareSelectedFiles = (ImageButton) view.findViewById(R.id.btn_share_selected_files);
        mShareSelectedFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FileManager(getActivity()).shareFiles(mFileListAdapter.getSelectedFiles());

                setSelectionEnabled(false);
            }
        });

        mNotAdminError = view.findViewById(R.id.ll_files_not_admin_error);

        mEmptyRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.empty_folder_refresh_layout);
        mMainRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.files_refresh_layout);
        mLoadingView = view.findViewById(R.id.loading_files_view);
        mCouldNotLoadFiles = view.findViewById(R.id.could_not_load_files_error);

        view.findViewById(R.id.login_as_admin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a successful login, onLogin runs init again to pick the screen for the new
                // mode.
                BoxApp.getBus().post(new StartLoginEvent(StartLoginEvent.START_FILES_FRAGMENT_REQUEST));
            }
        });

        mNoSdCardInserted = view.findViewById(R.id.no_sdcard_inserted);
        mSdCardAccessForbidden = view.findViewById(R.id.sd_access_forbidden);
        view.findViewById(R.id.btn_allow_sdcard_access).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns on web sharing of the whole card from the root with read-write rights; the
                // outcome arrives as SdCardUpdatedEvent or SdCardUpdateErrorEvent.
                BoxApp.getBox().updateSdCard(
                        SdCard.SD_SHARE_MODE_WEB,
                        true,
                        SdCard.SD_SHARE_FILE_MODE_ENTIRE_DIRECTORY,
                        SdCard.SD_SHARE_RIGHT_READ_WRITE,
                        ROOT_PATH);
            }
        });
        // A single listener serves both layouts, so pull-to-refresh works on an empty folder as
        // well as a full one; the list handlers stop both spinners.
        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BoxApp.getBox().retrieveListOfFiles(mPath);
            }
        };
        mMainRefreshLayout.setOnRefreshListener(refreshListener);
        mEmptyRefreshLayout.setOnRefreshListener(refreshListener);

        return view;
    }

    /**
     * Mode 1 (admin) shows the load error here, while any other mode shows the not-admin view.
     */
    private void refreshOnSdCardShareSettingsErrorEvent(SdCard sdCard) {
        if(BoxApp.getBox().getMode() == Box.MODE_ADMIN){
            setVisibleView(mCouldNotLoadFiles);
        }
        else{
            setVisibleView(mNotAdminError);
        }
    }

    private void refreshOnSdCardShareSettingsSuccessEvent(SdCard sdCard) {
        // A missing SdCard object is treated the same as a card that is not inserted.
        if(sdCard ==null || !sdCard.isSdCardInserted()){
            setVisibleView(mNoSdCardInserted);
        }
        else if (sdCard.isShareEnable() && sdCard.getShareMode() == SdCard.SD_SHARE_MODE_WEB){
            // In admin mode the loading view replaces any cached list shown by init until a
            // ListOfFiles event arrives.
            if(BoxApp.getBox().getMode() == Box.MODE_ADMIN){
                setVisibleView(mLoadingView);
                BoxApp.getBox().retrieveListOfFiles(mPath);
            }
            else{
                setVisibleView(mNotAdminError);
            }
        }
        else{
            setVisibleView(mSdCardAccessForbidden);
        }
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls do not replay the animation or
     * clear the select-all box.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        if (selectionEnabled != mSelectionEnabled) {
            mSelectionEnabled = selectionEnabled;
            mFileListAdapter.setSelectionEnabled(selectionEnabled);
            mSelectAllFilesCheckbox.setChecked(false);

            if (selectionEnabled) {
                mFloatingActionsVisibilityHandler.hideButton();
                mFloatingActionsVisibilityHandler.setEnabled(false);
                // Translation 0 slides the toolbar to its laid-out position; leaving selection
                // moves it down by one list item height.
                animateToolbar(0);
            } else {
                mFloatingActionsVisibilityHandler.showButton();
                mFloatingActionsVisibilityHandler.setEnabled(true);
                animateToolbar(getActivity().getResources().getDimension(R.dimen.file_list_item_size));
            }
        }
    }

    public void animateToolbar(float translation) {
        mSelectionToolbar.animate()
                .translationY(translation)
                .setDuration(getActivity()
                        .getResources()
                        .getInteger(R.integer.animation_duration))
                .start();
    }

    /**
     * Returns true when the press was handled here. Leaving selection mode comes before collapsing
     * the menu; false lets the activity handle back.
     */
    public boolean onBackButtonPressed() {
        boolean canBackButtonBePressed;

        if (mSelectionEnabled) {
            setSelectionEnabled(false);
            canBackButtonBePressed = true;
        } else if (mFloatingActionsMenu != null && mFloatingActionsMenu.isExpanded()) {
            mFloatingActionsMenu.collapse();
            canBackButtonBePressed = true;
        } else {
            canBackButtonBePressed = false;
        }

        return canBackButtonBePressed;
    }

    /**
     * Matched in onActivityResult to recognise the picker's result.
     */
    private static final int REQUEST_CODE = 5489;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set for every result, including a cancelled pick, because an onResume follows every
        // return to the fragment.
        mResumesFromActivityResult = true;
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Uploads the picked content URI into the folder shown.
            new FileManager(getActivity()).uploadFile(data.getData(), mPath);
        }
    }

    /**
     * Makes exactly the given view visible and hides the other seven; a view outside this group,
     * or null, leaves all of them hidden. The floating menu belongs to the group, so callers that
     * show a list re-show the menu afterwards.
     */
    private void setVisibleView(View visibleView) {
        View[] allViews = new View[]{
                mNotAdminError,
                mMainRefreshLayout,
                mFloatingActionsMenu,
                mEmptyRefreshLayout,
                mLoadingView,
                mCouldNotLoadFiles,
                mNoSdCardInserted,
                mSdCardAccessForbidden
        };

        for (View v : allViews) {
            if (v == visibleView) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }

    /* Events */

    @Subscribe
    public void onListOfFiles(ListOfFilesSuccessEvent event) {
        // Another folder's list, asked for by another screen, is not shown here.
        if (!mPath.equals(event.getPath())) {
            return;
        }
        // Both spinners are stopped because the refresh may have started from either layout.
        mMainRefreshLayout.setRefreshing(false);
        mEmptyRefreshLayout.setRefreshing(false);
        List<File> files = event.getFiles();
        // Sorts the event's list in place with FileComparator before the adapter receives it.
        Collections.sort(files, new FileComparator());

        mFileListAdapter.refresh(files);
        if (files.isEmpty()) {
            setVisibleView(mEmptyRefreshLayout);
        } else {
            setVisibleView(mMainRefreshLayout);
        }
        // Re-shown because setVisibleView has just hidden it.
        mFloatingActionsMenu.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onListOfFiles(ListOfFilesErrorEvent event) {
        mMainRefreshLayout.setRefreshing(false);
        mEmptyRefreshLayout.setRefreshing(false);

        // Without a cached list for this path the error screen is shown; otherwise the old list
        // stays and a snackbar appears only when this tab is visible.
        List<File> cache = BoxInfo.getInstance().getSdCard().getFileList(mPath);
        if (cache == null) {
            setVisibleView(mCouldNotLoadFiles);
        } else {
            View view = getView();
            if(view!= null && getUserVisibleHint()){
                Snackbar.make(view, R.string.could_not_update_folder, Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onLogin(LoginSuccessEvent event) {
        init();
    }

    @Subscribe
    public void onUploadFile(UploadFileSuccessEvent event) {
        // Reloads the folder so the uploaded file appears; the snackbar is skipped when there is
        // no view.
        BoxApp.getBox().retrieveListOfFiles(mPath);
        View view = getView();
        if(view!=null){
            Snackbar.make(view, R.string.file_successfully_uploaded, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onDeleteFiles(DeleteFilesSuccessEvent event) {
        BoxApp.getBox().retrieveListOfFiles(mPath);
        View view = getView();
        if(view!=null){
            Snackbar.make(view, R.string.files_successfully_deleted, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onCreateDirectory(CreateDirectorySuccessEvent event) {
        BoxApp.getBox().retrieveListOfFiles(mPath);
        View view = getView();
        if(view!=null){
            Snackbar.make(view, R.string.folder_successfully_created, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onCreateDirectory(CreateDirectoryErrorEvent event) {
        // A failure only shows a message, and the list is left as it is.
        View view = getView();
        if(view!=null){
            Snackbar.make(view, R.string.could_not_create_folder, Snackbar.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onSdCard(SdCardUpdatedEvent event) {
        // An update and a retrieval are handled alike: both re-read the cached SD card and pick
        // the screen from it.
        SdCard sdCard = BoxInfo.getInstance().getSdCard();
        refreshOnSdCardShareSettingsSuccessEvent(sdCard);
    }

    @Subscribe
    public void onSdCard(SdCardUpdateErrorEvent event) {
        // Both error events fall back to the same screens, chosen by the box mode alone.
        SdCard sdCard = BoxInfo.getInstance().getSdCard();
        refreshOnSdCardShareSettingsErrorEvent(sdCard);
    }

    @Subscribe
    public void onSdCard(SdCardRetrievedEvent event) {
        SdCard sdCard = BoxInfo.getInstance().getSdCard();
        refreshOnSdCardShareSettingsSuccessEvent(sdCard);
    }

    @Subscribe
    public void onSdCard(SdCardErrorEvent event) {
        SdCard sdCard = BoxInfo.getInstance().getSdCard();
        refreshOnSdCardShareSettingsErrorEvent(sdCard);
    }
}
