/*
 * Moves files between the device and the box's SD card, deletes files on the box, and shares box
 * files with other apps, showing a dialog while each runs. Each public action stores its state in
 * fields, hands the work to BoxApp.getBox(), and then waits for result events on the Otto bus. The
 * constructor registers with the bus and each finishing path unregisters, so an instance stops
 * receiving events once its operation or download chain ends. mAction tells the shared
 * download-success handler whether to open the file, continue a download queue or gather files for
 * a share, and progress events update whatever dialog mDialog holds.
 */
package com.orange.airboxflybox.manager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.util.Pair;

import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.sdcard.DeleteFilesErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.DeleteFilesSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.DownloadFileErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.DownloadFileProgressSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.DownloadFileSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileErrorEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileProgressSuccessEvent;
import com.orange.airboxflybox.events.box.sdcard.UploadFileSuccessEvent;
import com.orange.airboxflybox.model.sdcard.File;
import com.orange.airboxflybox.tools.Log;
import com.squareup.otto.Subscribe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

    private final static String TAG = "FileManager";
    /**
     * Appended to the external storage root; plain downloads and shares both save into this
     * folder, and the share step rebuilds each file path from it.
     */
    private static final String CUSTOM_FOLDER = "/Orange";

    /**
     * These values only select a branch in onDownloadFileSuccessEvent.
     */
    private final static int ACTION_DOWNLOAD = 0;
    private final static int ACTION_OPEN = 1;
    private final static int ACTION_SHARE = 2;

    private Context mContext;
    private MaterialDialog mDialog;
    /**
     * The box file whose download is running; in share mode the success handler adds it to
     * mProcessedFiles.
     */
    private File mFile;
    /**
     * Queue of files still to download, taken from the front; downloadFiles keeps the caller's own
     * list here while shareFiles keeps a copy.
     */
    private List<File> mFiles;
    private int mAction;
    /**
     * Files already downloaded during a share; it is created only by shareFiles.
     */
    private List<File> mProcessedFiles;

    /**
     * Registration happens here rather than when an action starts, so a new instance is needed for
     * each operation once a finishing handler has unregistered.
     */
    public FileManager(Context context) {
        mContext = context;
        BoxApp.getBus().register(this);
    }

    /**
     * Returns null when the provider gives no cursor or no rows; otherwise it reads the display
     * name and size from the first row only, and it closes the cursor either way.
     */
    private static Pair<String, Long> getFileNameAndSize(Context context, Uri fileUri) {

        Pair<String, Long> result = null;

        Cursor returnCursor =
                context.getContentResolver().query(fileUri, new String[]{
                        OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null);
        if (returnCursor != null && returnCursor.getCount() > 0) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the provider did not return
            // the column.
            int nameIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndexOrThrow(OpenableColumns.SIZE);
            returnCursor.moveToFirst();
            result = new Pair<>(returnCursor.getString(nameIndex), returnCursor.getLong(sizeIndex));
        }
        if (returnCursor != null) {
            returnCursor.close();
        }

        return result;

    }

    /**
     * Turns every slash into a hyphen so a box path name stays one local file name, e.g. "a/b.txt"
     * becomes "a-b.txt".
     */
    private static String localFileName(String name) {
        return name.replaceAll("/", "-");
    }

    /**
     * Copies the content Uri into the app cache dir under the name with slashes replaced,
     * returning the copied file or null when the stream cannot be opened or any IOException
     * occurs.
     */
    private static java.io.File copyFile(Context context, Uri fileUri, String name) {
        java.io.File result = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(fileUri);
            if (in != null) {
                java.io.File copiedFile = new java.io.File(context.getCacheDir(), name.replaceAll("/", "-"));
                OutputStream out = null;

                try {
                    out = new FileOutputStream(copiedFile);
                    byte[] buf = new byte[1024];
                    int len;
                    // read returns -1 at end of stream, and the loop stops on any value not above
                    // 0.
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    // Set only after the whole stream has been written, so a failed copy returns
                    // null.
                    result = copiedFile;
                } catch (IOException ex) {
                    Log.e(TAG, "Cannot get file " + name + ": " + ex.getMessage());
                } finally {
                    // The nested finally makes in.close run even when out.close throws; an
                    // exception from either close reaches the outer catch and is logged.
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } finally {
                        in.close();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot get file " + name + ": " + e.getMessage());
        }
        return result;
    }

    /**
     * Saves the download into the external cache dir rather than the shared folder; the success
     * handler then opens it with ACTION_VIEW.
     */
    public void openFile(File boxFile) {

        mFile = boxFile;
        mAction = ACTION_OPEN;

        String filename = mFile.getName();
        String file = mContext.getExternalCacheDir().getAbsolutePath() + "/" + localFileName(filename);
        // Progress runs from 0 to 100 and the dialog cannot be dismissed by the user, so only the
        // result handlers close it.
        mDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.download_in_progress)
                .content(mContext.getString(R.string.downloading_filename, filename))
                .cancelable(false)
                .progress(false, 100)
                .show();

        BoxApp.getBox().downloadFile(mFile.getPath(), file);

    }

    public void downloadFile(File file) {
        mAction = ACTION_DOWNLOAD;
        internalDownloadFile(file);
    }

    /**
     * Shared by plain downloads and shares; it leaves mAction untouched so the caller's mode
     * decides what the success handler does.
     */
    private void internalDownloadFile(File file) {

        mFile = file;

        java.io.File orangeFolder = new java.io.File(Environment.getExternalStorageDirectory() + CUSTOM_FOLDER);

        // mkdirs returns false when the folder already exists, so isDirectory is what lets later
        // downloads proceed.
        if(orangeFolder.mkdirs() || orangeFolder.isDirectory()) {

            String filename = mFile.getName();
            String fname = orangeFolder.getAbsolutePath() + "/" + localFileName(filename);
            mDialog = new MaterialDialog.Builder(mContext)
                    .title(R.string.download_in_progress)
                    .content(mContext.getString(R.string.downloading_filename, filename))
                    .cancelable(false)
                    .progress(false, 100)
                    .show();
            BoxApp.getBox().downloadFile(mFile.getPath(), fname);

        } else {
            Log.d(TAG, "Directory creation error");
            // Unregistering here ends the operation, so any queued files are not downloaded.
            BoxApp.getBus().unregister(this);
        }

    }

    /**
     * Takes files from the caller's list, changing it; an empty list starts nothing and leaves the
     * bus registered.
     */
    public void downloadFiles(List<File> files) {

        mFiles = files;
        if (!mFiles.isEmpty()) {
            File file = files.remove(0);
            downloadFile(file);
        }

    }

    @Subscribe
    public void onDownloadFileSuccessEvent(DownloadFileSuccessEvent event) {
        mDialog.dismiss();
        if(mAction == ACTION_OPEN) {
            BoxApp.getBus().unregister(this);
            java.io.File file = event.getFile();
            // Guesses the MIME type from the extension, e.g. "photo.jpg" gives "image/jpeg"; the
            // result may be null for unknown extensions.
            String mimeType = URLConnection.guessContentTypeFromName(file.getName());
            Intent openIntent = new Intent();
            openIntent.setAction(Intent.ACTION_VIEW);
            openIntent.setDataAndType(Uri.fromFile(file), mimeType);
            mContext.startActivity(openIntent);
        } else if(mAction == ACTION_DOWNLOAD) {
            if (mFiles != null && !mFiles.isEmpty()) {
                File file = mFiles.remove(0);
                downloadFile(file);
            } else {
                BoxApp.getBus().unregister(this);
            }
        } else if(mAction == ACTION_SHARE) {

            // mFile is still the file that just finished, because the next download has not yet
            // started.
            mProcessedFiles.add(mFile);

            if (mFiles != null && !mFiles.isEmpty()) {

                File file = mFiles.remove(0);
                internalDownloadFile(file);
                mFile = file;

            } else {

                // Rebuilds each local path with the same folder and localFileName rule that
                // internalDownloadFile used to save it.
                ArrayList<Uri> uris = new ArrayList<>();
                for(File file : mProcessedFiles) {
                    java.io.File copiedFile = new java.io.File(Environment.getExternalStorageDirectory() + CUSTOM_FOLDER, localFileName(file.getName()));
                    uris.add(Uri.fromFile(copiedFile));
                }

                BoxApp.getBus().unregister(this);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                // The wildcard type is used because the shared files can be of mixed types.
                intent.setType("*/*");
                mContext.startActivity(intent);

            }
        } else {
            BoxApp.getBus().unregister(this);
        }
    }

    /**
     * Any download error ends the whole operation, including files left in the queue or share.
     */
    @Subscribe
    public void onDownloadFileErrorEvent(DownloadFileErrorEvent event) {
        mDialog.dismiss();
        mDialog = null;
        new MaterialDialog.Builder(mContext)
                .title(R.string.unknown_type)
                .content(R.string.error_downloading_file)
                .positiveText(R.string.ok)
                .show();
        BoxApp.getBus().unregister(this);
    }

    @Subscribe
    public void onDownloadFileProgressSuccessEvent(DownloadFileProgressSuccessEvent event) {
        mDialog.setProgress(event.getProgress());
    }

    /**
     * Checks run in order: file info must be readable, the size must not exceed 2 GB (2147483648
     * bytes), and the cache dir must have room for it; each failure unregisters and shows a
     * dialog.
     */
    public void uploadFile(final Uri fileUri, final String destinationPath) {

        // 2 GB = 2048 * 1024 * 1024 bytes
        final long maxSize = 2048L * 1024 * 1024;

        Pair<String, Long> nameAndSize = FileManager.getFileNameAndSize(mContext, fileUri);
        if (nameAndSize == null) {
            BoxApp.getBus().unregister(this);
            new MaterialDialog.Builder(mContext)
                    .title(R.string.file_not_found)
                    .content(R.string.could_not_retrieve_file_info)
                    .positiveText(R.string.ok)
                    .show();
        } else if (nameAndSize.second > maxSize) {
            BoxApp.getBus().unregister(this);
            new MaterialDialog.Builder(mContext)
                    .title(R.string.file_too_large)
                    .content(R.string.file_must_be_less_than_2_giga)
                    .positiveText(R.string.ok)
                    .show();
        } else {

            StatFs stat = new StatFs(mContext.getCacheDir().getAbsolutePath());
            long space = stat.getAvailableBytes();
            // Free space is checked on the cache dir because copyFile writes the temporary copy
            // there before upload.
            if (nameAndSize.second > space) {
                BoxApp.getBus().unregister(this);
                new MaterialDialog.Builder(mContext)
                        .title(R.string.no_space_available)
                        .content(R.string.no_space_available_detail)
                        .positiveText(R.string.ok)
                        .show();
            } else {

                final String name = nameAndSize.first;

                mDialog = new MaterialDialog.Builder(mContext)
                        .title(R.string.upload_in_progress)
                        .content(mContext.getString(R.string.uploading_filename, name))
                        .cancelable(false)
                        .progress(false, 100)
                        .show();

                // The copy and the upload request run on a new thread, since copying up to 2 GB
                // would block the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // The type comes from the provider and may be null.
                        String mimeType = mContext.getContentResolver().getType(fileUri);
                        java.io.File file = FileManager.copyFile(mContext, fileUri, name);
                        if (file == null) {
                            // Dialogs are built on the main thread, which this one is not.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    mDialog.dismiss();
                                    BoxApp.getBus().unregister(FileManager.this);
                                    new MaterialDialog.Builder(mContext)
                                            .title(R.string.file_not_found)
                                            .content(R.string.could_not_read_file)
                                            .positiveText(R.string.ok)
                                            .show();
                                }
                            });
                        } else {
                            // The box upload is started from this background thread using the
                            // cached copy's path.
                            BoxApp.getBox().uploadFile(file.getAbsolutePath(), mimeType, destinationPath);
                        }

                    }
                }).start();

            }
        }
    }

    @Subscribe
    public void onUploadFileSuccessEvent(UploadFileSuccessEvent event) {
        mDialog.dismiss();
        BoxApp.getBus().unregister(this);
    }

    @Subscribe
    public void onUploadFileErrorEvent(UploadFileErrorEvent event) {
        mDialog.dismiss();
        BoxApp.getBus().unregister(this);
        new MaterialDialog.Builder(mContext)
                .title(R.string.upload_failed)
                .content(R.string.error_uploading_file)
                .positiveText(R.string.ok)
                .show();
    }

    @Subscribe
    public void onUploadFileProgressSuccessEvent(UploadFileProgressSuccessEvent event) {
        mDialog.setProgress(event.getProgress());
    }

    /**
     * Sends the box only the file names plus the folder path; the indeterminate dialog has
     * autoDismiss off, so it stays until a result handler dismisses it.
     */
    public void deleteFiles(String path, List<File> files) {

        mDialog = new MaterialDialog.Builder(mContext)
                .title(R.string.delete_files)
                .progress(true, 0)
                .cancelable(false)
                .autoDismiss(false)
                .show();
        List<String> filesName = new ArrayList<>();
        for (File file : files) {
            filesName.add(file.getName());
        }
        BoxApp.getBox().deleteFiles(path, filesName);
    }

    @Subscribe
    public void onDeleteFilesSuccessEvent(DeleteFilesSuccessEvent event) {
        mDialog.dismiss();
        BoxApp.getBus().unregister(this);
    }

    @Subscribe
    public void onDeleteFilesErrorEvent(DeleteFilesErrorEvent event) {
        mDialog.dismiss();
        BoxApp.getBus().unregister(this);
        new MaterialDialog.Builder(mContext)
                .title(R.string.deletion_failed)
                .content(R.string.could_not_delete_files)
                .positiveText(R.string.ok)
                .show();

    }

    /**
     * Null or empty input does nothing; otherwise it copies the list, downloads the files one at a
     * time into the shared folder, and the last success sends them all with ACTION_SEND_MULTIPLE.
     */
    public void shareFiles(List<File> selectedFiles) {

        if (selectedFiles != null && !selectedFiles.isEmpty()) {

            mAction = ACTION_SHARE;
            mFiles = new ArrayList<>(selectedFiles);
            mProcessedFiles = new ArrayList<>();

            File file = mFiles.remove(0);
            internalDownloadFile(file);
            mFile = file;

        }
    }
}
