/*
 * Contract for usage counters kept under string keys. Values can be raised by one, by a given
 * amount or in bulk from a Properties set, and can also be overwritten or read back, and a
 * tracking identifier can be fetched.
 */
package com.me.dc.server.factory;

import java.util.Properties;

public interface METrackApi {
    public void incrementMETrackParams(String paramKey);
    
    public void incrementMETrackParams(String paramKey, int incrementBy);
    
    public void addOrUpdateMETrackParams(String paramKey, String paramValue);
    
    public Properties getMETrackParams(String paramKey);
    
    public String getMEDCTrackId();

    public void incrementMETrackParams(Properties trackProps);
}
