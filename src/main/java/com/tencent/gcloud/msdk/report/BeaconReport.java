/*
 * Sends analytics events to the Beacon SDK and keeps the Qimei device-ID SDK configured under the
 * same app key, while relaying the identifier values and collection switch it receives as a
 * sensitive-info observer. The constructor registers with MSDKSensitive, reads the app key from
 * config, turns off each identifier type in the Qimei strategy, then applies the collection flag
 * and any identifier JSON that MSDKSensitive already holds. init() then builds the Beacon config,
 * starts Qimei and Beacon with the application context and reports the plugin version. Before each
 * event, reportEvent syncs the Beacon user ID with the logged-in openID and may switch to a newer
 * app key from config, with mOpenId and mCurrentAppKey holding that last-synced state.
 */
package com.tencent.gcloud.msdk.report;

import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconEvent;
import com.tencent.beacon.event.open.EventResult;
import com.tencent.beacon.event.open.EventType;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.api.login.MSDKLogin;
import com.tencent.gcloud.msdk.api.login.MSDKLoginRet;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitive;
import com.tencent.gcloud.msdk.api.sensitive.MSDKSensitiveInterface;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.qimei.sdk.IQimeiSDK;
import com.tencent.qimei.sdk.QimeiSDK;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BeaconReport implements ReportInterface, MSDKSensitiveInterface {
    private static final String MSDK_BEACON_DEBUG = "Beacon";
    private static final String MSDK_BEACON_CHANNEL = "Beacon";
    private static final String MSDK_BEACON_SENSOR_ENABLE = "MSDK_BEACON_SENSOR_ENABLE";
    private static final String MSDK_BEACON_CC_ENABLE = "MSDK_BEACON_CC_ENABLE";
    private static final String MSDK_BEACON_PAGE_PATH_ENABLE = "MSDK_BEACON_PAGE_PATH_ENABLE";
    private static final String MSDK_BEACON_IS_COLLECT_MAC = "MSDK_BEACON_IS_COLLECT_MAC";

    /**
     * Config key for the app key shared by Beacon and Qimei; it is read in the constructor and
     * read again on every event, so a changed value takes effect.
     */
    private static final String MASK_BEACON_KEY = "BEACON_APP_KEY_ANDROID";
    /**
     * JSON field names looked for in setSensitiveInfo; each one present is passed to both Beacon
     * and Qimei, except Cid, which only Qimei receives.
     */
    private static final String MASK_BEACON_ANDROID_ID_KEY = "AndroidID";
    private static final String MASK_BEACON_MAC_ADDRESS_KEY = "WiFiMacAddress";
    private static final String MASK_BEACON_IMEI_KEY = "Imei";
    private static final String MASK_BEACON_MODEL_KEY = "Model";
    private static final String MASK_BEACON_OAID_KEY = "Oaid";
    private static final String MASK_BEACON_IMSI_KEY = "Imsi";
    private static final String MASK_BEACON_CID_KEY = "Cid";
    /**
     * Last openID given to Beacon as user ID; it starts empty, so the first non-empty login openID
     * makes resetUserId push an update.
     */
    private String mOpenId = "";
    /**
     * App key used for Qimei lookups and the Beacon user ID; set in the constructor and replaced
     * in reportEvent when config holds a different non-empty key.
     */
    private String mCurrentAppKey = "";

    public BeaconReport(){
        MSDKLog.d("Beacon Report init start");
        // Registered first, so later changes to the sensitive state reach this object through the
        // two setters at the end of the class.
        MSDKSensitive.RegistSensitiveObserver(this);
        mCurrentAppKey = IT.getConfig(MASK_BEACON_KEY,"");
        // All the identifier collectors listed here start disabled; identifier values are instead
        // supplied through setSensitiveInfo, and process info is switched back on by the next
        // lines only if the collection flag allows it.
        QimeiSDK.getInstance(mCurrentAppKey).getStrategy()
                .enableOAID(false)
                .enableIMEI(false)
                .enableIMSI(false)
                .enableAndroidId(false)
                .enableMAC(false)
                .enableCid(false)
                .enableProcessInfo(false)
                .enableBuildModel(false);
        // Applies the state MSDKSensitive holds at construction time instead of waiting for a
        // later notification.
        boolean couldCollect = MSDKSensitive.getCouldCollectSensitiveInfo();
        setCouldCollectSensitiveInfo(couldCollect);
        String jsonInfo = MSDKSensitive.getSensitiveInfo();
        setSensitiveInfo(jsonInfo);
    }

    @Override
    public void init() {
        MSDKLog.d("init start");

        // Debug flag for the Beacon channel, default false; here it only switches Beacon's own
        // logging.
        boolean isDebug = IT.getDebugConfig(MSDK_BEACON_DEBUG, false);

        //init beacon
        com.tencent.beacon.event.open.BeaconReport beaconReport = com.tencent.beacon.event.open.BeaconReport.getInstance();

        beaconReport.setLogAble(isDebug);

        // Process info follows the current sensitive state, as the constructor set it.
        beaconReport.setCollectProcessInfo(MSDKSensitive.getCouldCollectSensitiveInfo());

        MSDKLog.d("Beacon Config AppKey: " + mCurrentAppKey);
        // Qimei is initialised separately below under the same app key. Page-path and audit
        // tracking default to off and bid collection to on unless config overrides them.
        BeaconConfig config = BeaconConfig.builder()
                .setNeedInitQimei(false)	//不使用Beacon的Qimei模块
                .pagePathEnable(IT.getConfig(MSDK_BEACON_PAGE_PATH_ENABLE, false)) //页面路径统计
                .auditEnable(IT.getConfig(MSDK_BEACON_CC_ENABLE, false)) // CC攻击监控
                .bidEnable(IT.getConfig(MSDK_BEACON_SENSOR_ENABLE, true)) // U设备UID采集
                .build(); // 初始化config

        IQimeiSDK qimei = QimeiSDK.getInstance(mCurrentAppKey);
        // The Qimei init result is only logged; a false result does not stop Beacon from starting.
        boolean qimeiRet = qimei.setChannelID(IT.getConfigChannelID("")) // 设置渠道ID
                .setLogAble(true) // 打印日志
                .init(MSDKPlatform.getActivity().getApplicationContext()); // 初始化Qimei SDK

        MSDKLog.d("QimeiSDK init: " + qimeiRet);

        beaconReport.setChannelID(IT.getConfigChannelID("")); // 设置渠道号
        // Before login getOpenId yields an empty string, so the user ID may start empty;
        // resetUserId corrects it on the first event after login.
        beaconReport.setUserID(mCurrentAppKey, getOpenId()); // 设置openid

        // Any exception from start is logged and swallowed, so init still goes on to report the
        // plugin version.
        try{
            beaconReport.start(MSDKPlatform.getActivity().getApplicationContext(), mCurrentAppKey, config);
        } catch(Exception e){
            MSDKLog.e("Beacon init error");
            e.printStackTrace();
        }

        //report info
        IT.reportPlugin("5.23.002", MSDK_BEACON_CHANNEL, com.tencent.beacon.event.open.BeaconReport.getInstance().getSDKVersion(), null, null);
    }

    @Override
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTime, String extraJson) {
        MSDKLog.d("[" + seqID + "] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTime + ", params : " + (params != null ? params.toString() : "NULL") + " extraJson : " + extraJson);

        // An empty event name drops the event before any user-ID or app-key update.
        if(IT.isEmpty(eventName)){
            MSDKLog.e("eventName is empty, return");
            return;
        }

        // Runs before the event is built, so the event goes out under the current login's openID.
        resetUserId();

        BeaconEvent.Builder builder = BeaconEvent.builder();

        String tmpBeaconAppKey = IT.getConfig(MASK_BEACON_KEY,"");
        // The key changes only when config holds a different non-empty value. For example, with
        // current key "A" and config "B", mCurrentAppKey becomes "B" and this event is tagged with
        // it. An empty config value keeps "A", and the builder's own key is left as is.
        if (!mCurrentAppKey.equals(tmpBeaconAppKey) && !IT.isEmpty(tmpBeaconAppKey)) {
            mCurrentAppKey = tmpBeaconAppKey;
            builder.withAppKey(mCurrentAppKey);
        }

        // withIsSucceed is fixed to true for every event; isRealTime picks between the REALTIME
        // and NORMAL upload types.
        BeaconEvent event = builder
                .withCode(eventName) //事件名称
                .withParams(params) //事件参数
                .withType(isRealTime ? EventType.REALTIME : EventType.NORMAL) //实时上报：REALTIME，普通上报：NORMAL
                .withIsSucceed(true)
                .build(); //封装成BeaconEvent

        EventResult ret = com.tencent.beacon.event.open.BeaconReport.getInstance().report(event);

        // A null or unsuccessful result is only logged; the caller gets no error back.
        if(ret != null && ret.isSuccess()){
            MSDKLog.d(eventName + " report success");
        }
        else{
            MSDKLog.d("beacon event record error, make an attend on beacon log");
        }
    }

    @Override
    public void setPushToken(String seqID, String token){
        // Push tokens are not used by Beacon; the call is only logged.
        MSDKLog.e("[ " + seqID + " ] Beacon push token, not need");
    }

    /**
     * Compares with the cached openID so Beacon's setUserID runs only when the login changes. For
     * example, "" to "123" on first login triggers it, and logging out back to "" triggers it
     * again.
     */
    private void resetUserId(){
        String openId = getOpenId();

        if(!mOpenId.equals(openId)){
            MSDKLog.d("setOpenId while not the same : " + mOpenId + " to " + openId);
            mOpenId = openId;
            com.tencent.beacon.event.open.BeaconReport.getInstance().setUserID(mCurrentAppKey, mOpenId);
        }
    }

    /**
     * Returns the logged-in openID, or an empty string when there is no login result or its openID
     * is empty, so callers never get null.
     */
    private String getOpenId(){
        MSDKLog.d("getOpenId start");

        String tmpOpenId = null;

        MSDKLoginRet loginRet = MSDKLogin.getLoginRet();
        if (loginRet != null) {
            if (IT.isNonEmpty(loginRet.openID)) {
                tmpOpenId = loginRet.openID;
                if (!mOpenId.equals(tmpOpenId)) {
                    MSDKLog.d("get new openId : " + tmpOpenId);
                }
            }
        }

        // 默认为空字符串
        return tmpOpenId == null ? "" : tmpOpenId;
    }

    @Override
    public void setCouldCollectSensitiveInfo(boolean could) {
        MSDKLog.d("BeaconReport setCouldCollectSensitiveInfo:" + could);
        com.tencent.beacon.event.open.BeaconReport.getInstance().setCollectProcessInfo(could);
        QimeiSDK.getInstance(mCurrentAppKey).getStrategy().enableProcessInfo(could);
    }

    @Override
    public void setSensitiveInfo(String jsonStr) {
        MSDKLog.d("BeaconReport setSensitiveInfo:" + jsonStr);
        // Null or empty input is ignored, leaving earlier identifier values in place.
        if(!IT.isNonEmpty(jsonStr)){
            return;
        }

        // Each key is handled on its own, and absent keys leave earlier values untouched. An
        // unparsable string throws before any key is applied, and the exception is only printed.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            com.tencent.beacon.event.open.BeaconReport beaconReport = com.tencent.beacon.event.open.BeaconReport.getInstance();
            if (jsonObject.has(MASK_BEACON_ANDROID_ID_KEY)) {
                String value = jsonObject.getString(MASK_BEACON_ANDROID_ID_KEY);
                MSDKLog.d("Set " + MASK_BEACON_ANDROID_ID_KEY + " to Beacon and Qimei:" + value);
                beaconReport.setAndroidID(value);
                QimeiSDK.getInstance(mCurrentAppKey).getStrategy().setAndroidId(value);
            }

            if (jsonObject.has(MASK_BEACON_MAC_ADDRESS_KEY)) {
                String value = jsonObject.getString(MASK_BEACON_MAC_ADDRESS_KEY);
                MSDKLog.d("Set " + MASK_BEACON_MAC_ADDRESS_KEY + " to Beacon and Qimei:" + value);
                beaconReport.setMac(value);
                QimeiSDK.getInstance(mCurrentAppKey).getStrategy().setMAC(value);
            }

            if (jsonObject.has(MASK_BEACON_IMEI_KEY)) {
                String value = jsonObject.getString(MASK_BEACON_IMEI_KEY);
                MSDKLog.d("Set " + MASK_BEACON_IMEI_KEY + " to Beacon and Qimei:" + value);
                beaconReport.setImei(value);
                QimeiSDK.getInstance(mCurrentAppKey).getStrategy().setIMEI(value);
            }

            if (jsonObject.has(MASK_BEACON_MODEL_KEY)) {
                String value = jsonObject.getString(MASK_BEACON_MODEL_KEY);
                MSDKLog.d("Set " + MASK_BEACON_MODEL_KEY + " to Beacon and Qimei:" + value);
                beaconReport.setModel(value);
                QimeiSDK.getInstance(mCurrentAppKey).getStrategy().setBuildModel(value);
            }

            if (jsonObject.has(MASK_BEACON_OAID_KEY)) {
                String value = jsonObject.getString(MASK_BEACON_OAID_KEY);
                MSDKLog.d("Set " + MASK_BEACON_OAID_KEY + " to Beacon and Qimei:" + value);
                beaconReport.setOAID(value);
                QimeiSDK.getInstance(mCurrentAppKey).getStrategy().setOAID(value);
            }

            if (jsonObject.has(MASK_BEACON_IMSI_KEY)) {
                String value = jsonObject.getString(MASK_BEACON_IMSI_KEY);
                MSDKLog.d("Set " + MASK_BEACON_IMSI_KEY + " to Beacon and Qimei:" + value);
                beaconReport.setImsi(value);
                QimeiSDK.getInstance(mCurrentAppKey).getStrategy().setIMSI(value);
            }

            // Cid goes only to the Qimei strategy; Beacon is given no value for it.
            if (jsonObject.has(MASK_BEACON_CID_KEY)) {
                String value = jsonObject.getString(MASK_BEACON_CID_KEY);
                MSDKLog.d("Set " + MASK_BEACON_CID_KEY + " to Qimei:" + value);
                QimeiSDK.getInstance(mCurrentAppKey).getStrategy().setCid(value);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
