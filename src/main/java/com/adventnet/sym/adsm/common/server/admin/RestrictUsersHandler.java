/*
 * Restricts and unrestricts directory users. Restricting removes each user's AaaLogin and GS user
 * entries and records the user's GUID in StaleAccountUsers with a numeric reason code; the user's
 * MDM device installation ids are copied out before the login rows go. Per-domain unrestriction
 * settings are kept in SSPStaleAccountUnrestriction as a bit-flag mask plus a day count.
 * unRestrict reads those settings, joins StaleAccountUsers to the domain user table, and deletes
 * the rows of users who now meet an enabled rule; each restrict or unrestrict is sent as a bulk
 * audit message. Most methods catch every exception and only print it, so callers get no failure
 * signal beyond the return values noted below.
 */
package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.mailalias.GSConfigHandler;
import com.adventnet.sym.adsm.common.server.reports.enrollment.EnrollUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;
import com.calvodex.ads.fw.logforward.LogForwarderAPI;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RestrictUsersHandler{

	private static Logger logger = Logger.getLogger(RestrictUsersHandler.class.getName());


	/**
	 * Five i18n label keys for the restricted-users report; attrList below has seven column names,
	 * the last two being OBJECT_GUID and STALE_ACCOUNT_ID.
	 */
	public static String[] colList = {"adssp.reports.common.text.display_name_txt",
			"adssp.reports.common.text.sam_name",
			"adssp.xml.actiondetails.e_mail",
			"adssp.xml.attributedetails.ouName",
			"adssp.xml.attributedetails.reason"};

	public static String[] attrList = {"DISPLAY_NAME",
			"SAM_ACCOUNT_NAME",
			"EMAIL_ADDRESS",
			"OU_NAME",
			"REASON_FOR_RESTRICTION",
			"OBJECT_GUID",
			"STALE_ACCOUNT_ID"};

	public static String[] quickSearchList = {"DISPLAY_NAME",
			"SAM_ACCOUNT_NAME",
			"EMAIL_ADDRESS",
			"OU_NAME",
			"REASON_FOR_RESTRICTION"};

	/**
	 * Maps a reason code, as a decimal string, to its i18n label key. auditRestrictedUser looks
	 * codes up through String.valueOf, so the keys must stay strings. Codes 305 and 306 have no
	 * entry.
	 */
	public static HashMap<String, String> accountType = new HashMap<String, String>() {{
                put("301", "adssp.admin.general.restrict_users.account_type.inactive_user");
                put("302", "adssp.admin.general.restrict_users.account_type.disabled_user");
                put("303", "adssp.admin.general.restrict_users.account_type.account_expired");
                put("304", "adssp.admin.general.restrict_users.account_type.deleted_user");
                put("307", "adssp.admin.general.restrict_users.account_type.service_account");
                put("308", "adssp.admin.general.restrict_users.account_type.all_user");
                put("309", "adssp.admin.general.restrict_users.account_type.smartcard_user");
        }};

		/**
		 * Bits of UNRESTRICTION_FLAGS, one per unrestriction rule. For example, flags 5 (1 | 4)
		 * turns on the enabled-account and expiry rules only.
		 */
		public static final long ACCOUNT_ENABLED      =  1L;
		public static final long SMARTCARD_DISABLED   =  1L << 1;
		public static final long EXPIRATION_CHANGES   =  1L << 2;
	   	public static final long LOGGED_IN_CHANGES    =  1L << 3;

	public static final Integer RESTRICTED_USER_REP_ID = new Integer(306);
	public static final Integer SERVICE_ACCOUNTS_REP_ID = new Integer(307);
	
	/**
	 * Looks up the SAM account names of the given GUIDs by joining AaaLogin to
	 * ADSMUserGeneralDetails. It then deletes the AaaLogin rows with that name in the given
	 * domain, one delete per matched user row. The input list is returned unchanged, even when the
	 * lookup throws.
	 */
	public static ArrayList deleteFromAaaLogin(ArrayList selectedUsers, String domainName){
		try{
			String[] users	= (String[])(String[])selectedUsers.toArray(new String[selectedUsers.size()]);
			String userTN			= "ADSMUserGeneralDetails";
			Criteria criteria  		= new Criteria(Column.getColumn(userTN, "OBJECT_GUID"), users, QueryConstants.IN, false);
			Join join  				= new Join(new Table("AaaLogin"), new Table(userTN), new String[]{"NAME"}, new String[]{"SAM_ACCOUNT_NAME"}, Join.INNER_JOIN);
			SelectQuery selectQuery	= new SelectQueryImpl(new Table("AaaLogin"));
			selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "LOGIN_ID"));	
			selectQuery.addSelectColumn(Column.getColumn("AaaLogin", "NAME"));	
			selectQuery.addSelectColumn(Column.getColumn(userTN, "OBJECT_GUID"));	
			selectQuery.addSelectColumn(Column.getColumn(userTN, "SAM_ACCOUNT_NAME"));	
			selectQuery.setCriteria(criteria);
			selectQuery.addJoin(join);
			
			DataObject obj = CommonUtil.getPersistenceLite().get(selectQuery);
			if(!obj.isEmpty()){
				Iterator it = obj.getRows(userTN);
				while(it.hasNext()){
					Row r = (Row)it.next();
					String sAN = (String)r.get("SAM_ACCOUNT_NAME");
					// Each delete also matches DOMAINNAME, so a login with the same name in
					// another domain is kept.
					Criteria c  = new Criteria(Column.getColumn("AaaLogin", "NAME"), sAN, QueryConstants.EQUAL, false);
					c = (c.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, QueryConstants.EQUAL, false)));
					CommonUtil.getPersistenceLite().delete(c); 
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return selectedUsers;
	}

	
	/**
	 * Deletes rows of tableName whose columnName value is in the list, adds a critColumnName =
	 * domainName filter unless that name is empty, then audits the list as unrestricted. A reason
	 * of -1 tells auditRestrictedUser to add no reason label. A null critColumnName throws at
	 * equals and is caught, so nothing is deleted.
	 */
	public static void deleteSelectedUsers(ArrayList list, String domainName, String tableName, String columnName, String critColumnName){
		try{
			String[] users = (String[])(String[])list.toArray(new String[list.size()]);
			Criteria aAACriteria = new Criteria(Column.getColumn(tableName,columnName), users, QueryConstants.IN, false);  
			if(!critColumnName.equals("")){
				aAACriteria=aAACriteria.and(new Criteria(Column.getColumn(tableName, critColumnName), domainName, QueryConstants.EQUAL, false));
			}
			CommonUtil.getPersistenceLite().delete(aAACriteria);
			auditRestrictedUser(list, domainName, "adssp.layout.admin.license_man_unrestrict_users", -1);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	
	/**
	 * Unrestricts users of one domain according to its saved settings. Each enabled rule is one
	 * criterion that pairs a reason code with a test on the domain user table, and the rules are
	 * ORed together. A restricted user is released only when the rule for its own reason holds.
	 */
	public static void unRestrict(String domainName){
		try{
			ArrayList selectedUsersList = new ArrayList();		

			JSONObject settings = getUnrestrictDetails(domainName);
			String domainUserTable = CommonUtil.getDomainUserTableName(domainName);

			SelectQuery selQuery = new SelectQueryImpl(Table.getTable("StaleAccountUsers"));
			Join join = new Join("StaleAccountUsers", domainUserTable, new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
			selQuery.addJoin(join);

			selQuery.addSelectColumn(Column.getColumn("StaleAccountUsers", "OBJECT_GUID"));
			Criteria unRestrictAccountsCriteria = null;

			if(settings.optBoolean("EnabledUsers")){
				Criteria accountEnabledCriteria = new Criteria(Column.getColumn("StaleAccountUsers", "REASON_FOR_RESTRICTION"), 302, QueryConstants.EQUAL);
				// Keeps reason-302 users whose USER_ACCOUNT_CONTROL no longer has the 0x0002 bit
				// set. The AND is done in the database, and the result is typed BIGINT so the
				// comparison is numeric.
				Column bitwiseANDFunc  =  Column.createFunction("AND_OPERATOR",new Object[] {Column.getColumn(domainUserTable,"USER_ACCOUNT_CONTROL"), 0x0002});//No I18N
				bitwiseANDFunc.setType(Types.BIGINT);
				accountEnabledCriteria =  accountEnabledCriteria.and(new Criteria(bitwiseANDFunc, (0x0002), QueryConstants.NOT_EQUAL));
			    unRestrictAccountsCriteria = accountEnabledCriteria;
			}
			if(settings.optBoolean("SmartcardUsers")){
				Criteria smartCardCriteria = new Criteria(Column.getColumn("StaleAccountUsers", "REASON_FOR_RESTRICTION"), 309, QueryConstants.EQUAL);
				// Same bit test for reason 309, using the 0x00040000 bit of USER_ACCOUNT_CONTROL.
				Column bitwiseANDFunc  =  Column.createFunction("AND_OPERATOR",new Object[] {Column.getColumn(domainUserTable,"USER_ACCOUNT_CONTROL"), 0x00040000});//No I18N
				bitwiseANDFunc.setType(Types.BIGINT);
				smartCardCriteria =  smartCardCriteria.and(new Criteria(bitwiseANDFunc, (0x00040000), QueryConstants.NOT_EQUAL));

				if(unRestrictAccountsCriteria != null){
					unRestrictAccountsCriteria = unRestrictAccountsCriteria.or(smartCardCriteria);
				}
				else{
					unRestrictAccountsCriteria = smartCardCriteria;
				}
			}			
			if(settings.optBoolean("AccountExpiry")){
				// The current time is converted through CommonUtil before it is compared with
				// ACCOUNT_EXPIRY_DATE. The LoggedIn rule below uses raw milliseconds instead.
				Long curTime = CommonUtil.getFileTimeFromSystemTime(System.currentTimeMillis());

				Criteria accountExpiryReason = new Criteria(Column.getColumn("StaleAccountUsers", "REASON_FOR_RESTRICTION"), 303, QueryConstants.EQUAL);
				// A reason-303 user qualifies when ACCOUNT_EXPIRY_DATE equals either value in
				// EnrollUtil.ACCOUNT_NEVER_EXPIRES_VALS, or when it compares to curTime under
				// operator code 4.
				Criteria accountExpiryCriteria = new Criteria(Column.getColumn(domainUserTable, "ACCOUNT_EXPIRY_DATE"), Long.valueOf(EnrollUtil.ACCOUNT_NEVER_EXPIRES_VALS[0]), QueryConstants.EQUAL);
				accountExpiryCriteria = accountExpiryCriteria.or(new Criteria (Column.getColumn(domainUserTable, "ACCOUNT_EXPIRY_DATE"), Long.valueOf(EnrollUtil.ACCOUNT_NEVER_EXPIRES_VALS[1]), QueryConstants.EQUAL));
				accountExpiryCriteria = accountExpiryCriteria.or(new Criteria(Column.getColumn(domainUserTable, "ACCOUNT_EXPIRY_DATE"), curTime, 4));
				accountExpiryCriteria = accountExpiryReason.and(accountExpiryCriteria);
				if(unRestrictAccountsCriteria != null){
					unRestrictAccountsCriteria = unRestrictAccountsCriteria.or(accountExpiryCriteria);
				}
				else{
					unRestrictAccountsCriteria = accountExpiryCriteria;
				}
			}
			if(settings.optBoolean("LoggedIn")){
				// MAX_DAYS is stored as a string by getUnrestrictDetails, and optInt parses it. A
				// value of zero or less skips this rule.
				int unrestrictNoOfDays	= settings.optInt("MAX_DAYS");  
				if(unrestrictNoOfDays>0){
					// The cast to long keeps the product from overflowing int. For example, 30
					// days gives 2,592,000,000 ms, which is above Integer.MAX_VALUE
					// (2,147,483,647). With 7 days the threshold is now minus 604,800,000 ms.
					Long currentTimeInMillis = System.currentTimeMillis() - ((long)unrestrictNoOfDays * 24 * 60 * 60 * 1000);
					Criteria lastLogonCriteria = new Criteria(Column.getColumn("StaleAccountUsers", "REASON_FOR_RESTRICTION"), 301, QueryConstants.EQUAL);
					lastLogonCriteria = lastLogonCriteria.and(new Criteria(Column.getColumn(domainUserTable, "LAST_LOGON_TIMESTAMP"), currentTimeInMillis, 4));
					if(unRestrictAccountsCriteria != null){
						unRestrictAccountsCriteria = unRestrictAccountsCriteria.or(lastLogonCriteria);
					}
					else{
					 	unRestrictAccountsCriteria = lastLogonCriteria;
					}
				}
			}
			// When no option is enabled, this criteria is still null.
			selQuery.setCriteria(unRestrictAccountsCriteria);
			RelationalAPI relationalAPI = RelationalAPI.getInstance();
			try (java.sql.Connection connection = relationalAPI.getConnection()) {
				try (DataSet dataSet = relationalAPI.executeQuery(selQuery, connection)) {
					while (dataSet.next()) {
						selectedUsersList.add(dataSet.getAsString("OBJECT_GUID"));
						// GUIDs are deleted in batches of 2000. That keeps the IN list of each
						// delete bounded, and each batch gets its own audit message. The list is
						// cleared after each batch so no GUID is deleted twice.
						if (selectedUsersList.size() >= 2000) {
							deleteSelectedUsers(selectedUsersList, domainName, "StaleAccountUsers", "OBJECT_GUID", "");
							selectedUsersList.clear();
						}
					}
					// Flushes the last partial batch, for example 500 GUIDs after 4,500 rows.
					if(!selectedUsersList.isEmpty()){
						deleteSelectedUsers(selectedUsersList, domainName, "StaleAccountUsers", "OBJECT_GUID", "");
					}
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Reads the domain's unrestriction row and expands its flag bits into "true"/"false" strings.
	 * optBoolean in unRestrict accepts these strings. With no row, every flag is false and
	 * MAX_DAYS is 7. A null USER_ACTIVE_LOGON_DAYS also falls back to 7.
	 */
	public static JSONObject getUnrestrictDetails(String domName){
		JSONObject settings = new JSONObject();
		try{
			Criteria crit = new Criteria(Column.getColumn("SSPStaleAccountUnrestriction", "DOMAIN_NAME"), domName, QueryConstants.EQUAL);
			
			DataObject dob = CommonUtil.getPersistence().get("SSPStaleAccountUnrestriction", crit);
			Long flags = 0L;
			Long max_days = 7L;
			if(!dob.isEmpty()){
				Row r = dob.getRow("SSPStaleAccountUnrestriction");
				 flags = (Long)r.get("UNRESTRICTION_FLAGS");
				max_days = (r.get("USER_ACTIVE_LOGON_DAYS") != null) ? (Long)r.get("USER_ACTIVE_LOGON_DAYS") : 7L;

			}
			settings.put("EnabledUsers",(flags & ACCOUNT_ENABLED) != 0 ? "true":"false");
			settings.put("SmartcardUsers",(flags & SMARTCARD_DISABLED) != 0 ? "true":"false");
			settings.put("AccountExpiry", (flags & EXPIRATION_CHANGES) != 0 ? "true":"false");
			settings.put("LoggedIn", (flags & LOGGED_IN_CHANGES) != 0 ? "true":"false");
			settings.put("MAX_DAYS", max_days.toString());
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return settings;
	}

	/**
	 * Returns true when the domain's UNRESTRICTION_FLAGS has any bit set. A missing row or a
	 * failed lookup gives false.
	 */
	public static boolean isUnrestrictSchedulerEnabled(String domName){
		Long flags = 0L;
		try{
			Criteria crit = new Criteria(Column.getColumn("SSPStaleAccountUnrestriction", "DOMAIN_NAME"), domName, QueryConstants.EQUAL);
			
			DataObject dob = CommonUtil.getPersistence().get("SSPStaleAccountUnrestriction", crit);
			if(!dob.isEmpty()){
				Row r = dob.getRow("SSPStaleAccountUnrestriction");
				 flags = (Long)r.get("UNRESTRICTION_FLAGS");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return (flags!=0L);
	}
		

	/**
	 * Replaces the domain's settings by deleting its existing row and then adding a new one. It
	 * returns "success", or "failure" if either step throws; a failure after the delete leaves the
	 * domain with no row.
	 */
	public static String setUnrestrictDetails(String domName, Long flag, Long max_days){
		String result = null;
		try{
			Criteria crit = new Criteria(Column.getColumn("SSPStaleAccountUnrestriction", "DOMAIN_NAME"), domName, QueryConstants.EQUAL);
			CommonUtil.getPersistence().delete(crit);

			DataObject dob = CommonUtil.getPersistence().constructDataObject();
			Row r = new Row("SSPStaleAccountUnrestriction");
			r.set("DOMAIN_NAME", domName);
			r.set("UNRESTRICTION_FLAGS", flag);
			r.set("USER_ACTIVE_LOGON_DAYS", max_days);

			dob.addRow(r);
			CommonUtil.getPersistence().add(dob);
			result = "success";
		}
		catch(Exception e){
			result = "failure";
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Restricts the given GUIDs with one reason code. MDM details are copied first, then logins
	 * and GS entries are removed, then StaleAccountUsers rows are added and the action is audited.
	 */
	public static void addUserToRestrict( ArrayList  selectedUsers ,String domainName, int reason) {
		try{
			// The copy query joins the enrolled devices to AaaLogin through USER_ID = LOGIN_ID, so
			// after deleteFromAaaLogin it would match nothing.
			preserveMDMDeviceDetails(selectedUsers, domainName);//MDM device related details are fetched before the entries are deleted from AaaLogin.
			deleteFromAaaLogin(selectedUsers,domainName);
			GSConfigHandler.deleteFromGSUsersTable(selectedUsers);
			DataObject obj = CommonUtil.getPersistenceLite().constructDataObject();
			// One StaleAccountUsers row per GUID, all added in a single call. The list must hold
			// Strings.
			for(int i=0;i<selectedUsers.size();i++){
				Row r = new Row("StaleAccountUsers");
				r.set("OBJECT_GUID", (String)selectedUsers.get(i));
				r.set("REASON_FOR_RESTRICTION", reason);
				obj.addRow(r);

			}
			CommonUtil.getPersistenceLite().add(obj);
			auditRestrictedUser(selectedUsers, domainName, "adssp.layout.admin.license_man_restrict_users", reason);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Resolves the GUIDs to users with UserUtil, builds a bulk audit record for the action, and
	 * forwards it through LogForwarderAPI. A reason of -1 leaves out REASON_FOR_RESTRICTION; any
	 * other reason is turned into a localized label through accountType.
	 */
	public static void auditRestrictedUser(ArrayList selectedUsers, String domainName, String action, int reason){
            try{
                ArrayList userList = UserUtil.getUsersArrayFromGUID(selectedUsers, domainName);

                AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

                // The user list goes into the record as its toString text, not as separate
                // entries.
                JSONObject jsonLog =  AuditAPI.getInstance().setBulkAuditProps(domainName, userList.toString(), action, System.currentTimeMillis());
                if(reason!=-1){
                    jsonLog.put("REASON_FOR_RESTRICTION", rb.getString(accountType.get(String.valueOf(reason))));
                }
                LogForwarderAPI.getInstance().sendMessage(jsonLog);
            }catch(Exception e){
                e.printStackTrace();
            }
	}

	public static void addUserToRestrict( ArrayList  selectedUsers ,String domainName) {
		addUserToRestrict(selectedUsers,domainName, ((Integer) null).intValue());
	}



	/**
	 * Returns every row of the named table, or null if the read throws.
	 */
	public static DataObject getListOfColumns(String tableName){
		DataObject dob = null;
		try{
			dob = CommonUtil.getPersistenceLite().get(tableName, (Criteria) null);//null criteria -> get all rows of the table.
		}catch(Exception e){
			e.printStackTrace();
		}
		return dob;
	}


	/**
	 * Collects the OBJECT_GUIDs of one report generation from ADSMUserReportResult. Only rows that
	 * also exist in ADSMUserGeneralDetails are kept, because of the inner join. An optional
	 * SEARCH_CRITERIA is ANDed in, and any REJECTED_USERS_LIST GUIDs are excluded. On error, the
	 * GUIDs gathered so far are returned.
	 */
	public static ArrayList getGeneratedUsers(Hashtable reportParams){
		ArrayList guIdList = new ArrayList();	
		try{
			Long generationId = (Long)reportParams.get("REPORT_GENERATION_ID");
			ArrayList rejectedUsers = (ArrayList)reportParams.get("REJECTED_USERS_LIST");
			Criteria searchCrit =(Criteria) reportParams.get("SEARCH_CRITERIA"); 

			SelectQuery sq = new SelectQueryImpl(Table.getTable("ADSMUserReportResult")); 
			sq.addSelectColumn(new Column(null,"*"));

			Join join = new Join(Table.getTable("ADSMUserReportResult"), Table.getTable("ADSMUserGeneralDetails"), new String[]{"OBJECT_GUID"}, new String[]{"OBJECT_GUID"}, Join.INNER_JOIN);
			sq.addJoin(join);

			Criteria crit= new Criteria(Column.getColumn("ADSMUserReportResult", "REPORT_GENERATION_ID"),generationId, QueryConstants.EQUAL, false);

			if(searchCrit != null){
				crit = crit.and(searchCrit);
			}
			// A null list adds no filter, but an empty list still builds a NOT_IN criterion.
			if(rejectedUsers != null){
				crit = crit.and(new Criteria(Column.getColumn("ADSMUserReportResult", "OBJECT_GUID"), rejectedUsers.toArray(), QueryConstants.NOT_IN)); 
			}
			sq.setCriteria(crit);

			DataObject dob = CommonUtil.getPersistenceLite().get(sq);
			if(!dob.isEmpty()){
				Iterator it = dob.getRows("ADSMUserReportResult");
				while(it.hasNext()){
					Row r = (Row)it.next();
					guIdList.add(r.get("OBJECT_GUID"));
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}
		return guIdList;
	}

	/**
	 * Finds the domain's AaaLogin names that have no matching SAM_ACCOUNT_NAME in the domain user
	 * table, leaving out names in rejectedList, and deletes the AaaLogin rows with those names.
	 */
	public static void deleteAllUnOwnedLicenses(ArrayList rejectedList , String domainName){
            Connection connection = null;
            DataSet dataSet = null;
            try{
                String tableName = "AaaLogin";
                String colName = "NAME";
                String usersTable = CommonUtil.getDomainUserTableName(domainName);
                String critCol = "SAM_ACCOUNT_NAME";

                ArrayList list = new ArrayList();
                SelectQuery sq = new SelectQueryImpl(Table.getTable(tableName));
                sq.addSelectColumn(Column.getColumn(tableName, colName));
                sq.addSelectColumn(Column.getColumn(tableName, "DOMAINNAME"));
                sq.addSelectColumn(Column.getColumn(usersTable, critCol));
                // With a left join, the unmatched logins come back with a null SAM_ACCOUNT_NAME.
                // The criterion below keeps only those rows.
                Join join = new Join(Table.getTable(tableName), Table.getTable(usersTable), new String[]{colName}, new String[]{critCol}, Join.LEFT_JOIN);

                Criteria crit = new Criteria(Column.getColumn(usersTable, critCol), null, QueryConstants.EQUAL);
                crit = crit.and(new Criteria(Column.getColumn(tableName, "DOMAINNAME"), domainName, QueryConstants.EQUAL));
                if(rejectedList != null && rejectedList.size() > 0){
                    crit = crit.and(new Criteria(Column.getColumn(tableName, colName), rejectedList.toArray(), QueryConstants.NOT_IN));
                }
                sq.setCriteria(crit);
                sq.addJoin(join);
                RelationalAPI relAPI = RelationalAPI.getInstance();          
                logger.log(Level.INFO,"The SELECT QUERY ::: "+relAPI.getSelectSQL(sq)); 

                connection = relAPI.getConnection();
                dataSet = relAPI.executeQuery(sq, connection);
                
                while(dataSet.next()){
                    list.add((String)dataSet.getValue(colName));
                }
                // This delete matches on NAME alone, with no DOMAINNAME filter.
                Criteria delCrit = new Criteria(Column.getColumn(tableName, colName), list.toArray(), QueryConstants.IN); 
                CommonUtil.getPersistenceLite().delete(delCrit); 
            }catch(Exception e){
                e.printStackTrace();
            }
            finally{
            	// Runs on success and on failure, so the connection and data set are released
            	// either way.
            	DBUtil.closeQuietly(connection,dataSet);
            }
	}

	public static String[] getSearchList(){
		return quickSearchList;
	}

	
	/**
	 * Copies the INSTALLATION_ID of each MDM device owned by the selected users into
	 * ADSMPMRestrictedDevices. It returns early when no device is enrolled at all. Errors are
	 * swallowed, so addUserToRestrict goes on to delete logins even if this copy fails.
	 */
	private static void preserveMDMDeviceDetails(ArrayList selectedUsers, String domainName) {
		try {
			DataObject obj = CommonUtil.getPersistence().get("ADSMPMEnrolledDevices", (Criteria) null);
			if(obj.isEmpty()) {
				logger.log(Level.INFO, "preserveMDMDeviceDetails - No device enrolled for MDM");
				return;
			} else {
				logger.log(Level.INFO, "preserveMDMDeviceDetails - Preserving the Enrolled MDM device details");
			}
			
			String[] users	= (String[])(String[])selectedUsers.toArray(new String[selectedUsers.size()]);
			String userTN			= "ADSMUserGeneralDetails";
			Criteria criteria  		= new Criteria(Column.getColumn(userTN, "OBJECT_GUID"), users, QueryConstants.IN, false);
			Join join1  			= new Join(new Table("ADSMPMEnrolledDevices"), new Table("AaaLogin"), new String[]{"USER_ID"}, new String[]{"LOGIN_ID"}, Join.INNER_JOIN);
			// Devices reach users through AaaLogin: USER_ID matches LOGIN_ID, and the login NAME
			// matches SAM_ACCOUNT_NAME.
			Join join2  			= new Join(new Table("AaaLogin"), new Table(userTN), new String[]{"NAME"}, new String[]{"SAM_ACCOUNT_NAME"}, Join.INNER_JOIN);
			SelectQuery selectQuery	= new SelectQueryImpl(new Table("ADSMPMEnrolledDevices"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMPMEnrolledDevices", "*"));	// get the MDM relevant data and add it to the restricted MDM table.
			selectQuery.addJoin(join1);
			selectQuery.addJoin(join2);
			selectQuery.setCriteria(criteria);
			logger.log(Level.INFO,"SELECT QUERY MDM ::: "+RelationalAPI.getInstance().getSelectSQL(selectQuery)); 
			
			obj = CommonUtil.getPersistence().get(selectQuery);
			if(!obj.isEmpty()){
				logger.log(Level.INFO, "preserveMDMDeviceDetails - Restricted Users list contains users enrolled for MDM.");
				Iterator it = obj.getRows("ADSMPMEnrolledDevices");
				
				DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
				while(it.hasNext()){
					Row r = (Row)it.next();
					
					//creating Row for ADSMPMRestrictedDevices table
					Row row =new Row("ADSMPMRestrictedDevices");
					// Only the installation id is copied; the other selected device columns are
					// not stored.
					row.set("INSTALLATION_ID",(String)r.get("INSTALLATION_ID"));		
					dataObject.addRow(row);	//saving the MDM device details into the table.
				}
				CommonUtil.getPersistence().add(dataObject);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
