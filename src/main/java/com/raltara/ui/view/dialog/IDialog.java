/*
 * Callback pair through which a dialog reports the confirm or the cancel choice.
 */
package com.raltara.ui.view.dialog;

/**
 * Answer of a WifiDialog; params depend on the dialog and may be null.
 */
public interface IDialog {
	void onPositive(Object[] params);

	void onNagtive(Object[] params);
}
