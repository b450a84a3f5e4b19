/*
 * Describes one named Azure resource bound to a collector, with an enable flag and optional no-op
 * status hooks.
 */
package com.adventnet.sym.adsm.auditing.azure.core;

public interface AzureSource {
    public Long getSourceType();

    public Long getCollectorId();

    public String getName();

    public boolean isEnabled();

    public void enableSource();

    public void disableSource();

    public default void runningStatusUpdate(Boolean statusFlag){}

    public default void updateCollectorMessage(String statusMessage) throws Exception {}
}
