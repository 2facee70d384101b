/*
 * Job states that the controller reports to listeners.
 */
package com.belmeno.tgpa.bgdownload;

/**
 * Job states in the order a job passes them.
 */
public enum PreDownloadJobStatus {
    IDLE,
    INFO_FETCH_END,
    DOWNLOAD_START,
    DOWNLOAD_PAUSE,
    FOLLOW_END
}
