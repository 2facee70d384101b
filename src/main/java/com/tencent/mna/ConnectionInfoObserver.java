/*
 * Callback interface with one method receiving an f.b value.
 */
package com.tencent.mna;

import com.tencent.mna.base.utils.f;

public interface ConnectionInfoObserver {
    void OnConnectionInfoNotify(f.b data);
}
