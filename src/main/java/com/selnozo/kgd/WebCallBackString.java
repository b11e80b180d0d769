package com.selnozo.kgd;

import android.support.annotation.Nullable;

public interface WebCallBackString {
    /**
     * Receives the body of a DownloadWebUrlText request on the main thread; result is null when
     * nothing could be read, and responseCode/responseMessage then tell why.
     */
    void processString(@Nullable String result, int requestCode, int responseCode, String responseMessage);
}
