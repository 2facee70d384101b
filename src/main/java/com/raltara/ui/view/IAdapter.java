/*
 * Contract for one part of the Wi-Fi screen: the part is handed its presenter and is told of each
 * resume.
 */
package com.raltara.ui.view;

import android.content.Context;

import tmsdkobf.BasePresenter;

/**
 * A part of the Wi-Fi screen, driven by the presenter made for it by tmsdkobf.PresenterFactory.
 */
public interface IAdapter {
	void registerPresenter(BasePresenter presenter);

	/**
	 * Called from the activity's onResume, with the activity.
	 */
	void onResume(Context context);
}
