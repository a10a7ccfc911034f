package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is posted each time the download progress is incremented
 */
public class DownloadFileProgressSuccessEvent {
    private int mProgress;

    /**
     * The progress value is stored as given, with no range check.
     */
    public DownloadFileProgressSuccessEvent(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }
}
