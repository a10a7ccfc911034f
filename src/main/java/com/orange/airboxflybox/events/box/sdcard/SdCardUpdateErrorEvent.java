package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is posted when an error occured during the update of sd card
 */
public class SdCardUpdateErrorEvent {
}
