/*
 * Receives the connectivity check result together with the caller's request code.
 */
package com.selnozo.kgd;

public interface NetworkCallBack {
    void networkCallBack(boolean connectivityStatus,int callBackRequestCode );
}
