/*
 * Holds one file of a pre-download job: a download request built from URL, name, size and mobile
 * flag, the expected md5, and public progress, retry and log fields that other code updates.
 * fromJson reads the keys pkg, md5, url and size, and toJson reports the current state under
 * different keys.
 */
package com.belmeno.tgpa.bgdownload.core;

import com.belmeno.tgpa.bgdownload.BgPreDownloadManager;
import com.tencent.tkd.downloader.DownloadInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadPkg {

    private final String md5;
    private final DownloadInfo downloadInfo;
    public String filePath;
    public String savePath;
    public int progress;
    public long downloadedSize;
    public int retryCount;
    public StringBuilder logBuffer;
    public StringBuilder errorBuffer;
    private DownloadStatus status;

    /**
     * The folder is read from BgPreDownloadManager.mConfig when the entry is built, so a later
     * init with another path does not move existing entries.
     */
    public PreDownloadPkg(String fileName, String md5, String dlUrl, long fileSize, boolean canMobileDownload) {
        this.downloadInfo = new DownloadInfo.Builder(dlUrl)
                .fileSize(fileSize)
                .fileName(fileName)
                .mobileCanDownload(canMobileDownload)
                .folderPath(BgPreDownloadManager.mConfig.getDownloadPath())
                .build();
        this.md5 = md5;
        this.status = DownloadStatus.CREATED;
        this.logBuffer = new StringBuilder();
        this.errorBuffer = new StringBuilder();
    }

    /**
     * A missing or mistyped key throws JSONException; the mobile flag is not taken from the JSON
     * but from the installed config.
     */
    public static PreDownloadPkg fromJson(JSONObject jsonObject) throws JSONException {
        String fileName = jsonObject.getString("pkg");
        String md5 = jsonObject.getString("md5");
        String dlUrl = jsonObject.getString("url");
        long fileSize = jsonObject.getLong("size");
        boolean canMobileDownload = BgPreDownloadManager.mConfig.isCanMobileNet();
        return new PreDownloadPkg(fileName, md5, dlUrl, fileSize, canMobileDownload);
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileName() {
        return downloadInfo.fileName;
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    /**
     * Writes fileSize and fileName rather than size and pkg, and no url, so this output can't be
     * passed back into fromJson.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fileSize", this.downloadInfo.fileSize);
            jsonObject.put("progress", this.progress);
            jsonObject.put("downloadStatus", this.status);
            jsonObject.put("md5", this.md5);
            jsonObject.put("fileName", this.downloadInfo.fileName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getMd5() {
        return this.md5;
    }

    public long getFileSize() {
        return this.downloadInfo.fileSize;
    }

    /**
     * Each code is one below its constant's ordinal: FAILED is -1 and COMPLETE is 4.
     */
    public enum DownloadStatus {
        FAILED(-1),
        CREATED(0),
        START(1),
        PROGRESS(2),
        PAUSE(3),
        COMPLETE(4);

        private int status;

        DownloadStatus(int status) {
            this.status = status;
        }
    }
}
