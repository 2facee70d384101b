/*
 * Marker type with no methods, handed to setBgPreDownloadCallback.
 */
package com.belmeno.tgpa.bgdownload;

public interface IBgPreDownloadCallback {
}
