/*
 * Stand-in for the device's LED service, reached as context.getSystemService("led"). There is no
 * LED here: it keeps the events posted and not yet removed, so their state can be seen.
 */
package com.android.internal.pantech.led;

import java.util.LinkedHashMap;
import java.util.Map;

public class LedManager {

    private final Map<Integer, LedInfo> mEvents = new LinkedHashMap<Integer, LedInfo>();

    public synchronized void postEvent(LedInfo info, int flags) {
        mEvents.put(info.appId, info);
    }

    public synchronized void removeEvent(int appId) {
        mEvents.remove(appId);
    }
}
