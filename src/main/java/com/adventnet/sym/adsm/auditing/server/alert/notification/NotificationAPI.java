package com.adventnet.sym.adsm.auditing.server.alert.notification;

public class NotificationAPI {
}
