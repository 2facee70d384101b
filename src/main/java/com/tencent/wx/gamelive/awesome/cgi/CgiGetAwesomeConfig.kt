/*
 * Posts the user, device, version and test-environment JSON to the config endpoint on a new
 * thread, then parses the data object of the answer. Each handled outcome calls either onFailed or
 * onSuccess, from that worker thread.
 */
package com.tencent.wx.gamelive.awesome.cgi

import com.tencent.wx.gamelive.awesome.bean.AwesomeConfigModel
import com.tencent.wx.gamelive.base.WXGameDataCenter
import com.tencent.wx.gamelive.util.NetworkUtil
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/** Asks the backend for the clip configuration of the user's game and device. */
class CgiGetAwesomeConfig {

    interface CgiGetAwesomeConfigCallback {
        fun onFailed(errMsg: String)

        fun onSuccess(configModel: AwesomeConfigModel)
    }

    /** Runs off the calling thread; the callback runs on that thread. */
    fun getConfig(userInfo: JSONObject, deviceInfo: JSONObject, gameVersion: String, sdkVersion: String, callback: CgiGetAwesomeConfigCallback) {
        Thread({
            val request = JSONObject()
                .put("user_info", userInfo)
                .put("device_info", deviceInfo)
                .put("game_version", gameVersion)
                .put("sdk_version", sdkVersion)
                .put("test_env", WXGameDataCenter.getInstance().testEnv)
            // Every failure returns early from the thread lambda, so onSuccess runs only with a
            // parsed model.
            val model = try {
                val answer = JSONObject(NetworkUtil.post(PATH, request.toString().toByteArray()))
                val errcode = answer.optInt("errcode", -1)
                // A missing errcode reads as -1 and counts as a failure; the message joins the
                // code and errmsg, e.g. "errcode 5: " followed by the server's text.
                if (errcode != 0) {
                    callback.onFailed("errcode $errcode: " + answer.optString("errmsg"))
                    return@Thread
                }
                // A success answer without a data object throws JSONException, which ends in
                // onFailed.
                AwesomeConfigModel.fromJson(answer.getJSONObject("data"))
            } catch (e: IOException) {
                callback.onFailed(e.toString())
                return@Thread
            } catch (e: JSONException) {
                callback.onFailed(e.toString())
                return@Thread
            }
            // onSuccess is called outside the try, so an exception thrown inside it does not turn
            // into onFailed.
            callback.onSuccess(model)
        }, "WXGameLive-awesome-config").start()
    }

    private companion object {
        const val PATH = "/cgi-bin/gamelive/getawesomeconfig"
    }
}
