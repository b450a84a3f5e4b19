package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stores foreign security principals read from AD in ADSMWellKnownSIDDetails, one set of rows per
 * domain, and reads them back.
 */
public class WellKnownSIDsHandler {

    private static Logger logger = Logger.getLogger(WellKnownSIDsHandler.class.getName());
    
    /**
     * SID of Administrators group
     */
    public static final String ADMINISTRATORS = "S-1-5-32-544"; //No I18N
    
    /**
     * RID of Administrator user
     */
    public static final String ADMINISTRATOR = "500";
    
    /**
     * RID of Guest user
     */
    public static final String GUEST = "501";
    
    /**
     * RID of KRBTGT user
     */
    public static final String KRBTGT = "502";
    
    /**
     * RID of Domain Admins group
     */
    public static final String DOMAIN_ADMINS = "512";
    
    /**
     * RID of Domain Users group
     */
    public static final String DOMAIN_USERS = "513";
    
    /**
     * RID of Domain Guests group
     */
    public static final String DOMAIN_GUESTS = "514";
    
    /**
     * RID of Domain Computers
     */
    public static final String DOMAIN_COMPUTERS = "515";
    
    /**
     * RID of Domain Controllers group
     */
    public static final String DOMAIN_CONTROLLERS = "516";
    
    /**
     * RID of Cert Publishers group
     */
    public static final String CERT_PUBLISHERS = "517";
    
    /**
     * RID of Group Policy Creator Owners group
     */
    public static final String GROUP_POLICY_CREATOR_OWNERS = "520";
    
    /**
     * RID of RAS and IAS Servers group
     */
    public static final String RAS_AND_IAS_SERVERS = "533";

    /**
     * RID of Schema Admins group
     */
    public static final String SCHEMA_ADMINS = "518";

    /**
     * RID of Enterprise Admins group
     */
    public static final String ENTERPRISE_ADMINS = "519";

    /**
     * This array runs in parallel with attributeColumnNames. Index j here is stored in column j
     * there, e.g. "objectSID" at 4 goes to SID_STRING. Keep both arrays in the same order and
     * length.
     */
    public static String[] attributes = {
        "canonicalName","cn","name",
        "distinguishedName", "objectSID",
        "objectGUID"
    };
    
    public static String[] attributeColumnNames = {
        "CANONICAL_NAME", "COMMON_NAME", "NAME",
        "DISTINGUISHED_NAME", "SID_STRING",
        "OBJECT_GUID"
    };

    /**
     * Returns the count of Well Known SIDs for the given {@code domainName}.
     * 
     * @param domainName name of the domain
     * @return count of Well Known SIDs for the given {@code domainName}.
     */
    public static int getWellKnownSIDsCount(String domainName) {
        int count = 0;
        try {
            Criteria domainCrit = new Criteria(Column.getColumn("ADSMWellKnownSIDDetails", "DOMAIN_NAME"), domainName, 0);
            DataObject dataObject = CommonUtil.getPersistence().get("ADSMWellKnownSIDDetails", domainCrit);
            // Rows already stored for this domain. A DataAccessException leaves this at 0.
            count = dataObject.size("ADSMWellKnownSIDDetails");
            logger.log(Level.FINE, "count of Well known SIDs for domain {0} is {1}:", new Object[] {domainName ,count});
        } catch(DataAccessException exception){
            // On failure the method returns 0, so addWellKnownSIDs treats the domain as having no
            // rows and fetches again.
            exception.printStackTrace();
        }
        return count;
    }
    
    /**
     * Adds the Well Known SIDs to DB by fetching details from AD.
     * 
     * @param domainName name of the domain 
     * @throws Exception if fetching from AD or updating the DB fails
     */
    public static synchronized void addWellKnownSIDs(String domainName) throws Exception {
        // Loads only when the domain has no stored rows, so existing rows are never refreshed
        // here. The method is synchronized so two callers cannot both see 0 and insert the same
        // rows twice.
        if (getWellKnownSIDsCount(domainName) <= 0) {
            Properties domainDetails = DomainHandler.getConfiguredValues(domainName, Long.valueOf(1));
            ArrayList attributesList = new ArrayList();
            for (String attribute : attributes) {
                attributesList.add(attribute);
            }
            // Searches the configuration naming context for foreignSecurityPrincipal objects,
            // asking only for the listed attributes.
            ArrayList wellKnownList = ADHandler.getObjectsWithOutListener(domainDetails,
                    domainDetails.getProperty("CONFIGURATION_NAMING_CONTEXT"), attributesList,
                    "(objectClass=foreignSecurityPrincipal)");
            DataObject dataObject = CommonUtil.getPersistence().constructDataObject();
            for (Object rowObject : wellKnownList) {
                // Each result maps an attribute name to an ArrayList of values. Only the first
                // value is stored. A missing or empty attribute leaves its column unset.
                Properties objectAttributes = (Properties) rowObject;
                Row row = new Row("ADSMWellKnownSIDDetails");
                row.set("DOMAIN_NAME", domainName);
                for (int j = 0; j < attributes.length; j++) {
                    ArrayList attrList = (ArrayList) objectAttributes.get(attributes[j]);
                    if (attrList != null && !attrList.isEmpty()) {
                        row.set(attributeColumnNames[j], attrList.get(0));
                    }
                }
                dataObject.addRow(row);
            }
            // All rows go in one update. If AD returned nothing, no rows are written and the next
            // call searches again.
            CommonUtil.getPersistence().update(dataObject);
        }
    }
    
    /**
     * Returns (SID String as Key, List of attributes as Value) Map which has 
     * information about all Well Known SIDs in the given domain({@code domainName}).
     * 
     * @param domainName name of the domain
     * @return (SID String as Key, List of attributes as Value) Map which has 
     * information about all Well Known SIDs in the given domain({@code domainName}).
     */
    public static HashMap<String, ArrayList<String>> getSidNameMap(String domainName) {
        Connection conn = null;
        DataSet ds = null;
        // Stays null if the query throws or returns no DataSet. A query with no matching rows
        // gives an empty map instead.
        HashMap<String, ArrayList<String>> sidToRAWMap = null;
        try {
            Table table = Table.getTable("ADSMWellKnownSIDDetails");
            SelectQuery query = new SelectQueryImpl(table);
            query.addSelectColumn(Column.getColumn("ADSMWellKnownSIDDetails","SID_STRING"));
            query.addSelectColumn(Column.getColumn("ADSMWellKnownSIDDetails","DOMAIN_NAME"));
            query.addSelectColumn(Column.getColumn("ADSMWellKnownSIDDetails","NAME"));
            query.addSelectColumn(Column.getColumn("ADSMWellKnownSIDDetails","OBJECT_GUID"));
            query.addSelectColumn(Column.getColumn("ADSMWellKnownSIDDetails","CANONICAL_NAME"));
            query.addSelectColumn(Column.getColumn("ADSMWellKnownSIDDetails","DISTINGUISHED_NAME"));
            Criteria domainCrit = new Criteria(new Column("ADSMWellKnownSIDDetails", "DOMAIN_NAME"), domainName, 0);
            query.setCriteria(domainCrit);
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn =  relAPI.getConnection();
            ds = relAPI.executeQuery(query, conn);
            if(ds!=null) {
                sidToRAWMap = new HashMap<String, ArrayList<String>>();
                while (ds.next()) {            
                    // Indexes are 1-based and follow the addSelectColumn order: 1 SID, 2 domain, 3
                    // name, 4 GUID, 5 canonical name, 6 DN. Reordering the select columns shifts
                    // them. A null value throws here, and the catch then returns only the rows
                    // read so far.
                    String sid = ds.getValue(1).toString();
                    String name = ds.getValue(3).toString();
                    String objectGuid = ds.getValue(4).toString();
                    String canonicalName = ds.getValue(5).toString();
                    String dn = ds.getValue(6).toString();
                    // Consumers read this list by position. Index 0 holds the SID, 1 the GUID, 2
                    // and 5 the name, 3 and 4 fixed labels, 6 the canonical name, 7 an empty
                    // string and 8 the DN.
                    ArrayList<String> rawInfoList = new ArrayList<String>(Arrays.asList(sid, objectGuid, name, "foreign principle","WellKnown SID", name, canonicalName, "", dn));
                    // If a SID appears twice for the domain, the later row replaces the earlier
                    // one.
                    sidToRAWMap.put(sid, rawInfoList);
                }
            }
        } catch (Exception e) {
                e.printStackTrace();
        } finally {            
            // Each close has its own try, so a failure closing the DataSet still lets the
            // connection close.
            try {
                if(ds!=null) {
                    ds.close();
                }
            } catch(SQLException sex) {
                sex.printStackTrace();
            }
            try {
                if(conn!=null) {
                    conn.close();
                }
            } catch(SQLException sex) {
                sex.printStackTrace();
            }
        }
        return sidToRAWMap;
    }
}
