/*
 * Text view that applies the Raleway-Regular typeface, obtained through FontCache, in each of its
 * three constructors, so the font is used whether the view is built in code or inflated from XML.
 */
package com.selnozo.kgd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RegularTextView   extends TextView {

    public RegularTextView(Context context) {
        super(context);
        applyRegularFont(context);
    }

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyRegularFont(context);
    }

    public RegularTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyRegularFont(context);
    }

    private void applyRegularFont(Context context) {
        setTypeface(FontCache.getTypeface("Raleway-Regular.ttf", context));
    }

}
