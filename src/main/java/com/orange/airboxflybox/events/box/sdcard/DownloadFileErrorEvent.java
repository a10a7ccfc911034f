package com.orange.airboxflybox.events.box.sdcard;

import java.io.File;

/**
 * This event is called when an error occured during file download
 */
public class DownloadFileErrorEvent {
    File mFile;

    /**
     * Carries the file so subscribers can tell which download failed.
     */
    public DownloadFileErrorEvent(File file) {
        mFile = file;
    }

    public File getFile() {
        return mFile;
    }
}
