/*
 * Turns on the recorder's test switches only when the test file exists and parses as JSON;
 * otherwise setup leaves WxGameAwesome as it was.
 */
package com.tencent.wx.gamelive.awesome

import android.app.Activity
import com.tencent.mars.ilink.xlog.Log
import com.tencent.wx.gamelive.WxGameAwesome
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * The semi-automatic clip test: a tester puts awesomeMoment/autotest.json in the app's external
 * files folder ({"test_record_mode": n, "force_record_mode": m}); setup switches the recorder to
 * those test modes.
 */
object AwesomeSemiAutoTest {
    private const val TAG = "WXGameLive.AwesomeSemiAutoTest"

    @JvmStatic
    fun setup(activity: Activity) {
        // Without an external files folder, setup returns before looking for the file.
        val file = File(activity.getExternalFilesDir(null) ?: return, "awesomeMoment/autotest.json")
        if (!file.exists()) {
            return
        }
        try {
            val json = JSONObject(file.readText())
            // The test flag goes on before the modes are read; a key missing from the file sets
            // that mode to 0.
            WxGameAwesome.isAwesomeAutoTest = true
            WxGameAwesome.testRecordMode = json.optInt("test_record_mode")
            WxGameAwesome.forceRecordMode = json.optInt("force_record_mode")
            Log.i(TAG, "auto test on: %s", json.toString())
        } catch (e: JSONException) {
            // Parsing fails in the JSONObject constructor, before any switch is set, so a
            // malformed file changes nothing.
            Log.e(TAG, "bad autotest.json: $e")
        }
    }
}
