/*
 * Contract of a background pre-downloader: init with a PreDownloadConfig reporting success, job
 * control through updateTask, start, stop and destroy, file cleanup by name, status queries as job
 * info or summary text, and listener registration.
 */
package com.belmeno.tgpa.bgdownload;

public interface IBgPreDownloader {

    boolean init(PreDownloadConfig config);

    void updateTask();

    void start();

    void stop();

    void destroy();

    void cleanPreDownloadFile(String[] fileNames);

    PreDownloadJobInfo getTasks();

    void registerDownloadStatusListener(IPreDownloadJobListener listener);

    void unregisterDownloadStatusListener(IPreDownloadJobListener listener);

    String queryTask(boolean isExact);

    void setBgPreDownloadCallback(IBgPreDownloadCallback callback);
}
