/*
 * Returns the subscriber identifier read from the telephony service reached through the given
 * Activity.
 */
package com.VelnoNia;

import android.app.Activity;
import android.telephony.TelephonyManager;

public class VelnoNia {

	public String GetIMSI(Activity unityActivity) {

		TelephonyManager tm = (TelephonyManager) unityActivity
				.getSystemService(unityActivity.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}
	
}
