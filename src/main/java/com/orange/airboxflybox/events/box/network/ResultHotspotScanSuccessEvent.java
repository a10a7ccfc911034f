/*
 * Wraps a list of Extender objects handed over when the event is built.
 */
package com.orange.airboxflybox.events.box.network;

import com.orange.airboxflybox.model.Extender;

import java.util.List;

public class ResultHotspotScanSuccessEvent {
    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through the getter.
     */
    private List<Extender> extenderList;

    public ResultHotspotScanSuccessEvent(List<Extender> extenderList) {
        this.extenderList = extenderList;
    }

    public List<Extender> getExtenderList() {
        return extenderList;
    }

}
