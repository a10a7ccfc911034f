package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is called when a directory has been created successfully
 */
public class CreateDirectorySuccessEvent {
}
