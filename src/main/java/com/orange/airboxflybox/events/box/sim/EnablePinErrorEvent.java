package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when an error occured during sim pin enabling from api
 */
public class EnablePinErrorEvent {
}
