/*
 * Two-button confirmation dialog with a title and a message, whose texts DialogFactory sets before
 * show. OK dismisses it and reports a positive answer with the context, while cancel and close
 * dismiss it and report a negative one.
 */
package com.raltara.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.raltara.ui.ResManager;

/**
 * Uses the pelmelix_wifi_speed section of the shared layout. DialogFactory also uses this dialog for
 * disconnect prompts.
 */
public class SpeedDialog extends WifiDialog {
	private Context mContext;
	private View contentView;
	private TextView titleView;
	private TextView messageView;
	private TextView okButton;
	private View closeView;
	private View cancelView;

	public SpeedDialog(Context context) {
		super(context, ResManager.style("pelmelix_wifi_wifiDialog"));
		mContext = context;
		contentView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_dialog"), null);
		// Only the speed section is revealed, and its message, OK and cancel ids are separate from
		// those of the other sections.
		contentView.findViewById(ResManager.id("pelmelix_wifi_speed")).setVisibility(View.VISIBLE);
		titleView = (TextView) contentView.findViewById(ResManager.id("pelmelix_wifi_title"));
		messageView = (TextView) contentView.findViewById(ResManager.id("pelmelix_wifi_speed_message"));
		okButton = (TextView) contentView.findViewById(ResManager.id("pelmelix_wifi_speed_ok"));
		okButton.setOnClickListener(okClickListener);
		closeView = contentView.findViewById(ResManager.id("pelmelix_wifi_close"));
		closeView.setOnClickListener(cancelClickListener);
		cancelView = contentView.findViewById(ResManager.id("pelmelix_wifi_speed_cancel"));
		cancelView.setOnClickListener(cancelClickListener);
		setContentView(contentView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setMessage(String msg) {
		messageView.setText(msg);
	}

	/**
	 * Changes only the OK label; the factory's disconnect prompts keep the layout text.
	 */
	public void setButton(String button) {
		okButton.setText(button);
	}

	/**
	 * Dismisses before notifying; listeners receive the dialog's context as objs[0].
	 */
	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			notifyPositive(new Object[] { mContext });
		}
	};

	/**
	 * Shared by close and cancel; listeners receive null parameters.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			notifyNegative(null);
		}
	};
}
