package com.orange.airboxflybox.events.box.sdcard;

import java.io.File;

/**
 * This event is posted when a the download of a file has finished successfully
 */
public class DownloadFileSuccessEvent {
    private File file;

    /**
     * Holds the file whose download finished; the reference is kept unchanged.
     */
    public DownloadFileSuccessEvent(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
