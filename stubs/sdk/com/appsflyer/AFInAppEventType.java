// Stand-in for the AppsFlyer SDK's event names (an outside service that can't be had here).
package com.appsflyer;

public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
    public static final String ADD_TO_CART = "af_add_to_cart";
}
