/*
 * Reports every call state except idle as an interruption of the recording, with the state number
 * in the reason; the phone number is ignored.
 */
package com.tencent.wx.gamelive.util

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.tencent.wx.gamelive.WxGameAwesome

/** A phone call (ringing or off-hook) interrupts the clip being recorded. */
class CallStateListener : PhoneStateListener() {
    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            WxGameAwesome.onAwesomeRecordingInterrupt("phone call state $state")
        }
    }
}
