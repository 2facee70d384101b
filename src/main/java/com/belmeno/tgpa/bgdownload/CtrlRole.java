/*
 * Control roles compared by declaration order: isHigherOrEqualPriority is true when this role's
 * ordinal is at least the other's, e.g. ROM against NONE.
 */
package com.belmeno.tgpa.bgdownload;

/**
 * Who controls the pre-download, in rising priority.
 */
public enum CtrlRole {
    NONE,
    ROM;

    public boolean isHigherOrEqualPriority(CtrlRole other) {
        return ordinal() >= other.ordinal();
    }
}
