/*
 * Base for background HTTP tasks, holding the URL, optional parameters, method, timeouts and a
 * caller-chosen request code. Its request method opens the connection and records the response
 * code and message for subclasses to report.
 */
package com.selnozo.kgd;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public abstract class DownloadWebUrl extends AsyncTask<String,String,String>{
    protected String Url;
    protected Map<String,String> parameterMap;
    /**
     * Milliseconds; the setters return this so they can be chained.
     */
    protected int connectionTimeout = 20000, readTimeout = 15000;
    protected METHOD method = METHOD.GET;
    /**
     * Chosen by the caller and never changed by this class, so a result can be matched to the call
     * that started it.
     */
    protected int requestCode;
    protected int responseCode;
    protected String responseMessage;

    public enum METHOD{
        GET, POST;
    }

    /**
     * Private, so every instance is built with a URL and a request code.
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

    public DownloadWebUrl setConnectionTimeout(int connectionTimeout) {
        this.connectionTimeout = connectionTimeout;
        return this;
    }

    public DownloadWebUrl setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return this;
    }

    /**
     * Sends the request from the background thread and keeps its response code and message. GET
     * carries the parameters URL-encoded in the query, POST as a form body; null values are left
     * out.
     */
    protected InputStream request() throws IOException {
        StringBuilder query = new StringBuilder();
        if (parameterMap != null) {
            for (Map.Entry<String, String> parameter : parameterMap.entrySet()) {
                if (parameter.getValue() == null) continue;
                query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(parameter.getKey(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
        }
        boolean inQuery = method == METHOD.GET && query.length() > 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(inQuery ? Url + (Url.contains("?") ? "&" : "?") + query : Url).openConnection();
        connection.setConnectTimeout(connectionTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setRequestMethod(method.name());
        if (method == METHOD.POST) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // setDoOutput must come before this write, which opens the connection and sends the
            // form body.
            connection.getOutputStream().write(query.toString().getBytes("UTF-8"));
        }
        // getResponseCode sends the request if it has not gone yet. getInputStream then throws
        // IOException for error statuses, after both fields have been set.
        responseCode = connection.getResponseCode();
        responseMessage = connection.getResponseMessage();
        return connection.getInputStream();
    }
}
