/*
 * Only logs that the service was bound; init has no other effect.
 */
package com.belmeno.tgpa.bgdownload.binding;

import com.belmeno.mgpa.toolkit.util.LogUtil;

public class BindInitializer {
    private static final String TAG = "TGPA-BindInitializer";

    public static void init() {
        LogUtil.d(TAG, "[init]: service bound");
    }
}
