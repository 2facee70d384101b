/*
 * Holds a loaded Typeface together with the family name, weight and style it was loaded for, plus
 * a lookup key built from them. The key uses the custom family name and falls back to the default
 * family when the custom name is empty. Two entries with the same custom name, weight and style
 * therefore produce the same key.
 */
package com.pelronix.embedded.SubView.Canvas.PxCanvasFont;

import android.graphics.Typeface;

import com.pelronix.embedded.PxLog;
import com.pelronix.embedded.SubView.Canvas.PxCanvasMgr;
import com.pelronix.embedded.SubView.EPxFontStyle;

public class PxFontTypeFace {
    public PxFontTypeFace(Typeface typeface, String strFontFamily, String strCustomFontFamily, int nWeightValue, EPxFontStyle styleFont) {
        mTypeface = typeface;
        mStrFontFamily = strFontFamily; // 字体默认名称
        mStrCustomFontFamily = strCustomFontFamily; // 自定义字体名称
        // strCustomFontFamily must not be null, since isEmpty is called on it directly.
        if (strCustomFontFamily.isEmpty()) {
            mStrCustomFontFamily = strFontFamily;
        }
        mIntWeight = nWeightValue;
        mEmPxFontStyle = styleFont;
        // mIntWeight keeps the weight as passed, while the key gets the clamped value from
        // MakePxFontKey.
        mStrFontKey = MakePxFontKey(mStrCustomFontFamily, nWeightValue, styleFont);
    }

    /**
     * Joins family, weight and style with dashes. For example, Roboto with weight 1200 prints as
     * Roboto-1000-<style> when custom typefaces are supported, but as Roboto-1200-<style> when
     * they are not; a negative weight becomes 100, not 0.
     */
    public static String MakePxFontKey(String strFontFamily, int nWeightValue, EPxFontStyle emFontStyle) {
        if (PxCanvasMgr.SupportCustomTypeFace()) {
            if (nWeightValue > 1000) {
                nWeightValue = 1000;
                PxLog.Warn("PxCanvasFont nWeight more 1000, to 1000");
            } else if (nWeightValue < 0) {
                nWeightValue = 100;
                PxLog.Warn("PxCanvasFont nWeight less 0, to 100");
            }
        }

        return strFontFamily + "-" + nWeightValue + "-" + emFontStyle.toString();
    }

    public Typeface getTypeFace() {
        return mTypeface;
    }

    public String getFontFamily() {
        return mStrFontFamily;
    }

    public String getCustomFontFamily() {
        return mStrCustomFontFamily;
    }

    public int getWeight() {
        return mIntWeight;
    }

    public EPxFontStyle getPxFontStyle() {
        return mEmPxFontStyle;
    }
    public String getFontKey() {
        return mStrFontKey;
    }

    private Typeface mTypeface = null;
    private String mStrFontKey;
    private String mStrFontFamily;
    private String mStrCustomFontFamily;
    private int mIntWeight;
    private EPxFontStyle mEmPxFontStyle;
}
