package com.tencent.beacon.event.open;

import android.util.Log;

/**
 * Stand-in for the beacon event-report SDK, with only what MainActivity calls. Plain stand-in: it logs
 * the device model it is given; nothing is sent.
 */
public class BeaconReport {
    private static final BeaconReport sInstance = new BeaconReport();

    public static BeaconReport getInstance() {
        return sInstance;
    }

    public void setModel(String model) {
        Log.i("BeaconReport", "setModel " + model);
    }
}
