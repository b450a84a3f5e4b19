/*
 * Runs an Active Directory sync for one domain and acts as the callback object that receives its
 * results. `doAction` sets the domain's Computer_Schedule status to 2, checks the server and calls
 * `ADSyncHandler.synchronizeData` with this object as the listener; if the server check fails, it
 * sets status 1 instead. During the sync, `initialize(type, ...)` opens a report generation and
 * registers it with the update queue. `addRow` then normalizes each object through
 * `ADSyncUtil.setAttributes` before the inherited storage logic runs. `postNativeUpdation` moves
 * status 2 on to 3, and `waitForCompletion(String)` blocks until the queue finishes that
 * generation.
 */
package com.adventnet.sym.adsm.common.server.adsync;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigScheduleHandler;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectListener;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateHandler;
import com.calvodex.ads.fw.adsync.ADSyncHandler;
import com.calvodex.ads.fw.adsync.ADSyncInterface;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONObject;

public class ADSyncListener extends ObjectListener implements ADSyncInterface{

    /**
     * Fixed login id used for the configuration lookup and the report generation records; the
     * loginId parameter of doAction shadows it there.
     */
    Long loginId = 1L;
    private String domainName = null;
    protected Properties domainDetails = null;
    protected static Logger reportLogger     = Logger.getLogger("ReportLogger");
    /**
     * Last object type passed to the five-argument initialize, before groupMember is mapped;
     * handleError reads it to decide whether to touch the schedule.
     */
    private String obType = "";
    /**
     * Stays false until waitForCompletion(String) sees the queue finish.
     */
    Boolean isSyncSuccess = Boolean.FALSE;

    /**
     * Must run before rows arrive, because addRow and the schedule updates read domainName. On
     * failure the exception is printed and domainDetails stays null.
     */
    public void initialize(String domainName,ArrayList objectList,boolean updateBaseTable)
    {
        try
        {
            this.domainName = domainName;
            this.domainDetails = DomainHandler.getConfiguredValues(domainName, loginId);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void doAction(String domainName, Long loginId, String distinguishedName, ArrayList<String> attributeList, boolean allMembers, NativeListener listener) throws Exception
    {
        ArrayList searchAttribs = new ArrayList();
        try
        {
            // Status 2 is written before the server check; postNativeUpdation only advances the
            // schedule when it still finds 2.
            AutoConfigScheduleHandler.updateScheduleTable(domainName, "Computer_Schedule", null, 2);
            if( ADHandler.checkServerStatus(domainName, loginId) )
            {
                Properties props = DomainHandler.getConfiguredValues( domainName, loginId );
                props.put("NEED_DN", "true");
                String baseDN = props.getProperty("DEFAULT_NAMING_CONTEXT");
                // Left null when allMembers is true, so synchronizeData then receives no type
                // filter; otherwise only computer objects are requested.
                String objectType[] = null;
                
                if(allMembers==false)
                {
                    objectType = new String[1];
                    objectType[0] = "computer";
                }
                
                // This listener is passed as the callback, so the addRow, initialize, handleError
                // and postNativeUpdation calls below come back through it.
                ADSyncHandler.synchronizeData(props, objectType, false, false, this);
            }
            else
            {
                AutoConfigScheduleHandler.updateScheduleTable(domainName, "Computer_Schedule", null, 1);
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

     @Override
    public void addRow(Properties prop)
    {
        // Normalization comes first so the inherited addRow stores the braced GUID, the isDeleted
        // flag, the canonicalName and the resolved member list.
        ADSyncUtil.setAttributes(prop, domainName);
        super.addRow(prop);

        syncChanges =true;

        // compSyncChanges is set in addition only while reportId is 210.
        if(reportId.intValue()==210){
            compSyncChanges = true;
        }
    }

    public void handleDeletedObjects(String delObj) throws Exception {
        // The deleted object string is not consulted; only the cookie flag for the current
        // generation is set to false.
        queue.setCookie(generationId, false);
    }

    @Override
    public boolean handleError(Properties prop)
    {
        try
        {
            // Only a computer sync changes the schedule, to status 1. True is returned in every
            // case, including when the update throws.
            if(obType.equalsIgnoreCase("computer"))
            {
                AutoConfigScheduleHandler.updateScheduleTable(domainName, "Computer_Schedule", null, 1);
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return true;
    }

    public String initialize(String type, boolean isFullSync, String searchString, ArrayList attributeList, String baseDN)
    {
        try
        {
            String obType = type;
            this.obType = type;
            // This reads the inherited reportId field, since the local one is declared further
            // down. A previous generation, if any, is marked with status 1 and deregistered before
            // a new one is opened.
            if (reportId != null) {
                ObjectUpdateHandler.updateReportGenerationDetails(generationId, 1, desc, loginId);
                queue.deRegister(generationId);
            }
            
            // groupMember is looked up under the group object class, while the field obType keeps
            // the unmapped value.
            if(type.equalsIgnoreCase("groupMember"))
            {
                    obType = "group";
            }
            ObjectClass objectClass2 = DirectoryObjectAPI.getInstance().getObjectClass(obType);

            Integer reportId = objectClass2.getReportId();

            DataObject obj = ObjectUpdateHandler.getReportDetails(reportId);

            Row r = obj.getFirstRow("ADSMReports");
            
            // The report row is applied before the generation id is allocated and the table is
            // registered with the queue.
            init(r);
            generationId = ObjectUpdateHandler.addReportGenerationDetails(reportId, desc, loginId);
            Hashtable tableProps = getQueueProps();
            // Marks the queue registration as USN-cookie based.
            tableProps.put("isUSNCookie", true);
            queue.registerForUpdation(baseTableName, domainName, generationId, tableProps);
            queue.setCookie(generationId, true);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        // The search string is returned unchanged, even when setup throws.
        return searchString;
    }

    public void postNativeUpdation(Hashtable ht)
    {
        try
        {
            JSONObject jsonObj = AutoConfigScheduleHandler.getScheduleInfo(domainName, "Computer_Schedule");
            // getInt throws if status is absent; the catch below swallows that, leaving the
            // schedule unchanged.
            int status = jsonObj.getInt("status");
            if(status==2)
            {
                AutoConfigScheduleHandler.updateScheduleTable(domainName, "Computer_Schedule", null, 3);
            }
            
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void updateOtherObjects(Properties prop) throws Exception
    {
    }
    
    @Override
    public void waitForCompletion()
    {
    }

    @Override
    public boolean waitForCompletion(String key)
    {
        // Polls the update queue until this generation has been processed
        while (!queue.isCompleted(generationId)) {
            try {
                Thread.sleep(200);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isSyncSuccess = true;
        return true;
    }
    @Override
    public String initialize(String objectType, boolean isFullSync, String searchString)
    {
        return null;
    }
    
    @Override
    protected void checkAttributeList(ArrayList attributeList)
    {
        return;
    }

   @Override
    public void executeTask( ArrayList<String> containerList , Hashtable<String, String> dnDomainNameMap , ArrayList<Hashtable<String, String>> inputParams , String query , String base_dn , boolean allMembers )
    {
        // Sets the inherited USN-cookie flag before delegating, and passes a null query whatever
        // the caller supplied.
        isUSNCookie = true;
        super.executeTask(containerList, dnDomainNameMap, inputParams, null, base_dn, allMembers);
    }
   
    public void setOtherProperties(Hashtable otherPropertiesHash)
    {

    }

    public String createMultiDCTable(String dcName)
    {
        return null;
    }
    public void setSyncType(String syncType){}
    
    @Override
    public String getTableName(){
       return null;
     }

    @Override
    public void setAttributeList(ArrayList attrList) {
        return;
    }

    @Override
    public void setMultiDCTableName(String tableName) {
        return;
    }

    /**
     * Reports whether waitForCompletion(String) has returned on this instance.
     */
    public boolean isSyncSuccess(){
        return isSyncSuccess;
}
}
