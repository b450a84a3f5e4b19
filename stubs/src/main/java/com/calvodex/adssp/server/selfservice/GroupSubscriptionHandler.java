// Stands in for com.calvodex.adssp.server.selfservice.GroupSubscriptionHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.adssp.server.selfservice;

public class GroupSubscriptionHandler {
}
