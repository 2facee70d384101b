/*
 * Loads a native library by name and logs before and after; a link failure is logged and rethrown,
 * so success always returns true.
 */
package com.BraroTor;

import android.util.Log;

public class BraroTorSuppot {

	public boolean LoadLibrary(String _name) {

		try {
			Log.e("Xiaoming", "LoadLibrary  0000000" + _name);
			System.loadLibrary(_name);
			Log.e("Xiaoming", "LoadLibrary  11111111111111111  " + _name);
		} catch (UnsatisfiedLinkError e) {
			Log.e("Xiaoming", "LoadLibrary Exception 2222222222222222222 "  +_name);
			throw e;
		}

		return true;
	}
}
