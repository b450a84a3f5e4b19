/*
 * Stores verification records that link a data source, a policy and a query, and uses them to
 * import enrollment data for users. Request parameters flow through setSQAVRow into a row that the
 * add and update methods persist. getSQAVerfications reads records back as Hashtables, adding the
 * data source name, policy name and admin status; fetchData runs the first record's query through
 * the enrollment data fetcher, and populate builds profiles from the fetched users and reports
 * totals and failures. getDataSources lists external data sources with a derived authentication
 * type, and getImportColumn decodes the COLUMN_FLAGS bits. All methods are static and share no
 * state apart from the logger.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPRoleHandler;
import com.adventnet.sym.adsm.common.server.reports.AuditReportHandler;
import com.adventnet.sym.adsm.common.server.scheduler.ScheduleQAFetcher;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;
import com.calvodex.adssp.server.authentication.ADSSPUserHandler;
import com.calvodex.adssp.server.configuration.autoenrollment.datafetcher.DataProviderEnrollmentHandler;
import com.calvodex.adssp.server.configuration.technician.TechnicianUtil;
import com.calvodex.adssp.server.db.util.DBUtil;
import com.calvodex.adssp.server.i18n.ResourceBundleMgr;
import com.calvodex.adssp.server.mfa.audit.MFAAudit;
import com.calvodex.adssp.server.usermanagement.profile.ProfileBuilder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class ProviderHandler {
	private static final Logger LOGGER = Logger.getLogger(ProviderHandler.class.getName());
	public static Long addSQAVerification(HttpServletRequest request)
    {
		// Stays 0 when anything below throws, so callers can treat 0L as a failed add.
		Long verId=0L;
        try
        {
            DataObject obj= CommonUtil.getPersistence().constructDataObject();                    
            Row r = new Row("SSPSQAVerification");
            // setSQAVRow never sets VERIFICATION_ID, so the ID is read back from the DataObject
            // after the add below rather than taken from the request.
            setSQAVRow(request, r);
            obj.addRow(r);
            CommonUtil.getPersistence().add(obj);
            Row nR = obj.getRow("SSPSQAVerification");
            verId= (Long) nR.get("VERIFICATION_ID");
        }
        catch(Exception e)
        {
        	// The exception message is put on the request as statusMessage so the caller can
        	// report it; the return value alone only signals failure by being 0.
        	request.setAttribute("statusMessage", e.getMessage());
            LOGGER.log(Level.SEVERE, " :: Exception in addSQAVerification :: "+e.getMessage(),e);
        }
        	return verId;
    }
    /**
     * Looks the record up by ID and rewrites every column from the request; an unknown ID leaves
     * the empty DataObject untouched, so nothing is written and no error is logged.
     */
    public static void updateSQAVerification(Long verId, HttpServletRequest request)
    {
        try
        {
            Criteria crit = new Criteria(Column.getColumn("SSPSQAVerification", "VERIFICATION_ID"),verId,QueryConstants.EQUAL);
            DataObject obj= CommonUtil.getPersistence().get("SSPSQAVerification", crit);
            if(!obj.isEmpty()){
                Row r = obj.getRow("SSPSQAVerification");   
                setSQAVRow(request, r);
                obj.updateRow(r);
                CommonUtil.getPersistence().update(obj);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, " :: Exception in updateSQAVerification :: "+e.getMessage(),e);
        }
    }

    /**
     * Copies the form fields into the row without saving it; the add and update methods persist it
     * afterwards.
     */
    public static void setSQAVRow(HttpServletRequest request, Row r) 
    {            
        String verName= request.getParameter("VERIFICATION_NAME");
        // new Long throws NumberFormatException when DSID, POLICY_ID or IMPORT_COLUMNS is missing
        // or not numeric, which aborts the add or update in its catch block.
        Long dsId=new Long(request.getParameter("DSID"));
        Long policyId= new Long(request.getParameter("POLICY_ID"));
        String query=  request.getParameter("QUERY");
        Long importColumn = new Long((String)request.getParameter("IMPORT_COLUMNS"));
        // Only presence matters: OVERWRITE=false still yields true, and the flag is false only
        // when the parameter is absent.
        Boolean overwrite = request.getParameter("OVERWRITE") != null ? true : false;
		// Only the name is URI-decoded; the query is stored exactly as received.
		r.set("VERIFICATION_NAME", StrUtil.decodeURIComponent(verName));
        r.set("DSID", dsId);
        r.set("POLICY_ID", policyId);
        r.set("QUERY", query);
        r.set("COLUMN_FLAGS", importColumn);
        r.set("OVERWRITE", overwrite);
    }
    
    /**
     * Returns one Hashtable per matching record, or an empty list when nothing matches or any step
     * throws.
     */
    public static ArrayList getSQAVerfications(Long verId)
    {
    	ArrayList verList=new ArrayList();
        try	{
        	Credential cred = AuthUtil.getUserCredential();
			// With no credential, login ID 1 is used for the role check and the domain lookup
			// below.
			Long loggedOnLoginId = 1L;
			if(cred != null){
				loggedOnLoginId = cred.getLoginId();
			}
			ArrayList tablesList = new ArrayList();
			tablesList.add("SSPSQAVerification");
			tablesList.add("DataSource");
			tablesList.add("PolicyConfiguration");
			// A null verId means no ID filter, so every record visible to the user is listed.
			Criteria crit = verId == null ? null : new Criteria(Column.getColumn("SSPSQAVerification", "VERIFICATION_ID"),verId,QueryConstants.EQUAL);
            // Users who fail this check only see records whose policy is one their domain may
            // enroll into; the IN criteria is ANDed onto any ID filter.
            if(!ADMPRoleHandler.isADSSPUser(loggedOnLoginId)){
            	String domainName = DomainHandler.getDomainName(loggedOnLoginId);
            	ArrayList policyIds = PolicyHandler.getPolicyIdsWithEnrollPermission(domainName);
            	Criteria c = new Criteria(new Column("SSPSQAVerification","POLICY_ID"),policyIds.toArray(new Long[policyIds.size()]),QueryConstants.IN);
            	crit = crit == null ? c : crit.and(c);
            }
            // Rows of all three tables that match the criteria come back in one DataObject, and
            // the lookups inside the loop pick the related DataSource and PolicyConfiguration rows
            // out of it.
            DataObject obj= CommonUtil.getPersistence().get(tablesList, crit);
            if(!obj.isEmpty()){
                Iterator it = obj.getRows("SSPSQAVerification");
                while(it.hasNext()){
                    Row r = (Row)it.next();           
                    Long dsId = (Long)r.get("DSID");
                    Long pId = (Long)r.get("POLICY_ID");
                    Hashtable props =  new Hashtable();
                    // verId is overwritten with each row's own ID, which getAdminStatus below then
                    // uses.
                    verId = (Long)r.get("VERIFICATION_ID");
                    props.put("VERIFICATION_ID", verId);
                    props.put("VERIFICATION_NAME", (String)r.get("VERIFICATION_NAME"));
                    props.put("DSID", dsId);
                    props.put("POLICY_ID", pId);
                    props.put("QUERY", (String)r.get("QUERY"));
                    props.put("OVERWRITE", (Boolean)r.get("OVERWRITE"));
                    Long columnFlags = (Long)r.get("COLUMN_FLAGS");
                    // Missing or zero flags fall back to 3 (question and answer)
                    props.put("COLUMN_FLAGS", columnFlags != null && !columnFlags.equals(0L) ? columnFlags : 3L);
                    // r is reused for the related row; when no matching DataSource or
                    // PolicyConfiguration row is present, the name is shown as "-".
                    r = obj.getRow("DataSource", new Criteria(Column.getColumn("DataSource", "DSID"),dsId,QueryConstants.EQUAL));
                    props.put("DSNAME", r!=null ? r.get("DSNAME") : "-");
                    r = obj.getRow("PolicyConfiguration", new Criteria(Column.getColumn("PolicyConfiguration", "POLICY_ID"),pId,QueryConstants.EQUAL));
                    props.put("POLICY_NAME", r!=null ? r.get("POLICY_NAME") : "-");
                    props.put("ADMIN_STATUS", ScheduleQAFetcher.getAdminStatus(verId));
                    verList.add(props);                    
                }
            }
        }
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, " :: Exception in getSQAVerfications :: "+e.getMessage(),e);
		}
        return verList;
    }
    public static void deleteSQAVerification(Long verId)
    {
        try
        {
            CommonUtil.getPersistence().delete(new Criteria(Column.getColumn("SSPSQAVerification", "VERIFICATION_ID"), verId, QueryConstants.EQUAL));
        }
        catch(Exception e)
        {
        	LOGGER.log(Level.SEVERE, " :: Exception in deleteSQAVerification :: "+e.getMessage(),e);
        }
    }
    
    /**
     * The policyId argument is passed on to the fetcher; the POLICY_ID stored in the record is not
     * used here.
     */
    public static Hashtable<String,ArrayList> fetchData(Long verId, Long policyId) throws Exception
    {
    	try 
    	{
            // Only the first record is used; an unknown ID or one the user may not see gives an
            // empty list, and get(0) then throws, which the catch turns into the invalid-query
            // error.
            Hashtable props = (Hashtable)getSQAVerfications(verId).get(0);
            String dataSourceId = props.get("DSID").toString();
            String query = (String)props.get("QUERY");
            // COLUMN_FLAGS is already defaulted by getSQAVerfications, so the cast never meets
            // null here.
            int importedColumns = ((Long)props.get("COLUMN_FLAGS")).intValue();
            JSONObject obj = new JSONObject();
            return DataProviderEnrollmentHandler.fetchData(dataSourceId, query, importedColumns, obj, policyId);
        }
        catch(Exception e)
        {
        	LOGGER.log(Level.SEVERE, "Exception in fetchData :: "+e.getMessage(),e);
            // The thrown message is a resource key, not the cause; the original exception is only
            // written to the log.
            throw new Exception("adssp.configuration.admin_tools.ext_dat_source.sqafetcher_invalid_query");
        }
    }
    
    public static Hashtable populate(JSONObject props, Hashtable<String, ArrayList> toBeEnrolledList, Long policyId, Boolean overwrite) throws Exception
    {
        Hashtable result = new Hashtable();
        try
        {
			// LOGIN_ID is parsed from its string form, so a non-numeric value throws
			// NumberFormatException, which is rethrown with its message; when the key is absent,
			// the default admin login is used.
			Long loginId = props.has("LOGIN_ID")?Long.parseLong(props.optString("LOGIN_ID")):TechnicianUtil.getDefaultAdminLoginId().longValue();
			Hashtable userDetails = ADSSPUserHandler.getUser(loginId);
			Hashtable enrollProperties = new Hashtable();
			enrollProperties.put("INITIATED_BY", (String)userDetails.get("NAME"));
			enrollProperties.put("INITIATOR_DOMAIN_NAME", (String)userDetails.get("DOMAIN_NAME"));
			enrollProperties.put("SCHEDULE_NAME", props.get("SCHEDULE_NAME"));
			enrollProperties.put("ENROLL_MODULE_NAME", "ADMIN_AUTO_ENROLLMENT_DB");
			enrollProperties.put("USER_AGENT", MFAAudit.getSystemBasedUserAgentVal());
			// This map is handed to ProfileBuilder and returned under FAILED, so whatever the
			// builder records there reaches the caller.
			Map<String, String> failedUsers = new HashMap<String, String>();
			ProfileBuilder profileBuilder = new ProfileBuilder( policyId, toBeEnrolledList, overwrite, failedUsers, enrollProperties);
			ResourceBundleMgr.getInstance().getUserLocaleId(loginId);
			Locale locale = ResourceBundleMgr.getInstance().getDefaultLocale();
			profileBuilder.setDefaultLocale(locale);
			profileBuilder.buildProfile();
			// TOTALSIZE counts the keys of the input table, not the profiles built successfully.
			result.put("TOTALSIZE", toBeEnrolledList.size());
			result.put("FAILED", failedUsers);
        }
        catch(Exception e)
        {
        	LOGGER.log(Level.SEVERE, " :: Exception in populate :: "+e.getMessage(),e);
            // Only the message survives the rethrow; the stack trace is kept in the log alone.
            throw new Exception(e.getMessage());
        }
        return result;
    }
    /**
     * Lists data sources, optionally only the one with dsId; on failure it returns the rows read
     * before the error, possibly none.
     */
    public static ArrayList getDataSources(Long dsId)
    {
        ArrayList list= new ArrayList();
        Connection connection = null;
		DataSet dataSet  = null;
        try
        {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("DataSource"));
            // The source named "default" is always excluded, even when dsId points at it, in which
            // case the list is empty.
            Criteria c = new Criteria(Column.getColumn("DataSource", "DSNAME"), "default", QueryConstants.NOT_EQUAL);
            if(dsId != null){
            	 c = c.and(new Criteria(Column.getColumn("DataSource", "DSID"), dsId, QueryConstants.EQUAL));
            }
            sq.setCriteria(c);
            // Both joins match DataSource to DBAdapter and DBConnector on DSID to pull connection
            // and login columns into one row.
            sq.addJoin(new Join(new Table("DataSource"), new Table("DBAdapter"),new String[]{"DSID"}, new String[]{"DSID"}, 1));
            sq.addJoin(new Join(new Table("DataSource"), new Table("DBConnector"),new String[]{"DSID"}, new String[]{"DSID"}, 1));
            sq.addSelectColumn(Column.getColumn("DataSource", "DSID"));
            sq.addSelectColumn(Column.getColumn("DataSource", "DSNAME")); 
            sq.addSelectColumn(Column.getColumn("DBConnector", "DBSERVER")); 
            sq.addSelectColumn(Column.getColumn("DBConnector", "HOSTNAME")); 
            sq.addSelectColumn(Column.getColumn("DBConnector", "PORT")); 
            sq.addSelectColumn(Column.getColumn("DBConnector", "DBNAME"));
            sq.addSelectColumn(Column.getColumn("DBConnector", "DOMAINNAME"));
            sq.addSelectColumn(Column.getColumn("DBAdapter", "USERNAME"));
            sq.addSelectColumn(Column.getColumn("DBAdapter", "URL"));
            RelationalAPI relAPI = RelationalAPI.getInstance();
    		connection = relAPI.getConnection();
			dataSet  = relAPI.executeQuery(sq, connection);
            while(dataSet.next()){    
            	Hashtable dsProps = new Hashtable();
            	dsProps.put("DSID", (Long)dataSet.getValue("DSID"));
            	dsProps.put("DSNAME", (String)dataSet.getValue("DSNAME"));
            	dsProps.put("DBSERVER", (String)dataSet.getValue("DBSERVER"));
            	dsProps.put("HOSTNAME", (String)dataSet.getValue("HOSTNAME"));
            	dsProps.put("PORT", (String)dataSet.getValue("PORT"));
            	dsProps.put("DBNAME", (String)dataSet.getValue("DBNAME"));
            	dsProps.put("USERNAME", (String)dataSet.getValue("USERNAME"));
            	String domainName = (String)dataSet.getValue("DOMAINNAME");
            	String authType = "SQL";
            	String url = (String)dataSet.getValue("URL");
            	// SSL_CONNECTION is set only when the URL carries an encrypt= option; otherwise
            	// the key is absent rather than FALSE.
            	if(url.contains("encrypt=")){
            		dsProps.put("SSL_CONNECTION", "TRUE");
            	}
            	// A non-empty domain switches the type from SQL to WIN, e.g. a SQL Server source
            	// with domain CORP gives WIN.
            	if(domainName != null && !domainName.equals("")){
            		dsProps.put("DOMAINNAME",domainName);
            		authType = "WIN";
            	}
            	// For Oracle the URL decides and overrides WIN: jdbc:oracle:thin:@//host:1521/orcl
            	// gives SERVICE, while jdbc:oracle:thin:@host:1521:orcl gives SID.
            	if(((String)dataSet.getValue("DBSERVER")).equalsIgnoreCase("ORACLE")){
            		if(url.contains("jdbc:oracle:thin:@//")){
            			authType = "SERVICE";
            		}
            		else{
            			authType = "SID";
            		}
            	}
            	dsProps.put("AUTHEN_TYPE",authType);
            	list.add(dsProps);
            }
        }
        catch(Exception e)
        {
        	LOGGER.log(Level.SEVERE, " :: Exception in getDataSources :: "+e.getMessage(),e);
        }     
        finally{
        	// Closes the connection and result set on both success and failure, because the catch
        	// above does not return early.
        	DBUtil.closeQuietly(connection, dataSet);
        }
        return list;
    }
    
    // Maps each importable column to whether its bit flag is set in importValue
    public static Hashtable getImportColumn(int importValue)
    {
        // For example, importValue 3 marks question and answer true, and 40 (8 + 32) marks mail
        // and the googleauth secret key true.
        Hashtable hash = new Hashtable();
        hash.put("question",AuditReportHandler.isFilterEnabled(1L, importValue));
        hash.put("answer",AuditReportHandler.isFilterEnabled(2L, importValue));
        hash.put("mobile",AuditReportHandler.isFilterEnabled(4L, importValue));
        hash.put("mail",AuditReportHandler.isFilterEnabled(8L, importValue));
        hash.put("googleauth secret key",AuditReportHandler.isFilterEnabled(32L, importValue));
        hash.put("microsoftauth secret key",AuditReportHandler.isFilterEnabled(64L, importValue));
        hash.put("zohooneauth secret key",AuditReportHandler.isFilterEnabled(128L, importValue));
    	hash.put("customtotp secret key",AuditReportHandler.isFilterEnabled(256L, importValue));
        return hash;
    }	
}
