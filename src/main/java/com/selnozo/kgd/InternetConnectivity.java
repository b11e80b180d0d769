/*
 * Checks on a background thread whether the app's server host name resolves, then passes the
 * answer and the caller's request code to a NetworkCallBack on the main thread. Callers build one
 * with a callback and a code, then call execute().
 */
package com.selnozo.kgd;

import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class InternetConnectivity extends AsyncTask<String, String, Boolean> {

    NetworkCallBack networkCallBack;
    int requestCode;

    @Override
    protected Boolean doInBackground(String... params) {
        Boolean webAddress=false;
            try {
                // True when the name resolves; an UnknownHostException leaves it false.
                webAddress= !InetAddress.getByName("foodoffers.example").equals("");
            } catch (UnknownHostException e) {
e.printStackTrace();
                webAddress=false;
            }
            return webAddress;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        networkCallBack.networkCallBack(result,requestCode);
    }

    private InternetConnectivity(){

    }
    public InternetConnectivity(NetworkCallBack networkCallBack, int requestCode){
        this.networkCallBack=networkCallBack;
        this.requestCode=requestCode;
    }
}
