/*
 * Helpers for sizing views: one shrinks a TextView's text until a string fits a given width, one
 * rounds and clamps a float to a fixed character budget, and one converts dp to whole pixels.
 */
package com.raltara.ui.view.utils;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

import java.math.BigDecimal;

public class Util {

	/**
	 * Shrinks the size in 1px steps from originSizePx until showText fits the inner width, but not
	 * below 1px, then applies it in pixels.
	 */
	public static void adjustTvTextSize(TextView tv,int parentViewWidth,float originSizePx,String showText){
		int avaiWidth = parentViewWidth - tv.getPaddingLeft() - tv.getPaddingRight() - 20;//keep a small margin inside the padding
		// Measuring happens on a copy of the view's paint, so the view's own text size changes
		// only once, at the end.
		TextPaint textPaintClone = new TextPaint(tv.getPaint());
		textPaintClone.setTextSize(originSizePx);

		while(originSizePx > 1 && textPaintClone.measureText(showText) > avaiWidth){
			originSizePx -= 1;
			textPaintClone.setTextSize(originSizePx);
		}
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, originSizePx);
	}
	
	/**
	 * Rounds rawValue half-up to decimalLen places, then clamps it to the widest value that fits
	 * totalLen characters; invalid lengths return 0.
	 */
	public static float adjustFloatLength(float rawValue, int totalLen, int decimalLen){
		if(decimalLen < 1) {
			return 0;
		}
		if(totalLen < 3) {
			return 0;
		}
		if(totalLen < decimalLen + 2) {
			return 0;
		}
		if(rawValue < 0 && totalLen < 4) {
			return 0;
		}
		StringBuffer sbMax = new StringBuffer();
		sbMax.append('9');
		StringBuffer sbMin = new StringBuffer();
		sbMin.append('-');
		// For totalLen 6 and decimalLen 2 these loops build max "999.99" and min "-99.99", each
		// six characters including the point and sign.
		for(int i = 1; i < totalLen - decimalLen -1;i++) {
			sbMax.append('9');
			sbMin.append('9');
		}
		sbMax.append('.');
		sbMin.append('.');
		for(int i = 0; i < decimalLen;i++) {
			sbMax.append('9');
			sbMin.append('9');
		}
		float maxValue = Float.parseFloat(sbMax.toString());
		float minValue = Float.parseFloat(sbMin.toString());
		float resultValue = 0f;
		// Going through Float.toString rounds the printed decimal, so 2.675f becomes 2.68 rather
		// than rounding its binary expansion.
		BigDecimal valueBD = new BigDecimal(Float.toString(rawValue));
		BigDecimal afterScaleBD = valueBD.setScale(decimalLen,
				BigDecimal.ROUND_HALF_UP);
		resultValue = afterScaleBD.floatValue();
		if(resultValue > maxValue) {
			resultValue = maxValue;
		}
		if(resultValue < minValue) {
			resultValue = minValue;
		}
		return resultValue;
	}
	
	public static int dp2px(Context ctx,float dpValue){
		// Adding 0.5 before truncating rounds non-negative results to the nearest pixel, e.g. 2.5
		// density times 3dp gives 7.5 plus 0.5, so 8.
		return (int) (ctx.getResources().getDisplayMetrics().density * dpValue + 0.5f);
	}
	
	
}
