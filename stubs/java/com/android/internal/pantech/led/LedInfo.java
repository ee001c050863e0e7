/*
 * Stand-in for the device's LED service event (a vendor framework class that stock Android and
 * no registry has). It only holds what the app hands it.
 */
package com.android.internal.pantech.led;

public class LedInfo {

    public static final int APPID_RECORDING = 1;

    public final int appId;
    public final int[] colors;
    public final int onTime;
    public final int offTime;

    public LedInfo(int appId, int[] colors, int onTime, int offTime) {
        this.appId = appId;
        this.colors = colors;
        this.onTime = onTime;
        this.offTime = offTime;
    }
}
