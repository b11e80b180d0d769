/*
 * Fetches a URL in the background and turns the whole body into a String. The three constructors
 * differ only in what they pass on to DownloadWebUrl: parameters, and optionally a METHOD.
 * onPostExecute then hands the text, the request code, the response code and the message to the
 * callback.
 */
package com.selnozo.kgd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Downloads a URL as text and hands the body to the callback on the main thread; the body is null
 * when none could be read, with the failure's code and message.
 */
public class DownloadWebUrlText extends DownloadWebUrl {
    private WebCallBackString webCallBackString;

    public DownloadWebUrlText(String url, WebCallBackString webCallBackString, int requestCode) {
        super(url, requestCode);
        this.webCallBackString = webCallBackString;
    }

    public DownloadWebUrlText(String url, Map<String, String> parameterMap, WebCallBackString webCallBackString, int requestCode) {
        super(url, parameterMap, requestCode);
        this.webCallBackString = webCallBackString;
    }

    public DownloadWebUrlText(String url, Map<String, String> parameterMap, METHOD method, WebCallBackString webCallBackString, int requestCode) {
        super(url, parameterMap, method, requestCode);
        this.webCallBackString = webCallBackString;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            InputStream inputStream = request();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads 4096-byte chunks until read returns -1 at the end of the stream. The bytes are
            // decoded only after the loop, so a multi-byte UTF-8 character split across two chunks
            // still decodes correctly.
            for (int read; (read = inputStream.read(buffer)) != -1; ) {
                body.write(buffer, 0, read);
            }
            inputStream.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Utility.log("DownloadWebUrlText", Url + " " + e);
            // A message already set during request() is kept; only when none exists does the
            // exception text fill it.
            if (responseMessage == null) responseMessage = e.toString();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        webCallBackString.processString(result, requestCode, responseCode, responseMessage);
    }
}
