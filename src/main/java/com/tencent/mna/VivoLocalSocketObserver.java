/*
 * Callback interface receiving a result as an id string and a data string.
 */
package com.tencent.mna;

public interface VivoLocalSocketObserver {
    void OnResultNotify(String accid, String dataStr);
}
