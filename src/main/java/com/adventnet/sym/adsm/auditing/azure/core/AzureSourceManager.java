/*
 * Keeps the AzureCollectorSourceMapping table and an in-memory map of live sources in step.
 * createSource and saveSource add rows, and initializeSource builds the source object for a type.
 * enableSource and disableSource flip a source, persist its COLLECTION_STOPPED flag, and start or
 * stop the owning collector through AzureCollectorManager. updateCollectorMessage sends a
 * collector's status text to every attached source mapped to that collector.
 */
package com.adventnet.sym.adsm.auditing.azure.core;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.azure.core.adds.core.AADDSSource;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.core.AFSSource;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public class AzureSourceManager {
    
    private static final Logger LOGGER = Logger.getLogger(AzureSourceManager.class.getName());


    /**
     * The map is static while its accessors are instance methods, so every AzureSourceManager
     * instance shares it. It is keyed by source name, and attaching a second source with the same
     * name replaces the first.
     */
    private static final HashMap<String, AzureSource> SOURCES = new HashMap<String, AzureSource>();

    /**
     * Inserts a mapping row only when none exists for the name, so a repeated call just builds the
     * object again. The returned source is not put into SOURCES here.
     */
    public static AzureSource createSource(Long collectorId, String sourceName, Long sourceType) throws Exception{

        Criteria criteria = DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "SOURCE_NAME", sourceName, 0);
        DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AzureCollectorSourceMapping", criteria);
        if (dataObject.isEmpty()){

            saveSource(collectorId, sourceName, sourceType);
        }
        return initializeSource(collectorId, sourceName, sourceType);
    }

    /**
     * Returns null, after logging, for any type other than domain services or storage account.
     */
    public static AzureSource initializeSource(Long collectorId, String sourceName, Long sourceType){
        AzureSource source = null;
        if (sourceType.equals(AzureConstants.DOMAINSERVICES_TYPE)){
            source = new AADDSSource(collectorId, sourceName);
        } else if (sourceType.equals(AzureConstants.STORAGEACCOUNT_TYPE)){
            source = new AFSSource(collectorId, sourceName);
        } else {
            LOGGER.severe("createSource: Unknown source type " + sourceType);
        }
        return source;
    }

    /**
     * Returns 0 both when the collector has no rows and when the query fails.
     */
    public static int getSourcesCountForCollector(Long collectorId){
        int count = 0;
        try {
            Criteria criteria = DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "COLLECTOR_ID", collectorId, 0);
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AzureCollectorSourceMapping", criteria);
            count = dataObject.size("AzureCollectorSourceMapping");
        } catch (Exception e) {
            LOGGER.severe("getSourcesForCollector: Getting count for collector " + collectorId + " failed.");
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts only rows whose COLLECTION_STOPPED is false, that is, sources still collecting; it
     * also returns 0 on failure.
     */
    public static int getRunningSourcesCountForCollector(Long collectorId){
        int count = 0;
        try {
            Criteria criteria = DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "COLLECTOR_ID", collectorId, 0);
            criteria = criteria.and(DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "COLLECTION_STOPPED",Boolean.valueOf(false),Integer.valueOf(0)));
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AzureCollectorSourceMapping", criteria);
            count = dataObject.size("AzureCollectorSourceMapping");
        } catch (Exception e) {
            LOGGER.severe("getSourcesForCollector: Getting count for collector " + collectorId + " failed.");
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Sets only the collector, name and type; COLLECTION_STOPPED is not set on insert.
     */
    public static void saveSource(Long collectorId, String sourceName, Long sourceType) throws Exception{
        
        DataObject dataObject = new WritableDataObject();
        
        Row row = new Row("AzureCollectorSourceMapping");
        row.set("COLLECTOR_ID", collectorId);
        row.set("SOURCE_NAME", sourceName);
        row.set("SOURCE_TYPE", sourceType);
        
        dataObject.addRow(row);

        CommonUtil.getPersistence().add(dataObject);
    }

    public static void removeSource(String sourceName) throws Exception{
        Criteria criteria = DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "SOURCE_NAME", sourceName, 0);
        CommonUtil.getPersistence().delete(criteria);
    }

    /**
     * Errors are logged and swallowed, so a failed update never reaches the caller.
     */
    public static void updateCollectorMessage(Long collectorId, String message) {
        try {
            Criteria criteria = DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "COLLECTOR_ID", collectorId,0);
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AzureCollectorSourceMapping", criteria);
            if (dataObject.isEmpty()){
                LOGGER.info("initializeProcessorForCollector: No collector source mappings available.");
                return;
            }
            Iterator<?> rows = dataObject.getRows("AzureCollectorSourceMapping");
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                String sourceName = row.getString("SOURCE_NAME");
                // A mapped source that was never attached is logged and skipped, so the remaining
                // sources still receive the message.
                if (!SOURCES.containsKey(sourceName)) {
                    LOGGER.severe("updateCollectorMessage: Missing source " + sourceName);
                    continue;
                }
                AzureSource source = SOURCES.get(sourceName);
                source.updateCollectorMessage(message);
            }
        } catch(Exception e){
            LOGGER.severe("updateCollectorMessage: Error in updating collector status for the source ");
        }
    }

    public void attachSource(AzureSource source) {
        SOURCES.put(source.getName(), source);
    }

    public void detachSource(String sourceName) {
        SOURCES.remove(sourceName);
    }

    /**
     * Reads the first row for the name. It returns null when no row exists or the query fails.
     */
    public static Long getCollectorIdForSource(String sourceName){
    	Long collectorId = null;
    	try{
			Criteria criteria = DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "SOURCE_NAME", sourceName, 0);
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AzureCollectorSourceMapping", criteria);
			if (dataObject.isEmpty()){
				LOGGER.info("initializeProcessorForCollector: No collector source mappings available.");
				return collectorId;
			}
			Row row = dataObject.getRow("AzureCollectorSourceMapping");
			collectorId = ((Integer)row.get("COLLECTOR_ID")).longValue();
		}catch(Exception e){
			LOGGER.severe("");
		}
    	return collectorId;
	}
    public HashMap<String, AzureSource> getSources(){
        return SOURCES;
    }

    /**
     * Does nothing when the source is already enabled. Otherwise it changes the in-memory flag
     * first, then the table row, then starts the collector. A failure in the last two steps is
     * only logged and leaves the source enabled in memory.
     */
    public void enableSource(String sourceName){
        AzureSource source = SOURCES.get(sourceName);
        if (source == null){
            LOGGER.severe("enableSource: " + sourceName + " no such source is configured to enable.");
        } else if (source.isEnabled()){
        	return;
		} else {
            source.enableSource();
            try{
				updateSourceStatus(sourceName, AzureConstants.SOURCE_COLLECTION_STARTED);
				Long collectorId = getCollectorIdForSource(sourceName);
				AzureCollectorManager.startCollector(collectorId);
			} catch(Exception e){
            	LOGGER.severe("enableSource: updating source status failed " + e.getMessage());
            	e.printStackTrace();
			}
        }
    }

    public void disableSource(String sourceName){
        AzureSource source = SOURCES.get(sourceName);
        if (source == null){
            LOGGER.severe("disableSource: " + sourceName + " no such source is configured to disable.");
        } else if (!source.isEnabled()){
			return;
		} else{
			source.disableSource();
			try{
				// The row is marked stopped before counting, so the source being disabled is no
				// longer counted. For example, with two running sources, disabling one leaves a
				// count of 1 and the collector keeps running; disabling the last leaves 0 and
				// stops it.
				updateSourceStatus(sourceName, AzureConstants.SOURCE_COLLECTION_STOPPED);
				Long collectorId = getCollectorIdForSource(sourceName);
				int runningSourceCount = getRunningSourcesCountForCollector(collectorId);
				if(runningSourceCount<=0) {
					AzureCollectorManager.stopCollector(collectorId);
				}
			}catch (Exception e){
				LOGGER.severe("enableSource: updating source status failed "+e.getMessage());
				e.printStackTrace();
			}

			
		}
    }
	/**
	 * Any status other than SOURCE_COLLECTION_STOPPED stores false. When no row exists for the
	 * name, nothing is written.
	 */
	private static void updateSourceStatus(String sourceName,Integer sourceCollectionStatus) throws Exception {
		boolean collectionStopped = sourceCollectionStatus.equals(AzureConstants.SOURCE_COLLECTION_STOPPED);
		Criteria criteria = DataObjectUtill.generateCriteria("AzureCollectorSourceMapping", "SOURCE_NAME", sourceName, 0);
		DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AzureCollectorSourceMapping", criteria);
		if (dataObject.isEmpty()){
			return;
		}
		Row row = dataObject.getRow("AzureCollectorSourceMapping");
		row.set("COLLECTION_STOPPED", collectionStopped);
		dataObject.updateRow(row);
		CommonUtil.getPersistence().update(dataObject);
	}
}
