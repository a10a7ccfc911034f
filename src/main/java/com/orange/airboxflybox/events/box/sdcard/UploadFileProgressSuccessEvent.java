package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is posted each time the upload progress is incremented
 */
public class UploadFileProgressSuccessEvent {
    private int mProgress;

    /**
     * One event per progress step; the value cannot change afterwards.
     */
    public UploadFileProgressSuccessEvent(int progress) {
        mProgress = progress;
    }

    public int getProgress() {
        return mProgress;
    }
}
