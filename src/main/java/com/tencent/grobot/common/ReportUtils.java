/*
 * Builds analytics events and sends them through CoralReport for one module session. init must run
 * first: it copies device, user, app and game ids from the session, sets the cache dir and
 * real-time strategy, and stores the client-info JSON built from those ids. Each report method
 * packs module_name and module_id plus its own fields into an "ext" string inside an event with an
 * event_id, then sends it as a one-item list. Callers set bootTime and hippyInitTime as starting
 * points for durations. recordEnterMem samples memory, reportShow reports that sample once, and a
 * Timer then resamples every 30 seconds until stopReport.
 */
package com.tencent.grobot.common;

import android.content.Context;
import android.os.Build;
import android.os.Debug;

import com.tencent.coral.report.CoralReport;
import com.tencent.coral.report.StrategyType;
import com.tencent.grobot.biz.Session;
import com.tencent.grobot.biz.gcloud.GCloudSession;
import com.tencent.grobot.biz.xy.XYSession;
import com.tencent.grobot.system.Devices;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtils {

    /**
     * Start timestamps in milliseconds, written by callers. Durations are now minus these, so a
     * value left at 0 yields the whole epoch time.
     */
    public static long bootTime = 0;
    public static long hippyInitTime = 0;

    public static String device_id = "";
    private static String game_id = "";
    private static String user_id = "";
    private static String module_name = "";
    private static String module_id = "";
    private static String app_id = "";

    public static void init(Context context, Session session) {
        device_id = Devices.deviceId();
        // For a session of neither type, business stays "other" and the user, app and game ids
        // keep their earlier values, which are empty at start.
        String business = "other";
        module_name = session.moduleName();
        module_id = session.moduleId();
        if (session instanceof XYSession) {
            user_id = ((XYSession)session).openid();
            app_id = ((XYSession)session).appid();
            game_id = ((XYSession)session).gameId();
            business = "xiaoyue";
        } else if (session instanceof GCloudSession) {
            user_id = ((GCloudSession)session).openid();
            app_id = ((GCloudSession)session).appid();
            game_id = ((GCloudSession)session).gameId();
            business = "gcloud";
        }

        CoralReport.setCacheRootDir(context.getCacheDir().toString());

        CoralReport.setReportStrategy(StrategyType.kRealTime,0);
        CoralReport.setAppBizType("gbot", 1);
        // Called after the ids are set so the client info includes them. net_type is read once
        // here, so later network changes are not reflected.
        CoralReport.setClientInfo(getClientInfo(business));
    }

    public static String getClientInfo(String business) {
        // sys_id, net_type and data_source are written as JSON numbers, while product_id is the
        // string "2".
        return "{" +
        "\"sys_id\":" + 1 + "," +
        "\"sysver_code\":\"" + Devices.systemVersion() + "\"," +//系统版本
        "\"sysver_name\":\"" + DeviceUtils.verName + "\"," +
        "\"device_id\":\"" + device_id + "\"," +//设备ID---Devices.deviceId()
        "\"brand\":\"" + Devices.deviceBrand() + "\"," +//品牌--- Devices.deviceBrand()
        "\"model\":\"" + Devices.model() + "\"," +//型号--- Devices.model()
        "\"cus_uin\":\"" + user_id + "\"," +//用户ID
        "\"gappid\":\"" + app_id + "\"," +//--appId
        "\"game_id\":\"" + game_id + "\"," +
        "\"business_id\":\"" + business + "\"," +//xiaoyue, gcloud or other
        "\"product_id\":\"" + 2 + "\"," +
        "\"net_type\":" + getReportNetType() + "," +
        "\"data_source\":" + 1 +
        "}";
    }
    public static int getReportNetType() {
        int networkClass = NetworkUtils.getNetworkClass();
        // maps the network class to the report's net type; anything unlisted reports 8
        int net_type = 8;
        switch (networkClass) {
            case -101:
                net_type = 1;
                break;
            case 1:
                net_type = 2;
                break;
            case 2:
                net_type = 3;
                break;
            case 3:
                net_type = 4;
                break;
            default:
                break;
        }
        return net_type;
    }

    /**
     * Sends event 1001 and then starts memory reporting. Each call schedules one more periodic
     * task on the shared timer.
     */
    public static void reportShow() {
        try {
            JSONObject extStr = new JSONObject();
            extStr.put("module_name", module_name);
            extStr.put("module_id", module_id);
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_id", "1001");
            eventJson.put("time", System.currentTimeMillis());
            eventJson.put("ext", extStr.toString());
            List<String> list = new ArrayList<>();
            list.add(eventJson.toString());
            CoralReport.reportData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reportEnterMem();
    }

    /**
     * Duration is measured from bootTime; for example, bootTime 1000 and a clock of 4500 give
     * 3500.
     */
    public static void reportBootTime() {
        try {
            JSONObject extStr = new JSONObject();
            extStr.put("module_name", module_name);
            extStr.put("module_id", module_id);
            extStr.put("duration", System.currentTimeMillis() - bootTime);
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_id", "1002");
            eventJson.put("time", System.currentTimeMillis());
            eventJson.put("ext", extStr.toString());
            List<String> list = new ArrayList<>();
            list.add(eventJson.toString());
            CoralReport.reportData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportStayTime() {
        try {
            JSONObject extStr = new JSONObject();
            extStr.put("module_name", module_name);
            extStr.put("module_id", module_id);
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_id", "1003");
            eventJson.put("time", System.currentTimeMillis());
            // Unlike the duration fields, staytime sits at the event level rather than in ext, and
            // is a string made by appending "".
            eventJson.put("staytime",System.currentTimeMillis() - bootTime + "");
            eventJson.put("ext", extStr.toString());
            List<String> list = new ArrayList<>();
            list.add(eventJson.toString());
            CoralReport.reportData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportMainRenderTime() {
        // end is captured once for the duration, and time is read again slightly later, so the two
        // may differ by a few milliseconds.
        long end = System.currentTimeMillis();
        try {
            JSONObject extStr = new JSONObject();
            extStr.put("module_name", module_name);
            extStr.put("module_id", module_id);
            extStr.put("duration", end - hippyInitTime);
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_id", "1004");
            eventJson.put("time", System.currentTimeMillis());
            eventJson.put("ext", extStr.toString());
            List<String> list = new ArrayList<>();
            list.add(eventJson.toString());
            CoralReport.reportData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void reportJSBundleResult(int code, String path) {
        long end = System.currentTimeMillis();
        try {
            JSONObject extStr = new JSONObject();
            extStr.put("module_name", module_name);
            extStr.put("module_id", module_id);
            // The caller's code and path go into ext as "code" and "msg", and time reuses the same
            // end timestamp.
            extStr.put("code", code);
            extStr.put("msg", path);
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_id", "1005");
            eventJson.put("time", end);
            eventJson.put("ext", extStr.toString());
            List<String> list = new ArrayList<>();
            list.add(eventJson.toString());
            CoralReport.reportData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The string is sent as given, with no module fields or event wrapper added.
     */
    public static void reportApiRequestResult(String result) {
        List<String> list = new ArrayList<>();
        list.add(result);
        CoralReport.reportData(list);
    }



    private static Timer timer;
    private static TimerTask task;
    /**
     * Holds three nulls until recordEnterMem stores a snapshot; reportEnterMem then reports
     * whatever it holds.
     */
    private static String[] startMemArr = new String[3];

    private static class ReportTask extends TimerTask {
        @Override
        public void run() {
            // Periodic samples are taken fresh each run and sent with type 2.
            realReportMemInfo(getMemSize(), 2);
        }
    }

    private static void realReportMemInfo(String[] memArr, int type) {
        try {
            JSONObject extStr = new JSONObject();
            extStr.put("module_name", module_name);
            extStr.put("module_id", module_id);
            extStr.put("total_pss", memArr[0]);
            extStr.put("java_heap", memArr[1]);
            extStr.put("native_heap", memArr[2]);
            extStr.put("type", type);
            JSONObject eventJson = new JSONObject();
            eventJson.put("event_id", "1007");
            eventJson.put("ext", extStr.toString());
            eventJson.put("time", System.currentTimeMillis());
            List<String> list = new ArrayList<>();
            list.add(eventJson.toString());
            CoralReport.reportData(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void reportEnterMem() {
        // Type 1 sends the snapshot taken by recordEnterMem, not a new sample.
        realReportMemInfo(startMemArr, 1);
        if (timer == null) {
            timer = new Timer();
        }
        task = new ReportTask();
        // The first periodic sample comes 30 seconds after the show, then one follows every 30
        // seconds.
        timer.schedule(task, 30 * 1000L, 30 * 1000L);
    }

    public static void recordEnterMem() {
        startMemArr = getMemSize();
    }

    private static String[] getMemSize() {
        String[] tmpArr = new String[3];
        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);
        // getMemoryStats exists only from API 23. On older versions, all three fields are reported
        // as empty strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Map<String, String> map = memoryInfo.getMemoryStats();
            tmpArr[0] = map.get("summary.total-pss");
            tmpArr[1] = map.get("summary.java-heap");
            tmpArr[2] = map.get("summary.native-heap");
        } else {
            tmpArr[0] = "";
            tmpArr[1] = "";
            tmpArr[2] = "";
        }
        return tmpArr;
    }

    /**
     * cancel drops every task scheduled on the timer. Nulling it lets the next reportEnterMem
     * create a fresh Timer, since a cancelled one cannot schedule again.
     */
    public static void stopReport() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
