/*
 * Base for the SDK dialogs: it holds IDialog listeners and notifies them when a subclass reports
 * the user's answer.
 */
package com.raltara.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class WifiDialog extends Dialog {
	private List<IDialog> listeners = new ArrayList<IDialog>();

	public WifiDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Null listeners are skipped. Duplicates are kept, and each registration is notified once, in
	 * registration order.
	 */
	public void registerListener(IDialog listener) {
		if (listener == null) {
			return;
		}
		listeners.add(listener);
	}

	protected void notifyPositive(Object[] params) {
		for (IDialog listener : listeners) {
			listener.onPositive(params);
		}
	}

	protected void notifyNegative(Object[] params) {
		for (IDialog listener : listeners) {
			listener.onNagtive(params);
		}
	}

}
