/*
 * Holds one immutable snapshot of app, device and network values, built through a nested builder.
 * create reads static configuration, session and token state and context-based queries, passes
 * each result to a Builder setter, and calls build. build hands the builder to the private
 * constructor, which copies every builder field into a final field that a getter then exposes. Any
 * builder field left unset keeps its Java default, 0 or null, in the built instance. Because
 * values are copied at build time, changing or reusing a builder later leaves earlier instances
 * unchanged.
 */
package com.melvatia.sdk;

import android.content.Context;

import com.tencent.mna.base.utils.DeviceUtil;
import com.tencent.mna.base.utils.NetworkUtil;
import com.tencent.mna.base.utils.WifiUtil;

public class DeviceInfo2 {
    private final int appId;
    private final String deviceId;
    private final String appKey;
    private final String encryptedId;
    private final String localIp;
    private final String extra;
    private final String channel;
    private final int osType;
    private final int netType;
    private final String networkName;
    private final String sdkFlag;
    private final String deviceModel;
    private final int platform;
    private final String extraInfo;

    /**
     * Gathers the current values in one pass, using fixed literals for extra ("0") and channel
     * (""), and never sets extraInfo, so it stays null in the result.
     */
    public static DeviceInfo2 create(Context context) {

        // The network type is read once and passed to both setNetType and NetworkUtil.getPlatform,
        // so the two fields always come from the same reading even if the network changes while
        // this method runs.
        int netType = NetworkUtil.getNetType(context);
        // Setter order has no effect, since each setter only stores its argument; note that osType
        // is filled from WifiUtil.getWifiState.
        return new Builder()
                .setAppId(SdkConfig.appId)
                .setDeviceId(SdkConfig.getDeviceId())
                .setAppKey(SdkConfig.appKey)
                .setEncryptedId(DeviceUtil.encryptId(UserSession.getUserId(), AuthToken.getToken()))
                .setLocalIp(DeviceUtil.getLocalIp())
                .setExtra("0")
                .setChannel("")
                .setNetworkName(DeviceUtil.getNetworkName(context))
                .setDeviceModel(DeviceUtil.getDeviceModel(context))
                .setOsType(WifiUtil.getWifiState(context))
                .setSdkFlag(SdkConfig.sdkFlag)
                .setNetType(netType)
                .setPlatform(NetworkUtil.getPlatform(context, netType))
                .build();
    }

    public String getNetworkName() {
        return networkName;
    }

    public int getOsType() {
        return osType;
    }

    public String getEncryptedId() {
        return encryptedId;
    }

    public String getExtra() {
        return extra;
    }

    public String getLocalIp() {
        return localIp;
    }

    public int getNetType() {
        return netType;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Returns the empty string for instances made by create.
     */
    public String getChannel() {
        return channel;

    }

    public String getSdkFlag() {
        return sdkFlag;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getPlatform() {
        return platform;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Returns null for instances made by create, because it never calls setExtraInfo.
     */
    public String getExtraInfo() {
        return extraInfo;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Private, so instances come only from Builder.build; copies every builder field without
     * checks, so null or zero values pass through unchanged.
     */
    private DeviceInfo2(Builder builder) {

        appId = builder.appId;
        deviceId = builder.deviceId;
        appKey = builder.appKey;
        encryptedId = builder.encryptedId;
        localIp = builder.localIp;
        extra = builder.extra;
        channel = builder.channel;
        networkName = builder.networkName;
        deviceModel = builder.deviceModel;
        osType = builder.osType;
        sdkFlag = builder.sdkFlag;
        netType = builder.netType;
        platform = builder.platform;
        extraInfo = builder.extraInfo;
    }

    /**
     * Mutable collector whose setters store one value each and return the same builder for
     * chaining; unset fields stay at 0 or null.
     */
    public static final class Builder {
        private int appId;
        private String deviceId;
        private String appKey;
        private String encryptedId;
        private String localIp;
        private String extra;
        private String channel;
        private int osType;
        private String sdkFlag;
        private String deviceModel;
        private int netType;
        private String networkName;
        private int platform;
        private String extraInfo;


        public Builder setNetworkName(String networkName) {
            this.networkName = networkName;
            return this;
        }

        public Builder setEncryptedId(String encryptedId) {
            this.encryptedId = encryptedId;
            return this;
        }

        public Builder setExtra(String extra) {
            this.extra = extra;
            return this;
        }

        public Builder setAppId(int appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder setSdkFlag(String sdkFlag) {
            this.sdkFlag = sdkFlag;
            return this;
        }

        public Builder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setExtraInfo(String extraInfo) {
            this.extraInfo = extraInfo;
            return this;
        }

        public Builder setOsType(int osType) {
            this.osType = osType;
            return this;
        }

        public Builder setNetType(int netType) {
            this.netType = netType;
            return this;
        }


        public Builder setPlatform(int platform) {
            this.platform = platform;
            return this;
        }


        public Builder setLocalIp(String localIp) {
            this.localIp = localIp;
            return this;
        }


        /**
         * Does no validation; each call returns a new instance with the builder's current values,
         * so one builder can produce several independent snapshots.
         */
        public DeviceInfo2 build() {
            return new DeviceInfo2(this);
        }

    }
}
