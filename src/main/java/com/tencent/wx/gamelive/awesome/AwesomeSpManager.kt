/*
 * Stores the Wi-Fi-only upload flag in its own shared preferences file, behind one process-wide
 * instance built from the application context.
 */
package com.tencent.wx.gamelive.awesome

import android.content.Context

/** The player's clip settings. */
class AwesomeSpManager private constructor(context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences("wx_awesome_sp", Context.MODE_PRIVATE)

    fun saveIsOnlyWifiUpload(isOnlyWifiUpload: Boolean) {
        // apply saves in the background, but the new value reads back at once from the same
        // preferences object.
        prefs.edit().putBoolean(KEY_ONLY_WIFI_UPLOAD, isOnlyWifiUpload).apply()
    }

    /** Clips upload on Wi-Fi only unless the player allowed mobile data. */
    fun isOnlyWifiUpload(): Boolean = prefs.getBoolean(KEY_ONLY_WIFI_UPLOAD, true)

    companion object {
        private const val KEY_ONLY_WIFI_UPLOAD = "only_wifi_upload"

        @Volatile
        private var instance: AwesomeSpManager? = null

        @JvmStatic
        fun getInstance(context: Context): AwesomeSpManager =
            instance ?: synchronized(this) { instance ?: AwesomeSpManager(context).also { instance = it } }
    }
}
