package com.selnozo.kgd;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads an image and hands the decoded Bitmap, with the ImageView it is meant for, to the
 * callback on the main thread; the Bitmap is null when none could be read.
 */
public class DownloadWebUrlImage extends DownloadWebUrl {
    private WebCallBackImage webCallBackImage;
    private ImageView imageView;
    private Bitmap bitmap;

    public DownloadWebUrlImage(String url, WebCallBackImage webCallBackImage, ImageView imageView, int requestCode) {
        super(url, requestCode);
        this.webCallBackImage = webCallBackImage;
        this.imageView = imageView;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            InputStream inputStream = request();
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        } catch (IOException e) {
            Utility.log("DownloadWebUrlImage", Url + " " + e);
            if (responseMessage == null) responseMessage = e.toString();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        webCallBackImage.processBitmap(bitmap, requestCode, responseCode, responseMessage, imageView);
    }
}
