/*
 * Stand-in for the Adjust attribution SDK (an ad service, not rebuilt): tracked events are kept
 * here, in order, where a test or a run can read them.
 */
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Adjust {
    public static final List<AdjustEvent> TRACKED = new CopyOnWriteArrayList<>();

    public static void trackEvent(AdjustEvent event) {
        // The event is only kept in TRACKED; the real SDK sends it.
        TRACKED.add(event);
    }
}
