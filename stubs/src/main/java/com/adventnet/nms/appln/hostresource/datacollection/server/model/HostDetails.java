/* Stand-in for the framework class com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails: written from its callers in this tree. */
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

public class HostDetails {
}
