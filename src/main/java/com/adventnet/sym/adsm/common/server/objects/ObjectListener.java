/*
 * Builds directory-object reports: executeTask records a report generation and starts an inner
 * Action thread that walks each container DN, calls the subclass doAction (or ADHandler.getObjects
 * when an LDAP query is given) and gets every fetched object back through addRow. addRow maps the
 * object's LDAP attributes to rows per table and hands them to the shared DBQueue under the
 * current generationId. Progress goes to a browser as script fragments through updateUI and
 * controlUI, and the threads coordinate through the isCompleted and continueAction flags in stop,
 * updateQueue and completedAction. Deletion marking with updateDeletedObjects brackets each
 * container pass. getRows and getModifyRows read a stored generation back, joined to its detail
 * tables, for paged display.
 */
package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.GPOAlertProfileListener;
import com.adventnet.sym.adsm.auditing.server.alert.client.AlertProfileHandler;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOManagementListener;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket.GoldenSilverTicketUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DBQueue;
import com.adventnet.sym.adsm.common.server.MSHandler;
import com.adventnet.sym.adsm.common.server.ProcessObject;
import com.adventnet.sym.adsm.common.server.adsync.ADSyncUtil;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigHandler;
import com.adventnet.sym.adsm.common.server.autoconfig.AutoConfigScheduleHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.validation.NonConfiguredDCDetails;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;

/**
 * Subclasses supply doAction and checkAttributeList; the instance passes itself as the
 * NativeListener into doAction, so objects found by the subclass come back into addRow.
 */
public  abstract class ObjectListener implements NativeListener, ObjectUpdateTask
{
	/**
	 * Static, so every report listener writes to the same named logger.
	 */
	protected static Logger reportLogger = Logger.getLogger("ReportLogger");
    /**
     * Shared bundle for the localized default description and title.
     */
    private static AdventNetResourceBundle rb= ResourceBundleMgr.getInstance().getBundle();;
	String className=ObjectListener.class.getName();                                    //NO I18N
    Logger outLog = Logger.getLogger(className);
    /**
     * Null means a full container sync; executeTask sets it for each run. A non-null query changes
     * how stop behaves, which attributes are requested, the isDeleted value added in addRow, the
     * queue properties, and whether updateObjectGuid does any work.
     */
    private String ldapQuery = null;
    
    boolean data_available = true;
    /**
     * Action.run calls this once per container DN, and only when no LDAP query was given, passing
     * this listener as the receiver for the objects.
     */
    protected abstract void doAction(String containerName,Long loginId,String dn, ArrayList<String> attributeList, boolean allMembers, NativeListener listener) throws Exception;
    protected Integer reportId =   null;
    protected Long generationId =  null;
    /**
     * Defaults to 1 and is replaced from the session in setGenerationId.
     */
    protected Long loginId      =   1L;
    /**
     * Browser writer; while it is null, updateUI buffers fragments in updateList instead of
     * writing them.
     */
    protected PrintWriter out   =  null;
    /**
     * True while idle; executeTask sets it to false and completedAction sets it back to true,
     * while stop, executeTask and controlUI poll it.
     */
    protected boolean isCompleted  = true;
    /**
     * Cleared on completion, on reaching the object limit in addRow, or by stop when a query is
     * running; isCompleted() returns its inverse.
     */
    protected boolean continueAction =  true;
    /**
     * controlUI sleeps 700 ms on its first poll and then switches this to 200 ms.
     */
    protected long  sleepMillis = 700;
    /**
     * Script fragments queued by updateUI while no writer is attached; updateOutList drains it.
     */
    private ArrayList<String> updateList = null;
    /**
     * When true, the run skips deletion marking and addRow adds no isDeleted value.
     */
    protected boolean isUSNCookie = false;
    protected Boolean syncChanges = false;
    protected Boolean compSyncChanges = false;
    
    /**
     * Singleton queue that is shared with every other listener; entries are separated by
     * generationId.
     */
    protected DBQueue queue       = null;
    protected String baseTableName = null;
    protected String resultTableName = null;
    protected String domainName = null;
    protected String onClickText = null;
    /**
     * Distinct GUIDs accepted in the current run; Action.run replaces it with a fresh list at
     * start.
     */
    protected ArrayList<String> guidList = null;
    /**
     * Text stored with the generation record by completedAction and executeTask.
     */
    protected String desc = "";
    /**
     * When false, updateQueue returns at once and completedAction neither records the generation
     * status nor deregisters from the queue.
     */
    protected boolean updateDetails = true;
    
    /**
     * "unlimited" by default; a numeric string caps how many objects addRow accepts, and null
     * stops the run at the first object.
     */
    protected String noOfObjects = null;
    /**
     * When non-null, addRow maps only attributes whose LDAP name is in this list.
     */
    protected ArrayList toBeExecutedAttributeList = null;
    protected Long categoryId = 1003L;
    /**
     * Key column written into every row by addRow and used for the joins in getRows.
     */
    protected String tableKey = "OBJECT_GUID";
    protected abstract void checkAttributeList(ArrayList attributeList);
    /**
     * Resets desc to the localized default, dropping any text appended by the other
     * getDescription.
     */
    public void getDescription()
    {
        this.desc = rb.getString("adap.ObjectListener.Report_generated_for_the_Domains");

    }
    /**
     * Delegates to stop(null), so without an LDAP query the caller blocks until the run completes.
     */
    public void setQueryCompleted() {
        this.stop(null);
    }

    public Long getCategoryId()
    {
        return this.categoryId;      
    }
    /**
     * Starts with empty buffers, no object limit, and the shared queue instance.
     */
    public ObjectListener()
    {
        this.updateList     = new ArrayList<String>();
        this.guidList       = new ArrayList<String>();
        this.noOfObjects    = "unlimited";
        this.queue          = DBQueue.getInstance();
    }
    /**
     * Writes at most the first 24 buffered fragments, flushing after each one, and then clears the
     * whole list. For example, with 30 buffered entries 24 are written and all 30 are removed.
     */
    protected void updateOutList()
    {
        if( this.updateList.size() > 0)
        {
            reportLogger.log(Level.INFO,"REPORT UPDATE COUNTS : "+this.updateList.size()); //NO I18N
            for( int i =0; i < this.updateList.size() && i < 24;i++)
            {
                out.write(this.updateList.get(i));
                out.flush();
            }
            this.updateList.clear();
        }
    }
    /**
     * The counter is bumped before anything else; Action.run resets it to 0, so the first call
     * makes it 1. With a writer attached, only updates 1 through 25 emit a row script, but every
     * call emits the running count. Without a writer, only the row script is buffered, without the
     * this.load guard and with no count script.
     */
    public void updateUI(String s)
    {
        this.updatedCount++;
        if(out != null)
        {
            this.updateOutList();
            if( this.updatedCount <= 25)
            {

                out.write("<script>if(this.load) updateUI("+s+")</script>");
            }
            out.write("<script>updateCount("+updatedCount+")</script>");
            out.flush();

        }

        else
        {
            this.updateList.add("<script>updateUI("+s+")</script>");
        }
    }
    /**
     * Copies the report's table names, id, on-click template and title out of a report definition
     * row.
     */
    public void init(Row r)
    {
        this.baseTableName = (String) r.get("BASE_TABLE_NAME");
        this.resultTableName = (String) r.get("RESULT_TABLE_NAME");
        this.reportId = (Integer) r.get("REPORT_ID");
        this.onClickText = (String) r.get("ONCLICK_TEXT");
        this.title = (String) r.get("REPORT_NAME");
    }

    public void shutDownQueue() {
    }

    /**
     * Does the same as init(Row) and then resolves the generation from the request; reportId is
     * set first because setGenerationId may need it.
     */
    public void init(HttpServletRequest request,Row r)
    {
        reportLogger.log(Level.INFO,"REPORT QUEUE INITIALIZATION... "); //NO I18N

        HttpSession session = request.getSession();

        this.baseTableName = (String) r.get("BASE_TABLE_NAME");
        this.resultTableName = (String) r.get("RESULT_TABLE_NAME");
        this.reportId = (Integer) r.get("REPORT_ID");
        this.onClickText = (String) r.get("ONCLICK_TEXT");
        this.title = (String) r.get("REPORT_NAME");
        this.setGenerationId(request);
    }
    /**
     * Properties handed to DBQueue.registerForUpdation. Action.run builds them only once per run,
     * so they carry the generationId as it was at the first container. "-" stands in when no LDAP
     * query is set.
     */
    public Hashtable<String,Object> getQueueProps()
    {
        Hashtable<String,Object> tableProps = new Hashtable<String,Object>();
        tableProps.put("baseTableName",this.baseTableName);         //NO I18N
        tableProps.put("resultTableName",this.resultTableName);     //NO I18N
        tableProps.put("generationId",this.generationId);           //NO I18N
        tableProps.put("resultHandling","add");                     //NO I18N
        if(this.ldapQuery != null)
        {
            tableProps.put("ldapQuery",this.ldapQuery);             //NO I18N
        }
        else
        {
            tableProps.put("ldapQuery","-");                        //NO I18N
        }
        return tableProps;
    }
    /**
     * loginId comes from the session attribute. An explicit generationId parameter is parsed, and
     * unparsable text such as "abc" leaves the generation null. With no parameter, the most recent
     * generation for this reportId and loginId is looked up.
     */
    public void setGenerationId(HttpServletRequest request)
    {
        HttpSession session = request.getSession();
        this.loginId = (Long)session.getAttribute("ADMP_SESSION_LOGIN_ID");
        
        String generationIdStr = request.getParameter("generationId");
        reportLogger.log(Level.INFO,"Generation Id Str : "+generationIdStr); //NO I18N
        
        if( generationIdStr != null)
        {
            try
            {
                this.generationId = Long.parseLong(generationIdStr);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                this.generationId = null;
                reportLogger.log(Level.INFO,"Generation Id set to null : "+generationIdStr); //NO I18N    
            }
        }
        else
        {
            this.generationId = ObjectUpdateHandler.getRecentlyGeneratedReports(this.reportId, this.loginId);
            reportLogger.log(Level.INFO,"Recently Generated Id : "+this.generationId); //NO I18N    
        }
    }
    public void setGenerationId(Long id)
    {
        this.generationId = id;  
    }
    public void setWriter(PrintWriter writer)
    {
        this.out = writer;
    }
    public Long getGenerationId()
    {
        return this.generationId;  
    }
    public String getResultTableName()
    {
        return this.resultTableName;       
    }
    /**
     * Returns "-" for the five listed attribute ids, and also when the value's text contains a
     * backslash, a single quote or an ampersand; for example "O'Brien" gives "-". Otherwise it
     * returns the customized text. obj must be non-null because toString is called on it.
     */
    protected String getDynamicUpdateValues(Integer attributeId,Object obj)
    {
        String ret = this.getUICustomizedValues(attributeId, obj);
        if( attributeId.intValue() == 1021 || attributeId.intValue() == (2012) || attributeId.intValue() == (3014) || attributeId.intValue() == (2011) || attributeId.intValue() == (1037))
        {
            ret = "-";
        }
        else
        {
            String s = obj.toString();
            for( int i = 0; i < s.length(); i++)
            {
                char c = s.charAt(i);
                for( int j = 0; j < spec.length; j++)
                {
                    if( c == spec[j]) return "-";
                }
            }
        }
        return ret;
    }

    /**
     * Characters that make getDynamicUpdateValues return "-".
     */
    private static char[] spec = {'\\','\'','&'};

    /**
     * Default display text is toString of the stored value. This method is overridable and is used
     * by fillResult and getModifyRows for every cell.
     */
    public String getUICustomizedValues(Integer attributeId, Object obj)
    {

        String ret = null;
        ret = obj.toString();
        return ret;
    }


    /**
     * Sets IS_DELETED to resultValue on rows that match the non-null filters; with both filters
     * null, every row of the table is updated. Action.run uses it in three steps per container:
     * before the pass 0 becomes 2, after a successful pass 2 becomes 1, and after a failed pass 2
     * goes back to 0. Errors are printed and not rethrown.
     */
    public static void updateDeletedObjects(String domainName,String tableName,Integer criteriaNum,int resultValue)
    {
        try
        {
            // The folder and printer detail tables are never marked.
            if(tableName.equalsIgnoreCase("ADSMFolderDetails") || tableName.equalsIgnoreCase("ADSMPrinterGeneralDetails"))
            {
                return;
            }

            UpdateQuery s = new UpdateQueryImpl(tableName);
            Criteria c = null;
            if(domainName != null)
            {
                c = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
            }
            if(criteriaNum != null)
            {
                if(c != null)
                {
                    c = c.and(new Criteria(Column.getColumn(tableName,"IS_DELETED"),criteriaNum,0));
                }
                else
                {
                    c=new Criteria(Column.getColumn(tableName,"IS_DELETED"),criteriaNum,0);
                }
            }
            if(c != null)
            {
                s.setCriteria(c);
            }
            s.setUpdateColumn("IS_DELETED",resultValue);
            CommonUtil.getPersistenceLite().update(s);
        }
        catch(Exception e)
        {
            e.printStackTrace();  
        }
    }

    /**
     * For rows of the domain that have IS_DELETED 1, overwrites the name, contact, description and
     * status columns with "-". The table must have all of these columns, or the row update fails
     * and the error is only printed.
     */
    public void deletedObjectsReset(String domainName,String tableName)
    {
        try
        {
            Criteria crit = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
            crit = crit.and(new Criteria(Column.getColumn(tableName,"IS_DELETED"),1,0));
            DataObject d = CommonUtil.getPersistence().get(tableName,crit);
            if( !d.isEmpty() )
            {
                Iterator iter = d.getRows(tableName);
                while( iter.hasNext() )
                {
                    Row r = (Row) iter.next();
                    r.set("FIRST_NAME","-");
                    r.set("LAST_NAME","-");
                    r.set("INITIAL","-");
                    r.set("EMAIL_ADDRESS","-");
                    r.set("MOBILE_NUMBER","-");
                    r.set("DESCRIPTION","-");
                    r.set("DISPLAY_NAME","-");
                    r.set("ACCOUNT_STATUS","-");
                    r.set("COMPANY","-");
                    d.updateRow(r);
                }
                CommonUtil.getPersistence().update(d);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs only for Windows computer rows during a full sync. It finds existing event-read entries
     * that match the domain and either the SAM account name or the DNS name. For every entry whose
     * GUID differs from the new one and whose machine type is in either list, it deletes that
     * computer's log entries and its Task_Input rows. At most one map holding the new GUID is
     * queued into wsGuids or msGuids, and executeTask re-adds those later.
     */
    private void updateObjectGuid(Row r,String tableName,String guid){
        String os = (String) r.get("OPERATING_SYSTEM");
        if(os != null && os.toLowerCase().contains("window") && ldapQuery == null)
        {
            try{
                SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
                query.addSelectColumn(Column.getColumn(tableName,"*"));
                query.addSelectColumn(Column.getColumn("AUDComputerEventRead","*"));
                // Entries are read in descending COMPUTER_ID order, which decides which entry the
                // fl flag sees first.
                query.addSortColumn(new SortColumn("AUDComputerEventRead","COMPUTER_ID",false));
                query.addJoin(new Join(tableName,"AUDComputerEventRead",new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2));
                
                Criteria criteria = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),(String)r.get("DOMAIN_NAME"),0);
                
                Criteria criteria1 = new Criteria(Column.getColumn(tableName,"SAM_ACCOUNT_NAME"),(String)r.get("SAM_ACCOUNT_NAME"),0);
                
                // "-" is the placeholder addRow writes for a missing value, so a DNS name of "-"
                // is not used as a match.
                if(r.get("DNS_NAME") != null && !r.get("DNS_NAME").toString().equalsIgnoreCase("-"))
                {
                   criteria1 = criteria1.or(new Criteria(Column.getColumn(tableName,"DNS_NAME"),(String)r.get("DNS_NAME"),0)); 
                }
                criteria = criteria.and(criteria1);
                
                query.setCriteria(criteria);
                DataObject dataObj = CommonUtil.getPersistence().get(query);
                if(!dataObj.isEmpty()){
                    Iterator<?> iter = dataObj.getRows("AUDComputerEventRead");
                    // Set once the first entry is seen, whether that entry has the same GUID or a
                    // different one; after that, no further GUID maps are queued for this row.
                    boolean fl = false;
                    while(iter.hasNext())
                    {
                        Row row =  (Row)iter.next();
                        String objectGuid = (String) row.get("OBJECT_GUID");
                        if(!objectGuid.equalsIgnoreCase(guid))
                        {
                            // The unboxing fails on a null machine type; the exception lands in
                            // the catch below and ends the loop.
                            long machineType = (Long) row.get("MACHINE_TYPE_LONG");
                            if(!fl)
                            {
                                HashMap<String,String> guidMap = new HashMap<String,String>();
                                guidMap.put("OBJECT_GUID",guid);
                                // Machine types that pass checkMachineTypeExists against the first
                                // list go to wsGuids, and those that match machineTypeEquals
                                // against the second list go to msGuids; all other types queue
                                // nothing.
                                if(MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(new Long[]{4096L, 8192L}))){
                                    wsGuids.add(guidMap);
                                }else if(MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(new Long[]{16L, 32L}))){
                                    msGuids.add(guidMap);
                                }
                                fl = true;
                            }
                            if(MachineTypeUtil.checkMachineTypeExists(machineType,Arrays.asList(new Long[]{4096L, 8192L})) || MachineTypeUtil.machineTypeEquals(machineType, Arrays.asList(new Long[]{16L, 32L}))){
                                reportLogger.log(Level.INFO,"Going to delete the machine "+r.get("DISTINGUISHED_NAME")+" with object guid "+objectGuid+" new object guid: "+guid);
                                // The log entries are deleted by the row's NAME in this listener's
                                // domainName, not in the row's own DOMAIN_NAME.
                                NonSecurityLogUtil.deleteLogComputerEntries(domainName,new String[]{(String)r.get("NAME")},null,null,null);
                                Criteria taskCrit =  new Criteria(Column.getColumn("Task_Input", "INSTANCE_ID"), (Long)row.get("INSTANCE_ID"), 0);
                                CommonUtil.getPersistenceLite().delete(taskCrit);
                            }
                        }
                        else
                            {
                                fl= true;
                            }
                    }
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Raises the OS_VERSION stored for a domain controller when the newly read VERSION is
     * numerically higher. Any parse or lookup error is printed and the update is skipped.
     */
    private void updateDcVersion(Row r,Properties prop)
    {

        try
        {
            ArrayList<String> samArray = (ArrayList<String>) prop.get("sAMAccountName");
            String sam = samArray.get(0);
            // A trailing machine-account marker is stripped, so "DC01$" becomes "DC01"; a name
            // that starts with "$" is left as it is, because the check is index > 0.
            if(sam.indexOf('$')>0)
            {
                sam = sam.substring(0,sam.indexOf('$'));
            }
            String dns = (String)r.get("DNS_NAME");

            // Matches the configured controller by its short name, or by its DNS name when one is
            // known.
            Criteria c1 = new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_CONTROLLER_NAME"),sam,0);
            if(dns != null && !dns.equalsIgnoreCase("-"))
            {
                Criteria c2  = new Criteria(Column.getColumn("ADSMDCConfiguration","DOMAIN_CONTROLLER_NAME"),dns,0);
                c1 = c1.or(c2);
            }
            DataObject d1 = CommonUtil.getPersistence().get("ADSMDCConfiguration",c1);

            if(!d1.isEmpty())
            {
                Row r3 = d1.getFirstRow("ADSMDCConfiguration");
                long dc_id = (Long) r3.get("DOMAIN_CONTROLLER_ID");

                c1 = new Criteria(Column.getColumn("AUDDCEventRead","DOMAIN_CONTROLLER_ID"),(Long) dc_id,0);
                DataObject d = CommonUtil.getPersistence().get("AUDDCEventRead",c1);
                if(!d.isEmpty()){
                    // The version is the number before the first "(", so "6.3 (9600)" gives 6.3.
                    // Text without "(" counts as 0, so a new VERSION in that form never replaces
                    // the stored one.
                    String v1 = (String) r.get("VERSION");
                    int ii=-1;
                    if(v1 != null)
                    {
                        ii = v1.indexOf("(");
                    }
                    float ver1;
                    if(ii == -1)
                    {
                        ver1 = 0F;
                    }

                    else
                    {
                        ver1 = Float.parseFloat(v1.substring(0, ii));
                    }
                    r3 = d.getFirstRow("AUDDCEventRead");
                    String v2 = (String) r3.get("OS_VERSION");
                    if(v2 != null)
                    {
                        ii = v2.indexOf("(");
                    }
                    else
                    {
                        ii = -1;
                    }

                    float ver2;
                    if(ii == -1)
                    {
                        ver2 = 0F;
                    }
                    else
                    {
                        ver2 = Float.parseFloat(v2.substring(0, ii));
                    }

                    if(ver1 > ver2)
                    {
                        UpdateQuery s = new UpdateQueryImpl("AUDDCEventRead");
                        s.setCriteria(c1);
                        s.setUpdateColumn("OS_VERSION",v1);
                        CommonUtil.getPersistence().update(s);
                    }
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    protected int[] mgmtIds = {1004,1144,1143,1006};
    protected Long mgmtGenerationId = null;
    protected String mgmtResultTableName = null;
    /**
     * Starts at -1 before any run; Action.run sets it to 0.
     */
    protected int updatedCount = -1;
    /**
     * Objects accepted in this run, compared against noOfObjects in addRow and reset at the end of
     * Action.run.
     */
    protected int totalCount = 0;
    /**
     * Maps one object's LDAP properties into rows for every table of the report. Single-valued
     * attributes fill one row per table, while multi-valued attributes fill one row per value.
     * Tables whose last attribute has relational type 0 go to tableRowMap, and other tables go to
     * relationalTableRowMap only when they produced rows. Display text for view attributes is put
     * into uiValues under the attribute id.
     */
    public void addRow(Properties prop,String sid,Hashtable<String,ArrayList<Row>> tableRowMap, Hashtable<String,ArrayList<Row>> relationalTableRowMap,Hashtable<Integer,String> uiValues)
    {

        ArrayList<Object> values =null;

        ArrayList<String> tableNames = ObjectAttributeHandler.getInstance().getTableNames(this.reportId);
        int baseTableIndex = tableNames.indexOf(this.baseTableName);
        // Moves the base table to the front so its row is built first; the message is logged when
        // the base table is missing, and also when it is already first at index 0.
        if(baseTableIndex > 0)
        {
            tableNames.remove(baseTableIndex);
            tableNames.add(0,this.baseTableName);
        }
        else
        {
            reportLogger.log(Level.FINE,"Critical Error : Base Table is not defined for the reportId : "+this.reportId+" and the Base Table Name is :  "+this.baseTableName+", Table Name List : "+tableNames); //NO I18N
        }
        ArrayList<Integer> viewAttributeList = ObjectAttributeHandler.getInstance().getViewAttributes(this.reportId);


        for(int i=0; i<tableNames.size(); i++)
        {
            String tableName = tableNames.get(i);
            // Each table needs at least one attribute, because relationalType is read after this
            // loop.
            ArrayList<Properties> attributeList = ObjectAttributeHandler.getInstance().getAttributes(tableName,this.reportId);

            // RowList on a per table column according to the AttributeList
            ArrayList<Row> rowList = new ArrayList<Row>();


            Row r=null;
            Integer relationalType=null;
            ArrayList<Row> multipleTableRowList= new ArrayList<Row>();
            for(int j=0; j<attributeList.size(); j++)
            {
                Properties p = attributeList.get(j);
                String ldapName = (String) p.get("ATTRIB_LDAP_NAME"); //NO I18N
                String columnName = (String) p.get("ATTRIB_COLUMN_NAME"); //NO I18N
                Integer attributeId = (Integer) p.get("ATTRIB_ID"); //NO I18N
                relationalType = (Integer) p.get("RELATIONAL_TYPE");             //NO I18N

                if( this.toBeExecutedAttributeList != null)
                {
                    if( !this.toBeExecutedAttributeList.contains( ldapName) ) continue;
                }
                // DOMAIN_NAME is processed even when the object lacks that property, so the value
                // comes only from getDBCustomizedValues.
                if(!prop.containsKey(ldapName) && !columnName.equalsIgnoreCase("DOMAIN_NAME")) continue; //NO I18N

                values = (ArrayList) prop.get(ldapName);


                // This replaces the raw list read just above, so the customized values are what
                // gets stored.
                values = ObjectUpdateUtil.getDBCustomizedValues(this.domainName,columnName,ldapName,prop);

                StringBuffer buf = new StringBuffer();
                // For relational type 1, value k of every multi-valued attribute in the table goes
                // into the same k-th row. For example, values [a,b] and [x] give rows {c1=a,c2=x}
                // and {c1=b}. The display text starts with "-", so [a,b] shows as "-a,b".
                if( relationalType.equals(1) ) // multiple
                {
                    buf.append("-");
                    if(values!=null && !values.isEmpty() )
                    {
                        for(int k=0; k<values.size(); k++)
                        {
                            String value =  (String)values.get(k);
                            Row r1 =null;
                            if(multipleTableRowList.size() > k)
                            {
                                r1 =multipleTableRowList.get(k);
                            }
                            else
                            {
                                r1 = new Row(tableName);
                                multipleTableRowList.add(k, r1);
                            }
                            r1.set(columnName, value);
                            r1.set(this.tableKey,sid);
                            buf.append(value);

                            if(k != (values.size()-1))
                            {
                                buf.append(",");//No I18N
                            }
                        }
                    }
                    else
                    {

                        // An empty multi-valued attribute writes "-" into the single-value row
                        // instead, creating that row if needed.
                        if( r==null)
                        {
                            r = new Row(tableName);
                        }
                        r.set(columnName, "-");
                    }
                }
                else
                {
                    if(values!=null && !values.isEmpty() )
                    {
                        if( r==null)
                        {
                            r = new Row(tableName);
                        }
                        r.set(columnName, values.get(0));
                        buf.append(values.get(0));
                    }
                    else
                    {
                        if( r==null)
                        {
                            r = new Row(tableName);
                        }
                        r.set(columnName,"-");
                        buf.append("-");
                    }
                }
                if(viewAttributeList.contains(attributeId))
                {
                    uiValues.put( attributeId, buf.toString());
                }
            }

            if( r != null )
            {
                // Computer rows fork on ROLE: domain controllers update the stored OS version, and
                // any other non-null role goes through the GUID reconciliation.
                if(tableName.equalsIgnoreCase("ADSMComputerGeneralDetails"))
                {
                    
                    String rol = (String) r.get("ROLE");
                    if(rol != null)
                    {
                        if(rol.equalsIgnoreCase("DomainController"))
                        {
                            this.updateDcVersion(r,prop);
                        }
                        else
                        {
                            this.updateObjectGuid(r,tableName,sid);
                        } 
                    }
                }
                // The key is set after the side updates, so those updates see the row without it;
                // the multi-valued rows already carry it from the loop.
                r.set(this.tableKey,  sid);
                rowList.add(r);
            }
            if(multipleTableRowList.size() > 0)
            {
                rowList.addAll(multipleTableRowList);
            }
            // relationalType holds the value from the table's last attribute, so that attribute
            // alone decides which map the table goes to.
            if( relationalType.equals(0) )
            {
                tableRowMap.put(tableName,rowList);
            }
            else
            {
                if( rowList.size() > 0 )
                    relationalTableRowMap.put(tableName,rowList);
            }

        }
    }

    public String queryCompleted() {
        String c = "false"; //NO I18N
        if( this.isCompleted() || this.isCompleted)
        {
            c  =  "true";
        }
        return c;
    }

    /**
     * Receives each object fetched by doAction or by the LDAP query. It applies the object limit,
     * skips objects without an objectGUID, builds the table rows, queues them for this generation
     * and records the GUID.
     */
    public void addRow(Properties prop)
    {                                               
       
        // Full syncs of the computer and user base tables tag each object with an isDeleted value
        // of 2 when no LDAP query is set and 0 when one is set.
        if(!this.isUSNCookie && ( this.baseTableName.equalsIgnoreCase("ADSMCOMPUTERGENERALDETAILS") || this.baseTableName.equalsIgnoreCase("ADSMUSERGENERALDETAILS") )) // // No I18N
        {
            ArrayList a = new ArrayList(); 
            if(this.ldapQuery == null)
            {
                a.add(2);    
            }
            else
            {
                a.add(0);
            }
            prop.put("isDeleted",a);           
        }
     
        ArrayList name = (ArrayList) prop.get("name");
        // A null limit stops the run at once without queuing anything.
        if(noOfObjects == null)
        {
            this.continueAction = false;
            System.out.println("Number Of Objects exceeded beyond the License Limit"); // No I16N
            return;
        }
        // With a numeric limit, an object that arrives after the limit is reached waits for the
        // queue to drain and then stops the run. For example, with "100" the 101st object sees
        // totalCount 100 and is dropped. Text that does not parse only prints the error and leaves
        // the run unlimited.
        if( !noOfObjects.equalsIgnoreCase("unlimited"))
        {
            int licensedCount = 100;
            try {
                licensedCount = Integer.parseInt(noOfObjects);
                if(totalCount >=  licensedCount){
                    this.updateQueue();
                    this.continueAction = false;
                    System.out.println("Number Of Objects exceeded beyond the License Limit"); // No I16N
                    return;
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        try {
            String sid  = ADSyncUtil.getAttr(prop,"objectGUID");
            // Objects without a GUID are not counted against the limit.
            if( sid == null ) {
                reportLogger.log(Level.FINE,"SID is NULL for the Properties : "+prop); //NO I18N
                return;
            }
            totalCount++;
            Hashtable<String,ArrayList<Row>> tableRowMap = new Hashtable<String,ArrayList<Row>>();
            Hashtable<String,ArrayList<Row>> relationalTableRowMap = new Hashtable<String,ArrayList<Row>>();
            Hashtable<Integer,String> uiValues = new Hashtable<Integer,String>();
            this.addRow( prop, sid, tableRowMap,relationalTableRowMap, uiValues);
            
            queue.add( this.generationId, sid, tableRowMap,relationalTableRowMap);
            if(tableRowMap.containsKey("ADSMUserGeneralDetails"))
            {
                // When the user general details table produced a row, its first row is passed on
                // for the ticket user mapping.
                GoldenSilverTicketUtil.updateUserMapping(tableRowMap.get("ADSMUserGeneralDetails").get(0));
            }
            if(!this.guidList.contains(sid))
            {
                this.guidList.add(sid);
            }
            queue.checkForNextUpdate(this.generationId);
        }catch(Exception e){
            reportLogger.fine(prop.toString());
            e.printStackTrace();
        }
    }

    /**
     * Appends the mapped domain name of each non-empty DN to desc, without resetting it, and puts
     * ", " before every entry after the first, even entries that are empty. For example, a desc of
     * "X" with two DNs gives "Xa, b". A DN missing from the map appends the text null. A null tree
     * returns "" and leaves desc unchanged.
     */
    protected String getDescription( String[] containerTree, Hashtable<String,String> dnDomainNameMap)
    {
        String description = "";
        if(containerTree == null)
        {
            return description;
        }
        for( int i =0; i<containerTree.length; i++)
        {
            if( i!=0 ) this.desc = this.desc+", ";
            String val = containerTree[i];
            if(!val.equalsIgnoreCase(""))
            {
                this.desc = this.desc+dnDomainNameMap.get(val);
            }
        }
        return this.desc;
    }
    /**
     * Adds every LDAP name of the report's attributes to the given list, or to a new list when
     * null is passed, and returns it. A null reportId returns a new empty list and ignores the
     * argument.
     */
    public ArrayList<String> getAttributeList(ArrayList<String> attributeList)
    {
        if(this.reportId == null) return new ArrayList<String>();
        if(attributeList == null) attributeList = new ArrayList<String>();
        ArrayList<String> tableNames = ObjectAttributeHandler.getInstance().getTableNames(this.reportId);

        for( int i =0; i<tableNames.size();i++)
        {
            ArrayList<Properties> l = ObjectAttributeHandler.getInstance().getAttributes(tableNames.get(i),this.reportId);
            for(int j=0; j<l.size(); j++)
            {
                Properties p  = l.get(j);
                if(!attributeList.contains( p.get("ATTRIB_LDAP_NAME")) )
                {
                    attributeList.add((String)p.get("ATTRIB_LDAP_NAME"));
                }
            }
        }
        if(this.ldapQuery != null)
        {
            // Membership attributes are not requested for LDAP-query runs.
            attributeList.remove("member");
            attributeList.remove("memberOf");
        }
        // objectSID is always appended, even when it is already present, while objectGUID and
        // sAMAccountName are added only when missing. addRow needs objectGUID and updateDcVersion
        // reads sAMAccountName.
        attributeList.add("objectSID");
        if(!attributeList.contains("objectGUID")) {
            attributeList.add("objectGUID");
        }
        if(!attributeList.contains("sAMAccountName")) {
            attributeList.add("sAMAccountName");
        }
        return attributeList;
    }
    /**
     * Busy-waits in 100 ms steps, with no timeout, until the queue reports this generation
     * finished.
     */
    protected void updateQueue() {
        if( this.updateDetails ) {
            while( !this.queue.isCompleted(this.generationId)) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Called at the end of every Action run. It waits for the queued rows, stores the generation
     * status with desc, deregisters the generation and then releases every waiter by setting the
     * flags.
     */
    protected void completedAction()
    {
        if( this.updateDetails ) {
            reportLogger.log(Level.INFO,"Receiving Completed Action"); //NO I18N
            updateQueue();
            reportLogger.log(Level.INFO,"Updating Completed Action"); //NO I18N
            ObjectUpdateHandler.updateReportGenerationDetails(this.generationId,1, this.desc, this.loginId);
            queue.deRegister(generationId);
        }
        this.isCompleted = true;
        this.continueAction=false;
    }
    /**
     * Without an LDAP query this blocks until the run completes. With a query it only clears
     * continueAction, which ends controlUI's loop and makes isCompleted() return true.
     */
    public void stop(HttpServletRequest request)
    {
        reportLogger.log(Level.INFO,"Receiving Stop Action"); //NO I18N
        if(this.ldapQuery == null)
        {
            while( !this.isCompleted)
            {
                try
                {
                    Thread.sleep(100);  
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            this.continueAction = false;
        }
    }
    /**
     * Differs from the isCompleted field: it is true as soon as continueAction is cleared, for
     * example at the object limit, before completedAction has run.
     */
    public boolean isCompleted()
    {
        return !this.continueAction;
    }
    public boolean isListenerCompleted()
    {
        return this.isCompleted;
    }

    /**
     * Emits the client's button toggle script, and does nothing when no writer is attached.
     */
    protected void setClientButtons(boolean flag)
    {
        if( out != null )
        {
            out.write("<script> setClientButtons("+flag+"); </script>");
            out.flush();
        }
    }

    /**
     * Holds the calling thread for the whole run with the writer attached, so updateUI writes live
     * output. The client buttons are switched on once, on the first poll while the writer is
     * healthy. A run that has already completed returns without attaching the writer.
     */
    public void controlUI(PrintWriter writer)
    {
        if( this.isCompleted )
        {
            return;
        }
        this.out = writer;
        boolean actionSet = false;
        while( !(this.isCompleted) && this.continueAction)
        {
            try
            {
                if( this.continueAction && !(this.out.checkError()) && !actionSet)
                {
                    setClientButtons(true);
                    actionSet = true;
                }
                Thread.sleep(this.sleepMillis);
                // Only the first poll sleeps 700 ms; every later poll sleeps 200 ms.
                if( this.sleepMillis == 700)
                {
                    this.sleepMillis = 200;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                out.write("<b> Error Occured : "+e.getMessage()+" </b>");
            }
        }
        boolean check = true;
        try
        {
            // The final button reset and buffer drain happen only when the run really completed
            // and the writer has no error; a stop at the object limit leaves the buttons as they
            // were.
            if( this.out == null || this.out.checkError() || !this.isCompleted) check = false;
        }
        catch(Exception e)
        {
            check = false;
            e.printStackTrace();
        }
        if( check )
        {
            try
            {
                setClientButtons(false);
                this.updateOutList();
                if(out != null)
                {
                    this.out.flush();
                }
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        // Detaches the writer, so later updates are buffered instead of written.
        this.out = null;
    }

    /**
     * Returns the text after "search<id>=" up to the next "&" or the end of the string, or "" when
     * the key is absent. For example, "search5=abc&search6=x" with id 5 gives "abc".
     */
    public String getSearchString( String searchString, Integer id)
    {

        String val = "";
        int index = searchString.indexOf("search"+id+"=");  //NO I18N
        if( index != -1)
        {
            if( searchString.indexOf("&",index) != -1)
            {
                val =  searchString.substring(searchString.indexOf("=",index)+1,searchString.indexOf("&",index));    
            }
            else
            {
                val = searchString.substring(searchString.indexOf("=",index)+1);  
            }
        }
        return val;
    }
    
    /**
     * Walks every sid's attribute map and stores each value list back under its own id; no key is
     * added or removed while the keys are being enumerated.
     */
    public void getCustomizedMultipleValues(Hashtable<String,Hashtable<Integer,ArrayList<Object>>> multipleValuesSids)
    {
        Enumeration e1 = multipleValuesSids.keys();
        while( e1.hasMoreElements())
        {
            String sid = (String) e1.nextElement();
            Hashtable<Integer,ArrayList<Object>> colVsValues =  multipleValuesSids.get(sid);
            Enumeration e = colVsValues.keys();
            while( e.hasMoreElements())
            {
                Integer attributeId = (Integer) e.nextElement();
                ArrayList<Object> values = colVsValues.get(attributeId);
                colVsValues.put( attributeId, values);
            }
        }
    }

    /**
     * Reads the current generation from this listener's result table.
     */
    public ArrayList<Hashtable<Object,String>> getRows(ArrayList<Properties> attributeList,Properties attributeProp, boolean ascending, int startIndex, int numOfObjects, Hashtable<String,Hashtable<Integer,ArrayList<Object>>> multipleValuesSids,Criteria crit)
    {
        return getRows( this.generationId, this.resultTableName, attributeList, attributeProp, ascending, startIndex, numOfObjects, multipleValuesSids, crit);
    }

    /**
     * Builds one query that joins the result table to every detail table holding a single-valued
     * or on-click attribute, filtered by generation and the optional criteria. Each row becomes an
     * attribute id to display text map that also carries the key. Multi-valued attributes are not
     * selected; they only add an empty placeholder per sid to multipleValuesSids. A failure before
     * the loop returns null, and a failure during the loop returns the rows read so far.
     */
    public ArrayList<Hashtable<Object,String>> getRows(Long generationId,String tableName,ArrayList<Properties> attributeList,Properties attributeProp, boolean ascending, int startIndex, int numOfObjects, Hashtable<String,Hashtable<Integer,ArrayList<Object>>> multipleValuesSids,Criteria crit)
    {
        Connection connection = null;
        ArrayList<Hashtable<Object,String>> resultList = null;
        try {
            ArrayList<Column> selectColumnList = new ArrayList<Column>();
            Table baseTable = Table.getTable(tableName);
            SelectQuery query = new SelectQueryImpl(baseTable);

            ArrayList<String> tableNames = new ArrayList<String>();
            boolean relationalTypePresent  = false;
            for(int i=0; i<attributeList.size(); i++)
            {
                Properties attributeProperties = attributeList.get(i);
                Integer relationalType = (Integer) attributeProperties.get("RELATIONAL_TYPE");
                if( relationalType.equals(1) )
                {
                    relationalTypePresent = true;
                    continue;
                }
                String table = attributeProperties.getProperty("TABLE_NAME");
                Column column = Column.getColumn(table,attributeProperties.getProperty("ATTRIB_COLUMN_NAME"));
                selectColumnList.add(column);
                if( !tableNames.contains(table) )
                {
                    tableNames.add(table);
                }
            }
             // This is the Code for the OnClick Value
            ArrayList<Properties> onClickTextAttributeList = getOnClickTextAttributes();
            for(int i=0; onClickTextAttributeList != null && i<onClickTextAttributeList.size(); i++)
            {
                Properties p = onClickTextAttributeList.get(i);
                String table = p.getProperty("TABLE_NAME");
                String columnName = p.getProperty("ATTRIB_COLUMN_NAME");
                Column column = Column.getColumn(table,columnName);
                selectColumnList.add(column);

                if( !tableNames.contains(table) )
                {
                    tableNames.add(table);
                }
            }

            for(int i=0; i<tableNames.size(); i++)
            {
                String table = tableNames.get(i);
                // Every detail table is joined to the result table on tableKey.
                Join join = new Join(baseTable,Table.getTable(table),new String[]{this.tableKey},new String[]{this.tableKey},1);
                query.addJoin(join);
            }
            query.addSelectColumns(selectColumnList);
            // The key is selected last, which is why it is read at position
            // selectColumnList.size()+1; with three attribute columns it is at index 4.
            query.addSelectColumn(Column.getColumn(tableName,this.tableKey));
            Criteria generationCriteria = new Criteria(Column.getColumn(tableName,"REPORT_GENERATION_ID"),generationId,0);
            if(crit != null)
            {
                generationCriteria = generationCriteria.and(crit);
            }
            query.setCriteria(generationCriteria);
            // -1 means no paging, so all rows of the generation are returned.
            if( startIndex != -1 )
            {
                query.setRange(new Range(startIndex,numOfObjects));
            }
            // Sorting applies only when the sort attribute names its table.
            if(attributeProp != null && attributeProp.getProperty("TABLE_NAME") != null) {
                SortColumn sortcolumn = new SortColumn(Column.getColumn(attributeProp.getProperty("TABLE_NAME"),attributeProp.getProperty("ATTRIB_COLUMN_NAME")),ascending);
                query.addSortColumn(sortcolumn);
            }
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();

            DataSet dataSet = relationalAPI.executeQuery(query, connection);
            resultList = new ArrayList<Hashtable<Object,String>>();
            while(dataSet.next())
            {
                Hashtable<Object,String> resultTable = new Hashtable<Object,String>();

                fillResult(dataSet, resultTable, attributeList);
                fillResult(dataSet, resultTable, onClickTextAttributeList);

                String sid = (String) dataSet.getValue(selectColumnList.size()+1);
                if(sid!=null)
                {
                    resultTable.put(this.tableKey, sid);
                }
                if( relationalTypePresent )
                {
                    multipleValuesSids.put( sid, new Hashtable<Integer,ArrayList<Object>>());
                }
                resultList.add(resultTable);
            }
            dataSet.close();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if( connection != null) connection.close();
            } catch(SQLException se) {
                se.printStackTrace();
            }
        }
        return resultList;
    }
    /**
     * Copies the non-null value of each single-valued attribute into the result under its
     * attribute id, using the display text from getUICustomizedValues. An error on one attribute
     * is printed and the remaining attributes are still filled.
     */
    private void fillResult(DataSet dataSet, Hashtable<Object,String> result, ArrayList<Properties> attributeList){
       
       for(int i=0; attributeList != null && i<attributeList.size(); i++)
           {
            try{
                Properties attributeProperties = attributeList.get(i);
                Integer relationalType = (Integer) attributeProperties.get("RELATIONAL_TYPE");
                if( relationalType.equals(1) )
                {
                    continue;
                }
                String columnName = attributeProperties.getProperty("ATTRIB_COLUMN_NAME");
                Integer attributeId = (Integer) attributeProperties.get("ATTRIB_ID");
                if(dataSet.getValue(columnName)!=null)
                {
                    Object obj = dataSet.getValue(columnName);
                    result.put(attributeId, this.getUICustomizedValues(attributeId,obj));
                }
            }catch(Exception e){
                e.printStackTrace();
            }
           }
       }
    /**
     * Parses each "{id,table,column}" group in the on-click template into attribute properties
     * with relational type 0. For example, "{12,T,NAME}" gives id 12, table T and column NAME.
     * Returns null when there is no template, and callers test for that.
     */
    private ArrayList<Properties> getOnClickTextAttributes() {
        if(this.onClickText!=null && !this.onClickText.equalsIgnoreCase(""))
        {
            ArrayList<Properties> list = new ArrayList<Properties>();
            int from=0;
            int index=-1;
            while((index =this.onClickText.indexOf("{",from)) != -1)
            {
                // A "{" with no matching "}" makes the substring throw, and the exception ends the
                // whole getRows call in its catch.
                from = this.onClickText.indexOf("}", index);
                String ids = this.onClickText.substring(index+1, from);
                StringTokenizer token = new StringTokenizer(ids, ",");
                Properties p = new Properties();
                p.put( "ATTRIB_ID", Integer.valueOf(token.nextToken()));
                p.put( "TABLE_NAME", token.nextToken());
                p.put( "ATTRIB_COLUMN_NAME", token.nextToken());
                p.put( "RELATIONAL_TYPE", 0);

                list.add(p);
            }
            return list;
        }
       return null;
    }

    /**
     * Worker thread for one run. It keeps the run's arguments and works on the enclosing
     * listener's fields, which the caller and controlUI watch while it runs.
     */
    public class Action extends Thread
    {
        private ArrayList<String> containerList = null;
        private ArrayList<String> attributeList = null;
        private NativeListener listener         = null;
        private Hashtable<String,String> dnDomainNameMap = null;
        private Long loginId = null;
        private String query = null;
        private String base_dn = null;
        private boolean allMembers = false;
        
        /**
         * The thread name uses the domain of the first container, so the container list must not
         * be empty.
         */
        public Action( Long loginId,ArrayList<String> list, ArrayList<String> attributeList, NativeListener li,Hashtable<String,String> map, String query, String base_dn,boolean allMembers)
        {
            this.loginId = loginId;
            this.containerList = list;
            this.attributeList = attributeList;
            this.listener      = li;
            this.dnDomainNameMap = map;
            this.query = query;
            this.base_dn = base_dn;
            this.allMembers = allMembers;
            super.setName("ObjectListener-Action "+ObjectListener.this.baseTableName+" "+dnDomainNameMap.get(containerList.get(0)));
        }
        /**
         * Processes the containers in order and stops at the first one that fails. Each container
         * is registered with the queue, marked before the pass, fetched, waited on in the queue,
         * and then marked again as success or failure. completedAction always runs at the end,
         * even after an error.
         */
        public void run()
        {
            ObjectListener.this.errorMessage = null;
            ObjectListener.this.guidList = new ArrayList<String>();
            ObjectListener.this.updatedCount = 0;
            Hashtable<String,Object> tableProps = null ;
            try
            {
                for(int i=0; i<containerList.size(); i++)
                {
                    try
                    {
                        String dn = containerList.get(i);
                        ObjectListener.this.domainName = dnDomainNameMap.get(dn);
                        if( ObjectListener.this.reportId != null )
                        {
                            // The queue properties are built once and reused for every container.
                            if( tableProps == null )
                            {
                                tableProps = ObjectListener.this.getQueueProps();
                            }
                            ObjectListener.this.queue.registerForUpdation( ObjectListener.this.baseTableName, ObjectListener.this.domainName, ObjectListener.this.generationId,tableProps);
                        }
                        // The full-sync path reads reportId.intValue(), so it needs a report id.
                        if(query==null)
                        {
                            if(! ObjectListener.this.isUSNCookie)
                            {
                                ObjectListener.updateDeletedObjects(ObjectListener.this.domainName, ObjectListener.this.baseTableName, 0, 2);
                                if(ObjectListener.this.reportId.intValue() == 210)
                                {
                                    // For report id 210 the computer schedule table is also marked
                                    // with 2 before the pass, 1 on failure and 3 on success.
                                    AutoConfigScheduleHandler.updateScheduleTable(ObjectListener.this.domainName,"Computer_Schedule",null, 2);
                                }
                            }
                            ObjectListener.this.doAction(ObjectListener.this.domainName,loginId,dn, attributeList, allMembers, listener);
                        }
                        else
                        {
                            ADHandler.getObjects(ObjectListener.this.domainName, loginId, base_dn, attributeList, query, listener);
                        }
                        // Waits until this container's rows are stored before the success marking
                        // that follows.
                        ObjectListener.this.updateQueue();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                          ObjectListener.this.errorMessage = e.getMessage();
                        if(query==null && !ObjectListener.this.isUSNCookie)
                        {
                              ObjectListener.updateDeletedObjects( ObjectListener.this.domainName, ObjectListener.this.baseTableName, 2,0);
                            if(ObjectListener.this.reportId.intValue() == 210){
                                AutoConfigScheduleHandler.updateScheduleTable( ObjectListener.this.domainName,"Computer_Schedule",null, 1);
                            }
                        }
                        
                        // Remaining containers are skipped after a failure, and errorMessage makes
                        // getResultCount return -1.
                        break;
                    }
                    if(query==null && !ObjectListener.this.isUSNCookie) {
                          ObjectListener.updateDeletedObjects( ObjectListener.this.domainName, ObjectListener.this.baseTableName, 2,1);
                          if(ObjectListener.this.reportId.intValue() == 210){
                                AutoConfigScheduleHandler.updateScheduleTable(ObjectListener.this.domainName,"Computer_Schedule",null, 3);
                        }
                    }
                }
            }
            catch( Exception e)
            {
                e.printStackTrace();
            }
            // Counters are reset before completion so the next run starts from zero.
            ObjectListener.this.updatedCount = 0;
            ObjectListener.this.totalCount   = 0;
            ObjectListener.this.completedAction();
        }
    }
    
    /**
     * Removes from this generation's results every object whose LAST_LOGON_TIME in tableName meets
     * the comparison against time. The matching GUIDs are collected first and then deleted from
     * the result table in one call; nothing is deleted when none match.
     */
    public void deleteResult(String tableName ,long time)
    {
        try
        {
            SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
            Criteria crit = new Criteria(Column.getColumn(tableName,"LAST_LOGON_TIME"),time,5);
            crit = crit.and(new Criteria(Column.getColumn(this.resultTableName,"REPORT_GENERATION_ID"),this.generationId,0));
            sq.setCriteria(crit);

            Join join = new Join(Table.getTable(tableName), Table.getTable(this.resultTableName),new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},2);
            sq.addJoin(join);
            sq.addSelectColumn(Column.getColumn(tableName,"OBJECT_GUID"));
            DataObject dataObj = CommonUtil.getPersistence().get(sq);
            ArrayList<String> l = new ArrayList<String>();
            Iterator it = dataObj.getRows(tableName);
            while(it.hasNext())
            {
                Row r = (Row)it.next();
                l.add((String)r.get("OBJECT_GUID"));
            }
            if( l.size() > 0 )
            {
                String[] guids = new String[l.size()];
                for( int i=0; i< l.size();i++)
                {
                    guids[i] = l.get(i);
                }
                // All collected GUIDs go into one array criteria, which is also limited to the
                // current generation.
                Criteria c = new Criteria(Column.getColumn(this.resultTableName,"OBJECT_GUID"),guids,8);
                c = c.and(new Criteria(Column.getColumn(this.resultTableName,"REPORT_GENERATION_ID"),this.generationId,0));
                CommonUtil.getPersistenceLite().delete(c); 
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Filled by updateObjectGuid during a run, then consumed and replaced with new lists in
     * executeTask.
     */
    public ArrayList<HashMap<String,String>> wsGuids = new ArrayList<HashMap<String,String>>();
    public ArrayList<HashMap<String,String>> msGuids = new ArrayList<HashMap<String,String>>();      
    
    /**
     * Entry point for one report run. It records the generation, starts the Action thread and, for
     * a full sync, waits for it to finish before the per-report follow-up work. Every follow-up
     * step uses the domain of the first container only. The generation details are written again
     * at the end.
     */
    public void executeTask(ArrayList<String> containerList, Hashtable<String,String> dnDomainNameMap,ArrayList<Hashtable<String,String>> inputParams, String query, String base_dn,boolean allMembers)
    {
        try
        {
            this.ldapQuery = query;
            this.isCompleted = false;
            this.desc = "Report generated for the domain(s) "+dnDomainNameMap.get(containerList.get(0)); //NO I18N
            if( this.reportId != null )
            {
                this.generationId = ObjectUpdateHandler.addReportGenerationDetails(this.reportId ,this.desc, this.loginId);
            }
            // The worker always runs with login id 1 and the report's full attribute list.
            Action action = this.new Action(1L, containerList, this.getAttributeList(null), this,dnDomainNameMap,this.ldapQuery,base_dn,allMembers);
            action.start();
            // With an LDAP query the worker keeps running while the follow-up steps below start;
            // for report id 503 each poll waits an extra second.
            if(this.ldapQuery == null)
            {
                while( !this.isCompleted)
                {
                    try
                    {
                        Thread.sleep(200);
                        if(this.reportId != null && this.reportId.intValue() == 503)
                        {
                            Thread.sleep(1000);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            // Ad hoc runs without a report id skip all follow-up work.
            if( this.reportId == null )
            {
                return;
            }
            if(this.reportId.intValue() == 503)
            {
                // Follow-up for report id 503 is done only when group policy objects were stored
                // for the containers.
                int gpoRowsCount =  DirectoryObjectAPI.getInstance().getObjectRowsCount(containerList, dnDomainNameMap,"groupPolicyContainer");
                if(gpoRowsCount >0)
                {
                    GPOManagementListener.getInstance().addGPONameInQueue(dnDomainNameMap.get(containerList.get(0)));
                    GPOAlertProfileListener.getInstance().CreateDefaultAlertProfile(dnDomainNameMap.get(containerList.get(0)));
                }
            }
            else if(this.reportId.intValue() == 210 || this.compSyncChanges)
            {
                // Computer follow-up runs only on full syncs, and only when the run was not
                // USN-based or compSyncChanges is set.
                if(ldapQuery == null && ( !this.isUSNCookie || this.compSyncChanges ) ){
                    if(wsGuids.size() != 0 ){
                        MSHandler.addORUpdateServers(dnDomainNameMap.get(containerList.get(0)),wsGuids,"no",4096L,false);
                        reportLogger.log(Level.INFO,"Following workstations readded: "+wsGuids);
                        // The lists are replaced after use, so the next run starts empty.
                        wsGuids = new ArrayList<HashMap<String,String>>();
                    }
                    if(msGuids.size() != 0){
                        MSHandler.addORUpdateServers(dnDomainNameMap.get(containerList.get(0)),msGuids,"no",16L,false);
                        reportLogger.log(Level.INFO,"Following member servers readded: "+msGuids);
                        msGuids = new ArrayList<HashMap<String,String>>();
                    }
                    AutoConfigHandler.getInstance().removeDeletedComputers(dnDomainNameMap.get(containerList.get(0)));        
                    AutoConfigHandler.getInstance().autoAddComputers(dnDomainNameMap.get(containerList.get(0))); 
                    // Terminal server details are refreshed on a separate thread so that
                    // executeTask does not wait for them.
                    Thread thread = new Thread(new Runnable() {
                        final Hashtable<String,String> dnDomainNameMapF = dnDomainNameMap;
                        final ArrayList<String> containerListF = containerList;
                        public void run() {
                            try {
                                EventDataUtil.updateTerminalServerDetails(dnDomainNameMapF.get(containerListF.get(0)),null);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                    NonConfiguredDCDetails.getInstance();
                    NonConfiguredDCDetails.getDCCount(dnDomainNameMap.get(containerList.get(0)),true);
                    ProcessObject.updateExchangeServerDetails(dnDomainNameMap.get(containerList.get(0)));
                    
                }
                
            }
            
            // Alert filter details are refreshed on full runs, or on USN runs when syncChanges is
            // set.
            if(!isUSNCookie || this.syncChanges){
                AlertProfileHandler.updateFilterDetailsMap(dnDomainNameMap.get(containerList.get(0)));
            }
            
            ObjectUpdateHandler.updateReportGenerationDetails(this.generationId,1, this.desc, this.loginId);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Set by Action.run when a container fails, and cleared at the start of each run.
     */
    protected String errorMessage = null;
    /**
     * Returns -1 after a failed run, otherwise the number of stored objects for this generation.
     */
    public Integer getResultCount()
    {
        if( this.errorMessage != null ) return -1;
        return ObjectUpdateHandler.getSIDReportCount(this.generationId,this.resultTableName);
    }
    /**
     * Localized default, replaced by the report name in init.
     */
    protected String title = rb.getString("adap.ObjectListener.Active_Directory_Reports");
    
    /**
     * Static, so the index writer, searcher and their flags are shared by every listener instance.
     */
    public static IndexWriter writerUser;   //NO I18N
    public static IndexSearcher searcher;   //NO I18N
    public static Boolean isWriterEnabled = false;  //NO I18N
    public static Boolean isSearcherEnabled = false; //No I18N
    
    public void exportReport(int reportId, Long loginId, Long generationId , ObjectUpdateTask listener, boolean zip, Long schedule_id,String dir) { }
    protected String[] cks = null;

	/**
	 * Lists the LDAP name of every report attribute in table order. Unlike getAttributeList it
	 * keeps duplicates, adds no extra names, and needs a non-null reportId.
	 */
	public ArrayList<String> getReportAttributeList() {
		ArrayList<String> attributeList = new ArrayList<String>();
		ArrayList<String> tableNames = ObjectAttributeHandler.getInstance().getTableNames(this.reportId);
        for( int i =0; i<tableNames.size();i++)
        {
            ArrayList<Properties> l = ObjectAttributeHandler.getInstance().getAttributes(tableNames.get(i),this.reportId);
            for(int j=0; j<l.size(); j++)
            {
                Properties p  = l.get(j);
                attributeList.add((String)p.get("ATTRIB_LDAP_NAME"));
            }
        }
        return attributeList;
	}
    /**
     * Same paged read as getRows, but it joins on OBJECT_GUID, has no on-click columns, takes the
     * sort column directly, and adds each row's MESSAGE. The row maps use the keys "OBJECT_GUID"
     * and "MESSAGE", and the query and the result list are logged at INFO.
     */
    public ArrayList<Hashtable<Object,String>> getModifyRows(Long id,String tableName, ArrayList<Properties> attributeList, Column sortColumn,boolean ascending, int startIndex, int numOfObjects, Hashtable<String,Hashtable<Integer,ArrayList<Object>>> multipleValuesSids,Criteria crit) {
    	Connection connection = null;
        ArrayList<Hashtable<Object,String>> resultList = null;
        try {
            ArrayList<Column> selectColumnList = new ArrayList<Column>();
            Table baseTable = Table.getTable(tableName);
            SelectQuery query = new SelectQueryImpl(baseTable);

            ArrayList<String> tableNames = new ArrayList<String>();
            boolean relationalTypePresent  = false;
            for(int i=0; i<attributeList.size(); i++)
            {
                Properties attributeProperties = attributeList.get(i);
                Integer relationalType = (Integer) attributeProperties.get("RELATIONAL_TYPE");
                if( relationalType.equals(1) )
                {
                    relationalTypePresent = true;
                    continue;
                }
                String table = attributeProperties.getProperty("TABLE_NAME");
                Column column = Column.getColumn(table,attributeProperties.getProperty("ATTRIB_COLUMN_NAME"));
                selectColumnList.add(column);
                if( !tableNames.contains(table) )
                {
                    tableNames.add(table);
                }
            }

            for(int i=0; i<tableNames.size(); i++)
            {
                String table = tableNames.get(i);
                Join join = new Join(baseTable,Table.getTable(table),new String[]{"OBJECT_GUID"},new String[]{"OBJECT_GUID"},1);
                query.addJoin(join);
            }
            query.addSelectColumns(selectColumnList);
            // The GUID is taken from baseTableName, which need not be the tableName being read.
            query.addSelectColumn(Column.getColumn(this.baseTableName,"OBJECT_GUID"));
            query.addSelectColumn(Column.getColumn(tableName,"MESSAGE"));
            Criteria generationCriteria = new Criteria(Column.getColumn(tableName,"REPORT_GENERATION_ID"),id,0);
            if(crit != null)
            {
                generationCriteria = generationCriteria.and(crit);
            }
            query.setCriteria(generationCriteria);
            if( startIndex != -1 )
            {
                query.setRange(new Range(startIndex,numOfObjects));
            }
            if(sortColumn != null) {
                SortColumn sort = new SortColumn(sortColumn,ascending);
                query.addSortColumn(sort);
            }
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();

            reportLogger.log(Level.INFO,"QUERY : "+query); //NO I18N
            DataSet dataSet = relationalAPI.executeQuery(query, connection);
            resultList = new ArrayList<Hashtable<Object,String>>();
            while(dataSet.next())
            {
                Hashtable<Object,String> resultTable = new Hashtable<Object,String>();
                for(int i=0; i<attributeList.size(); i++)
                {
                    Properties attributeProperties = attributeList.get(i);
                    Integer relationalType = (Integer) attributeProperties.get("RELATIONAL_TYPE");
                    if( relationalType.equals(1) )
                    {
                        relationalTypePresent = true;
                        continue;
                    }
                    String columnName = attributeProperties.getProperty("ATTRIB_COLUMN_NAME");
                    Integer attributeId = (Integer) attributeProperties.get("ATTRIB_ID");
                    if(dataSet.getValue(columnName)!=null)
                    {
                        Object obj = dataSet.getValue(columnName);
                        resultTable.put(attributeId, this.getUICustomizedValues(attributeId,obj));
                    }
                }
                // The GUID and MESSAGE were selected after the attribute columns, so they sit at
                // positions size+1 and size+2.
                String sid = (String) dataSet.getValue(selectColumnList.size()+1);
                String message = (String) dataSet.getValue(selectColumnList.size()+2);
                if(sid!=null)
                {
                    resultTable.put("OBJECT_GUID", sid);
                }
                if(message != null)
                {
                    resultTable.put( "MESSAGE", message);
                }
                if( relationalTypePresent )
                {
                    multipleValuesSids.put( sid, new Hashtable<Integer,ArrayList<Object>>());
                }
                resultList.add(resultTable);
            }
            reportLogger.log(Level.INFO,"LIST : "+resultList); //NO I18N
            dataSet.close();
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if( connection != null) connection.close();
            } catch(SQLException se) {
                se.printStackTrace();
            }
        }
        return resultList;
	}
}
