/*
 * Checks that BoldTextView and RegularTextView take their typefaces from FontCache. Every view of
 * one font shares a single Typeface object, and the two fonts differ.
 */
package com.selnozo.kgd;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 19: the Raleway fonts from assets, loaded once each. */
public class FontTest extends AppTest {

    @Test
    public void viewsShareOneTypefacePerFont() {
        Context context = RuntimeEnvironment.getApplication();
        BoldTextView bold = new BoldTextView(context);
        RegularTextView regular = new RegularTextView(context);
        assertSame(FontCache.getTypeface("Raleway-Bold.ttf", context), bold.getTypeface());
        // A second view getting the very same object shows that the cache returns its stored
        // Typeface instead of loading again.
        assertSame(bold.getTypeface(), new BoldTextView(context).getTypeface());
        assertSame(FontCache.getTypeface("Raleway-Regular.ttf", context), regular.getTypeface());
        assertNotSame(bold.getTypeface(), regular.getTypeface());
    }
}
