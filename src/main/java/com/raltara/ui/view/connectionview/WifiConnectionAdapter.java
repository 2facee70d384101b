/*
 * Drives the connection bar of an Activity: the presenter calls the show methods to switch between
 * the connecting, success and failed states, and the bar's cancel and speed links call back into
 * the presenter or start a speed test. Each show method posts its changes through runOnUiThread,
 * so it may be called from any thread, but the held context must be an Activity. Views are looked
 * up again on construction and on every onResume, so the adapter follows the current Activity's
 * layout. registerPresenter must be called before onResume or any click, since both use the
 * presenter without a null check.
 */
package com.raltara.ui.view.connectionview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltara.ui.ResManager;
import com.raltara.ui.view.IAdapter;
import com.raltara.ui.view.animation.ProcessAnimation;
import com.raltara.ui.view.dialog.DialogFactory;
import com.raltara.ui.view.dialog.IDialog;

import tmsdkobf.ActionIds;
import tmsdkobf.WifiModel;
import tmsdkobf.BasePresenter;
import tmsdkobf.WifiAppHelper;
import tmsdkobf.SpeedTestTask;
import tmsdkobf.ConnectionPresenter;
import tmsdkobf.WifiController;
import tmsdkobf.ActionReporter;

public class WifiConnectionAdapter implements IAdapter {
	private Context mContext;
	private View connectionBar;
	private TextView ssidView;
	private TextView stateView;
	private TextView cancelView;
	private TextView speedView;
	private ImageView wifiIconView;

	private ConnectionPresenter presenter;

	/**
	 * These static defaults are overwritten with resource strings by initViews, and being static
	 * they are shared by every instance.
	 */
	private static String defaultSpeedText = "网络测速";
	private static String successText = "连接成功";
	private static String failedText = "连接失败";
	private static String connectingText = "正在连接……";

	public WifiConnectionAdapter(Context context) {
		initViews(context);
	}

	/**
	 * Hides the whole bar on the UI thread; any later show call makes it visible again.
	 */
	public void setViewGone() {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				connectionBar.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void registerPresenter(BasePresenter presenter) {
		this.presenter = (ConnectionPresenter) presenter;
	}

	public void showSuccessView(final WifiModel currentModel) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				connectionBar.setVisibility(View.VISIBLE);
				// Success uses icon type 1, the _3 set, while the failed view uses type 2.
				wifiIconView.setBackgroundResource(getSignalIconRes(currentModel.level, 1));
				// Stops the spinning animation started by showConnectingView.
				wifiIconView.clearAnimation();
				speedView.setVisibility(View.VISIBLE);
				ActionReporter.saveActionData(ActionIds.CONNECTION_SUCCESS_SHOWN);
				cancelView.setText(mContext.getString(ResManager.string("pelmelix_wifi_interupt")));
				cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				stateView.setText(successText);
				ssidView.setText(currentModel.SSID);
			}
		});
	}

	public void showConnectingView(final WifiModel currentModel) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				connectionBar.setVisibility(View.VISIBLE);
				wifiIconView.setBackgroundResource(ResManager.drawable("pelmelix_wifi_connecting"));
				// A new ProcessAnimation starts on each call; the success and failed views clear
				// it.
				wifiIconView.startAnimation(new ProcessAnimation(mContext));
				speedView.setVisibility(View.GONE);
				cancelView.setText(mContext.getString(ResManager.string("pelmelix_wifi_cancel")));
				cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
				stateView.setText(connectingText);
				ssidView.setText(currentModel.SSID);
			}
		});
	}

	public void showFailedView(final WifiModel currentModel) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				connectionBar.setVisibility(View.VISIBLE);
				wifiIconView.setBackgroundResource(getSignalIconRes(currentModel.level, 2));
				wifiIconView.clearAnimation();
				speedView.setVisibility(View.GONE);
				cancelView.setText(mContext.getString(ResManager.string("pelmelix_wifi_cancel")));
				stateView.setText(failedText);
				ssidView.setText(currentModel.SSID);
			}
		});
	}

	/**
	 * Changes only the state text. A state of 1 or 2 selects the authenticating or ip string, and
	 * any other value, such as 0 or 5, shows the generic connecting string.
	 */
	public void updateDetailState(final int state) {
		((Activity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (state) {
				case 1:
					stateView.setText(mContext.getString(ResManager.string("pelmelix_wifi_connection_authenticating")));
					break;
				case 2:
					stateView.setText(mContext.getString(ResManager.string("pelmelix_wifi_connection_ip")));
					break;
				default:
					stateView.setText(mContext.getString(ResManager.string("pelmelix_wifi_connection_connecting")));
					break;
				}
			}
		});
	}

	/**
	 * type 1 picks the _3 icon set, anything else the _2 set. Level 2 gives the base icon, 0 the
	 * _1 variant and any other level the _2 variant. For example, level 1 with type 1 gives
	 * pelmelix_wifi_wifi_3_2.
	 */
	private int getSignalIconRes(int level, int type) {
		int res = ResManager.drawable("pelmelix_wifi_wifi_2_2");
		if (type == 1) {
			res = ResManager.drawable("pelmelix_wifi_wifi_3_2");
		}

		switch (level) {
		case 2:
			if (type == 1) {
				res = ResManager.drawable("pelmelix_wifi_wifi_3");
			} else {
				res = ResManager.drawable("pelmelix_wifi_wifi_2");
			}
			break;
		case 0:
			if (type == 1) {
				res = ResManager.drawable("pelmelix_wifi_wifi_3_1");
			} else {
				res = ResManager.drawable("pelmelix_wifi_wifi_2_1");
			}
			break;
		}
		return res;
	}

	@Override
	public void onResume(Context context) {
		// The new context is stored before the lookups, so the views and later runOnUiThread calls
		// belong to the resumed Activity.
		mContext = context;
		initViews(context);
		presenter.onResume();
	}

	/**
	 * The context must be an Activity whose layout contains the connection bar and its child ids.
	 * cancelView and speedView are used right after lookup without null checks.
	 */
	private void initViews(final Context context) {
		mContext = context;
		defaultSpeedText = mContext.getString(ResManager.string("pelmelix_wifi_default_speed_word"));
		successText = mContext.getString(ResManager.string("pelmelix_wifi_connection_success"));
		failedText = mContext.getString(ResManager.string("pelmelix_wifi_connection_fail"));
		connectingText = mContext.getString(ResManager.string("pelmelix_wifi_connection_connecting"));

		connectionBar = ((Activity) mContext).findViewById(ResManager.id("pelmelix_wifi_connection_bar"));
		ssidView = (TextView) connectionBar.findViewById(ResManager.id("pelmelix_wifi_ssid"));
		stateView = (TextView) connectionBar.findViewById(ResManager.id("pelmelix_wifi_state"));
		cancelView = (TextView) connectionBar.findViewById(ResManager.id("pelmelix_wifi_cancel"));
		cancelView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		cancelView.setOnClickListener(cancelClickListener);

		speedView = (TextView) connectionBar.findViewById(ResManager.id("pelmelix_wifi_speed"));
		// The speed link starts with the default label as formatted by WifiAppHelper.
		speedView.setText(WifiAppHelper.formatSpeedText(defaultSpeedText));
		speedView.setOnClickListener(speedClickListener);

		wifiIconView = (ImageView) connectionBar.findViewById(ResManager.id("pelmelix_wifi_wifi_icon"));
	}

	/**
	 * Any state other than connected, such as connecting or failed, restores the presenter at once
	 * without a confirmation dialog.
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// state 1: connected, ask before disconnecting
			if (presenter.getConnectionState() == WifiController.STATE_CONNECTED) {
				DialogFactory.startDialog(DialogFactory.TYPE_DISCONNECT, dialogListener, "");
			} else {
				presenter.restore();
			}
		}
	};

	/**
	 * Confirming the disconnect dialog restores the presenter; the negative answer changes
	 * nothing.
	 */
	private IDialog dialogListener = new IDialog() {
		@Override
		public void onPositive(Object[] objs) {
			presenter.restore();
		}

		@Override
		public void onNagtive(Object[] objs) {
		}
	};

	/**
	 * Each click logs the action and starts a fresh SpeedTestTask, so repeated clicks start more
	 * tasks.
	 */
	private View.OnClickListener speedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActionReporter.saveActionData(ActionIds.SPEED_TEST_CLICKED);
			new SpeedTestTask().start();
		}
	};
}
