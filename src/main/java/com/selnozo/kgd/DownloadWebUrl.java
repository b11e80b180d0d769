package com.selnozo.kgd;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Base for background requests holding URL, parameters, method and timeouts. requestCode travels
 * with the request so one callback can tell results apart.
 */
public abstract class DownloadWebUrl extends AsyncTask<String,String,String>{
    protected String Url;
    protected Map<String,String> parameterMap;
    /**
     * Defaults unless changed through the chained setters.
     */
    protected int connectionTimeout = 20000, readTimeout = 15000;
    /**
     * GET unless the four-argument constructor sets it.
     */
    protected METHOD method = METHOD.GET;
    protected int requestCode;
    protected int responseCode;
    protected String responseMessage;

    public enum METHOD{
        GET, POST;
    }

    /**
     * Blocks construction without a URL and request code.
     */
    private DownloadWebUrl(){}

    public DownloadWebUrl(String Url, int requestCode){
        this.Url = Url;
        this.requestCode = requestCode;
    }

    public DownloadWebUrl(String url, Map<String, String> parameterMap, int requestCode) {
        Url = url;
        this.parameterMap = parameterMap;
        this.requestCode = requestCode;
    }

    public DownloadWebUrl(String url, Map<String, String> parameterMap, METHOD method, int requestCode) {
        Url = url;
        this.parameterMap = parameterMap;
        this.method = method;
        this.requestCode = requestCode;
    }

    /**
     * Returns this so setters chain before execute().
     */
    public DownloadWebUrl setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public DownloadWebUrl setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }
}
