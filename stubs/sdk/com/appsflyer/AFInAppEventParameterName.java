// Stand-in for the AppsFlyer SDK's event parameter names (an outside service that can't be had
// here).
package com.appsflyer;

public class AFInAppEventParameterName {
    public static final String CUSTOMER_USER_ID = "af_customer_user_id";
    public static final String PRICE = "af_price";
    public static final String QUANTITY = "af_quantity";
    public static final String CONTENT_ID = "af_content_id";
    public static final String REVENUE = "af_revenue";
}
