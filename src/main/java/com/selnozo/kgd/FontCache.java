package com.selnozo.kgd;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Creates each font from assets once and hands the same Typeface to every view after that.
 */
public class FontCache {
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String fontName, Context context) {
        Typeface typeface = fontCache.get(fontName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            fontCache.put(fontName, typeface);
        }
        return typeface;
    }
}
