/* Stand-in for the framework class com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails: the
   data collection settings of a monitored host. */
package com.adventnet.nms.appln.hostresource.datacollection.server.model;

public class HostDetails {

    private boolean active = true;
    private String category;
    private int pollInterval;

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }
}
