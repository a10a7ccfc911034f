package com.orange.airboxflybox.events.box.user;

/**
 * This event is posted when an error occured during enable mac filter
 */
public class EnableMacFilterErrorEvent {
}
