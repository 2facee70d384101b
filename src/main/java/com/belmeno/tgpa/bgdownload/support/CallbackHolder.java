/*
 * Keeps one pre-download callback in a static field; each setCallback call replaces the previous
 * one.
 */
package com.belmeno.tgpa.bgdownload.support;

import com.belmeno.tgpa.bgdownload.IBgPreDownloadCallback;

public class CallbackHolder {
    private static IBgPreDownloadCallback sCallback;

    public static void setCallback(IBgPreDownloadCallback callback) {
        sCallback = callback;
    }
}
