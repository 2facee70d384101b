/*
 * Formats the four report fields into a single info line; msg and roundId may be null and are
 * printed as null.
 */
package com.tencent.wx.gamelive.awesome

import com.tencent.mars.ilink.xlog.Log

/** The clip recorder's reports (type, code, message, round), written to the SDK log that the log upload sends. */
object AwesomeReportUtil {
    private const val TAG = "WXGameLive.AwesomeReport"

    @JvmStatic
    fun report(type: Int, code: Int, msg: String?, roundId: String?) {
        Log.i(TAG, "report type: %d code: %d msg: %s roundId: %s", type, code, msg, roundId)
    }
}
