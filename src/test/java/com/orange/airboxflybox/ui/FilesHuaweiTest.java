/*
 * Drives the files screens against a Huawei-mode box whose SD card is a folder on this machine.
 * Before each test, three entries are written to that card. Each test opens a screen through open,
 * then acts through list rows, row menus, dialogs and buttons, and checks the screen and the
 * folder on disk. mCard, mController and mScreen are shared state: open sets the controller and
 * the screen, and tests that move to another activity replace mScreen, so the view helpers then
 * read that activity. Most checks wait with Phone.idleUntil or mEvents.await until a condition
 * holds. PickedFiles answers the phone's file picker for the upload tests.
 */
package com.orange.airboxflybox.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.box.sdcard.ListOfFilesSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.SdCardRetrievedEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileProgressSuccessEvent;
import com.orange.airboxflybox.ui.fragment.SettingsTabFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 24-33 on a Huawei-style box: the files of the box's SD card (a folder of this machine) from
 * the Files tab of the main screen and from FilesActivity.
 */
public class FilesHuaweiTest extends BoxTestCase {

    /**
     * The box's SD card state, taken again before each test. Tests set present, shareEnabled and
     * shareRights to steer the box's answers, and root is the folder that holds the card's files.
     */
    private BoxState.SdCard mCard;
    /**
     * Controller of the screen built by open; tests pause and resume it to leave and come back to
     * that screen.
     */
    private ActivityController<? extends Activity> mController;
    /**
     * The activity the helpers query. It is reassigned when a test builds a follow-up activity
     * from a started intent.
     */
    private Activity mScreen;

    /**
     * Runs once before the class's tests, so the box answers in its Huawei mode.
     */
    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Before
    public void fillCard() throws IOException {
        // Each test starts with a Music folder holding "a b.mp3", plus notes.txt and data.xyz at
        // the card's root: three root entries.
        mCard = sBox.state().sdCard;
        write("Music/a b.mp3", "tune");
        write("notes.txt", "hello");
        write("data.xyz", "raw");
    }

    @Test
    public void browsesTheCardFolderByFolder() {
        // Admin on the main screen; open also moves the pager to the Files tab.
        open(MainActivity.class, true);
        assertEquals(Arrays.asList("Music", "data.xyz", "notes.txt"), shownNames());

        // Tapping a folder starts an activity whose "file:path" extra is the folder's path, with a
        // slash on both sides.
        Intent folder = tapAndGetStarted("Music");
        assertEquals("/Music/", folder.getStringExtra("file:path"));
        // The main screen is paused before the folder screen is built, as when one activity covers
        // another.
        mController.pause();
        mScreen = Robolectric.buildActivity(FilesActivity.class, folder).setup().get();
        assertEquals("Music", mScreen.getTitle());
        Phone.idleUntil(() -> shownNames().equals(Arrays.asList("a b.mp3")));

        // The card's list, still on its way for the main screen, stays out of the folder's.
        mEvents.clear();
        // Asks for the root list while the folder screen is showing; once the success event
        // arrives, the folder screen must still show only its own entry.
        BoxApp.getBox().retrieveListOfFiles("/");
        mEvents.await(ListOfFilesSuccessEvent.class);
        assertEquals(Arrays.asList("a b.mp3"), shownNames());
    }

    /** No card, a refresh that fails over a shown list (kept from the cache), a folder gone. */
    @Test
    public void cardAndListErrorsPickTheView() {
        // With no card, open skips its wait for the list (see its last check), and the test waits
        // for the no-card view instead.
        mCard.present = false;
        open(FilesActivity.class, true);
        Phone.idleUntil(() -> view(R.id.no_sdcard_inserted).isShown());

        mCard.present = true;
        // Pause then resume brings the screen back; it has to reach the list now that the card is
        // present.
        mController.pause().resume();
        Phone.idleUntil(() -> view(R.id.files_refresh_layout).isShown());
        // With sharing off, the refresh fails: a snackbar appears while the three entries already
        // shown stay on screen.
        mCard.shareEnabled = false;
        swipeRefresh();
        awaitSnackbar(R.string.could_not_update_folder);
        assertEquals(3, shownNames().size());

        mCard.shareEnabled = true;
        // Music is removed on disk but still shown, so tapping it opens a folder screen that
        // cannot load its list.
        BoxState.SdCard.delete(new File(mCard.root, "Music"));
        Intent folder = tapAndGetStarted("Music");
        mController.pause();
        mScreen = Robolectric.buildActivity(FilesActivity.class, folder).setup().get();
        Phone.idleUntil(() -> view(R.id.could_not_load_files_error).isShown());
    }

    /** Refused while the box has no card (the load error, not "not admin"), then granted. */
    @Test
    public void allowsSdCardAccess() {
        // Sharing off: open skips its list wait, and the screen shows the forbidden view with its
        // allow button.
        mCard.shareEnabled = false;
        open(FilesActivity.class, true);
        Phone.idleUntil(() -> view(R.id.sd_access_forbidden).isShown());

        // The card is taken out before allow is pressed, so the answer is the load error.
        mCard.present = false;
        view(R.id.btn_allow_sdcard_access).performClick();
        Phone.idleUntil(() -> view(R.id.could_not_load_files_error).isShown());
        assertFalse(view(R.id.ll_files_not_admin_error).isShown());

        mCard.present = true;
        // Cleared so the await below only matches the SdCardRetrievedEvent that follows the
        // resume.
        mEvents.clear();
        mController.pause().resume();
        mEvents.await(SdCardRetrievedEvent.class);
        // The earlier allow failed, so sharing is still off and the forbidden view comes back.
        assertTrue(view(R.id.sd_access_forbidden).isShown());
        view(R.id.btn_allow_sdcard_access).performClick();
        Phone.idleUntil(() -> view(R.id.files_refresh_layout).isShown());
        // The allow button has set shareEnabled in the box's state.
        assertTrue(mCard.shareEnabled);
        assertEquals(3, shownNames().size());
    }

    @Test
    public void logsInFromTheFilesOrSettingsTab() {
        // As guest, the Files tab shows the not-admin error instead of the list.
        open(MainActivity.class, false);
        Phone.idleUntil(() -> view(R.id.ll_files_not_admin_error).isShown());
        // Clicks the login button of each SettingsTabFragment among the main screen's fragments.
        for (Fragment fragment : ((MainActivity) mScreen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingsTabFragment) {
                fragment.getView().findViewById(R.id.login_as_admin).performClick();
            }
        }
        // The settings button starts an activity with ACTIVITY_TO_START 4. The Files tab's button
        // starts one for a result, with the value 3.
        assertEquals(4, shadowOf(mScreen).getNextStartedActivity().getIntExtra("ACTIVITY_TO_START", -1));
        view(R.id.login_as_admin).performClick();
        ShadowActivity.IntentForResult login = shadowOf(mScreen).getNextStartedActivityForResult();
        assertEquals(3, login.intent.getIntExtra("ACTIVITY_TO_START", -1));

        mController.pause();
        // The login screen is built from the captured intent, after the main screen is paused.
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) loginScreen.findViewById(R.id.edt_login)).setText("admin");
        ((EditText) loginScreen.findViewById(R.id.edt_password)).setText("admin");
        loginScreen.findViewById(R.id.btn_login).performClick();
        // Time is moved on before the test waits for the login screen to finish.
        Phone.passTime(1000);
        Phone.idleUntil(loginScreen::isFinishing);
        // The login screen's result code is handed to the main screen by hand, through its shadow,
        // before the main screen resumes.
        shadowOf(mScreen).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), null);
        mController.resume();
        Phone.idleUntil(() -> view(R.id.files_refresh_layout).isShown());
        assertEquals(3, shownNames().size());
    }

    /** A known type opens in the phone's viewer; one that nothing can open gets a dialog. */
    @Test
    public void opensAFileOnThePhone() throws IOException {
        open(FilesActivity.class, true);
        // notes.txt opens through ACTION_VIEW as text/plain; the intent's data path points to a
        // local copy with the card file's content.
        Intent viewer = tapAndGetStarted("notes.txt");
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("text/plain", viewer.getType());
        assertEquals("hello", read(new File(viewer.getData().getPath())));

        // data.xyz has no known type: a dialog names the file, and no activity is started.
        tap("data.xyz");
        assertEquals(mScreen.getString(R.string.unknown_file_cannot_be_opened, "data.xyz"), dialogText());
        assertNull(shadowOf(mScreen).getNextStartedActivity());
    }

    /** From the row menu (while the Orange folder cannot be made: nothing happens), then two at once. */
    @Test
    public void savesFilesToThePhone() throws IOException {
        open(FilesActivity.class, true);
        // The Orange folder on the phone's external storage, where saves go.
        File orange = new File(Environment.getExternalStorageDirectory(), "Orange");
        // An empty plain file takes the folder's name, so the folder cannot be made; after the
        // save it is still a file.
        Files.write(orange.toPath(), new byte[0]);
        rowMenu("notes.txt", R.id.file_action_save);
        assertTrue(orange.isFile());

        // Removed so that the second save can create the folder.
        orange.delete();
        select("notes.txt", "data.xyz");
        view(R.id.btn_download_selected_files).performClick();
        // Waits until the second file exists and the latest dialog is no longer showing.
        Phone.idleUntil(() -> new File(orange, "data.xyz").exists() && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("hello", read(new File(orange, "notes.txt")));
        assertEquals("raw", read(new File(orange, "data.xyz")));
    }

    @Test
    public void sharesFiles() throws IOException {
        open(FilesActivity.class, true);
        select("notes.txt", "data.xyz");
        view(R.id.btn_share_selected_files).performClick();
        // The share activity only starts once the files are ready, so the test waits for it.
        Phone.idleUntil(() -> shadowOf(mScreen).peekNextStartedActivity() != null);

        Intent share = shadowOf(mScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<String> shared = new ArrayList<>();
        // Each stream Uri's path is a local file, and its content is read back.
        for (Uri uri : share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            shared.add(read(new File(uri.getPath())));
        }
        // The order is raw, then hello: the list's order (data.xyz above notes.txt), not the order
        // the rows were selected in.
        assertEquals(Arrays.asList("raw", "hello"), shared);
    }

    /** A folder and a file from the toolbar; then the box refuses (a read-only card). */
    @Test
    public void deletesFilesOrFolders() {
        open(FilesActivity.class, true);
        // A folder and a file are selected; afterwards only data.xyz is left on disk, so the
        // folder went with its content.
        select("Music", "notes.txt");
        view(R.id.btn_delete_selected_files).performClick();
        awaitSnackbar(R.string.files_successfully_deleted);
        Phone.idleUntil(() -> shownNames().equals(Arrays.asList("data.xyz")));
        assertEquals(Arrays.asList("data.xyz"), Arrays.asList(mCard.root.list()));

        // Rights of 0 make the card read-only, so the box refuses the delete; a dialog appears and
        // the file stays.
        mCard.shareRights = 0;
        rowMenu("data.xyz", R.id.file_action_delete);
        assertEquals(mScreen.getString(R.string.could_not_delete_files), dialogText());
        assertTrue(new File(mCard.root, "data.xyz").exists());
    }

    /** Long press, tap, select all; a folder hides save and share; Back leaves selection mode. */
    @Test
    public void selectsSeveralFiles() {
        open(FilesActivity.class, true);
        // A long press starts selection mode with one file; the count reads "1 file".
        select("notes.txt");
        assertEquals("1 file", text(R.id.txt_selected_files_count));
        assertTrue(view(R.id.btn_share_selected_files).isShown());

        // Select all counts all 3 entries. With the folder among them, download and share are
        // hidden while delete stays.
        view(R.id.cb_select_all_files).performClick();
        assertEquals("3 files", text(R.id.txt_selected_files_count));
        assertTrue(view(R.id.btn_delete_selected_files).isShown());
        assertFalse(view(R.id.btn_download_selected_files).isShown());
        assertFalse(view(R.id.btn_share_selected_files).isShown());

        // Back leaves selection mode: the label returns, delete is hidden, and a tap on a folder
        // opens it again.
        mScreen.onBackPressed();
        assertTrue(view(R.id.txt_select_files_label).isShown());
        assertFalse(view(R.id.btn_delete_selected_files).isShown());
        tap("Music");
        assertEquals("/Music/", shadowOf(mScreen).getNextStartedActivity().getStringExtra("file:path"));
    }

    /** A refresh bringing one more file empties the selection: its positions were the old list's. */
    @Test
    public void refreshWhileSelectingClearsTheSelection() throws IOException {
        open(FilesActivity.class, true);
        select("notes.txt");
        // A file is added on disk while one row is selected; the refresh must clear the selection,
        // which the hidden delete button shows.
        write("a.txt", "new");
        swipeRefresh();
        Phone.idleUntil(() -> shownNames().contains("a.txt"));
        assertFalse(view(R.id.btn_delete_selected_files).isShown());
    }

    @Test
    public void createsAFolder() {
        open(FilesActivity.class, true);
        // The name is padded with spaces; the folder made on the card is "Photos", so the name is
        // trimmed.
        MaterialDialog dialog = folderDialog("  Photos  ");
        awaitSnackbar(R.string.folder_successfully_created);
        assertFalse(dialog.isShowing());
        assertTrue(new File(mCard.root, "Photos").isDirectory());
        Phone.idleUntil(() -> shownNames().contains("Photos"));
    }

    /** An empty name, a name with "/", a name the box refuses (it exists). */
    @Test
    public void folderNameErrors() {
        open(FilesActivity.class, true);
        // With no name typed, the positive button stays disabled.
        MaterialDialog dialog = folderDialog(null);
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());

        // A slash puts an error on the input and keeps the dialog open.
        dialog = folderDialog("a/b");
        assertEquals(mScreen.getString(R.string.folder_name_without_slashes), dialog.getInputEditText().getError());
        assertTrue(dialog.isShowing());

        // Dismissed so the next dialog is the latest one.
        dialog.dismiss();
        // Music already exists, so the box refuses it and the card still holds 3 entries.
        folderDialog("Music");
        awaitSnackbar(R.string.could_not_create_folder);
        assertEquals(3, mCard.root.list().length);
    }

    @Test
    public void uploadsAFileFromThePhone() throws IOException {
        open(FilesActivity.class, true);
        // "5/photo.jpg" is a 5-byte file named photo.jpg, and its content "image" is 5 bytes.
        pick("5/photo.jpg", "image");
        mEvents.await(UploadFileProgressSuccessEvent.class);
        Phone.passTime(250);
        awaitSnackbar(R.string.file_successfully_uploaded);
        assertEquals("image", read(new File(mCard.root, "photo.jpg")));
        Phone.idleUntil(() -> shownNames().contains("photo.jpg"));
    }

    /** Too large, unreadable, refused by the box (a read-only card), each with its dialog. */
    @Test
    public void uploadErrors() throws IOException {
        open(FilesActivity.class, true);
        // A size of 3000000000 is above 2147483647, the largest int; the too-large dialog shows.
        pick("3000000000/big.bin", null);
        assertEquals(mScreen.getString(R.string.file_must_be_less_than_2_giga), dialogText());

        // A size and a name but no content: no stream is registered, so the file cannot be read.
        pick("5/gone.jpg", null);
        assertEquals(mScreen.getString(R.string.could_not_read_file), dialogText());

        mCard.shareRights = 0;
        // A readable file on a read-only card: the upload error shows, and nothing is written.
        pick("5/photo.jpg", "image");
        assertEquals(mScreen.getString(R.string.error_uploading_file), dialogText());
        assertFalse(new File(mCard.root, "photo.jpg").exists());
    }

    // region steps

    /**
     * After the box is found, as admin through a real Box.login or as guest: the main screen on
     * its Files tab, or FilesActivity on the card's root.
     */
    private void open(Class<? extends Activity> screen, boolean admin) {
        // An admin logs in to the box; a guest only waits for the box to be ready.
        if (admin) {
            logInToTheBox();
        } else {
            mEvents.await(BoxReadyEvent.class);
        }
        // The box's mode is set to 1 for admin and 0 for guest.
        BoxApp.getBox().setMode(admin ? 1 : 0);
        // Cleared so that the await below matches the BoxReadyEvent that follows the screen's
        // start, not one from the login.
        mEvents.clear();
        mController = Robolectric.buildActivity(screen).setup();
        mScreen = mController.get();
        // On the main screen, the pager is moved to page 1, the Files tab.
        if (mScreen instanceof MainActivity) {
            ((ViewPager) mScreen.findViewById(R.id.viewPager)).setCurrentItem(1);
        }
        // The first screen shown makes the app read the box again.
        mEvents.await(BoxReadyEvent.class);
        // Only an admin with a card that is present and shared gets a list; other tests wait for
        // their own error view.
        if (admin && mCard.present && mCard.shareEnabled) {
            Phone.idleUntil(() -> view(R.id.files_refresh_layout).isShown());
        }
    }

    private View view(int id) {
        return mScreen.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The names the list shows, in order. */
    private List<String> shownNames() {
        ListView list = (ListView) view(R.id.list_files);
        // Measures and lays the list out at 1080 by 1920 so it has child rows to read. Only rows
        // that fit that height are returned.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_file_name);
            // Folder rows carry their name in txt_folder_name instead of txt_file_name.
            name = name != null ? name : (TextView) list.getChildAt(i).findViewById(R.id.txt_folder_name);
            // Rows with neither name view are skipped.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private int position(String name) {
        int position = shownNames().indexOf(name);
        // A name that is not shown fails the test, with the name as the message.
        assertTrue(name, position >= 0);
        return position;
    }

    private void tap(String name) {
        ListView list = (ListView) view(R.id.list_files);
        int position = position(name);
        // The row's position is passed as both position and id.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Taps a row and returns the activity that it starts, once started. */
    private Intent tapAndGetStarted(String name) {
        tap(name);
        Phone.idleUntil(() -> shadowOf(mScreen).peekNextStartedActivity() != null);
        return shadowOf(mScreen).getNextStartedActivity();
    }

    /** A long press on the first name, a tap on the others. */
    private void select(String... names) {
        ListView list = (ListView) view(R.id.list_files);
        int first = position(names[0]);
        // Calls the long-click listener directly, as a long press on the first row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(first), first, first);
        for (int i = 1; i < names.length; i++) {
            tap(names[i]);
        }
    }

    /** Opens a row's menu and picks the item. */
    private void rowMenu(String name, int item) {
        View row = ((ListView) view(R.id.list_files)).getChildAt(position(name));
        View actions = row.findViewById(R.id.btn_show_file_actions);
        (actions != null ? actions : row.findViewById(R.id.btn_show_folder_actions)).performClick();
        // Searches the latest popup's content for its first ListView.
        ListView items = find(shadowOf(mScreen.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < items.getCount(); i++) {
            // Clicks every item with the wanted id; if none matches, nothing is clicked.
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item) {
                items.performItemClick(null, i, i);
            }
        }
    }

    /**
     * Depth-first search that checks the view itself first. It returns the first match, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The ViewGroup check in the loop condition makes a plain view end the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user pulls the list down. */
    private void swipeRefresh() {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view(R.id.files_refresh_layout);
        // The spinner is turned on first, as a drag gesture would do.
        layout.setRefreshing(true);
        // The listener is read by reflection from the private field mListener and called directly,
        // in place of a drag.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    /** The create-folder dialog from the menu, with a name typed and OK pressed unless null. */
    private MaterialDialog folderDialog(String name) {
        view(R.id.btn_create_folder).performClick();
        // Takes the latest dialog to be the create-folder one, just opened by the click above.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (name != null) {
            dialog.getInputEditText().setText(name);
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
        }
        return dialog;
    }

    /** The phone's file picker answers with a content Uri "content://picked/size/name". */
    private void pick(String sizeAndName, String content) throws IOException {
        // The upload button starts ACTION_GET_CONTENT for a result, and the answer is fed back at
        // the end of this method.
        view(R.id.btn_upload_file).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(mScreen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Registers PickedFiles under the authority "picked", the authority in the Uri built
        // below.
        Robolectric.setupContentProvider(PickedFiles.class, "picked");
        // Registers StatFs figures for the cache folder, so space queries on it get answers.
        ShadowStatFs.registerStats(mScreen.getCacheDir(), 1000, 1000, 1000);
        // The local file is named after the part past the first slash: "5/photo.jpg" gives
        // photo.jpg.
        File file = new File(mScreen.getFilesDir(), sizeAndName.substring(sizeAndName.indexOf('/') + 1));
        Uri uri = Uri.parse("content://picked/" + sizeAndName);
        // Only with content is a stream registered for the Uri. With null, the file is not even
        // written, so reading fails.
        if (content != null) {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            shadowOf(mScreen.getContentResolver()).registerInputStream(uri, new FileInputStream(file));
        }
        // The picker's answer is RESULT_OK, with the content Uri as the intent's data.
        shadowOf(mScreen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** The content of the latest dialog with an OK button, once shown; the dialog is closed. */
    private String dialogText() {
        // Waits for a showing dialog with non-empty positive-button text, which passes over
        // dialogs without an OK button.
        Phone.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing()
                    && ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).getText().length() > 0;
        });
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        String text = dialog.getContentView().getText().toString();
        // Dismissed so that later waits, which check isShowing, do not find it again.
        dialog.dismiss();
        return text;
    }

    private void awaitSnackbar(int text) {
        String expected = mScreen.getString(text);
        // Searches the whole decor view tree, which is where the snackbar appears.
        Phone.idleUntil(() -> hasText(mScreen.getWindow().getDecorView(), expected));
    }

    private static boolean hasText(View view, String text) {
        // Only the snackbar's own text view counts; the same text in any other view does not
        // match.
        if (view instanceof TextView && view.getId() == android.support.design.R.id.snackbar_text) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void write(String path, String content) throws IOException {
        File file = new File(mCard.root, path);
        // Creates any missing parent folders, e.g. Music for "Music/a b.mp3".
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // endregion

    /**
     * The phone's documents as the picker hands them on: "content://picked/size/name" is a file
     * of that name and size; what the test gives no content cannot be read.
     */
    public static class PickedFiles extends ContentProvider {

        /**
         * Returns true so the provider counts as started.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), Long.parseLong(uri.getPathSegments().get(0))});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type is guessed from the name's extension, so photo.jpg gives an image type; the
            // guess may be null.
            return URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Always throws, so a file's content can only come from the streams the test registers
            // with the shadow content resolver.
            throw new FileNotFoundException(uri.toString());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writing is not supported: insert gives null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
