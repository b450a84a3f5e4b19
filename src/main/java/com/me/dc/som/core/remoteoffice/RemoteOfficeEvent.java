/*
 * Carries a customer ID, a remote office ID and a Properties bag as the payload passed to remote
 * office listener callbacks; the setters can replace any of the three after construction.
 */
package com.me.dc.som.core.remoteoffice;

import java.util.Properties;

public class RemoteOfficeEvent {
    private Long customerID;
    private Long remoteOfficeID;
    private Properties properties;

    /**
     * Starts with an empty Properties, so getProperties returns a non-null bag unless it is
     * replaced later.
     */
    public RemoteOfficeEvent(Long customerID, Long remoteOfficeID) {
        this.customerID = customerID;
        this.remoteOfficeID = remoteOfficeID;
        properties = new Properties();
    }

    public RemoteOfficeEvent(Long customerID, Long remoteOfficeID, Properties props) {
        // Keeps the given Properties reference as passed, so a null props leaves getProperties
        // returning null.
        this.properties = props;
        this.customerID = customerID;
        this.remoteOfficeID = remoteOfficeID;
    }

    public Long getCustomerID() {
        return customerID;
    }

    public void setCustomerID(Long customerID) {
        this.customerID = customerID;
    }

    public Long getRemoteOfficeID() {
        return remoteOfficeID;
    }

    public void setRemoteOfficeID(Long remoteOfficeID) {
        this.remoteOfficeID = remoteOfficeID;
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties properties) {
        this.properties = properties;
    }
}
