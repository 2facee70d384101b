/*
 * Drives a game-side clip recorder through one shared singleton. A support check fetches server
 * config and stores it. After that, start, stop, interrupt and event calls record gameplay video
 * and audio into a per-round folder. Recording state lives in the shared live-push instance and
 * moves from IDLE to RECORDING to STOPPING and back to IDLE; the last step happens only after the
 * texture render reports it has stopped and a further 100 ms has passed. Start, stop, interrupt
 * and event calls check and change that state under stateLock, and timestamps of the last start
 * and the last finished stop limit how soon a new start or an interrupt may run.
 */
package com.tencent.wx.gamelive

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.tencent.mars.ilink.xlog.Log
import com.tencent.wx.gamelive.WXLivePush.LiveState
import com.tencent.wx.gamelive.WXLivePush.LiveState.LIVE_STATE_LIVING
import com.tencent.wx.gamelive.WXLivePush.LiveState.LIVE_STATE_RECORDING
import com.tencent.wx.gamelive.WXLivePush.LiveState.LIVE_STATE_STOPPING
import com.tencent.wx.gamelive.audio.AudioCapture
import com.tencent.wx.gamelive.awesome.AwesomeRecordManager
import com.tencent.wx.gamelive.awesome.AwesomeReportUtil
import com.tencent.wx.gamelive.awesome.AwesomeSemiAutoTest
import com.tencent.wx.gamelive.awesome.AwesomeSpManager
import com.tencent.wx.gamelive.awesome.bean.AwesomeConfigModel
import com.tencent.wx.gamelive.awesome.bean.CgiDeviceInfo
import com.tencent.wx.gamelive.awesome.cgi.CgiGetAwesomeConfig
import com.tencent.wx.gamelive.awesome.db.GameRecordInfo
import com.tencent.wx.gamelive.base.NetWorkManager
import com.tencent.wx.gamelive.base.WXGameDataCenter
import com.tencent.wx.gamelive.base.WxGameAndroidContext
import com.tencent.wx.gamelive.codec.WxMediaData
import com.tencent.wx.gamelive.event.CheckAwesomeSupportCallback
import com.tencent.wx.gamelive.event.ICheckSupportCallback
import com.tencent.wx.gamelive.render.TextureRender
import com.tencent.wx.gamelive.util.CallStateListener
import com.tencent.wx.gamelive.util.PackageMgrHelper
import com.tencent.wx.gamelive.util.Utils
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds at most one render, one audio capture and one media data at a time, since they are plain
 * fields of this single object; the JvmStatic annotations let Java callers reach the functions
 * directly.
 */
object WxGameAwesome {
    const val TAG = "WXGameLive.WxGameAwesome"
    /**
     * Created on first use and registered with the telephony service at most once, guarded by
     * havePhoneState.
     */
    private val callStateListener by lazy { CallStateListener() }
    /**
     * Set when a recording finishes setup; isCanRecord requires 3000 ms since this time, and the
     * interrupt deferral measures from it.
     */
    private var startRecordTimeStamp: Long = 0
    /**
     * Set only in the render stop callback, so it marks when teardown actually finished;
     * isCanRecord requires 1000 ms since this time.
     */
    private var stoppedTimeStamp: Long = 0
    private var havePhoneState = false
    const val FORCE_RECORD_MODE_ROUND = 1
    const val FORCE_RECORD_MODE_SEGMENT = 2
    /**
     * A nonzero value overrides the isSegment argument of startRecording:
     * FORCE_RECORD_MODE_SEGMENT forces segments, FORCE_RECORD_MODE_ROUND forces a whole round, and
     * 0 or any other value keeps the caller's choice.
     */
    var forceRecordMode = 0
    private var textRender: TextureRender? = null
    private var audioCapture: AudioCapture? = null
    /**
     * Guards the live-push state and the recording fields; it is a separate monitor from the
     * object itself, which the Synchronized functions lock.
     */
    private val stateLock by lazy { Any() }
    private const val ON_AWESOME_START = "onAwesomeStart"
    private const val ON_AWESOME_STOPPED = "onAwesomeStopped"
    private var wxMediaData: WxMediaData? = null
    /**
     * Entry point for a round. The Synchronized lock serializes starts with each other and with
     * recordAwesomeGameEvent, but stop and interrupt take only stateLock. Does nothing while the
     * feature is disabled, and reports 1001 when no activity is available.
     */
    @SuppressLint("MissingPermission")
    @Synchronized
    @JvmStatic
    fun startRecording(roundId: String?, isSegment: Boolean, autoTest: Boolean) {
        if (!WXGameDataCenter.getInstance().isEnableAwesomeVideo) {
            Log.e(TAG, "startRecording not support AwesomeVideo now ")
            return
        }
        val mContext = WxGameAndroidContext.getActivity()
        if (mContext == null) {
            Log.e(TAG, "startRecording can not get mContext ")
            AwesomeReportUtil.report(1, 1001, "can not get mContext", roundId)
            return
        }
        // The call listener is registered on the first start that finds READ_PHONE_STATE granted;
        // while the permission is missing nothing is registered and the check repeats on every
        // start.
        if (!havePhoneState && ContextCompat.checkSelfPermission(
                mContext,
                Manifest.permission.READ_PHONE_STATE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            havePhoneState = true
            val telephonyManager = mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
            Log.i(TAG, "startRecording listen phone call")
        }
        // Example: with forceRecordMode 2, a caller passing isSegment false still records
        // segments.
        if (forceRecordMode == FORCE_RECORD_MODE_SEGMENT) {
            tryRecord(roundId, mContext, true, autoTest)
        } else if (forceRecordMode == FORCE_RECORD_MODE_ROUND) {
            tryRecord(roundId, mContext, false, autoTest)
        } else {
            tryRecord(roundId, mContext, isSegment, autoTest)
        }
    }

    /**
     * Sets up the whole pipeline for one round. The eligibility check and the setup hold stateLock
     * in two separate blocks; startRecording's own lock keeps a second start from running between
     * them.
     */
    private fun tryRecord(roundId: String?, mContext: Activity, isSegment: Boolean, autoTest: Boolean) {
        if (!isCanRecord(roundId)) {
            return
        }
        synchronized(stateLock) {
            // Clips go to <external files dir>/awesomeMoment/<roundId>; if the external dir is
            // unavailable, nothing starts and 1005 is reported.
            val mediaFolder = mContext.getExternalFilesDir(null)
            if (mediaFolder != null) {
                val parentDir = mediaFolder.absolutePath + "/awesomeMoment/" + roundId
                val file = File(parentDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
                // Encoder settings are read from the config model that onSuccess of
                // checkAwesomeSupport stores.
                val resolution = WXGameDataCenter.getInstance().configModel.resolution
                val fps = WXGameDataCenter.getInstance().configModel.fps
                val videoBitrate: Int = WXGameDataCenter.getInstance().configModel.bitrate
                val gop: Int = WXGameDataCenter.getInstance().configModel.gop
                val srgb: Boolean = WXGameDataCenter.getInstance().configModel.issRGB()
                val audioSampleRate: Int = WXGameDataCenter.getInstance().configModel.audioSampleRate
                // Tells the event delegate, when one is set, the fps about to be used, as a JSON
                // object with the single key onAwesomeStartFps.
                if (WXLivePush.sharedInstance().iLiveEventDelegate != null) {
                    val evtBundel = JSONObject()
                    evtBundel.put("onAwesomeStartFps", fps)
                    WXLivePush.sharedInstance().iLiveEventDelegate.onExtraEvent(evtBundel.toString())
                }
                Log.i(TAG, "startRecording isSegment: $isSegment, parentDir:$parentDir, gop = $gop, videoBitrate = $videoBitrate,  srgb = $srgb")
                // A new render is created for each recording and released in the stop callback.
                textRender = TextureRender()
                textRender?.start(resolution, fps, videoBitrate, gop, 0, srgb, false, null)
                // 2 = segment recording, 1 = whole-round recording
                val recordMode = if (isSegment) WxMediaData.RECORD_MODE_SEGMENT else WxMediaData.RECORD_MODE_ROUND
                // Created before the render starts recording so that the render can be linked to
                // its native collector pointer below.
                wxMediaData = WxMediaData(parentDir, recordMode)

                // Only segment recordings get the gop cache size, taken from eventConfig when it
                // exists, plus the current test record mode.
                if (isSegment) {
                    WXGameDataCenter.getInstance().eventConfig?.apply {
                        wxMediaData?.setGopCacheSize(maxGopCache)
                    }
                    wxMediaData?.setTestRecordMode(testRecordMode)
                }
                if (textRender != null) {
                    // Frames go to the collector of this recording's media data; the non-null
                    // assertion holds because the field was assigned just above within the same
                    // lock.
                    textRender?.setAvClipNative(wxMediaData!!.nativeDataCollectorPtr)
                }
                textRender?.startRecording(recordMode, parentDir)
                audioCapture = AudioCapture()
                // The game mix factor is fixed at 0.25, while the sample rate comes from the
                // config.
                audioCapture?.gameMixFactor = 0.25f
                audioCapture?.sampleRate = audioSampleRate
                audioCapture?.encodeEmptyDataForMuxer(true)
                audioCapture?.startCapture(null, null)
                AwesomeRecordManager.getInstance(mContext).onRecordStart(roundId, parentDir, isSegment,autoTest)
                // The state becomes RECORDING only after every component has started, and the
                // start time is stamped last; both gate later starts, stops and interrupts.
                WXLivePush.sharedInstance().setmState(WXLivePush.LiveState.LIVE_STATE_RECORDING)
                startRecordTimeStamp = System.currentTimeMillis()
            } else {
                Log.e(TAG, "startRecording failed: mContext.getExternalFilesDir(null): null")
                AwesomeReportUtil.report(1, 1005, " mContext.getExternalFilesDir(null): null", roundId)
            }
        }
    }

    /**
     * Each refusal has its own report code: empty roundId gives 1002, LIVING 1005, STOPPING 1003
     * and RECORDING 1004, while the two timing gates only log. Example: a start at 12500 ms after
     * a start stamped at 10000 fails the 3000 ms gate (2500 < 3000), and a start 600 ms after the
     * stop callback fails the 1000 ms gate.
     */
    private fun isCanRecord(roundId: String?): Boolean {
        if (roundId.isNullOrEmpty()) {
            Log.e(TAG, "startRecording record roundId is null")
            AwesomeReportUtil.report(1, 1002, "roundId is null", roundId)
            return false
        }
        synchronized(stateLock) {
            val curState = WXLivePush.sharedInstance().state
            if (curState == LIVE_STATE_LIVING) {
                Log.e(TAG, "startRecording failed current state is LIVE_STATE_LIVING")
                AwesomeReportUtil.report(1, 1005, "LIVE_STATE_LIVING", roundId)
                return false
            } else if (curState == LIVE_STATE_STOPPING) {
                Log.e(TAG, "startRecording failed current state is LIVE_STATE_STOPPING")
                AwesomeReportUtil.report(1, 1003, "LIVE_STATE_STOPPING", roundId)
                return false
            } else if (curState == LIVE_STATE_RECORDING) {
                AwesomeReportUtil.report(1, 1004, "LIVE_STATE_RECORDING", roundId)
                return false
            }
            val timeNow = System.currentTimeMillis()
            if (timeNow - startRecordTimeStamp < 3000) {
                Log.w(TAG, "can not start record because last record time is too close in 3s")
                return false
            }
            if (timeNow - stoppedTimeStamp < 1000) {
                Log.w(TAG, "can not start record because stoppedTimeStamp is too close in 1s")
                return false
            }
            return true
        }
    }

    /**
     * Aborts the current recording without producing a clip: it releases the media data and passes
     * the reason to the record manager. A call within 1200 ms of the start is retried later on the
     * main looper instead of running now.
     */
    @JvmStatic
    fun onAwesomeRecordingInterrupt(reason: String?) {
        val mContext = WxGameAndroidContext.getActivity()
        if (mContext == null) {
            Log.e(TAG, "onAwesomeRecordingInterrupt context ==null reason %s", reason)
            return
        }
        synchronized(stateLock) {
            val curState = WXLivePush.sharedInstance().state
            Log.i(TAG, "onAwesomeRecordingInterrupt reason %s", reason)
            if (curState != LIVE_STATE_RECORDING) {
                Log.e(TAG, "onAwesomeRecordingInterrupt failed: invalid state. curState: $curState")
                return
            }
            // Interrupting right after the start is deferred so that the recording has time to settle
            val timeNow = System.currentTimeMillis()
            // Example: a recording started at 10000 and interrupted at 10300 (300 ms in) retries
            // 1200 ms later, near 11500; one interrupted at 10700 (700 ms in) retries 800 ms
            // later, also near 11500, so either retry lands about 1500 ms after the start, past
            // the 1200 ms window.
            if (timeNow - startRecordTimeStamp < 500) {
                // hasSendStopMsg allows one pending retry; further calls in the window are
                // dropped, and the flag is cleared in stopInnerRecording. The retry checks the
                // state again, so it does nothing if a stop already ran.
                if (!hasSendStopMsg) {
                    Log.e(TAG, "onAwesomeRecordingInterrupt failed because fun call too close interrupt will execute delay 1.2s")
                    hasSendStopMsg = true
                    val handler = Handler(mContext.mainLooper)
                    handler.postDelayed({
                        onAwesomeRecordingInterrupt(reason)
                    }, 1200)
                } else {
                    Log.i(TAG, "onAwesomeRecordingInterrupt msg already send, now < 500")
                }
                return
            } else if (timeNow - startRecordTimeStamp >= 500 && timeNow - startRecordTimeStamp < 1200) {
                if (!hasSendStopMsg) {
                    Log.e(TAG, "onAwesomeRecordingInterrupt failed because fun call too close interrupt will execute delay 800 ms")
                    hasSendStopMsg = true
                    val handler = Handler(mContext.mainLooper)
                    handler.postDelayed({
                        onAwesomeRecordingInterrupt(reason)
                    }, 800)
                } else {
                    Log.i(TAG, "onAwesomeRecordingInterrupt msg already send, 500<= now < 1s")
                }

                return
            }
            // Setting STOPPING under the lock claims the teardown, so a concurrent stopRecording
            // sees a state other than RECORDING and backs off.
            WXLivePush.sharedInstance().setmState(LIVE_STATE_STOPPING)
        }
        // The round id is read before the manager hears of the interrupt; teardown then runs
        // outside this lock, because stopInnerRecording takes stateLock itself.
        val roundId = AwesomeRecordManager.getInstance(mContext).currentRoundId
        AwesomeRecordManager.getInstance(mContext).onRecordInterrupted(reason)
        stopInnerRecording(mContext, true, roundId)
    }

    /**
     * Finishes a round and hands the media data to the record manager to produce the clip. Any of
     * these turns the stop into an interrupt with no clip: an empty roundId, less than 1500 ms
     * since the start, or a nonzero testRecordMode. Example: a stop 1000 ms after the start
     * interrupts, and because 1000 falls between 500 and 1200, that interrupt is itself deferred
     * by 800 ms.
     */
    @JvmStatic
    fun stopRecording(roundId: String?) {
        if (!WXGameDataCenter.getInstance().isEnableAwesomeVideo) {
            Log.e(TAG, "stopRecording not support AwesomeVideo now ")
            return
        }
        val mContext = WxGameAndroidContext.getActivity()
        if (mContext == null) {
            Log.e(TAG, "stopRecording can not get mContext ")
            AwesomeReportUtil.report(1, 1001, "can not get mContext", roundId)
            return
        }
        // Only a RECORDING state can be stopped; the state is checked again below because the lock
        // is released in between.
        synchronized(stateLock) {
            val curState = WXLivePush.sharedInstance().state
            if (curState != LIVE_STATE_RECORDING) {
                Log.e(TAG, "stopRecording failed: invalid state. mState: ${WXLivePush.sharedInstance().state}")
                return
            }
        }
        if (roundId.isNullOrEmpty()) {
            onAwesomeRecordingInterrupt("stopRecording roundId is null")
            return
        }
        if (System.currentTimeMillis() - startRecordTimeStamp < 1500f) {
            onAwesomeRecordingInterrupt("stopRecording in 1.5s do not muxer mp4")
            return
        }
        if (testRecordMode != 0) {
            onAwesomeRecordingInterrupt("testRecordMode = $testRecordMode, will not muxer")
            return
        }
        if (textRender != null) {
            synchronized(stateLock) {
                // An interrupt that ran since the check above has already taken the teardown.
                if (WXLivePush.sharedInstance().state != LIVE_STATE_RECORDING) {
                    return
                }
                WXLivePush.sharedInstance().setmState(LIVE_STATE_STOPPING)
            }
            val recordTs = System.currentTimeMillis()
            // The trigger runs before onRecordEnd, and onRecordEnd receives wxMediaData before
            // stopInnerRecording clears that field. This path passes false, so the media data is
            // not released here, unlike in an interrupt.
            textRender?.triggeringAwesomeMoment()
            Log.i(TAG, "triggeringAwesomeMoment cost Time = %d", System.currentTimeMillis() - recordTs)
            AwesomeRecordManager.getInstance(mContext).onRecordEnd(roundId, wxMediaData)
            stopInnerRecording(mContext, false, roundId)
        } else {
            // With no render, nothing is torn down, and the state returns straight to IDLE, unless
            // an interrupt cleared the render and its teardown is still running.
            synchronized(stateLock) {
                if (WXLivePush.sharedInstance().state == LIVE_STATE_RECORDING) {
                    WXLivePush.sharedInstance().setmState(LiveState.LIVE_STATE_IDLE)
                }
            }
        }
    }

    /**
     * Volatile so the retry posted to the main looper sees the current value; it is true while a
     * deferred interrupt is pending.
     */
    @Volatile
    private var hasSendStopMsg = false
    /**
     * Tears down one recording. The fields are cleared at once under the lock, but the state stays
     * STOPPING until the render's stop listener fires and a further 100 ms passes. Only then is
     * the render released, stoppedTimeStamp set and the state set to IDLE, so isCanRecord refuses
     * new starts with 1003 in the meantime.
     */
    private fun stopInnerRecording(mContext: Context, releaseWxMediaData: Boolean, roundId: String?) {
        synchronized(stateLock) {
            if (textRender != null) {
                // The render is kept in a local so that the callback can release it after the
                // field has been set to null.
                val render = textRender!!
                render.stopRecording()
                if (releaseWxMediaData) {
                    wxMediaData?.release()
                }
                wxMediaData = null
                Log.i(TAG, "stopRecoding roundId = $roundId , releaseWxMediaData = $releaseWxMediaData")
                render.stop(object : TextureRender.StopListener {
                    override fun onStopEnd() {
                        val handler = Handler(mContext.mainLooper)
                        handler.postDelayed(Runnable {
                            Log.i(TAG, "TextureRender.StopListener callback start")
                            render.release()
                            stoppedTimeStamp = System.currentTimeMillis()
                            WXLivePush.sharedInstance().setmState(LiveState.LIVE_STATE_IDLE)
                            Log.i(TAG, "TextureRender.StopListener callback end All processes completed")
                        }, 100)
                    }
                })
            }
            // Audio is stopped whether or not a render existed; when textRender is null, the state
            // is not returned to IDLE here.
            if (audioCapture != null) {
                audioCapture!!.disableVoiceAudio()
                audioCapture!!.stopCapture()
            }
            audioCapture = null
            textRender = null
            // Cleared so that the next recording may again defer one interrupt.
            hasSendStopMsg = false
        }

    }

    /**
     * Records one game event while the state is RECORDING. Test record modes 1 and 2 drop every
     * event. The manager returns an event id, and only a non-empty id during segment recording is
     * marked on the media data.
     */
    @Synchronized
    @JvmStatic
    fun recordAwesomeGameEvent(eventType: Int, extInfo: String?) {
        if (testRecordMode == 1 || testRecordMode == 2) {
            return
        }
        val curState = WXLivePush.sharedInstance().state
        synchronized(stateLock) {
            if (curState == LIVE_STATE_RECORDING) {
                val mContext = WxGameAndroidContext.getActivity()
                if (mContext != null) {
                    val eventUuid =
                        AwesomeRecordManager.getInstance(mContext).recordAwesomeGameEvent(eventType, extInfo)
                    if (!eventUuid.isNullOrEmpty() && wxMediaData != null && wxMediaData!!.recordMode() == WxMediaData.RECORD_MODE_SEGMENT) {
                        handleSegmentEvent(eventType, eventUuid)
                    }
                } else {
                    Log.e(TAG, "recordAwesomeGameEvent but mContext = null ")
                }
            } else {
                Log.e(TAG, "recordAwesomeGameEvent but state =  $curState")
            }
        }
    }

    /**
     * Does nothing unless segment recording is enabled. With a non-empty event map, the event type
     * as a string is the key: a match marks a segment with that entry's pre and post offsets, and
     * a miss marks a normal event. Example: type 5 with an entry "5" holding -3 and 4 marks (uuid,
     * -3, 4), while type 6 with no entry marks a normal event. An empty or missing map marks every
     * event as a segment with the default offsets, or -2 and 2 when eventConfig is null.
     */
    private fun handleSegmentEvent(eventType: Int, eventUuid: String) {
        if (WXGameDataCenter.getInstance().isEnableSegmentRecord) {
            val eventMap = WXGameDataCenter.getInstance().eventConfig?.eventMap
            if (!eventMap.isNullOrEmpty()) {
                val meta = WXGameDataCenter.getInstance().eventConfig?.eventMap?.get(eventType.toString())
                if (meta != null) {
                    wxMediaData?.markSegmentEvent(eventUuid, meta.recordPreOffsetSecond, meta.recordPostOffsetSecond)
                } else {
                    wxMediaData?.markNormalEvent(eventUuid)
                }
            } else {
                wxMediaData?.markSegmentEvent(
                    eventUuid,
                    WXGameDataCenter.getInstance()?.eventConfig?.defaultRecordPreOffsetSec ?: -2,
                    WXGameDataCenter.getInstance()?.eventConfig?.defaultRecordPostOffsetSec ?: 2
                )
            }
        }
    }

    @JvmStatic
    var isAwesomeAutoTest = false
    /**
     * A nonzero value makes stopRecording interrupt instead of producing a clip; 1 or 2 also makes
     * recordAwesomeGameEvent ignore events, and segment recordings pass the value to the media
     * data.
     */
    @JvmStatic
    var testRecordMode = 0

    /**
     * Resolves the current activity and delegates to the Activity overload; when no activity is
     * available, nothing reaches the callback.
     */
    @JvmStatic
    fun checkAwesomeSupport(userInfo: String?, engineType: Int, testEnv: Boolean, callback: ICheckSupportCallback?) {
        val activity = WxGameAndroidContext.getActivity()
        if (activity == null) {
            Log.e(TAG, "checkAwesomeSupport get unity activity is null ")
            return
        }

        checkAwesomeSupport(userInfo, activity, testEnv, callback);
    }

    /**
     * An Activity goes straight to the Activity overload, because the smart cast selects it; any
     * other context is replaced by the current activity.
     */
    @JvmStatic
    fun checkAwesomeSupport(userInfo: String?, context: Context, testEnv: Boolean, callback: ICheckSupportCallback?) {
        if (context is Activity) {
            checkAwesomeSupport(userInfo, context, testEnv, callback)
        } else {
            val activity = WxGameAndroidContext.getActivity()
            if (activity == null) {
                Log.e(TAG, "checkAwesomeSupport get unity activity is null ")
                return
            }

            checkAwesomeSupport(userInfo, activity, testEnv, callback);
        }
    }

    /**
     * Checks in order the OS version (below API 26 gives -1), whether a version can be read for
     * the package named in the call (-3), and a non-empty userInfo (-7), answering the callback
     * synchronously for these. Otherwise it asks the server for config and answers later on the UI
     * thread. A null callback is replaced by a default CheckAwesomeSupportCallback.
     */
    @JvmStatic
    fun checkAwesomeSupport(userInfo: String?, activity: Activity, testEnv: Boolean, callback: ICheckSupportCallback?) {
        var callbackTemp = callback
        if (callbackTemp == null) {
            callbackTemp = CheckAwesomeSupportCallback();
        }
        val finalCallback = callbackTemp

        WXGameDataCenter.getInstance().testEnv = testEnv
        Log.d("WXGameLive", "checkAwesomeSupport userInfo: $userInfo")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Log.e("WXGameLive", "Android Version does not support! Current version is = %d", Build.VERSION.SDK_INT)
            finalCallback.onResult(WX_AWESOME_UNSUPPORT_SDK_VERSION, "Android Version does not support!")
            return
        }
        if (TextUtils.isEmpty(PackageMgrHelper.getAppVersion(activity, "com.tencent.mm"))) {
            Log.e("WXGameLive", "WeChat is not installed!")
            finalCallback.onResult(WX_AWESOME_UNSUPPORT_WX_NOTFOUND, "WeChat is not installed!")
            return
        }
        if (userInfo.isNullOrEmpty()) {
            Log.e("WXGameLive", "userInfo can not be null")
            finalCallback.onResult(WX_AWESOME_UNSUPPORT_JSON_INVALID, "userInfo can not be null")
            return
        }
        WXLivePush.sharedInstance().initXLog(activity);
        val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val outInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(outInfo)
        // Shifting right by 20 divides by 1048576: 4294967296 bytes gives 4096 MB.
        val memoryTotalMB = outInfo.totalMem shr 20

        var gameVersion = "";
        // userInfo must be JSON with a renderer key. If that key is missing or the text is not
        // JSON, the exception is only printed, the renderer is not set and gameVersion stays
        // empty. A missing game_version becomes "1". The keys are removed only from the parsed
        // copy, and the unchanged userInfo string is what gets stored below.
        try {
            val jsonObject = JSONObject(userInfo)
            val gameRenderer = jsonObject.getString("renderer")
            jsonObject.remove("renderer")
            gameVersion = jsonObject.optString("game_version", "1");
            jsonObject.remove("game_version");
            TextureRender.setRenderer(gameRenderer)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        WXGameDataCenter.getInstance().userInfo = userInfo
        WXGameDataCenter.getInstance().gameVersion = gameVersion
        val cgiDeviceInfo = CgiDeviceInfo(memoryTotalMB, "unKnow", TextureRender.getRenderer())
        WXGameDataCenter.getInstance().cgiDeviceInfo = cgiDeviceInfo
        // The request is asynchronous, and clearExpiredVideo at the end runs right after the
        // request is issued, not after the answer arrives.
        CgiGetAwesomeConfig().getConfig(
            WXGameDataCenter.getInstance().wxGameUserInfo, cgiDeviceInfo.jsonObj, gameVersion, WXGameDataCenter.getInstance().sdkVersion, object: CgiGetAwesomeConfig.CgiGetAwesomeConfigCallback
            {
                // A network or server failure answers -8 on the UI thread and reports under group
                // 10.
                override fun onFailed(errMsg: String) {
                    Log.e("WXGameLive", "CgiGetAwesomeConfig onFailed errMsg = %s", errMsg)
                    activity.runOnUiThread(Runnable {
                        finalCallback.onResult(WX_AWESOME_UNSUPPORT_NETWORK_ERR, "Network/Server error!")
                    })
                    AwesomeReportUtil.report(10, 1, errMsg, null)
                }

                override fun onSuccess(configModel: AwesomeConfigModel) {
                    Log.i("WXGameLive", "configModel = %s ", configModel.toString())
                    // The model is stored before isEnableAwesomeVideo is consulted and before the
                    // storage limit is compared.
                    WXGameDataCenter.getInstance().configModel = configModel;
                    if (WXGameDataCenter.getInstance().isEnableAwesomeVideo) {
                        val availableSpaceInMB = Utils.availableSpaceInMB
                        // An available space of 0 passes, as does any space at or above
                        // totalStorageLimit. Example: with a 500 MB limit and 300 MB free, the
                        // config is switched off and -5 is returned.
                        if (availableSpaceInMB == 0L || availableSpaceInMB >= configModel.totalStorageLimit
                        ) {
                            activity.runOnUiThread(Runnable {
                                finalCallback.onResult(WX_AWESOME_SUPPORT, "awesome video support")
                            })
                            // After the success callback is queued, local video status is checked,
                            // network listening starts and the semi-auto test hook is set up.
                            WXLivePush.sharedInstance().initXLog(activity);
                            AwesomeReportUtil.report(10, WX_AWESOME_SUPPORT, null, null)
                            AwesomeRecordManager.getInstance(activity).checkLocalVideoStatus()
                            NetWorkManager.startListen(activity)
                            AwesomeSemiAutoTest.setup(activity)
                        } else {
                            WXGameDataCenter.getInstance().configModel.enable = false
                            activity.runOnUiThread(Runnable {
                                finalCallback.onResult(
                                    WX_AWESOME_UNSUPPORT_NOT_ENABLE,
                                    "availableSpaceInMB not enough"
                                )
                            })
                            AwesomeReportUtil.report(18, WX_AWESOME_SUPPORT, null, null)
                        }
                    } else {
                        // The server config has the feature off, so the callback gets -5 and
                        // nothing else is set up.
                        activity.runOnUiThread(Runnable {
                            finalCallback.onResult(
                                WX_AWESOME_UNSUPPORT_NOT_ENABLE,
                                "awesome video not support close by server config"
                            )
                        })
                        AwesomeReportUtil.report(10, 1, null, null)
                    }
                }
            })
        AwesomeRecordManager.getInstance(activity).clearExpiredVideo()
    }

    // Sorted by score, highest first
    @JvmStatic
    fun orderByLowestScore(gameRecordInfoList: List<GameRecordInfo>?): List<GameRecordInfo>? {
        // A null list gives null; otherwise the result is a new list in which equal scores keep
        // their input order.
        return gameRecordInfoList?.sortedByDescending { it.score }
    }

    /**
     * Persists the upload preference; with no current activity, it only logs.
     */
    @JvmStatic
    fun setAwesomeOnlyWifiUpload(isOnlyWifiUpload: Boolean) {
        val mContext = WxGameAndroidContext.getActivity()
        if (mContext == null) {
            Log.e(TAG, "setAwesomeOnlyWifiUpload can not get mContext ")
            return
        }
        AwesomeSpManager.getInstance(mContext).saveIsOnlyWifiUpload(isOnlyWifiUpload)
    }

    /**
     * Uploads an existing file through the record manager. Without a path, it uses <external files
     * dir>/awesomeMoment/test.mp4 and creates the folder; a missing file is only logged.
     */
    @JvmStatic
    fun testUploadVideo(videoPath: String?) {
        val mContext = WxGameAndroidContext.getActivity()
        if (mContext == null) {
            Log.e(TAG, "testUploadVideo can not get mContext ")
            return
        }
        var path = videoPath
        if (path.isNullOrEmpty()) {
            val mediaFolder = mContext.getExternalFilesDir(null)
            if (mediaFolder != null) {
                val parentDir = mediaFolder.absolutePath + "/awesomeMoment"
                val file = File(parentDir)
                if (!file.exists()) {
                    file.mkdirs()
                }
                path = "$parentDir/test.mp4"
            } else {
                Log.e(TAG, "testUploadVideo failed: mContext.getExternalFilesDir(null): null")
                return
            }
        }
        if (Utils.fileExists(path)) {
            AwesomeRecordManager.getInstance(mContext).testUploadVideo(path)
        } else {
            Log.e(TAG, "testUploadVideo failed file not exist path = $path")
        }
    }

    private const val DEMO_APPID = "YOUR_WX_APPID"
    /**
     * Result codes given to ICheckSupportCallback: 0 means supported, and each negative value
     * stands for one reason for refusal.
     */
    private const val WX_AWESOME_SUPPORT = 0
    private const val WX_AWESOME_UNSUPPORT_SDK_VERSION = -1
    private const val WX_AWESOME_UNSUPPORT_GL_VERSION = -2
    private const val WX_AWESOME_UNSUPPORT_WX_NOTFOUND = -3
    private const val WX_AWESOME_UNSUPPORT_WX_VERSION = -4
    private const val WX_AWESOME_UNSUPPORT_NOT_ENABLE = -5
    private const val WX_AWESOME_UNSUPPORT_RESP_ERR = -6
    private const val WX_AWESOME_UNSUPPORT_JSON_INVALID = -7
    private const val WX_AWESOME_UNSUPPORT_NETWORK_ERR = -8
}
