/*
 * Links Azure AD Domain Services domains to event collection and reports on them, and every public
 * method except isAzureADDSDomain and deleteDomainFromDB returns a JSONObject. Adding a domain
 * sets IS_AZUREAD_DS on its ADSMDomainConfiguration row, inserts an AzureADDSDomainConfiguration
 * row, then creates a collector and a source, attaches and enables the source on the AADDS
 * processor, and starts the collector. Deleting does these steps in reverse, and editing stops,
 * updates, re-initializes and restarts the existing collector. The details and status lookups find
 * the collector id from the domain name, then read its AzureCollectorConfiguration row.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.client;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.auditing.azure.core.AzureCollectorManager;
import com.adventnet.sym.adsm.auditing.azure.core.AzureCollectorParams;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConnectionStringValidator;
import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;
import com.adventnet.sym.adsm.auditing.azure.core.AzureEventCollectorTypes;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSource;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSourceManager;
import com.adventnet.sym.adsm.auditing.azure.core.adds.core.AADDSProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.adds.core.AADDSSource;
import com.adventnet.sym.adsm.auditing.azure.core.adds.core.NoDomainFoundException;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AADDSConfigHandlerAPI {
    private static final Logger LOGGER = Logger.getLogger(AADDSConfigHandlerAPI.class.getName());
    /**
     * Supplies every localized "message" text that the JSON replies carry.
     */
    private final AdventNetResourceBundle resourceBundle;

    public AADDSConfigHandlerAPI(AdventNetResourceBundle resourceBundle) {
        this.resourceBundle=resourceBundle;
    }
    /**
     * Throws NoDomainFoundException when no ADSMDomainConfiguration row has this DOMAIN_NAME.
     * Otherwise returns true as soon as any matching row has IS_AZUREAD_DS set, and false if none
     * does.
     */
    public boolean isAzureADDSDomain(String domainName) throws DataAccessException, NoDomainFoundException {
        boolean isDomain=false;
        Criteria crit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), domainName, 0);
        DataObject dobj = CommonUtil.getPersistence().get("ADSMDomainConfiguration",crit);
        if(dobj == null || dobj.isEmpty()){
            throw new NoDomainFoundException(domainName);
        }
        Iterator itr = dobj.getRows("ADSMDomainConfiguration");
        if(itr != null){
            while(itr.hasNext()){
                Row row = (Row) itr.next();
                if((Boolean) row.get("IS_AZUREAD_DS")){
                    isDomain = true;
                    break;
                }
            }
        }
        return isDomain;
    }

    /**
     * When the add succeeds the reply is "success" with the attached-domain message. Any failure
     * is reported with "type" set to "failure" rather than thrown.
     */
    public JSONObject addAzureADDSDomain(String domainName, String eventhubName, String consumerGroup, String connectionString, Long collectionType, boolean validateConnString) {
        JSONObject jsondata = new JSONObject();
        String msg = "";
        
        // With validateConnString false, the event hub is never contacted and the steps go
        // straight to the database.
        if(validateConnString) {
            String type = "";
            try {
                AzureConnectionStringValidator.validateConnectionString(eventhubName, connectionString);
                type = "success";
            }
            catch (IOException ioe) {
                msg = this.resourceBundle.getString("adap.azureadds.error_contacting_eventhub");
                LOGGER.severe("addAzureADDSDomain: Unable to verify " + ioe.getMessage());
                ioe.printStackTrace();
                type = "failure";
            }
            catch (IllegalArgumentException iae) {
                msg= iae.getLocalizedMessage();
                LOGGER.severe("addAzureADDSDomain: Invalid connection string: " + iae.getMessage());
                iae.printStackTrace();
                type = "failure";
            }
            catch (Exception exc) {
                LOGGER.severe("addAzureADDSDomain: " + exc.getMessage());
                exc.printStackTrace();
                type = "failure";
            }
            if(type.equalsIgnoreCase("failure")) {
                jsondata.put("message", msg);
                jsondata.put("type", type);
                return jsondata;
            }
        }
        // Records whether the database rows were written, so the catch block knows whether
        // deleteDomainFromDB must revert them.
        boolean domainAddedToDB = false;
        String type = "";
        try {
            // A domain already flagged is refused here. A domain with no configuration row makes
            // isAzureADDSDomain throw, which lands in the catch below as an attach failure.
            if(isAzureADDSDomain(domainName)) {
                msg=this.resourceBundle.getString("adap.azureadds.domain_already_present");
                type = "failure";
            }
            else {
                // The database rows come first. The new collector's id then ties the source to
                // that collector, and the source is attached and enabled before the collector is
                // started.
                addDomainToDB(domainName);
                domainAddedToDB = true;
                AzureCollectorParams params = new AzureCollectorParams(eventhubName, connectionString, consumerGroup, connectionString, collectionType);
                AzureEventCollectorTypes collector = AzureCollectorManager.createCollector(params);
                Long collectorID = collector.getId();
                AzureSource source = AzureSourceManager.createSource(collectorID, domainName, AzureConstants.DOMAINSERVICES_TYPE);
                AzureProcessor processor = AzureProcessorManager.getAADDSProcessor();
                processor.attachSource(source);
                processor.enableSource(domainName);
                AzureCollectorManager.startCollector(collectorID);
                msg = this.resourceBundle.getString("adap.azureadds.successfully_attached_domain");
                type = "success";
            }
        }
        catch (Exception e) {
            // Only the database rows are reverted here. The collector, source and processor steps
            // that ran before the failure are left as they are.
            if(domainAddedToDB) {
                try {
                    deleteDomainFromDB(domainName);
                }
                catch (Exception ex) {
                    LOGGER.severe("addAzureADDSDomain: " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
            msg = this.resourceBundle.getString("adap.azureadds.domain_attach_failed");
            LOGGER.severe("addAzureADDSDomain: " + e.getMessage());
            e.printStackTrace();
            type = "failure";
        }
        jsondata.put("message", msg);
        jsondata.put("type", type);
        return jsondata;
    }

    /**
     * Reads the domain's existing ADSMDomainConfiguration row and sets its flag before inserting
     * the AzureADDSDomainConfiguration row. If the insert fails, the flag is reset to false and
     * the exception is rethrown, so the flag is not left set without its matching row.
     */
    private void addDomainToDB(String domainName) throws DataAccessException {
        Persistence persistence = CommonUtil.getPersistence();
        Criteria crit = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), domainName, 0);
        DataObject adsmDO = persistence.get("ADSMDomainConfiguration", crit);
        DataObject azureADDSDO = new WritableDataObject();
        Row adsmRow = adsmDO.getRow("ADSMDomainConfiguration");
        adsmRow.set("IS_AZUREAD_DS", true);
        adsmDO.updateRow(adsmRow);
        persistence.update(adsmDO);
        Row azureADDSRow = new Row("AzureADDSDomainConfiguration");
        azureADDSRow.set("DOMAIN_NAME", domainName);
        try {
            azureADDSDO.addRow(azureADDSRow);
            persistence.add(azureADDSDO);
        }
        catch (DataAccessException e) {
            adsmRow.set("IS_AZUREAD_DS", false);
            adsmDO.updateRow(adsmRow);
            persistence.update(adsmDO);
            LOGGER.severe("addDomainToDB: " + e.getErrorString());
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Clears IS_AZUREAD_DS only when the domain's configuration row exists. The
     * AzureADDSDomainConfiguration rows for the name are deleted either way.
     */
    public void deleteDomainFromDB(String domainName) throws Exception {
        Criteria crit1 = new Criteria(Column.getColumn("ADSMDomainConfiguration", "DOMAIN_NAME"), domainName, 0);
        Criteria crit2 = new Criteria(Column.getColumn("AzureADDSDomainConfiguration", "DOMAIN_NAME"), domainName, 0);
        DataObject adsmDO = DataObjectUtill.getDataObjectFromCriteria("ADSMDomainConfiguration", crit1);
        if(!adsmDO.isEmpty()) {
            Row adsmRow = adsmDO.getRow("ADSMDomainConfiguration");
            adsmRow.set("IS_AZUREAD_DS", false);
            adsmDO.updateRow(adsmRow);
            CommonUtil.getPersistence().update(adsmDO);
        }
        CommonUtil.getPersistence().delete(crit2);
    }

    /**
     * The reply starts as "success" and is switched to the delete-failed message and "failure" if
     * any step throws.
     */
    public JSONObject deleteAzureADDSDomain(String domainName) {
        JSONObject jsondata = new JSONObject();
        String msg = this.resourceBundle.getString("adap.azureadds.successfully_detached_domain");
        String type = "success";
        try {
            // Clears the database state first, then removes the domain from collection.
            deleteDomainFromDB(domainName);
            // The collector id is read while the source still exists, because
            // destroyCollectorIfNoSource needs it after the source has been removed.
            Long collectorID = AzureSourceManager.getCollectorIdForSource(domainName);
            AzureProcessor processor = AzureProcessorManager.getAADDSProcessor();
            processor.detachSource(domainName);
            AzureSourceManager.removeSource(domainName);
            AzureCollectorManager.destroyCollectorIfNoSource(collectorID);
        }
        catch (Exception e) {
            msg = this.resourceBundle.getString("adap.azureadds.domain_delete_failed");
            LOGGER.severe("deleteAzureADDSDomain: " + e.getMessage());
            e.printStackTrace();
            type = "failure";
        }
        jsondata.put("message", msg);
        jsondata.put("type", type);
        return jsondata;
    }
    
    /**
     * Unlike addAzureADDSDomain, the connection string is always validated here. Each kind of
     * validation error returns at once with its own message.
     */
    public JSONObject editAzureADDSDomain(String domainName, String eventhubName, String consumerGroup, String connectionString, Long collectionType) {
        JSONObject jsondata = new JSONObject();

        try {
            AzureConnectionStringValidator.validateConnectionString(eventhubName, connectionString);
            // Sets "type" early, so the successful update path leaves it as "success" and only the
            // failure branches below overwrite it.
            jsondata.put("type", "success");
        }
        catch (IllegalArgumentException iae) {
            jsondata.put("message", iae.getMessage());
            jsondata.put("type", "failure");
            iae.printStackTrace();
            return jsondata;
        }
        catch (IOException e) {
            jsondata.put("message", this.resourceBundle.getString("adap.azureadds.error_contacting_eventhub"));
            jsondata.put("type", "failure");
            e.printStackTrace();
            return jsondata;
        }
        catch(Exception ee) {
            // Unexpected validation errors get their localized text with an "Error: " prefix
            // instead of a bundle message.
            jsondata.put("message", "Error: " + ee.getLocalizedMessage());
            jsondata.put("type", "failure");
            ee.printStackTrace();
            return jsondata;
        }

        String msg;
        try {
            // Only a domain already flagged as AADDS is edited; any other known domain gets the
            // not-an-AADDS-domain message.
            if (isAzureADDSDomain(domainName)) {
                Long collectorId = AzureSourceManager.getCollectorIdForSource(domainName);
                AzureCollectorParams params =  new AzureCollectorParams(collectorId, eventhubName, connectionString, consumerGroup, connectionString, collectionType);
                // The collector is stopped before its settings are written. The id returned by
                // updateCollectorToDB, not the old one, is the one initialized and started.
                AzureCollectorManager.stopCollector(collectorId);
                long collectorIdNew = AzureCollectorManager.updateCollectorToDB(params);
                AzureCollectorManager.initializeCollector(collectorIdNew);
                AzureCollectorManager.startCollector(collectorIdNew);
                msg = this.resourceBundle.getString("adap.azureadds.successfully_updated_domain");
            } else {
                // handleGetObject fills the domain name into the localized message, unlike the
                // plain getString lookups used elsewhere.
                msg = this.resourceBundle.handleGetObject("adap.azureadds.not_azureadds_domain", new String[]{domainName});
                jsondata.put("type", "failure");
            }
        } catch (NoDomainFoundException ndfex) {
            msg = this.resourceBundle.handleGetObject("adap.azureadds.no_domain_found", new String[]{domainName});
            jsondata.put("type", "failure");
        } catch (Exception ex) {
            msg = this.resourceBundle.handleGetObject("adap.azureadds.domain_update_failed", new String[]{domainName});
            // Failures in this method are logged at info level, where the other methods use
            // severe.
            LOGGER.info("editAzureADDSDomain: " + ex.getMessage());
            ex.printStackTrace();
            jsondata.put("type", "failure");
        }

        jsondata.put("message", msg);
        return jsondata;
    }

    /**
     * Returns an empty object when the domain has no collector or the collector has no
     * configuration row. Exceptions are reported under the "error" key instead of "message" and
     * "type".
     */
    public JSONObject getAzureADDSDomainDetails(String domainName) {
        JSONObject jsondata = new JSONObject();

        try {

            Long collectorId = AzureSourceManager.getCollectorIdForSource(domainName);
            if(collectorId == null)
                return jsondata;

            Criteria criteria = DataObjectUtill.generateCriteria("AzureCollectorConfiguration", "COLLECTOR_ID", collectorId, 0);
            DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("AzureCollectorConfiguration", criteria);

            if( dataObject.isEmpty() ) {
                return jsondata;
            }

            Row collectorRow = dataObject.getRow("AzureCollectorConfiguration");

            // The column is read as an Integer and widened to Long, because Long.equals matches
            // only another Long of the same value. The comparison with
            // AzureConstants.EVENTHUB_COLLECTOR depends on that.
            Long collectionType= ((Integer)collectorRow.get("EVENT_COLLECTION_TYPE")).longValue();
            jsondata.put("DomainName", domainName);
            jsondata.put("EVENT_COLLECTION_TYPE", collectionType);

            // Hub name and consumer group are included only for event hub collectors. Other
            // collection types report just the domain and its type.
            if (collectionType.equals(AzureConstants.EVENTHUB_COLLECTOR)) {
                jsondata.put("EVENTHUB_NAME", collectorRow.get("EVENT_HUB_NAME"));
                jsondata.put("EVENTHUB_CONSUMER_GROUP", collectorRow.get("EVENT_HUB_CONSUMER_GROUP"));
            }

        }
        catch (Exception ex) {
            jsondata.put("error", ex.getMessage());
        }

        return jsondata;
    }

    /**
     * Returns an empty object, with a severe log entry, if the domain has no collector or the
     * AADDS processor holds no source for it. Exceptions go under the "error" key.
     */
    public JSONObject getAzureADDSDomainStatus(String domainName) {
        JSONObject jsondata = new JSONObject();

        try {

            Long collectorId = AzureSourceManager.getCollectorIdForSource(domainName);
            if(collectorId == null) {
                LOGGER.severe("getAzureADDSDomainStatus: No collector configured for " + domainName);
                return jsondata;
            }

            AADDSProcessor processor = AzureProcessorManager.getAADDSProcessor();
            // The cast assumes the processor's source for this name is an AADDSSource; anything
            // else throws ClassCastException, which is reported under "error".
            AADDSSource source = (AADDSSource) processor.getSource(domainName);
            if(source == null) {
                LOGGER.severe("getAzureADDSDomainStatus: source " + domainName + " is not configured.");
                return jsondata;
            }

            DataObject dataObject = DataObjectUtill.getDataObject("AzureCollectorConfiguration", "COLLECTOR_ID", collectorId, 0);
            if( !dataObject.isEmpty() ) {
                Row collectorRow = dataObject.getRow("AzureCollectorConfiguration");

                // An enabled source reports the collector's stored status. A disabled one reports
                // the localized schedule-stopped text, upper-cased with Locale.ROOT so the casing
                // does not vary with the server's default locale.
                if(source.isEnabled()) {
                    jsondata.put("COLLECTOR_STATUS", collectorRow.get("COLLECTOR_STATUS"));
                } else {
                    String msg = this.resourceBundle.getString("adap.agent.status.schedule_stopped");
                    jsondata.put("COLLECTOR_STATUS", msg.toUpperCase(Locale.ROOT));
                }
            }

            // The last read time comes from the domain's own AzureADDSDomainConfiguration row, not
            // from the collector row. It is passed to ReportUtil.formatDate as the string form of
            // the stored long.
            dataObject = DataObjectUtill.getDataObject("AzureADDSDomainConfiguration", "DOMAIN_NAME", domainName, 0);
            if( !dataObject.isEmpty() ) {
                Row collectorRow = dataObject.getRow("AzureADDSDomainConfiguration");
                Long lert = (Long) collectorRow.get("LAST_EVENT_READ_TIME");
                jsondata.put("LAST_EVENT_READ_TIME", ReportUtil.formatDate("", lert.toString(), this.resourceBundle, null));
            }
        }
        catch (Exception ex) {
            jsondata.put("error", ex.getMessage());
        }

        return jsondata;
    }

}
