package com.raltara.ui;

import android.content.res.Resources;
import android.text.TextUtils;

import pelmelix.commonWifi.PELMELIXContext;

import tmsdkobf.WifiLog;

/**
 * Resolves resource IDs by name at runtime against the application context's package.
 */
public class ResManager {
    /**
     * Empty means not yet resolved; filled on the first lookup and reused afterwards.
     */
    private static String cachedPackageName = "";

    public static int layout(String str) {
        return getResourceId("layout", str);
    }

    public static int id(String str) {
        return getResourceId("id", str);
    }

    public static int drawable(String str) {
        return getResourceId("drawable", str);
    }

    public static int style(String str) {
        return getResourceId("style", str);
    }

    public static int string(String str) {
        return getResourceId("string", str);
    }

    public static int color(String str) {
        return getResourceId("color", str);
    }

    public static int dimen(String str) {
        return getResourceId("dimen", str);
    }

    public static int raw(String str) {
        return getResourceId("raw", str);
    }

    public static int anim(String str) {
        return getResourceId("anim", str);
    }

    public static int styleable(String str) {
        return getResourceId("styleable", str);
    }

    /**
     * Always reads the application context's resources and package, never a caller's context.
     */
    private static int getResourceId(String type, String name) {
        int id;
        Resources res = PELMELIXContext.getApplicaionContext().getResources();
        if (TextUtils.isEmpty(cachedPackageName)) {
            cachedPackageName = PELMELIXContext.getApplicaionContext().getPackageName();
        }
        id = res.getIdentifier(name, type, cachedPackageName);
        // getIdentifier returns 0 when no resource matches, so a missing name throws here instead
        // of returning an unusable ID.
        if (id <= 0) {
            throw new RuntimeException("\u83b7\u53d6\u8d44\u6e90ID\u5931\u8d25:(packageName=" + cachedPackageName + " type=" + type + " name=" + name);
        }
        WifiLog.d("ResManager", "getResourceId=" + id + "type=" + type + " name=" + name);
        return id;
    }
}
