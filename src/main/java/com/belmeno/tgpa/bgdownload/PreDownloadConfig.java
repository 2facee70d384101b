/*
 * Settings for one pre-download run, all final except the control role. createDefault gives a
 * config with mobile data off, no speed limit, an empty token and role NONE under AppUtil's
 * pre-download folder. copy builds a new object from every field, so the role can change on one
 * config without touching the other.
 */
package com.belmeno.tgpa.bgdownload;

import com.belmeno.mgpa.toolkit.util.AppUtil;

public class PreDownloadConfig {
    private final boolean canMobileNet;
    private final String downloadPath;
    /** KB/s, 0 for no limit */
    private final long limitedSpeed;
    /**
     * Sent URL-encoded as the token query parameter of the list request.
     */
    private final String token;
    private CtrlRole ctrlRole;
    private final boolean autoResumeByWifi;

    public PreDownloadConfig(boolean canDownloadMobile, String downloadPath, long limitedSpeed, String token, CtrlRole role, boolean autoResumeByWifi) {
        this.canMobileNet = canDownloadMobile;
        this.downloadPath = downloadPath;
        this.limitedSpeed = limitedSpeed;
        this.token = token;
        this.ctrlRole = role;
        this.autoResumeByWifi = autoResumeByWifi;
    }

    public static PreDownloadConfig createDefault() {
        // The download path here is null when AppUtil has not been initialised.
        return new PreDownloadConfig(false, AppUtil.getTGPAPreDownloadDir(), 0, "", CtrlRole.NONE, false);
    }

    public static PreDownloadConfig copy(PreDownloadConfig config) {
        return new PreDownloadConfig(config.canMobileNet, config.downloadPath, config.limitedSpeed, config.token, config.ctrlRole, config.autoResumeByWifi);
    }

    public boolean isCanMobileNet() {
        return canMobileNet;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getLimitedSpeed() {
        return limitedSpeed;
    }

    public String getToken() {
        return token;
    }

    public CtrlRole getCtrlRole() {
        return ctrlRole;
    }

    public void setCtrlRole(CtrlRole ctrlRole) {
        this.ctrlRole = ctrlRole;
    }

    public boolean isAutoResumeByWifi() {
        return autoResumeByWifi;
    }

    @Override
    public String toString() {
        // The token is left out of this string.
        return "PreDownloadConfig{canMobileNet=" + canMobileNet + ", downloadPath=" + downloadPath + ", limitedSpeed=" + limitedSpeed
                + ", ctrlRole=" + ctrlRole + ", autoResumeByWifi=" + autoResumeByWifi + "}";
    }
}
