/*
 * Contract for a per-service processor that turns raw Azure records into processed event maps and
 * manages named sources that it can attach, detach, enable and disable.
 */
package com.adventnet.sym.adsm.auditing.azure.core;

import java.util.Map;

public interface AzureProcessor {
    public Map<String, Object> processEvent(Map<String, Object> sourceEvent);

    public void attachSource(AzureSource source);

    public void detachSource(String sourceName);

    public static boolean isAzureEvent(Map<String, Object> sourceEvent){
        return sourceEvent.containsKey("AzureEvent");
    }

    public void enableSource(String name);

    public void disableSource(String name);

	public AzureSource getSource(String sourceName);
}
