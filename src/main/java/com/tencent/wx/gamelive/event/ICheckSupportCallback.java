/*
 * Receives one support-check outcome as an integer code plus a reason string.
 */
package com.tencent.wx.gamelive.event;

public interface ICheckSupportCallback {
    void onResult(int result, String reason);
}
