/*
 * Receives job-level status changes with the shared job info, and per-file status changes with a
 * snapshot of name and progress.
 */
package com.belmeno.tgpa.bgdownload;

import com.belmeno.tgpa.bgdownload.core.PreDownloadPkg;

public interface IPreDownloadJobListener {

    void onPreDownloadJobStatusChange(PreDownloadJobStatus status, PreDownloadJobInfo jobInfo);

    void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus status, PreDownloadJobInfo.PreDownloadPkgInfo fileInfo);
}
