/*
 * Passes the support-check result and reason straight to a native method.
 */
package com.tencent.wx.gamelive.event;

public class CheckSupportCallback implements ICheckSupportCallback {

    public void onResult(int result, String reason){
        OnCheckSupportResult(result, reason);
    }

    /**
     * 检查是否支持游戏直播callback
     */
    private native void OnCheckSupportResult(int result, String reason);
}
