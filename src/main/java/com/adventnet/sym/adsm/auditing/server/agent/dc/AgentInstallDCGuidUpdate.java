/*
 * Refreshes stored object GUIDs for domain controllers and agent computers. updateDCGuid loads
 * configured controllers by ID and passes each domain and controller name to
 * updateDCGuidFromNative. That method searches Active Directory over LDAP for the matching
 * computer account and keeps the entry with the largest pwdLastSet. It then writes that entry's
 * objectGUID into the controller's event-read row. updateNonSecurityLogComputerGuid repairs
 * non-security-log rows whose OBJECT_GUID holds the machine name or DNS name, replacing it with
 * the agent's GUID.
 */
package com.adventnet.sym.adsm.auditing.server.agent.dc;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectAttributeHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentInstallDCGuidUpdate
{
	/**
	 * Created lazily by getInstance. Every public method shown is static, so none of them reads
	 * this instance.
	 */
	private static AgentInstallDCGuidUpdate instance = null;
        private AgentInstallDCGuidUpdate() {
        }
        public static AgentInstallDCGuidUpdate getInstance() {
                if(instance == null) {
                        instance = new AgentInstallDCGuidUpdate();
                }
                return instance;
        }	

	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
	private static Logger logger = Logger.getLogger(AgentInstallDCGuidUpdate.class.getName());

	public static boolean updateDCGuid(ArrayList<Long> dcIdList) throws Exception{

		boolean isUpdated = false;
		String serverDomainName = "";
		String dcName = "";
		Row dcRow = null;
		try{

                	// All IDs are looked up in one query. With an empty list or no matching rows,
                	// the loop below never runs.
                	DataObject domainNameObject = DataObjectUtill.getDataObject("ADSMDCConfiguration", "DOMAIN_CONTROLLER_ID", dcIdList.toArray(new Long[dcIdList.size()]),8);

                        if(!domainNameObject.isEmpty()){

                               	Iterator it = domainNameObject.getRows("ADSMDCConfiguration");
                                while(it.hasNext()){
					dcRow = (Row)it.next();
                                       	serverDomainName = (String)dcRow.get("DOMAIN_NAME");
					dcName = (String)dcRow.get("DOMAIN_CONTROLLER_NAME");
					// Controllers are handled one at a time in iteration order.
					// updateDCGuidFromNative catches its own exceptions, so one failing controller
					// does not stop the rest.
					updateDCGuidFromNative(serverDomainName, dcName);
                                }
				
			}	
		}catch(Exception e){
			e.printStackTrace();
			// Only failures of the lookup itself reach this point; they are printed and then
			// rethrown to the caller.
			throw e;
		}
		return isUpdated;
	
	}

	public static void updateNonSecurityLogComputerGuid(ComputerAgent serverAgent, boolean isInstall) throws Exception
	{
		try
		{
			DataObject nonSecGuidObj = DataObjectUtill.getDataObject("AUDNonSecurityLogComputers", "OBJECT_GUID", serverAgent.getServerObjectGuid(), 0);
			Row row;
			// The fallback runs only when no row carries the agent's GUID yet. If one already
			// does, the table is left unchanged.
			if(nonSecGuidObj.isEmpty())
			{
				// This criteria matches rows whose OBJECT_GUID column holds the server name or the
				// DNS name instead of a GUID.
				Criteria crit = DataObjectUtill.generateCriteria("AUDNonSecurityLogComputers", "OBJECT_GUID", serverAgent.getServerName(), 0);
				crit = crit.or(DataObjectUtill.generateCriteria("AUDNonSecurityLogComputers", "OBJECT_GUID", serverAgent.getServerDnsName(), Integer.valueOf(0)));
				nonSecGuidObj = DataObjectUtill.getDataObjectFromCriteria("AUDNonSecurityLogComputers", crit);
				if(!nonSecGuidObj.isEmpty())
				{
					// Only the first matching row is rewritten.
					row = nonSecGuidObj.getRow("AUDNonSecurityLogComputers");
					row.set("OBJECT_GUID", serverAgent.getServerObjectGuid());
					nonSecGuidObj.updateRow(row);
					CommonUtil.getPersistence().update(nonSecGuidObj);
				}
				else
				{
					// No row matched by GUID, name or DNS name, so the case is only logged.
					logger.info("Error Updating AudNonSecurityLogComputers :: Machine : " + serverAgent.getServerName() + " Domain : " + serverAgent.getServerDomainName() + " Object Guid : " +serverAgent.getServerObjectGuid());
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The domain name selects the configured connection details and the DEFAULT_NAMING_CONTEXT
	 * search base. The name is matched against both sAMAccountName with a trailing $ and
	 * dNSHostName.
	 */
	public static String updateDCGuidFromNative(String domainName, String name)
    {
        String osVersion = null;
        try
        {
            ObjectClass objectClass = DirectoryObjectAPI.getInstance().getObjectClass("computer");
            Integer reportId = objectClass.getReportId();
            // The requested attributes are the LDAP names of every column configured for the
            // computer class's report. pwdLastSet is added after them because the selection below
            // reads it.
            ArrayList totalColumns = ObjectAttributeHandler.getInstance().getTotalColumn(reportId);
            ArrayList attributeList = new ArrayList();
            Properties attrProps = null;
            for(Object column : totalColumns) {
                attrProps = (Properties)column;
                attributeList.add(attrProps.getProperty("ATTRIB_LDAP_NAME"));
            }
            attributeList.add("pwdLastSet");
            String searchString = null;
            // Both occurrences of the name are escaped. For example, "pc(1)" appears as
            // sAMAccountName=pc\281\29$ and dNSHostName=pc\281\29.
            searchString = "(&(objectClass=computer)(|(sAMAccountName=" + escapeLdapFilterValue(name) + "$)(dNSHostName=" + escapeLdapFilterValue(name) +")))";
            logger.log(Level.INFO, "searchString getComputerPropFromAD: " + searchString);
            Properties domainDetails = DomainHandler.getConfiguredValues(domainName,Long.valueOf(1L));
            logger.log(Level.INFO, "attributeList getComputerPropFromAD: " + attributeList);
            ArrayList objectsList = ADHandler.getObjectsWithOutListener(domainDetails, domainDetails.getProperty("DEFAULT_NAMING_CONTEXT"), attributeList, searchString);
            logger.log(Level.INFO, "objectsList getComputerPropFromAD: " + objectsList);
            if(objectsList != null && !objectsList.isEmpty()) {
                Properties properties = null;

                // Retrieve pwdLastset from the properties - store it to retain the updatest properties
                Long pwdLastSet = 0L;
                // Several entries can match, for example one by account name and one by DNS name.
                // The entry with the largest pwdLastSet is chosen. With values 100, 250, 250 the
                // second entry wins, because the comparison is strict and later ties do not
                // replace it.
                for(int i=0; i<objectsList.size(); i++) {
                    Properties prop = (Properties) objectsList.get(i);
                    ArrayList list = (ArrayList) prop.get("pwdLastSet");
                    String temp = (String) (String) list.get(0);
                    Long pwdLastSet1 = Long.parseLong(temp);
                    if(pwdLastSet1>pwdLastSet){
                        pwdLastSet = pwdLastSet1;
                        properties = prop;
                    }
                }
                logger.log(Level.INFO, "final properties getComputerPropFromAD: " + properties);

		// The controller row is found by both domain name and controller name. Its
		// DOMAIN_CONTROLLER_ID then keys the event-read row.
		Criteria criteria1 = new Criteria(Column.getColumn(DomainHandler.tableDCName, "DOMAIN_NAME"), domainName, 0);
		Criteria criteria2 = criteria1.and(new Criteria(Column.getColumn(DomainHandler.tableDCName, "DOMAIN_CONTROLLER_NAME"), name, 0));
		DataObject dataObject = CommonUtil.getPersistence().get(DomainHandler.tableDCName, criteria2);
		if(!dataObject.isEmpty())
		{
		   Row dcRow = dataObject.getRow(DomainHandler.tableDCName);
			Long dcId = (Long)dcRow.get("DOMAIN_CONTROLLER_ID");
			Criteria criteria3 = new Criteria(Column.getColumn(DomainHandler.tableEventDCRead, "DOMAIN_CONTROLLER_ID"), dcId, 0);
			DataObject dcEventObj = CommonUtil.getPersistence().get(DomainHandler.tableEventDCRead, criteria3);
			if(!dcEventObj.isEmpty())
			{
				Row dcEventRow = dcEventObj.getRow(DomainHandler.tableEventDCRead);
				// Only the first objectGUID value of the chosen entry is stored, cast to String.
				ArrayList guidList = (ArrayList)properties.get("objectGUID");
				dcEventRow.set("OBJECT_GUID", (String)guidList.get(0));
				dcEventObj.updateRow(dcEventRow);
				CommonUtil.getPersistence().update(dcEventObj);
			}
		}

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return osVersion;
    }

	// Escapes characters that have a special meaning inside an LDAP search filter value
	private static String escapeLdapFilterValue(String value)
	{
		if(value == null) {
			return null;
		}
		// Backslash, asterisk, both parentheses and NUL each become a backslash followed by their
		// two-digit hex code, so "a*b" turns into "a\2ab". Every other character is copied
		// unchanged.
		StringBuilder sb = new StringBuilder();
		for(char c : value.toCharArray()) {
			switch(c) {
				case '\\': sb.append("\\5c"); break;
				case '*': sb.append("\\2a"); break;
				case '(': sb.append("\\28"); break;
				case ')': sb.append("\\29"); break;
				case '\0': sb.append("\\00"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
