package com.orange.airboxflybox.events.box.sdcard;

import com.orange.airboxflybox.model.sdcard.File;

import java.util.List;

/**
 * This event is posted when the list of files of a folder of the sd card is retrieved from api
 */
public class ListOfFilesSuccessEvent {
    private String path;
    private List<File> files;

    /**
     * Holds the listed folder path and its files; the list is kept as passed, so it can be sorted
     * in place.
     */
    public ListOfFilesSuccessEvent(String path, List<File> files) {
        this.path = path;
        this.files = files;
    }

    public String getPath() {
        return path;
    }

    public List<File> getFiles() {
        return files;
    }
}
