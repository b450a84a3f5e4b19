// Stands in for the directory products' push notification names (com.calvodex.ads.fw.mobile.pushnotification.PushNotificationConstants).
package com.calvodex.ads.fw.mobile.pushnotification;

public interface PushNotificationConstants {
}
