/*
 * Contract for a named, keyed string store; put returns a Store for chaining.
 */
package com.melvatia.sdk;

public interface Store {

    Store put(String key, String val);

    void setEnabled(boolean flag);

    void commit();

    void setRunning(boolean flag);

    void clear();

    String getKey();

    String getName();
}
