/*
 * Keeps one process-wide proxy Info, fills it from the platform and hands every result to native
 * code through nativeSetProxy. On API 23 and later the host and port come from
 * ConnectivityManager's default proxy; on earlier versions they come from the http.proxyHost and
 * http.proxyPort system properties. register adds a receiver for proxy-change broadcasts that
 * reruns loadFromSystem, and unregister removes it. Salmons.initSDK calls loadFromSystem and then
 * register, and releaseSDK calls unregister. The Info object is updated in place, so a reference
 * taken from get sees later reloads.
 */
package com.tencent.salmon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.net.ProxyInfo;
import android.os.Build;
import android.text.TextUtils;

class SystemProxy {

    private static final String TAG = "SystemProxy";

    private final Info proxy = new Info();

    /**
     * Returns the shared instance, not a snapshot; its fields change whenever loadFromSystem runs.
     */
    public static Info get() {
        return Holder.INSTANCE.proxy;
    }

    public static Info loadFromSystem(Context ctx) {
        String host = "";
        int port = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getDefaultProxy returns null when no proxy is set, which leaves host empty and port
            // 0.
            ProxyInfo proxyInfo = manager.getDefaultProxy();

            if (proxyInfo != null) {
                host = proxyInfo.getHost();
                port = proxyInfo.getPort();
            }
        } else {
            host = System.getProperty("http.proxyHost");
            String portStr = System.getProperty("http.proxyPort");
            if (portStr != null) {
                try {
                    // A non-numeric value is logged and port stays 0, so the proxy is cleared
                    // below.
                    port = Integer.parseInt(portStr);
                } catch (NumberFormatException ex) {
                    TLog.d(TAG, "loadFromSystem parse port failed." + ex);
                }
            }
        }

        // Both parts are needed. For example, host "proxy" with port 0 is stored as host "" and
        // port 0, which means no proxy.
        if (!TextUtils.isEmpty(host) && port > 0) {
            Holder.INSTANCE.proxy.host = host;
            Holder.INSTANCE.proxy.port = port;
        } else {
            Holder.INSTANCE.proxy.host = "";
            Holder.INSTANCE.proxy.port = 0;
        }
        Holder.INSTANCE.nativeSetProxy(Holder.INSTANCE.proxy);

        return Holder.INSTANCE.proxy;
    }

    public static void register(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Proxy.PROXY_CHANGE_ACTION);
        // The receiver goes on the application context when there is one. unregister makes the
        // same choice, so it removes the receiver from the same context.
        if (appCtx != null) {
            appCtx.registerReceiver(Holder.INSTANCE.receiver, filter);
        } else {
            ctx.registerReceiver(Holder.INSTANCE.receiver, filter);
        }
    }

    public static void unregister(Context ctx) {
        Context appCtx = ctx.getApplicationContext();
        if (appCtx != null) {
            appCtx.unregisterReceiver(Holder.INSTANCE.receiver);
        } else {
            ctx.unregisterReceiver(Holder.INSTANCE.receiver);
        }
    }

    private SystemProxy() {
    }

    private native void nativeSetProxy(Info proxy);

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) return;
            if (!Proxy.PROXY_CHANGE_ACTION.equals(intent.getAction())) return;
            TLog.d(TAG, "proxy changed");
            loadFromSystem(context);
        }
    };

    public static final class Info {
        public String host = "";
        public int port = 0;

        @Override
        public String toString() {
            return "Info{" +
                    "host='" + host + '\'' +
                    ", port=" + port +
                    '}';
        }
    }

    private static final class Holder {
        private static final SystemProxy INSTANCE = new SystemProxy();
    }
}
