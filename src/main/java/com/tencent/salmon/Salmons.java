package com.tencent.salmon;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Entry point of this SDK: initialization and release.
 */
public class Salmons {

    private static final String TAG = "Salmons";
    /**
     * Set only at the end of a successful init and cleared by release; read outside the lock as a
     * fast path, then re-checked under it.
     */
    private final AtomicBoolean hasInited = new AtomicBoolean(false);
    private final Object lock = new Object();

    private DnsLookup userDnsLookup = null;

    private WeakReference<Context> appCtxPtr = null;

    private Salmons() {

    }

    /**
     * initialize of SDK
     *
     * @param ctx your application context, must not be null
     * @param config config of this SDK
     * @return true if initialize SDK success, otherwise return false.
     */
    public static boolean initSDK(Context ctx, Config config) {
        return initSDK(ctx, config, null);
    }

    /**
     * initialize of SDK
     * In most case, you shall use method {@link #initSDK(Context, Config)}
     *
     * @param ctx your application context, must not be null
     * @param config config of this SDK
     * @param loader your own so loader, it you don't have a so loader, use system's
     * @return true if initialize SDK success, otherwise return false.
     */
    public static boolean initSDK(Context ctx, Config config, ISoLoader loader) {
        // Checked before the library load, so a null context loads nothing.
        if (ctx == null) {
            throw new IllegalArgumentException("ctx can not be null.");
        }
        // load so
        if (loader == null) {
            loader = new ISoLoader() {
                @Override
                public void loadSalmonLibrary() {
                    System.loadLibrary("salmon");
                }
            };
        }
        // Runs on every call, including calls made after init has already succeeded, so native
        // methods are linked before nativeInit.
        loader.loadSalmonLibrary();

        if (!Holder.INSTANCE.hasInited.get()) {
            synchronized (Holder.INSTANCE.lock) {
                // Re-check under the lock: of two concurrent callers only one initializes; the
                // other returns false.
                if (Holder.INSTANCE.hasInited.get()) return false;
                // loadCA returns "" if the bundled file could not be copied, so caPath can still
                // be empty after this.
                if (TextUtils.isEmpty(config.caPath)) {
                    config.caPath = loadCA(ctx);
                }
                // The caller's Config is written back to: caPath, timeoutStr and hasUserDnsLookup
                // are filled in here.
                Holder.INSTANCE.userDnsLookup = config.userDnsLookup;
                // Native code gets the timeout as text, e.g. timeout 3000 becomes "3000".
                config.timeoutStr = String.valueOf(config.timeout);
                config.hasUserDnsLookup = config.userDnsLookup != null;
                TLog.logcatEnable = config.loggable;
                // load system proxy
                SystemProxy.loadFromSystem(ctx);
                SystemProxy.register(ctx);
                SystemNetwork.loadNetworkInfo(ctx);
                SystemNetwork.register(ctx);
                Holder.INSTANCE.nativeInit(config);
                // Set only after nativeInit returns; if any earlier step throws, the flag stays
                // false and a later call may retry.
                Holder.INSTANCE.hasInited.set(true);
                return true;
            }
        }
        return false;
    }

    /**
     * release SDK
     * @param ctx your application context, must not be null
     */
    public static void releaseSDK(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("ctx can not be null.");
        }

        // Same double check as initSDK; without a prior init this does nothing.
        if (Holder.INSTANCE.hasInited.get()) {
            synchronized (Holder.INSTANCE.lock) {
                if (!Holder.INSTANCE.hasInited.get()) return;
                SystemProxy.unregister(ctx);
                SystemNetwork.unregister(ctx);
                Holder.INSTANCE.nativeRelease();
                Holder.INSTANCE.hasInited.set(false);
            }
        }
    }

    /**
     * Held weakly so the SDK does not keep the context alive; readers must handle a cleared
     * reference.
     */
    static void attachContext(Context ctx) {
        synchronized (Holder.INSTANCE.lock) {
            Holder.INSTANCE.appCtxPtr = new WeakReference<>(ctx);
        }
    }

    private static String loadCA(Context ctx) {
        File des = Utils.copyAssetsFiles2SD(ctx, "salmons" + File.separator + "ca.pem",
                Utils.getDataDir(ctx, "salmons") + File.separator + "ca.pem");
        // A missing or empty copy yields "", never a path.
        return des != null && des.exists() && des.length() > 0 ? des.getAbsolutePath() : "";
    }


    /**
     * Returns "" when the SDK is not initialized or no custom lookup was configured.
     */
    private static String onJniDnsIpLookup(String host) {
        if (Holder.INSTANCE.hasInited.get() && Holder.INSTANCE.userDnsLookup != null) {
            return Holder.INSTANCE.userDnsLookup.lookup(host);
        } else {
            return "";
        }
    }

    /**
     * ctx is null if no context was attached or it was collected; it is passed on as is.
     */
    private static SystemDNS.Info[] getDNS() {
        Context ctx = null;
        synchronized (Holder.INSTANCE.lock) {
            if (Holder.INSTANCE.appCtxPtr != null) {
                ctx = Holder.INSTANCE.appCtxPtr.get();
            }
        }
        return new SystemDNS().get(ctx);
    }

    private static String dnsLookup(String host) {
        // Guards the empty host, which InetAddress.getByName would resolve to a loopback address
        // instead of failing.
        if (TextUtils.isEmpty(host)) return "";

        try {
            // Only the first resolved address is returned; an IP literal comes back without a
            // network lookup.
            InetAddress address = InetAddress.getByName(host);
            String ip = address.getHostAddress();
            return TextUtils.isEmpty(ip) ? "" : ip;
        } catch (UnknownHostException ex) {
            TLog.d(TAG, "DNS Lookup failed, ex=" + ex);
            return "";
        }
    }

    private native void nativeInit(final Config config);

    private native void nativeRelease();


    public interface DnsLookup {

        /**
         * lookup ip for the given host.
         *
         * @param host host to lookup
         * @return the looked up ip
         */
        String lookup(String host);
    }

    public static final class Config {
        // filled in by initSDK
        private String timeoutStr = "";
        private boolean hasUserDnsLookup = false;

        /**
         * Enable logcat output
         */
        public boolean loggable = false;

        /**
         * pool size.
         */
        public int poolSize = 4;

        /**
         * connection operate timeout
         */
        public long timeout = 0;

        /**
         * SSL CA certificate path; the bundled one is used when empty
         */
        public String caPath = "";

        /**
         * whether a proxy is allowed.
         */
        public boolean proxyAllowed = false;

        /**
         * global http headers.
         */
        public final HashMap<String, String> httpHeaders = new HashMap<>();

        /**
         * Custom dns lookup function, optional.
         */
        public DnsLookup userDnsLookup = null;

        /**
         * Seeds the User-Agent header from the http.agent property when set; callers may overwrite
         * it.
         */
        public Config() {
            String userAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(userAgent)) {
                httpHeaders.put("User-Agent", userAgent);
            }
        }
    }

    /**
     * Created on first access; JVM class initialization makes this thread-safe without locking.
     */
    private static final class Holder {
        private static final Salmons INSTANCE = new Salmons();
    }
}
