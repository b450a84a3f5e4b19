package com.adventnet.sym.adsm.auditing.azure.core;

public class AzureCheckpointStore {
}
