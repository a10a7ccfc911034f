/*
 * Holds a filter mode code and the list of clients it applies to. The list starts empty and is
 * returned and replaced by reference, so callers share it.
 */
package com.orange.airboxflybox.model;

import java.util.ArrayList;
import java.util.List;

public class MacFilter {
    public static final int FILTER_MODE_UNKNOWN = -1;
    public static final int FILTER_MODE_DISABLED = 0;
    public static final int FILTER_MODE_BLACK_LIST = 1;
    public static final int FILTER_MODE_WHITE_LIST = 2;

    /**
     * Defaults to 0, which is `FILTER_MODE_DISABLED`, because nothing else initializes it.
     */
    private int filterMode;
    /**
     * `getTargets` hands out this list itself, so adding to the returned list changes the filter
     * directly.
     */
    private List<Client> targets = new ArrayList<Client>();

    public int getFilterMode() {
        return filterMode;
    }

    public void setFilterMode(int filterMode) {
        this.filterMode = filterMode;
    }

    public List<Client> getTargets() {
        return targets;
    }

    public void setTargets(List<Client> targets) {
        this.targets = targets;
    }
}
