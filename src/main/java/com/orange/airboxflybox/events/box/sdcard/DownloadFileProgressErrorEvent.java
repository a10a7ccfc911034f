package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is called when an error occured during file download
 */
public class DownloadFileProgressErrorEvent {
}
