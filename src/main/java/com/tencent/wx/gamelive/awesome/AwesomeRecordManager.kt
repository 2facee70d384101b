/*
 * Tracks one recording round at a time in memory and keeps finished rounds in shared preferences,
 * as JSON keyed by round id. The recorder calls onRecordStart, then recordAwesomeGameEvent for
 * each event, and then either onRecordEnd or onRecordInterrupted. Ending a round muxes the clip,
 * stamps the event times, saves the round and starts its upload on a background thread. Later,
 * checkLocalVideoStatus and clearExpiredVideo walk the saved rounds to retry uploads and drop
 * stale rounds. All saves, removals and reads of the store are synchronized on the manager.
 */
package com.tencent.wx.gamelive.awesome

import android.content.Context
import com.tencent.mars.ilink.xlog.Log
import com.tencent.wx.gamelive.awesome.db.GameRecordInfo
import com.tencent.wx.gamelive.base.NetWorkManager
import com.tencent.wx.gamelive.base.WXGameDataCenter
import com.tencent.wx.gamelive.codec.WxMediaData
import com.tencent.wx.gamelive.util.NetworkUtil
import com.tencent.wx.gamelive.util.Utils
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.util.UUID

/**
 * Keeps the recorded rounds: the current round and its events, each ended round's clip (muxed by
 * the media collector) and its upload to the backend, on Wi-Fi only unless the player allows mobile
 * data. Rounds older than seven days are deleted with their folders.
 */
class AwesomeRecordManager private constructor(context: Context) {
    private val appContext: Context = context.applicationContext
    private val prefs = appContext.getSharedPreferences("wx_awesome_records", Context.MODE_PRIVATE)
    /**
     * The round being recorded, null between rounds; onRecordStart replaces it without ending the
     * earlier round.
     */
    private var current: GameRecordInfo? = null

    val currentRoundId: String?
        get() = current?.roundId

    fun onRecordStart(roundId: String?, parentDir: String, isSegment: Boolean, autoTest: Boolean) {
        // A null round id returns before anything is built, so the previous round stays current
        // and nothing is reported.
        current = GameRecordInfo(roundId ?: return, parentDir, isSegment, autoTest, System.currentTimeMillis())
        AwesomeReportUtil.report(2, 0, parentDir, roundId)
    }

    /** Adds an event to the current round and returns its id; null when no round is recording. */
    @Synchronized
    fun recordAwesomeGameEvent(eventType: Int, extInfo: String?): String? {
        val record = current ?: return null
        val eventId = UUID.randomUUID().toString()
        record.events.put(JSONObject().put("id", eventId).put("type", eventType).put("ext", extInfo ?: ""))
        // The score goes up by one per event, so it equals the number of events in the array.
        record.score++
        return eventId
    }

    /** An interrupted round keeps no clip: its folder goes. */
    fun onRecordInterrupted(reason: String?) {
        val record = current ?: return
        // Cleared first, so later event calls return null instead of adding to the dropped round.
        current = null
        File(record.dir).deleteRecursively()
        AwesomeReportUtil.report(3, 1, reason, record.roundId)
    }

    /** Muxes the round's clip from the media data (released here), keeps the round and uploads it. */
    fun onRecordEnd(roundId: String, wxMediaData: WxMediaData?) {
        val record = current
        // The held round always ends here, whether or not it matches roundId.
        current = null
        // No round, a different round id or no media data all end the same way: the media is
        // released, any held round's folder is deleted, and a type 3 failure with code 2 is
        // reported.
        if (record == null || record.roundId != roundId || wxMediaData == null) {
            wxMediaData?.release()
            record?.let { File(it.dir).deleteRecursively() }
            AwesomeReportUtil.report(3, 2, "no recording round $roundId", roundId)
            return
        }
        val videoPath = "${record.dir}/$roundId.mp4"
        val result = wxMediaData.startMuxer(videoPath)
        val eventTimes = wxMediaData.allEventTime
        // Event times are read before release, because the media data is not used after it.
        wxMediaData.release()
        // A non-zero muxer result becomes the reported failure code, and the whole round folder is
        // dropped.
        if (result != 0) {
            File(record.dir).deleteRecursively()
            AwesomeReportUtil.report(3, result, "muxer failed", roundId)
            return
        }
        for (i in 0 until record.events.length()) {
            val event = record.events.getJSONObject(i)
            // Times are matched by event id; an event with no time in the media data is saved
            // without a time key.
            eventTimes[event.getString("id")]?.let { event.put("time", it) }
        }
        record.videoPath = videoPath
        // Saved before the upload starts, so a failed or skipped upload can be retried later by
        // checkLocalVideoStatus.
        save(record)
        AwesomeReportUtil.report(4, 0, videoPath, roundId)
        uploadIfAllowed(record)
    }

    /** Drops rounds whose clip is gone and uploads those not uploaded yet. */
    fun checkLocalVideoStatus() {
        for (record in records()) {
            // A round whose clip is gone is only removed from the store; its folder is left on
            // disk.
            if (!Utils.fileExists(record.videoPath)) {
                remove(record)
            } else if (!record.uploaded) {
                uploadIfAllowed(record)
            }
        }
    }

    fun clearExpiredVideo() {
        val now = System.currentTimeMillis()
        for (record in records()) {
            // Example: a round started 8 days ago has now - startTime above 604,800,000 ms, so its
            // folder and entry go whether or not it was uploaded.
            if (now - record.startTime > EXPIRE_MS) {
                File(record.dir).deleteRecursively()
                remove(record)
            }
        }
    }

    /** Uploads a clip file as the round "test", whatever the network. */
    fun testUploadVideo(path: String) {
        upload(File(path), "test", JSONObject().put("round_id", "test"), null)
    }

    private fun uploadIfAllowed(record: GameRecordInfo) {
        // The setting defaults to Wi-Fi only, so on mobile data the round stays unuploaded until a
        // later check finds Wi-Fi.
        if (AwesomeSpManager.getInstance(appContext).isOnlyWifiUpload() && !NetWorkManager.isWifi(appContext)) {
            Log.i(TAG, "round %s waits for Wi-Fi", record.roundId)
            return
        }
        // Rounds are saved only after muxing has set videoPath, so every saved round has a path
        // here.
        upload(File(record.videoPath!!), record.roundId, record.toJson()) {
            // The round is marked and saved again only after the backend answers with errcode 0.
            record.uploaded = true
            save(record)
        }
    }

    private fun upload(file: File, roundId: String, info: JSONObject, onUploaded: (() -> Unit)?) {
        Thread({
            try {
                // The openid, the round id and the info JSON go URL-encoded in the query string;
                // the clip's bytes are the request body.
                val openid = WXGameDataCenter.getInstance().wxGameUserInfo.optString("openid")
                val answer = JSONObject(NetworkUtil.post(
                    "/cgi-bin/gamelive/uploadawesomevideo?openid=" + encode(openid) + "&round_id=" + encode(roundId)
                            + "&info=" + encode(info.toString()), file.readBytes()))
                // An answer without errcode counts as -1, a failure, and onUploaded is not called.
                val errcode = answer.optInt("errcode", -1)
                if (errcode == 0) {
                    onUploaded?.invoke()
                }
                AwesomeReportUtil.report(5, errcode, file.path, roundId)
            } catch (e: IOException) {
                // A network error is reported as type 5 with code -1, and the round stays
                // unuploaded for a later retry.
                AwesomeReportUtil.report(5, -1, e.toString(), roundId)
            }
        }, "WXGameLive-awesome-upload").start()
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    @Synchronized
    private fun save(record: GameRecordInfo) {
        // Keyed by round id, so saving a round again overwrites its entry; apply writes the change
        // to disk in the background.
        prefs.edit().putString(record.roundId, record.toJson().toString()).apply()
    }

    @Synchronized
    private fun remove(record: GameRecordInfo) {
        prefs.edit().remove(record.roundId).apply()
    }

    @Synchronized
    private fun records(): List<GameRecordInfo> =
        prefs.all.values.filterIsInstance<String>().map { GameRecordInfo.fromJson(JSONObject(it)) }

    companion object {
        private const val TAG = "WXGameLive.AwesomeRecordManager"
        /**
         * Seven days in milliseconds, 604,800,000; the final L makes the last multiplication Long.
         */
        private const val EXPIRE_MS = 7 * 24 * 3600 * 1000L

        @Volatile
        private var instance: AwesomeRecordManager? = null

        @JvmStatic
        fun getInstance(context: Context): AwesomeRecordManager =
            instance ?: synchronized(this) { instance ?: AwesomeRecordManager(context).also { instance = it } }
    }
}
