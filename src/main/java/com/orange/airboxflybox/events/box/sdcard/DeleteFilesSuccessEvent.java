package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is called when files has been deleted successfully
 */
public class DeleteFilesSuccessEvent {
}
