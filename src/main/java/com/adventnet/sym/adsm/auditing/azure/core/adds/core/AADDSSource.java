package com.adventnet.sym.adsm.auditing.azure.core.adds.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSource;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.logging.Logger;

/**
 * One domain source. isEnabled defaults to true until the stored COLLECTION_STOPPED flag is read.
 */
public class AADDSSource implements AzureSource {
    private static final Logger LOGGER = Logger.getLogger(AADDSSource.class.getName());
    private final String name;
    private boolean isEnabled = true;
    private Long collectorId;

    /**
     * Constructor for event source creation. Sets instance variables from parameters (collectorId, name)
     * and reads the stored collection status of the source.<br>
     *
     * @param collectorId - Long that represents the collector id of the source.
     * @param sourceName - String that represents the name of the source (eg. domainName).
     */

    public AADDSSource(Long collectorId, String sourceName){
        this.collectorId = collectorId;
        this.name = sourceName;
        Criteria criteria = new Criteria(
            new Column("AzureCollectorSourceMapping", "SOURCE_NAME"),
            name,
            QueryConstants.EQUAL
        );
        
        Persistence per = CommonUtil.getPersistence();
        try {
            DataObject dataObject = per.get("AzureCollectorSourceMapping", criteria);
            Row row = dataObject.getRow("AzureCollectorSourceMapping");
            // Enabled exactly when collection is not stopped. If the query throws
            // DataAccessException, the source keeps the default true.
            this.isEnabled = !((boolean) row.get("COLLECTION_STOPPED"));
        } catch (DataAccessException e){
            LOGGER.severe("Error: Getting collection status for source - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Function for getting the source type.
     *
     * @return Long DOMAINSERVICES_TYPE - Long denoting the source type of the source.
     */

    @Override
    public Long getSourceType() {
        return AzureConstants.DOMAINSERVICES_TYPE;
    }

    /**
     * Function for getting the instance variable ‘collectorId’.
     *
     * @return Long - Long denoting the collector id of the source.
     */

    @Override
    public Long getCollectorId() {
        return this.collectorId;
    }

    /**
     * Function for getting the instance variable ‘name’.
     *
     * @return String - String denoting the name of the source.
     */

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Function for getting the instance variable ‘isEnabled’.
     *
     * @return boolean - boolean denoting if the source is enabled.
     */

    @Override
    public boolean isEnabled() {
        return this.isEnabled;
    }

    /**
     * Writes epoch milliseconds to LAST_EVENT_READ_TIME for this domain. A DataAccessException is
     * logged and nothing is retried.
     */
    private void updateLastEventReadTime(long time){
        Criteria criteria = new Criteria(
            new Column("AzureADDSDomainConfiguration", "DOMAIN_NAME"),
            this.name,
            QueryConstants.EQUAL
        );
        Persistence per = CommonUtil.getPersistence();
        try {
            DataObject dataObject = per.get("AzureADDSDomainConfiguration", criteria);
            Row row = dataObject.getRow("AzureADDSDomainConfiguration");
            row.set(AADDSConstants.LAST_EVENT_READ_TIME, time);
            dataObject.updateRow(row);
            per.update(dataObject);
        } catch (DataAccessException e) {
            LOGGER.severe("Error updating last event read time for " + this.collectorId + " : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Function for enabling the source (sets instance variable ‘isEnabled’ to true when the domain
     * has at least one enabled event scheduler) and updating the last event read time.
     */

    @Override
    public void enableSource() {
        // With no enabled event scheduler, isEnabled keeps its current value, so a disabled source
        // stays disabled. The read time is updated either way.
        int count = EventSchedulerUtil.getEnabledEventSchedulerCountForDomain(this.name);
        if (count >= 1){
            this.isEnabled = true;
        }
        updateLastEventReadTime(System.currentTimeMillis());
    }

    /**
     * Function for disabling the source (sets instance variable ‘isEnabled’ to false) and updating
     * the last event read time.
     */

    @Override
    public void disableSource() {
        // Both disabling and enabling stamp the read time with the current milliseconds.
        this.isEnabled = false;
        updateLastEventReadTime(System.currentTimeMillis());
    }
}
