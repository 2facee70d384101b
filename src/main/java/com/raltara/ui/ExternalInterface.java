package com.raltara.ui;

/**
 * Hook that the host app may hand to PELMELIXWifiManager.setExternalInterface; the SDK keeps it
 * until destroy and calls nothing on it.
 */
public interface ExternalInterface {
}
