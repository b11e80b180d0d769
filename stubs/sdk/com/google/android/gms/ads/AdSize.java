// Stand-in for Google's ad size (an ad service, not rebuilt here): no ad is drawn, so it keeps
// nothing.
package com.google.android.gms.ads;

public class AdSize {

    public AdSize(int width, int height) {
    }
}
