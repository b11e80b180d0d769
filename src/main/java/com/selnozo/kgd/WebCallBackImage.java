package com.selnozo.kgd;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.widget.ImageView;

public interface WebCallBackImage {
    /**
     * Receives the decoded image of a DownloadWebUrlImage request on the main thread, with the
     * ImageView it was asked for.
     */
    void processBitmap(@Nullable Bitmap result, int requestCode, int responseCode, String responseMessage, ImageView imageView);
}
