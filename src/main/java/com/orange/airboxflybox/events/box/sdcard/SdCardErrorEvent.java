package com.orange.airboxflybox.events.box.sdcard;

/**
 * This event is posted when an error occured during sd card retrieval from api
 */
public class SdCardErrorEvent {
}
