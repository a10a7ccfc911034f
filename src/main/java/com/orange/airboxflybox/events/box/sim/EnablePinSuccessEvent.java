package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when a sim pin is enabled successfully from api
 */
public class EnablePinSuccessEvent {
}
