/*
 * Creates and caches one UI adapter per numbered type, so each type is built at most once per
 * factory and later requests get the same instance. onResume hands the new context to every
 * adapter created so far, letting each one look up its views again.
 */
package com.raltara.ui.view;

import android.content.Context;

import com.raltara.ui.view.connectionview.WifiConnectionAdapter;
import com.raltara.ui.view.hint.WifiBannerAdapter;
import com.raltara.ui.view.hint.WifiNoneAdapter;
import com.raltara.ui.view.hint.WifiSwitchAdapter;
import com.raltara.ui.view.hint.WifiToastAdapter;
import com.raltara.ui.view.hint.WifiWaitingAdapter;
import com.raltara.ui.view.listview.WifiPinnedHeaderAdapter;

public class AdapterFactory {
	public static final int CONNECTION = 0;
	public static final int LIST = 1;
	public static final int NO_WIFI = 2;
	public static final int WAITING = 3;
	public static final int BANNER = 4;
	public static final int TOAST = 5;
	public static final int SWITCH = 6;

	/**
	 * The slot index equals the type constant, so seven slots cover types 0 to 6, and a null slot
	 * means that type has not been created yet.
	 */
	private IAdapter[] adapters = new IAdapter[7];

	public IAdapter createAdapter(Context context, int type) {
		// An out-of-range type such as -1 or 7 skips everything and returns null. On a cached hit
		// the passed context is ignored.
		if (type >= CONNECTION && type < adapters.length) {
			if (adapters[type] != null) {
				return adapters[type];
			}

			switch (type) {
			case LIST:
				adapters[type] = new WifiPinnedHeaderAdapter(context);
				break;
			case CONNECTION:
				adapters[type] = new WifiConnectionAdapter(context);
				break;
			case NO_WIFI:
				adapters[type] = new WifiNoneAdapter(context);
				break;
			case WAITING:
				adapters[type] = new WifiWaitingAdapter(context);
				break;
			case BANNER:
				adapters[type] = new WifiBannerAdapter(context);
				break;
			case SWITCH:
				adapters[type] = new WifiSwitchAdapter(context);
				break;
			case TOAST:
				adapters[type] = new WifiToastAdapter(context);
				break;
			}
			return adapters[type];
		}
		return null;
	}

	public void onResume(Context context) {
		for (IAdapter adapter : adapters) {
			if (adapter != null) {
				adapter.onResume(context);
			}
		}
	}
}
