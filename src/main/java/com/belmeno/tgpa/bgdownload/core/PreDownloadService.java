/*
 * Bound Android service that gives other apps access to the background pre-download engine through
 * an AIDL binder and passes job events back to them. Clients register a callback, stored under the
 * calling uid; startPreDownload parses a JSON config, installs it with the ROM role and starts
 * following the job. Engine events arrive in onPreDownloadJobStatusChange, which turns them into
 * callback keys with small JSON payloads and sends them to every registered client. onCreate
 * builds the client map that binder calls and events rely on.
 */
package com.belmeno.tgpa.bgdownload.core;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;
import com.belmeno.tgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.tgpa.bgdownload.CtrlRole;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;
import com.belmeno.tgpa.bgdownload.IPreDownloadJobListener;
import com.belmeno.tgpa.bgdownload.IPreDownloadService;
import com.belmeno.tgpa.bgdownload.Keep;
import com.belmeno.tgpa.bgdownload.PreDownloadConfig;
import com.belmeno.tgpa.bgdownload.PreDownloadJobInfo;
import com.belmeno.tgpa.bgdownload.PreDownloadJobStatus;
import com.belmeno.tgpa.bgdownload.binding.BindInitializer;
import com.belmeno.tgpa.bgdownload.startup.StartupInitializer;
import com.belmeno.tgpa.bgdownload.support.CrashReporter;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class PreDownloadService extends Service implements IPreDownloadJobListener {
    /**
     * Values are strings, and the same digit means different things under different keys: "1" is a
     * client pause under onPause, a normal finish under onComplete, and a config error under
     * errorCode.
     */
    public static final String VALUE_PAUSE_BY_CLIENT = "1";
    public static final String VALUE_PAUSE_BY_SERVER = "2";
    public static final String VALUE_COMPLETE_NORMAL = "1";
    public static final String VALUE_COMPLETE_WITHOUT_TASKS = "2";
    public static final String VALUE_ERROR_CONFIG = "1";
    public static final String VALUE_ERROR_NO_SPACE = "2";
    public static final String VALUE_ERROR_RETRY = "3";
    public static final String VALUE_ERROR_NO_ALLOW = "5";
    public static final String VALUE_ERROR_NO_WIFI = "4";
    public static final String VALUE_ERROR_DOWNLOAD_FAIL = "6";
    public static final String KEY_CAN_DOWNLOAD_MOBILE = "canDownloadMobile";
    public static final String KEY_STATE = "state";
    public static final String KEY_DELAY_SECONDS = "delaySeconds";
    public static final String KEY_ERROR_CODE = "errorCode";
    public static final String ACTION_CLOSE_PRE_DOWNLOAD = "intent.ACTION_CLOSE_PRE_DOWNLOAD";
    public static final String KEY_ON_START = "onStart";
    public static final String KEY_ON_PAUSE = "onPause";
    public static final String KEY_ON_FAIL = "onFail";
    public static final String KEY_ON_COMPLETE = "onComplete";
    public static final String KEY_ON_FILE_INFO = "onFileInfo";
    public static final String KEY_ON_UNBIND = "onUnbind";
    public static final int SERVICE_VERSION = 1;
    private static final String TAG = "TGPA-PreDownloadService";
    private final BroadcastReceiver mReceiver = new PreDownloadReceiver(this);
    private final AtomicInteger mBindNum = new AtomicInteger(0);
    ServiceBinder mImpl;
    /**
     * Keyed by calling uid, so one app holds at most one callback and registering again replaces
     * it; a concurrent map because binder threads and engine events both use it.
     */
    private ConcurrentHashMap<Integer, IPreDownloadCallback> mClients;
    /**
     * Set by pausePreDownload and cleared by the next pause event, which it marks as coming from
     * the client.
     */
    private boolean mIsPauseFromOuter;
    /**
     * Set when a client asks for file info before it is ready; the next INFO_FETCH_END or failed
     * end sends onFileInfo once and clears it.
     */
    private boolean mIsNotifyTaskInfo;

    /**
     * An empty key is dropped, and that is how end reasons the switch doesn't handle are silenced.
     * A client that throws is logged and skipped, so the others still get the event.
     */
    final void notifyPreDownloadCallback(String state, String message) {
        LogUtil.d(TAG, "[notifyPreDownloadCallback]: key: " + state + " value: " + message);

        if (StringUtil.isEmpty(state)) {
            return;
        }

        Set<Integer> clientKeys = mClients.keySet();
        for (Integer pid : clientKeys) {
            try {
                IPreDownloadCallback callback = mClients.get(pid);
                if (callback != null) {
                    callback.onCallback(state, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.e(TAG, "notify client error.");
            }
        }
    }

    /**
     * 已经开启下载任务
     */
    private void processJobStartStatus(PreDownloadJobInfo jobInfo) {
        notifyPreDownloadCallback(KEY_ON_START, jobInfo.jobSummary);
    }

    /**
     * 下载任务已暂停
     */
    private void processJobPauseStatus() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        String value;
        // Example: pausePreDownload followed by a pause event sends {"state":"1"}; any later pause
        // without a new call sends {"state":"2"}.
        if (mIsPauseFromOuter) {
            mIsPauseFromOuter = false;
            value = VALUE_PAUSE_BY_CLIENT;
        } else {
            value = VALUE_PAUSE_BY_SERVER;
        }
        jsonObject.put(KEY_STATE, value);
        notifyPreDownloadCallback(KEY_ON_PAUSE, jsonObject.toString());
    }

    /**
     * 下载任务结束
     */
    private void processJobEndStatus(PreDownloadJobInfo jobInfo) throws JSONException {
        String endKey = "";
        JSONObject jsonObject = new JSONObject();
        switch (jobInfo.endReason) {
            case NO_TASKS:
                endKey = KEY_ON_COMPLETE;
                jsonObject.put(KEY_STATE, VALUE_COMPLETE_WITHOUT_TASKS);
                break;
            case DELAY_RETRY:
                endKey = KEY_ON_FAIL;
                jsonObject.put(KEY_ERROR_CODE, VALUE_ERROR_RETRY);
                jsonObject.put(KEY_DELAY_SECONDS, jobInfo.retryDelaySeconds);
                break;
            case NO_SPACE:
                endKey = KEY_ON_FAIL;
                jsonObject.put(KEY_ERROR_CODE, VALUE_ERROR_NO_SPACE);
                break;
            case NO_ALLOW:
                endKey = KEY_ON_FAIL;
                jsonObject.put(KEY_ERROR_CODE, VALUE_ERROR_NO_ALLOW);
                break;
            case INCORRECT_NETWORK:
                endKey = KEY_ON_FAIL;
                jsonObject.put(KEY_ERROR_CODE, VALUE_ERROR_NO_WIFI);
                break;
            case DOWNLOAD_COMPLETE:
                endKey = KEY_ON_COMPLETE;
                jsonObject.put(KEY_STATE, VALUE_COMPLETE_NORMAL);
                break;
            // When a client is waiting for file info, the summary goes out as onFileInfo before
            // the onFail with errorCode 6, so that request still gets an answer.
            case FETCH_TASKS_FAIL:
            case DOWNLOAD_ERROR:
                endKey = KEY_ON_FAIL;
                jsonObject.put(KEY_ERROR_CODE, VALUE_ERROR_DOWNLOAD_FAIL);
                if (mIsNotifyTaskInfo) {
                    mIsNotifyTaskInfo = false;
                    notifyPreDownloadCallback(KEY_ON_FILE_INFO, jobInfo.jobSummary);
                }
                break;
            default:
                break;
        }

        notifyPreDownloadCallback(endKey, jsonObject.toString());
    }

    private void registerMainProcessReceiver() {
        if (getApplicationContext() != null) {
            getApplicationContext().registerReceiver(this.mReceiver, new IntentFilter(ACTION_CLOSE_PRE_DOWNLOAD));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        mBindNum.incrementAndGet();
        LogUtil.d(TAG, "[onBind]: bind service num update to " + mBindNum.get());
        if (mImpl == null) {
            mImpl = new ServiceBinder();
        }
        BindInitializer.init();   // 执行初始化
        return mImpl;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The map must exist before this service is registered as a listener, because every event
        // goes through notifyPreDownloadCallback, which reads mClients.
        mClients = new ConcurrentHashMap<>();
        AppUtil.init(this);   // 初始化app相关的属性
        BgPreDownloadManager.getInstance().registerDownloadStatusListener(this);
        registerMainProcessReceiver();
        StartupInitializer.init();
        try {
            CrashReporter.init(getApplication(), false); // 初始化crash insight
        } catch (Exception e) {
            LogUtil.e(TAG, "[onCreate]: CrashInsight init error.");
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "[onDestroy]: PreDownloadService is destroy.");
        super.onDestroy();
        mClients.clear();
        BgPreDownloadManager.getInstance().unregisterDownloadStatusListener(this);
        if (getApplicationContext() != null) {
            getApplicationContext().unregisterReceiver(this.mReceiver);
        }
        if (!AppUtil.isMainProcess()) {
            // Outside the main process, destroying the service also ends the whole process.
            System.exit(0);
        }
    }

    @Override
    public void onPreDownloadJobStatusChange(PreDownloadJobStatus status, PreDownloadJobInfo jobInfo) {
        // Null arguments are ignored; an exception while building or sending events is reported to
        // CrashReporter instead of reaching the engine.
        if (status == null || jobInfo == null) {
            return;
        }

        LogUtil.d(TAG, "[onPreDownloadJobStatusChange]: " + status + " " + jobInfo.endReason);
        try {
            switch (status) {
                case INFO_FETCH_END:
                    if (mIsNotifyTaskInfo) {
                        mIsNotifyTaskInfo = false;
                        notifyPreDownloadCallback(KEY_ON_FILE_INFO, jobInfo.jobSummary);
                    }
                    break;
                case DOWNLOAD_START:
                    processJobStartStatus(jobInfo);
                    break;
                case DOWNLOAD_PAUSE:
                    processJobPauseStatus();
                    break;
                case FOLLOW_END:
                    processJobEndStatus(jobInfo);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReporter.report(e);
        }
    }

    @Override
    public void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus status, PreDownloadJobInfo.PreDownloadPkgInfo fileInfo) {

    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The service stops itself when the last counted bind has been released.
        if (mBindNum.decrementAndGet() == 0) {
            LogUtil.d(TAG, "[onUnbind]: no one bind service, stop self.");
            stopSelf();
        }
        return super.onUnbind(intent);
    }

    /**
     * Only the given client is told, as onFail with e.g. {"errorCode":"1"}; an empty code or a
     * null callback sends nothing.
     */
    public void startFail(IPreDownloadCallback callback, String errorCode) {
        if (StringUtil.isEmpty(errorCode)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_ERROR_CODE, errorCode);
            String result = jsonObject.toString();
            if (callback != null) {
                callback.onCallback(KEY_ON_FAIL, result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ServiceBinder extends IPreDownloadService.Stub {

        @Override
        public void registerCallback(IPreDownloadCallback callback) {
            if (callback == null) {
                return;
            }
            try {
                LogUtil.d(TAG, "[registerPreDownloadEventCallback]: register IPreDownloadCallback from uid: " + Binder.getCallingUid());
                // Callbacks are stored per uid, so unregisterCallback can find the caller's entry
                // without an argument.
                mClients.put(Binder.getCallingUid(), callback);
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }

        @Override
        public void unregisterCallback() {
            LogUtil.d(TAG, "[unregisterPreDownloadEventCallback]: unregister IPreDownloadCallback from uid: " + Binder.getCallingUid());
            mClients.remove(Binder.getCallingUid());
        }

        @Override
        public void startPreDownload(String json) {
            try {
                LogUtil.d(TAG, "[startPreDownload] " + json);
                PreDownloadConfig config = parseConfig(json);
                // A malformed config, or an init refused because a higher role is installed or the
                // folder can't be created, sends onFail with errorCode 1 to the calling client
                // only.
                if (config == null || !BgPreDownloadManager.getInstance().init(config)) {
                    LogUtil.d(TAG, "[startPreDownload]: parse start download config fail!");
                    PreDownloadService.this.startFail(mClients.get(Binder.getCallingUid()), VALUE_ERROR_CONFIG);
                    return;
                }
                BgPreDownloadManager.getInstance().startFollow();
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }

        /**
         * Empty json gives mobile download off, no speed limit, an empty token and no Wi-Fi
         * resume; malformed json returns null. The role is always ROM and the folder always
         * AppUtil's directory.
         */
        public PreDownloadConfig parseConfig(String json) {
            PreDownloadConfig downloadConfig = null;
            try {
                boolean isCanDownloadMobile = false;
                boolean isAutoResumeByWifi = false;
                long limitedSpeed = 0;
                String token = "";
                if (!StringUtil.isEmpty(json)) {
                    JSONObject jsonObject = new JSONObject(json);
                    isCanDownloadMobile = jsonObject.optBoolean(KEY_CAN_DOWNLOAD_MOBILE);
                    limitedSpeed = jsonObject.optInt("limitedSpeed", 0);
                    // A positive limit below 100 is raised to 100, so 50 becomes 100, while 0
                    // stays unset.
                    if (limitedSpeed > 0 && limitedSpeed < 100) {
                        limitedSpeed = 100;
                    }
                    long currentLimitedSpeed = BgPreDownloadManager.mConfig.getLimitedSpeed();
                    // Zero means no limit: if both limits are set the smaller wins, otherwise the
                    // one that is set wins. So installed 500 with requested 200 gives 200, 0 with
                    // 200 gives 200, and 500 with 0 gives 500; a client can't loosen a limit
                    // already in place.
                    if (currentLimitedSpeed != 0 && limitedSpeed != 0) {
                        limitedSpeed = Math.min(currentLimitedSpeed, limitedSpeed);
                    } else {
                        limitedSpeed = Math.max(currentLimitedSpeed, limitedSpeed);
                    }

                    token = jsonObject.optString("token", "");
                    isAutoResumeByWifi = jsonObject.optBoolean("isAutoResumeByWiFi", false);
                }
                downloadConfig = new PreDownloadConfig(isCanDownloadMobile, AppUtil.getTGPAPreDownloadDir(), limitedSpeed, token, CtrlRole.ROM, isAutoResumeByWifi);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return downloadConfig;
        }

        @Override
        public void pausePreDownload() {
            LogUtil.d(TAG, "[pausePreDownload]");
            try {
                mIsPauseFromOuter = true;
                BgPreDownloadManager.getInstance().stop();
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }

        @Override
        public void getPreDownloadFilesInfo() {
            LogUtil.d(TAG, "[getPreDownloadFilesInfo]");
            try {
                // Statuses ordered before INFO_FETCH_END mean the info isn't ready yet, so the
                // request is remembered and a task update is started. Otherwise the summary is
                // sent at once to every client, not only the caller.
                if (BgPreDownloadManager.getInstance().getTasks().status.ordinal() < PreDownloadJobStatus.INFO_FETCH_END.ordinal()) {
                    mIsNotifyTaskInfo = true;
                    BgPreDownloadManager.getInstance().updateTask();
                } else {
                    PreDownloadService.this.notifyPreDownloadCallback(KEY_ON_FILE_INFO, BgPreDownloadManager.getInstance().getTasks().jobSummary);
                }
            } catch (Exception e) {
                CrashReporter.report(e);
            }
        }

        @Override
        public void deletePreDownloadFiles(String[] fileNames) {
            LogUtil.d(TAG, "[deletePreDownloadFiles]: " + Arrays.toString(fileNames));
            try {
                // If no role is installed yet, ROM is claimed in the shared config before
                // cleaning; a role already installed is kept.
                if (BgPreDownloadManager.mConfig.getCtrlRole() == CtrlRole.NONE) {
                    BgPreDownloadManager.mConfig.setCtrlRole(CtrlRole.ROM);
                }
                BgPreDownloadManager.getInstance().cleanPreDownloadFile(fileNames);
            } catch (Exception e) {
                e.printStackTrace();
                CrashReporter.report(e);
            }
        }

        @Override
        public int getVersion() {
            return SERVICE_VERSION;
        }
    }
}
