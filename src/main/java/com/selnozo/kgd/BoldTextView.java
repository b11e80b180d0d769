/*
 * A TextView that sets the Raleway-Bold.ttf typeface, loaded through FontCache, in each of its
 * three constructors.
 */
package com.selnozo.kgd;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class BoldTextView extends TextView {

    public BoldTextView(Context context) {
        super(context);
        applyBoldFont(context);
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBoldFont(context);
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyBoldFont(context);
    }
    /**
     * Called at the end of every constructor, so the typeface is set whether the view is built in
     * code or inflated from layout XML.
     */
    private void applyBoldFont(Context context) {
        Typeface customFont = FontCache.getTypeface("Raleway-Bold.ttf", context);
        setTypeface(customFont);

    }
}
