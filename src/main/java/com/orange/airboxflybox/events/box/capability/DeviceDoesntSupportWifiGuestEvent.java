/*
 * Carries no payload; its type is the only thing it conveys.
 */
package com.orange.airboxflybox.events.box.capability;

public class DeviceDoesntSupportWifiGuestEvent {
}
