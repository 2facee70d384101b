package com.github.sisong;

import android.util.Log;

/**
 * Stand-in for the HDiffPatch native patcher. Plain stand-in: the patch format's decoder is not served by
 * any registry and would outgrow its one caller, so no patch is applied; every call is logged and answers
 * -1, the failure the caller passes on to the game.
 */
public class HPatch {
    public static int patch(String oldApkFilePath, String diffPatchPath, String outPatchedApkFilePath, long zipFooterLen) {
        Log.e("HPatch", "patch " + oldApkFilePath + " + " + diffPatchPath + " -> " + outPatchedApkFilePath
                + " (footer " + zipFooterLen + "): no patcher in this build");
        return -1;
    }
}
