/*
 * Resolves resource ids by name at runtime: every typed helper passes its resource type to one
 * lookup that calls Resources.getIdentifier against the application package held by
 * PELMELIXContext. That context must be initialized first, and a name that does not resolve throws
 * a RuntimeException rather than returning 0.
 */
package com.raltara.ui;

import android.content.res.Resources;
import android.text.TextUtils;

import pelmelix.commonWifi.PELMELIXContext;

import tmsdkobf.WifiLog;

public class ResManager {
    /**
     * Empty means not read yet; the first lookup fills it and it is never reset.
     */
    private static String cachedPackageName = "";

    public static int layout(String name) {
        return getResourceId("layout", name);
    }

    public static int id(String name) {
        return getResourceId("id", name);
    }

    public static int drawable(String name) {
        return getResourceId("drawable", name);
    }

    public static int style(String name) {
        return getResourceId("style", name);
    }

    public static int string(String name) {
        return getResourceId("string", name);
    }

    public static int color(String name) {
        return getResourceId("color", name);
    }

    public static int dimen(String name) {
        return getResourceId("dimen", name);
    }

    public static int raw(String name) {
        return getResourceId("raw", name);
    }

    public static int anim(String name) {
        return getResourceId("anim", name);
    }

    public static int styleable(String name) {
        return getResourceId("styleable", name);
    }

    private static int getResourceId(String type, String name) {
        int id;
        Resources res = PELMELIXContext.getApplicaionContext().getResources();
        if (TextUtils.isEmpty(cachedPackageName)) {
            cachedPackageName = PELMELIXContext.getApplicaionContext().getPackageName();
        }
        id = res.getIdentifier(name, type, cachedPackageName);
        // getIdentifier answers 0 for an unknown name, for example a misspelt layout name, and
        // that case throws here.
        if (id <= 0) {
            throw new RuntimeException("\u83b7\u53d6\u8d44\u6e90ID\u5931\u8d25:(packageName=" + cachedPackageName + " type=" + type + " name=" + name);
        }
        WifiLog.d("ResManager", "getResourceId=" + id + "type=" + type + " name=" + name);
        return id;
    }
}
