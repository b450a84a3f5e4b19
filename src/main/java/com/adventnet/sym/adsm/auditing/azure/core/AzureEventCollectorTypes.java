package com.adventnet.sym.adsm.auditing.azure.core;

/**
 * A collector of Azure events (one per Event Hub consumer group or storage account), started and stopped by
 * AzureCollectorManager.
 */
public interface AzureEventCollectorTypes {

    boolean isRunning();

    void Start();

    void Stop();

    Long getId();

    Long getCollectorType();
}
