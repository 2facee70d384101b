/*
 * Holds the clip recorder's settings and parses them from the server's snake_case JSON, using the
 * same defaults as the constructor. The optional event_config carries the size of the GOP cache
 * and the recording window of each event type. When event_config is absent, eventConfig is null.
 */
package com.tencent.wx.gamelive.awesome.bean

import org.json.JSONObject

/**
 * The clip configuration the server gives for the game and device; the default keeps clips off.
 * bitrate is in kbps, totalStorageLimit in MB.
 */
data class AwesomeConfigModel(
    var enable: Boolean = false,
    val resolution: Int = 720,
    val fps: Int = 30,
    val bitrate: Int = 3000,
    val gop: Int = 2,
    val audioSampleRate: Int = 16000,
    val srgb: Boolean = true,
    val totalStorageLimit: Long = 500,
    val enableSegmentRecord: Boolean = false,
    val eventConfig: AwesomeEventConfig? = null
) {
    /**
     * Exposes srgb under an is-prefixed accessor name.
     */
    fun issRGB(): Boolean = srgb

    companion object {
        /**
         * Example: {"fps": 60} gives fps 60, resolution 720, bitrate 3000 and enable false,
         * because optBoolean without a fallback returns false.
         */
        fun fromJson(json: JSONObject) = AwesomeConfigModel(
            json.optBoolean("enable"),
            json.optInt("resolution", 720),
            json.optInt("fps", 30),
            json.optInt("bitrate", 3000),
            json.optInt("gop", 2),
            json.optInt("audio_sample_rate", 16000),
            json.optBoolean("srgb", true),
            json.optLong("total_storage_limit", 500),
            json.optBoolean("enable_segment_record"),
            json.optJSONObject("event_config")?.let { config ->
                AwesomeEventConfig(
                    config.optInt("max_gop_cache"),
                    config.optJSONObject("event_map")?.let { map ->
                        map.keys().asSequence().associateWith { type ->
                            val meta = map.getJSONObject(type)
                            // Each key of event_map is an event type, and its value must be an
                            // object or getJSONObject throws JSONException; an empty entry {}
                            // gives the window -2 to 2 seconds.
                            AwesomeEventMeta(meta.optInt("record_pre_offset_second", -2), meta.optInt("record_post_offset_second", 2))
                        }
                    },
                    config.optInt("default_record_pre_offset_sec", -2),
                    config.optInt("default_record_post_offset_sec", 2)
                )
            }
        )
    }
}

/** Segment recording: the GOPs kept in memory, and the window (seconds around the event) of each event type. */
data class AwesomeEventConfig(
    val maxGopCache: Int,
    val eventMap: Map<String, AwesomeEventMeta>?,
    val defaultRecordPreOffsetSec: Int,
    val defaultRecordPostOffsetSec: Int
)

/**
 * Both offsets are whole seconds, read from record_pre_offset_second and
 * record_post_offset_second.
 */
data class AwesomeEventMeta(val recordPreOffsetSecond: Int, val recordPostOffsetSecond: Int)
