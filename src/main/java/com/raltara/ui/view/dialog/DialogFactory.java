/*
 * Static entry point that builds, fills and shows the SDK's dialogs by type constant.
 * registerContext must run first, because every builder reads the context from a weak reference
 * and fails if none was registered or it was collected. The quality and speed dialogs choose their
 * message, button text and logged action from WifiAppHelper.getState. The caller's IDialog
 * listener receives the user's answer.
 */
package com.raltara.ui.view.dialog;

import android.content.Context;

import com.raltara.ui.ResManager;

import java.lang.ref.WeakReference;

import tmsdkobf.ActionIds;
import tmsdkobf.WifiAppHelper;
import tmsdkobf.ActionReporter;

public class DialogFactory {
	public final static int TYPE_PASSWORD = 0;
	public final static int TYPE_SPEED = 1;
	public final static int TYPE_QUALITY = 2;
	public final static int TYPE_DISCONNECT = 3;
	public final static int TYPE_DISCONNECT_FAIL = 4;

	private DialogFactory() {
	}

	/**
	 * The reference is weak, so the factory does not keep a finished Activity alive, and
	 * contextRef.get() returns null once that Activity is collected.
	 */
	private static WeakReference<Context> contextRef = null;

	public static void registerContext(Context context){
		contextRef = new WeakReference<Context>(context);
	}
	
	/**
	 * Only TYPE_PASSWORD returns its dialog. The other known types are shown but return null, and
	 * an unknown type shows nothing and returns null.
	 */
	public static WifiDialog startDialog(int type, IDialog dialogListener, String title) {
		WifiDialog dialog = null;
		switch (type) {
		case TYPE_PASSWORD:
			dialog = showPasswordDialog(dialogListener, title);
			break;
		case TYPE_SPEED:
			showSpeedDialog(dialogListener, title);
			break;
		case TYPE_QUALITY:
			showActiveAndNewDialog(dialogListener, title);
			break;
		case TYPE_DISCONNECT:
			showDisconnectDialog(dialogListener, title);
			break;
		case TYPE_DISCONNECT_FAIL:
			showDisconnectFailDialog(dialogListener, title);
			break;
		}
		return dialog;
	}

	private static WifiDialog showPasswordDialog(IDialog dialogListener, String title) {
		// The password dialog is the only one handed back, so the caller can keep a reference to
		// it.
		PasswordDialog dialog = new PasswordDialog(contextRef.get());
		dialog.registerListener(dialogListener);
		dialog.setTitle(title);
		dialog.show();
		return dialog;
	}

	private static void showActiveAndNewDialog(IDialog dialogListener, String title) {
		ActiveAndNewDialog dialog = new ActiveAndNewDialog(contextRef.get());
		dialog.registerListener(dialogListener);
		dialog.setTitle(title);
		// 0: not downloaded, 1: downloaded, 2: installed
		int state = WifiAppHelper.getState();
		// Each known state sets the message and button text and logs a shown action. Any other
		// state value leaves the layout's default texts and logs nothing.
		switch (state) {
		case 0:
			dialog.setMessage(contextRef.get().getString(ResManager.string("pelmelix_wifi_quality_null")));
			dialog.setButton(contextRef.get().getString(ResManager.string("pelmelix_wifi_download")));
			ActionReporter.saveActionData(ActionIds.QUALITY_DOWNLOAD_SHOWN);
			break;
		case 1:
			dialog.setMessage(contextRef.get().getString(ResManager.string("pelmelix_wifi_quality_downloaded")));
			dialog.setButton(contextRef.get().getString(ResManager.string("pelmelix_wifi_install")));
			ActionReporter.saveActionData(ActionIds.QUALITY_INSTALL_SHOWN);
			break;
		case 2:
			dialog.setMessage(contextRef.get().getString(ResManager.string("pelmelix_wifi_quality_installed")));
			dialog.setButton(contextRef.get().getString(ResManager.string("pelmelix_wifi_open")));
			ActionReporter.saveActionData(ActionIds.QUALITY_OPEN_SHOWN);
			break;
		}
		dialog.show();
	}


	/**
	 * The title comes from a resource string rather than from the title argument.
	 */
	private static void showSpeedDialog(IDialog dialogListener, String title) {
		ActiveAndNewDialog dialog = new ActiveAndNewDialog(contextRef.get());
		dialog.registerListener(dialogListener);
		dialog.setTitle(contextRef.get().getString(ResManager.string("pelmelix_wifi_warm_message")));
		int state = WifiAppHelper.getState();
		switch (state) {
		case 0:
			dialog.setMessage(contextRef.get().getString(ResManager.string("pelmelix_wifi_speed_null")));
			dialog.setButton(contextRef.get().getString(ResManager.string("pelmelix_wifi_download")));
			ActionReporter.saveActionData(ActionIds.SPEED_DOWNLOAD_SHOWN);
			break;
		case 1:
			dialog.setMessage(contextRef.get().getString(ResManager.string("pelmelix_wifi_speed_downloaded")));
			dialog.setButton(contextRef.get().getString(ResManager.string("pelmelix_wifi_no_mobile_data_open")));
			ActionReporter.saveActionData(ActionIds.SPEED_OPEN_SHOWN);
			break;
		// State 2 sets only the message, so the button keeps its layout text and no action is
		// logged.
		case 2:
			dialog.setMessage(contextRef.get().getString(ResManager.string("pelmelix_wifi_speed_installed")));
			break;
		}
		dialog.show();
	}


	/**
	 * Uses SpeedDialog's two-button layout; the listener's onPositive fires when the user
	 * confirms.
	 */
	private static void showDisconnectDialog(IDialog dialogListener, String title) {
		SpeedDialog dialog = new SpeedDialog(contextRef.get());
		dialog.registerListener(dialogListener);
		dialog.setTitle(contextRef.get().getString(ResManager.string("pelmelix_wifi_warm_message")));
		dialog.setMessage(contextRef.get().getString(ResManager.string("pelmelix_wifi_disconnect_msg")));
		dialog.show();
	}

	/**
	 * Same layout as the disconnect prompt, filled with the fail title and message strings.
	 */
	private static void showDisconnectFailDialog(IDialog dialogListener, String title) {
		SpeedDialog dialog = new SpeedDialog(contextRef.get());
		dialog.registerListener(dialogListener);
		dialog.setTitle(contextRef.get().getString(ResManager.string("pelmelix_wifi_disconnect_fail")));
		dialog.setMessage(contextRef.get().getString(ResManager.string("pelmelix_wifi_disconnect_fail_msg")));
		dialog.show();
	}
}
