/*
 * Converts a round to and from the JSON stored in shared preferences; round_id, dir and start_time
 * are required when reading, and every other field falls back to its default.
 */
package com.tencent.wx.gamelive.awesome.db

import org.json.JSONArray
import org.json.JSONObject

/** One recorded round: its folder, its events and, once muxed, its clip. The score counts its events. */
data class GameRecordInfo(
    val roundId: String,
    val dir: String,
    val isSegment: Boolean,
    val autoTest: Boolean,
    val startTime: Long,
    var score: Int = 0,
    var videoPath: String? = null,
    var uploaded: Boolean = false,
    val events: JSONArray = JSONArray()
) {
    /**
     * A null videoPath leaves the key out, because JSONObject.put with a null value removes the
     * name.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("round_id", roundId)
        .put("dir", dir)
        .put("is_segment", isSegment)
        .put("auto_test", autoTest)
        .put("start_time", startTime)
        .put("score", score)
        .put("video_path", videoPath)
        .put("uploaded", uploaded)
        .put("events", events)

    companion object {
        // An empty or missing video_path reads back as null, which matches the key that toJson
        // leaves out.
        fun fromJson(json: JSONObject) = GameRecordInfo(
            json.getString("round_id"),
            json.getString("dir"),
            json.optBoolean("is_segment"),
            json.optBoolean("auto_test"),
            json.getLong("start_time"),
            json.optInt("score"),
            json.optString("video_path").ifEmpty { null },
            json.optBoolean("uploaded"),
            json.optJSONArray("events") ?: JSONArray()
        )
    }
}
