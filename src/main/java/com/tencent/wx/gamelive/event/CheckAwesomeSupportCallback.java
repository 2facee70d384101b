/*
 * Forwards each support-check result and reason unchanged to a native handler.
 */
package com.tencent.wx.gamelive.event;

public class CheckAwesomeSupportCallback implements ICheckSupportCallback {

    public void onResult(int result, String reason){
        OnCheckAwesomeSupportResult(result, reason);
    }

    /**
     * 检查是否支持牛逼架构callback
     */
    private native void OnCheckAwesomeSupportResult(int result, String reason);
}
