package com.orange.airboxflybox.events.provider;

/**
 * This event is posted when no alcatel provider is found
 */
public class NoAlcatelFoundEvent {
}
