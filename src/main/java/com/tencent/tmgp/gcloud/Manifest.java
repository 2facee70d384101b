/*
 * Same XGPUSH_RECEIVE permission constant as the other Manifest class, in this package.
 */
package com.tencent.tmgp.gcloud;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String XGPUSH_RECEIVE = "com.tencent.KiHan.permission.XGPUSH_RECEIVE";
    }
}
