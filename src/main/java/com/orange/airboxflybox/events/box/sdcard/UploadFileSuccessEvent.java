package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is called when a file upload has finished with no error
 */
public class UploadFileSuccessEvent {
}
