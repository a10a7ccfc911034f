package com.orange.airboxflybox;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Records every event posted on the app's bus, so a test can wait for one.
 */
public class Events {

    private final List<Object> mPosted = new ArrayList<>();

    @Subscribe
    public void onEvent(Object event) {
        mPosted.add(event);
    }

    /**
     * Runs the app until an event of the type is posted, and returns the first one.
     */
    public <T> T await(Class<T> type) {
        Phone.idleUntil(() -> first(type) != null, () -> "for " + type.getSimpleName() + "; posted: " + this);
        return first(type);
    }

    public <T> T first(Class<T> type) {
        for (Object event : mPosted) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder names = new StringBuilder();
        for (Object event : mPosted) {
            names.append(event.getClass().getSimpleName()).append(' ');
        }
        return names.toString();
    }

    public void clear() {
        mPosted.clear();
    }
}
