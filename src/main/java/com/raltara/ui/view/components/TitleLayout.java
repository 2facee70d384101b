/*
 * Custom title bar that inflates wifi_sdk_bar into itself and then picks its background. It uses a
 * drawable looked up by name if the app ships one, and the main color resource otherwise.
 */
package com.raltara.ui.view.components;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltara.ui.ResManager;

public class TitleLayout extends RelativeLayout {

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(ResManager.layout("wifi_sdk_bar"), this);

		Resources res = context.getResources();
		int id = res.getIdentifier("pelmelix_wifi_title_bar_img_bg", "drawable", context.getPackageName());

		View titleBar = findViewById(ResManager.id("pelmelix_wifi_title_bar"));
		// getIdentifier returns 0 when no drawable of that name exists, which selects the color
		// fallback.
		if (id > 0) {
			titleBar.setBackgroundResource(id);
		} else {
			titleBar.setBackgroundColor(res.getColor(ResManager.color("pelmelix_wifi_main_color")));
		}
	}
}
