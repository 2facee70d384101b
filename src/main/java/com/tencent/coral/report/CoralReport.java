package com.tencent.coral.report;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据上报。
 */
public class CoralReport{

    /**
     * 设置app上报业务类型。
     * @param appType 业务类型。
     * @param server  服务端标识。
     */
    public static void setAppBizType(String appType, int server){
        // Every call here goes to native code, so the library must already be loaded.
        CoralReportNativeManager.setAppBizType(appType, server);
    }

    /**
     * 设置文件存储目录。
     * @param storeDir  文件存储目录。
     */
    public static void setCacheRootDir(String storeDir){
        CoralReportNativeManager.setCacheRootDir(storeDir);
    }

    /**
     * 设置客户端信息。
     * @param clientInfo 客户端上报信息。
     */
    public static void setClientInfo(String clientInfo){
        CoralReportNativeManager.setClientInfo(clientInfo);
    }

    /**
     * 更新客户端信息。
     * @param clientInfo 客户端上报信息。
     */
    public static void updateClientInfo(String clientInfo){
        CoralReportNativeManager.updateClientInfo(clientInfo);
    }

    /**
     * 设置上报策略。
     * @param strategyType 上报策略类型。
     * @param extra        策略参数。
     */
    public static void setReportStrategy(StrategyType strategyType, int extra){
        // The strategy is passed as its integer code; what extra means depends on the strategy.
        CoralReportNativeManager.setReportStrategy(strategyType, extra);
    }

    /**
     * 上报数据。
     * @param item 上报内容。
     */
    public static boolean reportData(String item){
        // The string is handed to native code as it is, with no JSON wrapping.
        return CoralReportNativeManager.reportData(item);
    }

    /**
     * 上报数据。
     * @param itemArray 上报内容。
     */
    public static boolean reportData(List<String> itemArray){
        // Each string becomes one element of a JSON array, so the whole list reaches native code
        // as a single array string.
        JSONArray array = new JSONArray(itemArray);
        return CoralReportNativeManager.reportData(array.toString());
    }

    /**
     * 上报数据。
     * @param item 上报内容。
     */
    public static boolean reportData(Map<String, Object> item){
        // The map is serialized to a single JSON object string before the native call.
        JSONObject jsonObject = new JSONObject(item);
        return CoralReportNativeManager.reportData(jsonObject.toString());
    }

    /**
     * 通知app启动。
     */
    public static void notifyAppLaunch(){
        CoralReportNativeManager.notifyAppLaunch();
    }

    /**
     * 系统网路状态回调。
     * @param netWorkType 对应的网络状态。
     */
    public static void notifyNetChange(NetworkType netWorkType){
        // The network type is reduced to its integer code before it reaches native code.
        CoralReportNativeManager.notifyNetChange(netWorkType);
    }

    /**
     * 强制上报所有数据。
     */
    public static void commitAllData(){
        CoralReportNativeManager.commitAllData();
    }
}
