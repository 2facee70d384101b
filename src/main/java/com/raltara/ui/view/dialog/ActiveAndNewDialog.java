/*
 * Prompt dialog with a title, a message, one action button and a close control, whose texts
 * DialogFactory fills before showing it. Its clicks reach registered IDialog listeners through
 * WifiDialog.
 */
package com.raltara.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltara.ui.ResManager;

/**
 * Shares wifi_sdk_dialog with the other dialogs; the constructor reveals only the
 * pelmelix_wifi_active_and_new section.
 */
public class ActiveAndNewDialog extends WifiDialog {
	private Context mContext;
	private View contentView;
	private TextView titleView;
	private TextView messageView;
	private TextView buttonView;
	private View closeView;

	public ActiveAndNewDialog(Context context) {
		super(context, ResManager.style("pelmelix_wifi_wifiDialog"));
		mContext = context;
		// The view is inflated with no parent; setContentView below attaches it to the dialog
		// window.
		contentView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_dialog"), null);
		contentView.findViewById(ResManager.id("pelmelix_wifi_active_and_new")).setVisibility(View.VISIBLE);
		titleView = (TextView) contentView.findViewById(ResManager.id("pelmelix_wifi_title"));
		messageView = (TextView) contentView.findViewById(ResManager.id("pelmelix_wifi_message"));
		buttonView = (TextView) contentView.findViewById(ResManager.id("pelmelix_wifi_button"));
		buttonView.setOnClickListener(positiveClickListener);
		closeView = contentView.findViewById(ResManager.id("pelmelix_wifi_close"));
		closeView.setOnClickListener(closeClickListener);
		setContentView(contentView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String msg) {
		messageView.setText(msg);
	}

	public void setButton(String button) {
		buttonView.setText(button);
	}

	/**
	 * Dismisses first, then passes the dialog's context to listeners as objs[0].
	 */
	private View.OnClickListener positiveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			notifyPositive(new Object[] { mContext });
		}
	};

	/**
	 * Close counts as a negative answer and sends no parameters, so listeners receive null.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			notifyNegative(null);
		}
	};
}
