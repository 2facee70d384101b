/*
 * Registers the pre-download controller singleton for network change callbacks, using the
 * application-wide context that AppUtil supplies.
 */
package com.belmeno.tgpa.bgdownload.startup;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.tgpa.bgdownload.core.PreDownloadController;

public class StartupInitializer {

    /**
     * Lets the controller follow network changes (a job waiting for Wi-Fi resumes on it).
     */
    public static void init() {
        PreDownloadController.getInstance().watchNetwork(AppUtil.getContext());
    }
}
