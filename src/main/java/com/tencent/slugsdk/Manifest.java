/*
 * Holds one permission name string, XGPUSH_RECEIVE, as a compile-time constant.
 */
package com.tencent.slugsdk;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String XGPUSH_RECEIVE = "com.tencent.KiHan.permission.XGPUSH_RECEIVE";
    }
}
