/*
 * Keeps pending permission requests in a static map keyed by the sorted permission names, so a
 * result arriving later reaches the listener that asked. StartListen registers the listener.
 * PermissionCallBack unregisters it, then calls the permissionGranted or permissionDenied hook
 * that a subclass overrides.
 */
package com.tencent.KiHan.Perm;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

//this is a listener class that need to be implemented by activity who wants to require permission
public class PermissionListener {
    //a permission str cannot be repeat by call different function
    //in one permission request intership
    private static HashMap<String, PermissionListener> listenerMap = new HashMap<String, PermissionListener>();

    private static final String permissionPref = "android.permission.";


    // do not change
    public String key;
    public String[] permissions;

    public PermissionListener(String... permArray) {
        permissions = permArray;
        // Sorting through Arrays.asList reorders the caller's own array, because the list is
        // backed by it.
        Collections.sort(Arrays.asList(permissions));

        key = GetKey(permissions);
        permissions = FormatPref(permissions);
    }

    /**
     * Writes the prefix into the passed array and returns that same array, so callers see their
     * entries changed.
     */
    public static String[] FormatPref(String... permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (!permissions[i].contains(permissionPref)) {
                permissions[i] = permissionPref + permissions[i];
            }
        }
        return permissions;
    }

    /**
     * Prefixes and sorts the array in place, then joins the names by colons with the prefix
     * removed, so {"RECORD_AUDIO", "android.permission.CAMERA"} gives "CAMERA:RECORD_AUDIO" in
     * either order.
     */
    private static String GetKey(String... permissions) {
        FormatPref(permissions);
        Collections.sort(Arrays.asList(permissions));
        String r = "";
        for (int i = 0; i < permissions.length; i++) {
            if (i != 0) {
                r += ":";
            }
            r += permissions[i].replace(permissionPref, "");
        }
        return r;
    }

    public static PermissionListener GetListener(String... permissions) {
        String key = GetKey(permissions);
        if (!listenerMap.containsKey(key)) {
            return null;
        }
        return listenerMap.get(key);
    }

    public void StartListen() {
        // Only the first listener registered under a key is kept; a later one with the same
        // permissions is not stored.
        if (!listenerMap.containsKey(key)) {
            listenerMap.put(key, this);
        }
    }

    public void EndListen() {
        listenerMap.remove(key);
    }

    public void PermissionCallBack(boolean permit) {
        // Unregistering first lets a hook start a new request for the same permissions.
        EndListen();
        if (permit) {
            permissionGranted();
        } else{
            permissionDenied();
        }
    }

    protected void permissionGranted() {}

    protected void permissionDenied() {}
}
