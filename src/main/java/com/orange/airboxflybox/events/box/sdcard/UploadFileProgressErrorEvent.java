package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is posted if an error occured during the upload progression
 */
public class UploadFileProgressErrorEvent {
}
