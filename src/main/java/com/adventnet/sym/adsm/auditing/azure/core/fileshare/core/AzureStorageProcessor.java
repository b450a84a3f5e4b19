/*
 * Filters raw Azure storage log events so that only Azure Files traffic from an enabled,
 * registered storage account goes on. It also keeps the registry of such accounts, which attach,
 * detach, enable and disable change through an AzureSourceManager. processEvent finds the account
 * through the storage processor that AzureProcessorManager holds. The static checkCriteria is a
 * separate filter: it matches an event record that is already built against a configured share and
 * the exclusion rules.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

import com.adventnet.sym.adsm.auditing.azure.core.AzureConstants;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessor;
import com.adventnet.sym.adsm.auditing.azure.core.AzureProcessorManager;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSource;
import com.adventnet.sym.adsm.auditing.azure.core.AzureSourceManager;
import com.adventnet.sym.adsm.auditing.server.fileaudit.ExcludeFilesHandler;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.HashMap;
import java.util.Map;

public class AzureStorageProcessor implements AzureProcessor {

    /**
     * Each instance owns its own source registry. processEvent does not read it directly; it goes
     * through the processor returned by AzureProcessorManager.
     */
    private final AzureSourceManager sourceManager = new AzureSourceManager();

    private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

    private static final ExcludeFilesHandler EXCLUDE_FILES_HANDLER = ExcludeFilesHandler.getInstance();

    @Override
    public Map<String, Object> processEvent(final Map<String, Object> event) {
        String resourceId = (String) event.get("resourceId");
        // A missing properties map or accountName does not throw here; the lookup below just uses
        // an empty name.
        Map<String, Object> properties = (Map<String, Object>) event.getOrDefault("properties" ,new HashMap<String, Object>());
        String accountName = (String) properties.getOrDefault("accountName", "");
        final AzureProcessor processor = AzureProcessorManager.getAzureStorageProcessor();
        final AFSSource source = (AFSSource) processor.getSource(accountName);
        if (source != null && source.isEnabled()) {
            // The tenth segment of the resource id names the storage service
            String serviceType = resourceId.split("/")[9].toLowerCase();
            // This is written before the service check, so the caller's map is changed even for
            // events that end up returning null.
            event.put("EventSource","Azure-Storage-Account");
            if (serviceType.equalsIgnoreCase("fileservices")) {
                event.put("EventCode",AzureConstants.AFS_EVENT_CODE);
                // The running message is logged only while the source's status flag is false, and
                // runningStatusUpdate(true) is called right after it.
                if(!source.getStatusFlag()) {
                    EventDataUtil.updateEventLogMessage(RB.getString("adap.common.text.status_msg.running"), accountName, source.getTenantName());
                    source.runningStatusUpdate(true);
                }
                return event;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public void attachSource(final AzureSource source) {
        sourceManager.attachSource(source);
    }

    @Override
    public void detachSource(final String sourceName) {
        sourceManager.detachSource(sourceName);
    }

    @Override
    public void enableSource(final String sourceName) {
        sourceManager.enableSource(sourceName);
    }

    @Override
    public void disableSource(final String sourceName) {
        sourceManager.disableSource(sourceName);
    }

    @Override
    public AzureSource getSource(final String sourceName) {
        // An unknown name gives null, which processEvent treats as a rejected event.
        HashMap<String, AzureSource> sources = sourceManager.getSources();
        return sources.get(sourceName);
    }

    /**
     * Example: the Object Name \\host\share\dir\f.txt splits on backslashes into two empty
     * elements, host, share, dir and f.txt, so shareName is \\host\share. Fewer than four elements
     * returns false before any lookup.
     */
    public static boolean checkCriteria(HashMap<String, Object> eventTable, HashMap<Integer, String> shareFinalPath) {
        boolean isSatisfied = false;
        String objectName = (String) eventTable.get("Object Name");
        String[] parts = objectName.split("\\\\");
        if(parts.length < 4){
            return false;
        }
        String shareName = "\\\\" + parts[2] + "\\" + parts[3];
        String configuredShare = shareFinalPath.get(8);
        String sid = (String) eventTable.get("Security ID");
        // All four must hold: the share matches the entry under key 8, ignoring case, and none of
        // the file type, the Security ID or the lower-cased path hits an exclusion rule.
        if(configuredShare.equalsIgnoreCase(shareName) && !EXCLUDE_FILES_HANDLER.isFileTypePatternMatches(objectName) && !EXCLUDE_FILES_HANDLER.isUserExcludeMatches(sid) && !EXCLUDE_FILES_HANDLER.isPatternMatches(objectName.toLowerCase())) {
            isSatisfied = true;
        }
        return isSatisfied;
    }

}
