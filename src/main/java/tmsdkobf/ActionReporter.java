/*
 * Needs PELMELIXContext.init to have run first, since the context is null before it.
 */
package tmsdkobf;

import android.content.Context;
import android.content.SharedPreferences;

import pelmelix.commonWifi.PELMELIXContext;

/**
 * Counts each user action (ActionIds) in the app's preferences file pelmelix_wifi_actions.
 */
public class ActionReporter {
    public static void saveActionData(int actionId) {
        SharedPreferences prefs = PELMELIXContext.getApplicaionContext()
                .getSharedPreferences("pelmelix_wifi_actions", Context.MODE_PRIVATE);
        String key = String.valueOf(actionId);
        // The key for id 3 is "3". Each call adds one, starting from 0 when the key is absent, and
        // apply writes the file in the background.
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }
}
