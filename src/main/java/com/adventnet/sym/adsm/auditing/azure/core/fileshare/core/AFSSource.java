/*
 * Represents one storage account as an Azure audit source, holding its collector id, enabled
 * state, tenant name, configured domain and last status message. The constructor reads the
 * collection-stopped flag from AzureCollectorSourceMapping, then the CDS id and domain name from
 * AUDAFSStorageAccConfig. It turns the CDS id into a tenant name. A failed lookup is logged and
 * leaves the later fields at their defaults, so the source stays enabled, with the tenant and
 * domain left null when their lookups are not reached.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSource;
import com.adventnet.sym.adsm.auditing.azure.core.adds.core.AADDSSource;
import com.adventnet.sym.adsm.auditing.azure.core.fileshare.client.AzureFsConfigHandler;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.logging.Logger;

public class AFSSource implements AzureSource {

    private static final Logger LOGGER     = Logger.getLogger(AADDSSource.class.getName());
    private final String        name;
    private final Long          collectorId;

    /**
     * Starts true and stays true if the constructor's lookup fails before the flag is read.
     */
    private boolean             isEnabled = true;
    /**
     * Holds the last flag passed to runningStatusUpdate, which getStatusFlag returns.
     */
    private boolean             isUpdated = true;
    private String              tenantName;
    private String              configuredAD;
    private String              status;

    @Override
    public void updateCollectorMessage(String message) throws Exception {
        status = message;
        AzureSource.super.updateCollectorMessage(message);

        Boolean checkStorageAcc = AzureFsConfigHandler.checkStorageAccountConfigured(this.name);

        if (checkStorageAcc) {
            EventDataUtil.updateEventLogMessage(message, this.name, this.tenantName);
        }
    }

    public AFSSource(Long collectorId, String sourceName ) {
        this.collectorId = collectorId;
        this.name = sourceName;

        // 0 = equality comparison
        Criteria criteria = new Criteria(new Column("AzureCollectorSourceMapping", "SOURCE_NAME"), this.name, 0);
        Criteria getCDSIdCriteria = new Criteria(new Column("AUDAFSStorageAccConfig", "STORAGE_ACCOUNT_NAME"), this.name, 0);
        Persistence persistence = CommonUtil.getPersistence();
        try {
            DataObject dataObject = persistence.get("AzureCollectorSourceMapping", criteria);
            Row row = dataObject.getRow("AzureCollectorSourceMapping");
            // Enabled is the inverse of the stored COLLECTION_STOPPED flag.
            this.isEnabled = !(Boolean) row.get("COLLECTION_STOPPED");

            dataObject = persistence.get("AUDAFSStorageAccConfig", getCDSIdCriteria);
            row = dataObject.getRow("AUDAFSStorageAccConfig");
            Long cdsId = (Long) row.get("CDS_ID");
            // The tenant name is looked up by the CDS id stored with the storage account.
            this.tenantName = CDSUtil.getCdsNameFromCdsId(cdsId);

            dataObject = persistence.get("AUDAFSStorageAccConfig", getCDSIdCriteria);
            row = dataObject.getRow("AUDAFSStorageAccConfig");
            this.configuredAD = (String) row.get("DOMAIN_NAME");
            
        } catch (Exception e) {
            LOGGER.severe("Error: Getting collection status for source - " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public Long getSourceType() {
        return AzureConstants.STORAGEACCOUNT_TYPE;
    }

    @Override
    public Long getCollectorId() {
        return this.collectorId;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    public void updateLastEventReadTime(long time){
        // Azure File audit does not require last event read time
    }

    @Override
    public void enableSource() {
        this.isEnabled = true;
    }

    @Override
    public void disableSource() {
        this.isEnabled = false;
    }    
    
    public String getTenantName() {
        return this.tenantName;
    }

    public String getConfiguredAD() {
        return this.configuredAD;
    }

    public String getCollectorStatus() {
        return this.status;
    }

    @Override
    public void runningStatusUpdate(Boolean statusFlag) {
        this.isUpdated = statusFlag;
        AzureSource.super.runningStatusUpdate(this.isUpdated);
    }

    public Boolean getStatusFlag(){
        return this.isUpdated;
    }
}
