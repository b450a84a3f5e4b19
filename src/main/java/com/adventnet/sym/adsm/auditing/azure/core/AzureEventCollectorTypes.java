package com.adventnet.sym.adsm.auditing.azure.core;

public interface AzureEventCollectorTypes {
}
