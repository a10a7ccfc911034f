/*
 * Empty class with no state; only its type is meaningful.
 */
package com.orange.airboxflybox.events.box.capability;

public class DeviceSupportsFilesEvent {
}
