/*
 * Building an instance writes the ACL supported type and enabled flag into the Capabilities object
 * returned by the BoxInfo singleton, so construction has a side effect on shared state. The two
 * package-private queries read back from that same singleton rather than from instance fields.
 */
package com.orange.airboxflybox.events.box.capability;

import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Capabilities;

public class DeviceSupportsAclEvent {
    /**
     * Sets the ACL supported type and the ACL enabled state on the box capabilities
     */
    public DeviceSupportsAclEvent(int type, boolean activated) {
        // Values go into whatever Capabilities object the singleton returns now, not into this
        // object.
        Capabilities capabilities = BoxInfo.getInstance().getCapabilities();
        capabilities.setAclSupportedType(type);
        capabilities.setAclEnabled(activated);
    }

    /**
     * Reflects the singleton's current state, which later writes elsewhere could have changed
     * since construction.
     */
    boolean isBlackSupported() {
        Capabilities capabilities = BoxInfo.getInstance().getCapabilities();
        return capabilities.isBlackSupported();
    }

    boolean isWhiteSupported() {
        Capabilities capabilities = BoxInfo.getInstance().getCapabilities();
        return capabilities.isWhiteSupported();
    }
}
