/*
 * Converts Azure Domain Services diagnostic events, given as nested maps, into EventLog-style
 * maps. processEvent takes the lowercased domain from resourceId and drops the event unless a
 * matching, enabled source is registered with the AzureSourceManager. It then calls parseEvent to
 * build the output map and keeps the result only if AADDSEventFilter lists its event code.
 * Domain-controller names found in record ids are resolved through a per-domain cache that is
 * loaded lazily from ADSMDCConfiguration. The attach, detach, enable and disable calls all
 * delegate to the source manager.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSource;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSourceManager;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

public class AADDSProcessor implements AzureProcessor {
    private static final Logger LOGGER = Logger.getLogger(AADDSProcessor.class.getName());
    /**
     * Static, so every processor instance shares one sequence; each parsed event takes the current
     * value, and the first event gets 0.
     */
    private static long tempRecordNo = 0L; // temp counter
    private final AzureSourceManager sourceManager;
    /**
     * SimpleDateFormat instances are not thread-safe, so each thread gets its own. The pattern is
     * a 12-hour clock with an AM/PM marker, read as UTC.
     */
    private final ThreadLocal<SimpleDateFormat> dateFormat;
    /**
     * Maps a domain name to a map from an uppercased short DC name to the DC name as stored in the
     * configuration table.
     */
    private Map<String, HashMap<String, String>> dcNameMapping;

    public AADDSProcessor() {
        sourceManager = new AzureSourceManager();
        dateFormat = ThreadLocal.withInitial(() -> {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss aaa");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return dateFormat;
        });
        dcNameMapping = new ConcurrentHashMap<>();
    }

    /**
     * Dropping the entry makes the next getMatchingDcName call reload it from the database.
     */
    public void removeDcNameMapping(String domainName) {
        dcNameMapping.remove(domainName);
    }

    /**
     * Example: with domain "corp.example.com" and a stored name "dc01.corp.example.com",
     * lastIndexOf returns 5, the substring is "dc01" and the key is "DC01". Entries are merged
     * into any existing map for the domain; they are not cleared first.
     */
    public void updateDcNameMapping(String domainName){
        
        Criteria criteria = new Criteria(
                Column.getColumn("ADSMDCConfiguration", AADDSConstants.DOMAIN__NAME),
                domainName,
                QueryConstants.EQUAL
        );

        try{
            DataObject dataObject = CommonUtil.getPersistence().get("ADSMDCConfiguration", criteria);
            Iterator<Row> iter = dataObject.getRows("ADSMDCConfiguration");
            while(iter.hasNext()){
                Row row = iter.next();
                String matchingDcName = (String) row.get("DOMAIN_CONTROLLER_NAME");
                String flatDcName = matchingDcName;
                // The match is case-sensitive, and the domain passed in from events is already
                // lowercased.
                int lastIndex = matchingDcName.lastIndexOf(domainName);
                boolean isFQDN = lastIndex != -1;
                if (isFQDN){
                    // The -1 also strips the dot that separates the host part from the domain.
                    flatDcName = matchingDcName.substring(0, lastIndex - 1);
                }
                HashMap<String, String> map = dcNameMapping.getOrDefault(domainName, new HashMap<>());
                map.put(flatDcName.toUpperCase(), matchingDcName);
                dcNameMapping.put(domainName, map);
            }
        } catch (DataAccessException e){
            dcNameMapping = null;
            LOGGER.severe("Error getMatchingDcName " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns dcName unchanged when no mapping exists. Keys are uppercase, so only an uppercase
     * dcName can hit. A domain with no configuration rows never gets an entry, so each call for it
     * queries again.
     */
    private String getMatchingDcName(String domainName, String dcName){
        HashMap<String, String> dcNames = dcNameMapping.get(domainName);
        if (dcNames == null){
            updateDcNameMapping(domainName);
            dcNames = dcNameMapping.get(domainName);
        }
        if (dcNames == null){
            return dcName;
        }
        return dcNames.getOrDefault(dcName, dcName);
    }

    private static String getDomainNameFromEvent(Map<String, Object> event){
        // resourceId ends with ".../DOMAINSERVICES/<DOMAIN NAME>"
        String[] resourceIdParams = ((String)event.get("resourceId")).split("/");
        // Lowercased so that the source lookup, the DC cache key and the output DomainName all use
        // the same form, e.g. "CORP.EXAMPLE.COM" becomes "corp.example.com".
        return resourceIdParams[resourceIdParams.length - 1].toLowerCase();
    }

    private String parseDomainControllerName(String recordId){
        int idx = recordId.indexOf('{');
        // recordId = <DC NAME>-...-<GUID>{<GUID>}
        if(idx == -1){
            // DNS record id: <DC NAME>-...___<GUID>
            return recordId.split("-")[0];
        }
        // Returns everything before the character just ahead of '{'; without a brace it returns
        // the text before the first hyphen.
        return recordId.substring(0, idx - 1);
    }

    /**
     * Only the date parse declares ParseException; a missing key or a non-numeric event code
     * raises a runtime exception, which processEvent does not catch.
     */
    private Map<String, Object> parseEvent(Map<String, Object> event) throws ParseException {
        Map<String, Object> ret = new HashMap<>();
        Map<String, Object> properties = (Map<String, Object>) event.get("properties");
        ret.put(AADDSConstants.AZURE_ADDS_EVENT, true);
        String domainName = getDomainNameFromEvent(event);
        ret.put(AADDSConstants.DOMAIN_NAME, domainName);
        ret.put(AADDSConstants.DOMAIN_DNS_NAME, domainName);

        // operationName ends with "<eventCategory>/<eventCode>"
        String[] operationNameParams = ((String) event.get(AADDSConstants.OPERATION_NAME)).split("/");
        // Example: an operationName ending in "Security/4625" gives event code 4625 and category
        // "Security", so EventSource becomes "Microsoft-Windows-Security-Auditing".
        Integer eventCode = Integer.parseInt(operationNameParams[operationNameParams.length - 1]);
        String eventCategory = operationNameParams[operationNameParams.length - 2];

        ret.put(AADDSConstants.EVENT_CODE, eventCode);
        ret.put(AADDSConstants.EVENT_SOURCE, String.format("Microsoft-Windows-%s-Auditing", eventCategory));

        // record number is the last part of the RecordId; DNS server ids use a different separator
        String recordIdString = (String) properties.get(AADDSConstants.RECORD_ID);
        long recordId;
        if (eventCategory.equalsIgnoreCase(AADDSConstants.DNS_SERVER_CATEGORY)){
            String[] parts = recordIdString.split("___");
            recordId = parseLong(recordIdString, parts[parts.length - 1]);
            // DNS events overwrite the source set above with the name minus the "-Auditing"
            // suffix, using the category's original case.
            ret.put(AADDSConstants.EVENT_SOURCE, String.format("Microsoft-Windows-%s", eventCategory));
        } else {
            String[] parts = recordIdString.split("-");
            // A tail that is not numeric becomes 0 through parseLong rather than failing the
            // event.
            recordId = parseLong(recordIdString, parts[parts.length - 1]);
        }

        String domainController = parseDomainControllerName(recordIdString);

        ret.put(AADDSConstants.RECORD_NUMBER, recordId);
        ret.put(AADDSConstants.DOMAIN_CONTROLLER, getMatchingDcName(domainName, domainController));
        ret.put(AADDSConstants.TEMP_REC_NO, tempRecordNo++);
        ret.put(AADDSConstants.MESSAGE, event.get("resultDescription"));
        ret.put(AADDSConstants.EVENT_CATEGORY, 0);
        // 4625 is always a failure (16); 4776 and 4768 count as success (8) only when EventData's
        // Status is exactly "0x0"; all other codes are success.
        if (eventCode == 4625){
            ret.put(AADDSConstants.EVENT_TYPE, 16);
            // fail
        } else if (eventCode == 4776 || eventCode == 4768){
            // A missing EventData map gives a null Status, which falls through to the failure
            // branch.
            Map<String, Object> eventData = (Map<String, Object>)properties.getOrDefault("EventData", new HashMap<>());
            if ("0x0".equals(eventData.get(AADDSConstants.STATUS))){
                ret.put(AADDSConstants.EVENT_TYPE, 8);
                // success
            } else {
                ret.put(AADDSConstants.EVENT_TYPE, 16);
                // fail
            }
        } else {
            ret.put(AADDSConstants.EVENT_TYPE, 8);
            // audit success
        }
        ret.put(AADDSConstants.READ_DIRECTION, 0);
        ret.put(AADDSConstants.MACHINE_TYPE, 1L);

        // Milliseconds are divided down to epoch seconds. The int cast keeps the value exact only
        // while it stays within Integer.MAX_VALUE seconds.
        long timestamp = this.dateFormat.get().parse((String) event.get("time")).getTime() / 1000L;
        ret.put(AADDSConstants.TIME_GENERATED, (int) timestamp);
        ret.put(AADDSConstants.TIME_WRITTEN, (int) timestamp);
        return ret;
    }

    /**
     * Process and convert an Azure schema event to an EventLog schema event.
     *
     * @param event - Map<String, Object> that represents the event
     * @return Map<String, Object> that represents the converted event
     */

    @Override
    public Map<String, Object> processEvent(Map<String, Object> event) {
        // The domain is checked before parsing, so events for unknown or disabled sources are
        // dropped without parsing; a null return means the event is discarded.
        String domainName = getDomainNameFromEvent(event);

        HashMap<String, AzureSource> sources = sourceManager.getSources();
        AzureSource source = sources.get(domainName); // domain (source)
        if (source == null || !source.isEnabled()) {
            return null;
        }
        Map<String, Object> parsedEvent;
        try {
            parsedEvent = parseEvent(event);
        } catch (ParseException e) {
            LOGGER.severe("AADDSProcessor: Unknown date format - " + e.getMessage());
            LOGGER.severe("AADDSProcessor: Failed to parse event: " + event);
            return null;
        }

        // The Integer code is widened to long so that it matches the Long elements of the filter
        // set.
        if (AADDSEventFilter.parsableEvent(((Integer) parsedEvent.get(AADDSConstants.EVENT_CODE)).longValue())){
            return parsedEvent;
        }
        return null;
    }

    /**
     * Attaches the provided source to the processor.
     *
     * @param source - AzureSource that represents the source that is to be added.
     */

    @Override
    public void attachSource(AzureSource source) {
        sourceManager.attachSource(source);
    }

    /**
     * Detaches the source with the provided name from the processor.
     *
     * @param sourceName - String representing name of the source that is to be detached.
     */

    @Override
    public void detachSource(String sourceName) {
        sourceManager.detachSource(sourceName);
    }

    /**
     * Enables source with the provided name for the processor.
     * i.e. events associated with this source get processed when passed to the processor.
     *
     * @param sourceName - String representing name of the source that is to be enabled.
     */

    @Override
    public void enableSource(String sourceName) {
        sourceManager.enableSource(sourceName);
    }

    /**
     * Disables source with the provided name for the processor.
     * i.e. events associated with this source get ignored when passed to the processor.
     *
     * @param sourceName - String representing name of the source that is to be disabled.
     */

    @Override
    public void disableSource(String sourceName) {
        sourceManager.disableSource(sourceName);
    }

    /**
     * Returns null for a name that has no attached source.
     */
    @Override
    public AzureSource getSource(String sourceName) {
        HashMap<String, AzureSource> sources = sourceManager.getSources();
        return sources.get(sourceName);
    }

    /**
     * recordId is used only in the log message; on failure the method returns 0 instead of
     * throwing.
     */
    private long parseLong(String recordId, String num){
        try {
            return Long.parseLong(num);
        } catch (NumberFormatException e){
            LOGGER.severe("Error while parsing long value " + num + " from recordId " + recordId);
            return 0L;
        }
    }
}
