/*
 * Routes Azure records to a processor chosen by the service type in their resourceId, holding one
 * domain-services processor and one storage-account processor in a static map. At startup,
 * initializeProcessors rebuilds every source from the AzureCollectorSourceMapping table. It
 * attaches each source to the processor for its numeric type, which SOURCE_TYPE_TO_NAME_MAPPING
 * translates to the same key that processEvent uses.
 */
package com.adventnet.sym.adsm.auditing.azure.core;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.adds.core.AADDSProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AzureStorageProcessor;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

public class AzureProcessorManager {
    
    private static final Logger LOGGER = Logger.getLogger(AzureProcessorManager.class.getName());
    private static final Map<String, AzureProcessor> PROCESSORS;

    /**
     * Bridges the numeric SOURCE_TYPE stored in the table to the PROCESSORS keys, so both lookup
     * paths reach the same processor instance.
     */
    private static final HashMap<Long, String> SOURCE_TYPE_TO_NAME_MAPPING;

    static {
        PROCESSORS = new HashMap<String, AzureProcessor>();
        PROCESSORS.put("domainservices", new AADDSProcessor());
        PROCESSORS.put("storageaccounts", new AzureStorageProcessor());

        SOURCE_TYPE_TO_NAME_MAPPING = new HashMap<Long, String>();
        SOURCE_TYPE_TO_NAME_MAPPING.put(AzureConstants.DOMAINSERVICES_TYPE, "domainservices");
        SOURCE_TYPE_TO_NAME_MAPPING.put(AzureConstants.STORAGEACCOUNT_TYPE, "storageaccounts");
    }

    public static void initializeProcessors() throws Exception {
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AzureCollectorSourceMapping", null);
        // An empty table leaves every processor without sources.
        if (dataObject.isEmpty()){
            LOGGER.info("initializeProcessor: No collector source mappings available.");
            return;
        }

        Iterator iter = dataObject.getRows("AzureCollectorSourceMapping");
        while (iter.hasNext()) {
            Row row = (Row)iter.next();
            // The columns come back as Integer and are widened to Long to match the AzureConstants
            // type values.
            Long collectorId = ((Integer)row.get("COLLECTOR_ID")).longValue();
            Long sourceType = ((Integer)row.get("SOURCE_TYPE")).longValue();
            String sourceName = (String)row.get("SOURCE_NAME");
            AzureSource source = AzureSourceManager.initializeSource(collectorId, sourceName, sourceType);

            AzureProcessor processor = getProcessorForType(sourceType);
            processor.attachSource(source);
        }
    }

    /**
     * Passes the event to the processor for its service type, taken from the resource id.
     * @param event the source event
     */
    public static Map<String, Object> processEvent(Map<String, Object> event) {
        String resourceId   = (String)event.get("resourceId");
        // The eighth path segment is the resource type. For example,
        // "/subscriptions/s/resourceGroups/g/providers/ns/domainServices/x" gives "domainServices"
        // at index 7, which is lowercased to the key "domainservices".
        String serviceType = resourceId.split("/")[7];
        serviceType = serviceType.toLowerCase();
        AzureProcessor processor = PROCESSORS.get(serviceType);
        // A record from a service with no registered processor yields null instead of an event.
        if (processor == null){
            return null;
		}
        return processor.processEvent(event);
    }

    /**
     * Returns null when the type has no name mapping or the name has no processor.
     */
    public static AzureProcessor getProcessorForType(Long serviceType){
        return PROCESSORS.get(AzureProcessorManager.SOURCE_TYPE_TO_NAME_MAPPING.get(serviceType));
    }

    public static AADDSProcessor getAADDSProcessor(){
        return (AADDSProcessor) PROCESSORS.get("domainservices");
    }

    public static AzureStorageProcessor getAzureStorageProcessor(){
        return (AzureStorageProcessor) PROCESSORS.get("storageaccounts");
    }
}
