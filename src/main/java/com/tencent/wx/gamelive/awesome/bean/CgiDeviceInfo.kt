/*
 * Builds the device JSON once, at construction: memory, CPU and renderer come from the caller,
 * brand and model from DeviceInfo, and the OS is "Android" plus the release with no space, e.g.
 * "Android13".
 */
package com.tencent.wx.gamelive.awesome.bean

import android.os.Build
import com.tencent.wx.gamelive.util.DeviceInfo
import org.json.JSONObject

/** The device as the clip-config request describes it. */
class CgiDeviceInfo(memoryTotalMB: Long, cpu: String, renderer: String?) {
    val jsonObj: JSONObject = JSONObject()
        .put("mem", memoryTotalMB)
        .put("cpu", cpu)
        .put("renderer", renderer ?: "")
        .put("brand", DeviceInfo.getDeviceBrand())
        .put("model", DeviceInfo.getDeviceModel())
        .put("os_version", "Android" + Build.VERSION.RELEASE)
}
