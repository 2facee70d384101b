/*
 * Startup entry point: init keeps a weak reference to the application context and loads the native
 * library through the configured loader or a default one. It then creates the cache and log
 * directories named in the log configuration, and hands the context and configuration to native
 * code. A failed load returns false before any directory or native work. getContext reads the
 * stored reference, so it needs init to have run first.
 */
package com.tencent.coral;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.coral.common.CoralSoLoader;
import com.tencent.coral.log.LogConfig;

import java.io.File;
import java.lang.ref.WeakReference;

public class CoralManager{

    private static WeakReference<Context> weakContext;

    public static boolean init(Context pContext, CoralInitConfig pConfig){
        // The application context is stored rather than pContext, so an Activity passed in is not
        // the object kept.
        weakContext = new WeakReference<>(pContext.getApplicationContext());
        CoralSoLoader soLoader;
        if(pConfig.getLoader() != null){
            soLoader = pConfig.getLoader();
        }else{
            soLoader = new DefaultSoLoader();
        }

        if(!soLoader.loadLibrary()){
            return false;
        }

        initLogDir(pConfig.getLogConfig());
        return nativeInit(weakContext.get(), pConfig);
    }

    /**
     * Only the log directory affects the result: false when it was missing and could not be
     * created, true when its path is empty or it already exists.
     */
    private static boolean initLogDir(LogConfig logConfig){
        String logPath = logConfig.logDir;
        String cachePath = logConfig.cacheDir;
        if(!TextUtils.isEmpty(cachePath)){
            File cacheDir = new File(cachePath);
            if(!cacheDir.exists()){
                cacheDir.mkdirs();
            }
        }

        if(!TextUtils.isEmpty(logPath)){
            File logDir = new File(logPath);
            if(!logDir.exists()){
                return logDir.mkdirs();
            }
        }
        return true;
    }

    public static Context getContext(){
        return weakContext.get();
    }

    private static class DefaultSoLoader implements CoralSoLoader{
        @Override
        public boolean loadLibrary(){
            // If the library cannot be found, the UnsatisfiedLinkError propagates out of init
            // instead of producing false.
            System.loadLibrary("coral");
            return true;
        }
    }

    public static native boolean nativeInit(Context context, CoralInitConfig pConfig);
}
