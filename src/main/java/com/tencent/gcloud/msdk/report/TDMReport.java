/*
 * Sends analytics events to TDataMaster, choosing per event between a normal key-value event, a
 * binary payload taken from a parameter string, and the contents of a file named in the
 * parameters. init() initialises TDataMaster with the current activity, sets its log level from
 * the debug config and reports the plugin version. Every event carries a source ID read from
 * config.
 */
package com.tencent.gcloud.msdk.report;

import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.core.Report.ReportInterface;
import com.tencent.gcloud.msdk.tools.FileUtils;
import com.tencent.gcloud.msdk.tools.IT;
import com.tencent.gcloud.msdk.tools.MSDKLog;
import com.tencent.tdm.TDataMaster;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class TDMReport implements ReportInterface {
    /**
     * Config key for the source ID sent with each event; it reads as 0 when unset.
     */
    private final String REPORT_TDM_SRC_ID = "TDM_SRC_ID";
    private final String MSDK_TDM_DEBUG = "TDM";
    private final String MSDK_TDM_CHANNEL = "TDM";

    public TDMReport(){}

    @Override
    public void init() {
        MSDKLog.d("TDM init start");
        TDataMaster.getInstance().initialize(MSDKPlatform.getActivity()); // 初始化系统

        // log level adjust
        boolean isDebug = IT.getDebugConfig(MSDK_TDM_DEBUG, false);

        // The debug config picks log level 1; otherwise level 3 is used.
        if(isDebug) {
            TDataMaster.getInstance().setLogLevel(1);
        }
        else{
            TDataMaster.getInstance().setLogLevel(3);
        }

        // report info
        IT.reportPlugin("5.23.000", MSDK_TDM_CHANNEL, TDataMaster.getInstance().getTDMSDKVersion(), null, null);
    }

    @Override
    public void reportEvent(String seqID, String eventName, HashMap<String, String> params, boolean isRealTime,String extraJson) {
        MSDKLog.d("[" + seqID + "] reportEvent eventName : " + eventName + ", isRealTime : " + isRealTime + ", params : " + (params != null ? params.toString() : "NULL")+" extraJson : "+extraJson);

        if(IT.isEmpty(eventName)){
            MSDKLog.e("eventName is empty, return");
            return;
        }

        // A missing source ID (0) is logged, but the event is still sent with 0.
        int srcId = getSrcId();
        MSDKLog.d("TMD SrcId : " + srcId);

        // MSDKReportBinary takes precedence over MSDKReportFile. When neither key is present, the
        // map is sent as a normal event. Null params are sent as an empty map.
        if(params == null) params = new HashMap<>();
        // When either special key is present, only that payload is sent, and the rest of the map
        // is not.
        if(params.containsKey("MSDKReportBinary")) {
            String dataStr = params.get("MSDKReportBinary");
            // getBytes() encodes the string with the platform default charset.
            byte[] data = dataStr.getBytes();
            reportBinary(eventName, srcId, data);
            return;
        }
        else if(params.containsKey("MSDKReportFile")){
            String filePath = params.get("MSDKReportFile");
            reportFile(eventName, srcId, filePath);
        }
        else {
            // On the normal path the whole map, possibly empty, is sent as the event's parameters.
            TDataMaster.getInstance().reportEvent(srcId, eventName, params);
        }
    }

    /**
     * If the file is missing or can't be read, the event is dropped after logging.
     */
    private void reportFile(String eventName, int srcId, String filePath) {
        //如果文件不存在，则直接退出
        if(!FileUtils.isFileExist(filePath)){
            MSDKLog.e("file is not exists, return");
            return;
        }

        byte[] data = readFile(filePath);
        if(data == null) return;
        reportBinary(eventName, srcId, data);
    }

    private void reportBinary(String eventName, int srcId, byte[] data){
        // The full array length is passed, so the whole buffer is sent.
        TDataMaster.getInstance().reportBinary(srcId, eventName, data, data.length);
    }

    private int getSrcId(){
        int srcId = IT.getConfig(REPORT_TDM_SRC_ID, 0);
        if(srcId == 0){
            MSDKLog.e("TDM SRC_ID is null");
        }

        return srcId;
    }

    /**
     * The buffer is sized from available() and filled by a single read. Returns null if the file
     * cannot be opened or read. The stream is closed on every path.
     */
    private byte[] readFile(String filePath){
        byte[] data = null;
        File file = new File(filePath);
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(file);
            // The buffer size comes from available(); for example, a 10-byte file reporting 10
            // available bytes yields a 10-byte buffer.
            data = new byte[fis.available()];
            // -1 means end of stream, so the data is discarded. An empty file gives a zero-length
            // buffer, whose read returns 0 rather than -1, so an empty array is returned and sent.
            if(fis.read(data) == -1){
                MSDKLog.e("read from file error");
                data = null;
            }
        } catch (FileNotFoundException e) {
            // Data stays null here because the buffer was never allocated.
            MSDKLog.e(e.getMessage());
        } catch (IOException e) {
            MSDKLog.e("error occur while file read, message : " + e.getMessage());
            data = null;
        } finally {
            // fis stays null when opening failed, so there is nothing to close.
            if(fis != null){
                try {
                    fis.close();
                } catch (IOException e) {
                    MSDKLog.e("error occur while close file, message : " + e.getMessage());
                }
            }
        }

        return data;
    }

    @Override
    public void setPushToken(String seqID, String token){
        // Push tokens are not used by TDM; the call is only logged.
        MSDKLog.d("[ " + seqID + " ] TDMReport push token, not need");
    }
}
