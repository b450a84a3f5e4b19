// Stands in for the self-service product's policy notifications (com.calvodex.adssp.server.notifications.PolicyNotifications): the
// product's own com.adventnet.sym.adsm.common.server.notifications.PolicyNotifications, which this extends.
package com.calvodex.adssp.server.notifications;

public class PolicyNotifications extends com.adventnet.sym.adsm.common.server.notifications.PolicyNotifications {

}
