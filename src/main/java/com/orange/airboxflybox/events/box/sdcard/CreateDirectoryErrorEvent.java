package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is called when an error occurred during directory creation
 */
public class CreateDirectoryErrorEvent {
}
