/*
 * Registers one connectivity receiver for the whole process, and each connectivity broadcast that
 * finds Wi-Fi connected makes AwesomeRecordManager check its local clips. Nothing is watched until
 * startListen runs.
 */
package com.tencent.wx.gamelive.base

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.tencent.wx.gamelive.awesome.AwesomeRecordManager

/** Watches the network: when Wi-Fi is up, the clips waiting for it are uploaded. */
object NetWorkManager {
    private var receiver: BroadcastReceiver? = null

    @Synchronized
    fun startListen(activity: Activity) {
        // Together with @Synchronized, this check makes repeated or concurrent calls register only
        // a single receiver.
        if (receiver != null) {
            return
        }
        val listener = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (isWifi(context)) {
                    AwesomeRecordManager.getInstance(context).checkLocalVideoStatus()
                }
            }
        }
        receiver = listener
        activity.applicationContext.registerReceiver(listener, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    fun isWifi(context: Context): Boolean {
        val info = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        // With no active network the info is null, so this gives false; a Wi-Fi network that is
        // still connecting also gives false.
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }
}
