/*
 * Both values are read straight from android.os.Build on each call, with nothing cached or
 * changed.
 */
package com.tencent.wx.gamelive.util;

import android.os.Build;

/**
 * The device's brand and model, as the live-status request reports them.
 */
public class DeviceInfo {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
