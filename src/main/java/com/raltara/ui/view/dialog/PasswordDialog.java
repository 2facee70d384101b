/*
 * Dialog that collects a password, checks its length and passes the text to listeners on OK.
 * Cancel and close both dismiss it and report a negative answer.
 */
package com.raltara.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltara.ui.ResManager;

public class PasswordDialog extends WifiDialog {
	private Context mContext;
	private View contentView;
	private EditText passwordInput;
	private View okView;
	private View cancelView;
	private View closeView;
	private TextView titleView;

	public PasswordDialog(Context context) {
		super(context, ResManager.style("pelmelix_wifi_wifiDialog"));
		mContext = context;
		contentView = LayoutInflater.from(mContext).inflate(ResManager.layout("wifi_sdk_dialog"), null);
		// Only the password section of the shared dialog layout is made visible.
		contentView.findViewById(ResManager.id("pelmelix_wifi_password")).setVisibility(View.VISIBLE);
		passwordInput = (EditText) contentView.findViewById(ResManager.id("pelmelix_wifi_input"));
		okView = contentView.findViewById(ResManager.id("pelmelix_wifi_ok"));
		okView.setOnClickListener(okClickListener);
		cancelView = contentView.findViewById(ResManager.id("pelmelix_wifi_cancel"));
		cancelView.setOnClickListener(cancelClickListener);
		closeView = contentView.findViewById(ResManager.id("pelmelix_wifi_close"));
		// Close shares the cancel listener, so both report the same negative result.
		closeView.setOnClickListener(cancelClickListener);
		titleView = (TextView) contentView.findViewById(ResManager.id("pelmelix_wifi_title"));
		setContentView(contentView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Input shorter than 8 characters keeps the dialog open and shows a toast. An empty
			// field gets the empty-input message, 1 to 7 characters get the minimum-length
			// message, and 8 or more pass.
			if (passwordInput.length() == 0) {
				Toast.makeText(mContext, "请输入密码", Toast.LENGTH_LONG).show();
				return;
			} else if (passwordInput.length() < 8){
				Toast.makeText(mContext, "密码长度不小于8", Toast.LENGTH_LONG).show();
				return;
			}
			
			// Listeners are notified before dismiss, the reverse of cancel. objs[0] is the typed
			// password as a String.
			notifyPositive(new Object[] { passwordInput.getEditableText().toString() });
			dismiss();
		}
	};

	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
			notifyNegative(null);
		}
	};
}
