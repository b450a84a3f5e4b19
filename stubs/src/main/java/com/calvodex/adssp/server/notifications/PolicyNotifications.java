// Stands in for com.calvodex.adssp.server.notifications.PolicyNotifications (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.notifications;

public class PolicyNotifications {
}
