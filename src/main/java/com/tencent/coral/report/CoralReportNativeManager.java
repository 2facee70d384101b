/*
 * Native bridge for data reporting: most methods are direct native calls. The two public wrappers
 * convert StrategyType and NetworkType values to their integer codes before calling the private
 * native overloads of the same names.
 */
package com.tencent.coral.report;

class CoralReportNativeManager{

    public static void setReportStrategy(StrategyType strategyType, int extra){
        setReportStrategy(strategyType.getCode(), extra);
    }

    public static void notifyNetChange(NetworkType netWorkType){
        notifyNetChange(netWorkType.getCode());
    }

    public static native void setAppBizType(String appType, int server);

    public static native void setCacheRootDir(String storeDir);

    public static native void setClientInfo(String clientInfo);

    public static native void updateClientInfo(String clientInfo);

    private static native void setReportStrategy(int strategyType, int extra);

    public static native boolean reportData(String data);

    public static native void notifyAppLaunch();

    private static native void notifyNetChange(int netWorkType);

    public static native void commitAllData();
}
