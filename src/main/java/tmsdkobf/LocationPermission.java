/*
 * Checks ACCESS_FINE_LOCATION against the application context; WifiController.check ends with
 * UPDATE_NO_PERMISSION before scanning when the permission is not granted.
 */
package tmsdkobf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * Location permission, without which Android gives no scan results.
 */
public class LocationPermission {
    public static boolean isGranted() {
        return ContextCompat.checkSelfPermission(PELMELIXContext.getApplicaionContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
