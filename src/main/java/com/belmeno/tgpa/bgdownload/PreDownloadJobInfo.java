/*
 * Mutable job state that the controller fills in and hands to listeners: a JSON summary, the
 * current status, why the job last ended, and for DELAY_RETRY the server's wait in seconds.
 */
package com.belmeno.tgpa.bgdownload;

public class PreDownloadJobInfo {
    public String jobSummary;
    public PreDownloadJobStatus status = PreDownloadJobStatus.IDLE;
    public EndReason endReason;
    public long retryDelaySeconds;

    public enum EndReason {
        NO_TASKS,
        DELAY_RETRY,
        NO_SPACE,
        NO_ALLOW,
        INCORRECT_NETWORK,
        DOWNLOAD_COMPLETE,
        FETCH_TASKS_FAIL,
        DOWNLOAD_ERROR
    }

    /**
     * Per-file snapshot of name and progress percent, taken at one state change.
     */
    public static class PreDownloadPkgInfo {
        public final String fileName;
        public final int progress;

        public PreDownloadPkgInfo(String fileName, int progress) {
            this.fileName = fileName;
            this.progress = progress;
        }
    }
}
