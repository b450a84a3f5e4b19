// Stands in for the backup product's subscription state (com.calvodex.rmp.licensing.ProductSubscriptionInfo): what
// the host product's licence check last set; nothing is licensed until it says so.
package com.calvodex.rmp.licensing;

public class ProductSubscriptionInfo {
    public static boolean isRmpLicensed = false;
    public static boolean isRegistered = false;
    public static boolean isObjectLimitExceeded = false;
    public static int subscribedObjectCt = -1;
    public static int trackedObjectCt = 0;
    public static int subscribedSocketCount = -1;
    public static String subscriptionType = LicenseUtil.getSubscriptionType();
}
