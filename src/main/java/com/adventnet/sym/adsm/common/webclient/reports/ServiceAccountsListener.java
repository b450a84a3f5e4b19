/*
 * Builds a service-accounts report limited to selected computers and organizational units. The
 * selection comes from a web request through getContainerList, which parses a URL-encoded JSON
 * list of computers and keeps the parent's OU list, or from scheduled-task inputs through
 * executeTask. In both cases the search is pointed at the domain's root naming context, not at
 * each OU. doAction then asks ADHandler for service accounts on the collected computers, and
 * addRow keeps only rows whose distinguished name ends with one of the selected OU DNs. compList
 * and selectedOuList are instance state shared by these steps: if neither setup method has run,
 * doAction queries nothing and addRow drops every row.
 */
package com.adventnet.sym.adsm.common.webclient.reports;

import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainUtil;
import com.adventnet.sym.adsm.common.server.model.NativeListener;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ServiceAccountsListener extends AbstractListener{

	private  ArrayList selectedOuList = null;
	private  ArrayList compList = null;

	/**
	 * Narrows the domain-wide results to the chosen OUs by DN suffix: a row with DN
	 * "CN=svc,OU=Sales,DC=x,DC=com" passes for the selected "OU=Sales,DC=x,DC=com". A row without
	 * distinguishedName is dropped. A row that matches two selected entries, such as a parent and
	 * a child OU, reaches super.addRow once for each match. Exceptions are printed and swallowed,
	 * so one bad row does not stop the report.
	 */
	public void addRow(Properties prop) {
		try{
			outLog.log(Level.INFO,"prop in ServiceAccountsListener addRow:"+prop);
			outLog.log(Level.INFO,"selectedOuList in ServiceAccountsListener addRow:"+selectedOuList);
			if(selectedOuList != null){
				for (int i = 0; i < selectedOuList.size(); i++) {
					String dn = (String) selectedOuList.get(i);
					String userDN = getPropValue(prop, "distinguishedName");
					if (userDN == null) {
						return;
					}
					if (userDN.endsWith(dn)) {
						super.addRow(prop);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the inherited table names and generation id to the result queue, together with the
	 * fixed addOrUpdate result-handling mode.
	 */
	public Hashtable getQueueProps() {
		Hashtable tableProps = new Hashtable();
		tableProps.put("baseTableName", baseTableName);
		tableProps.put("resultTableName", resultTableName);
		tableProps.put("generationId", generationId);
		tableProps.put("resultHandling", "addOrUpdate");

		return tableProps;
	}

    public void doAction(String domainName, Long loginId, String distinguishedName, ArrayList attributeList, NativeListener listener) throws Exception {
    	// With no selected computers the AD query is skipped entirely, so the report stays empty.
    	if(compList != null && !compList.isEmpty()) {
    		ADHandler.getServiceAccounts( domainName, loginId, distinguishedName, attributeList, compList, listener);
    	}
    }

    public ArrayList getContainerList(HttpServletRequest request, ReportBean bean) {
    	try {
    		domainName = (String) bean.get("domainName");
			// compList is replaced only when SELECTED_COMPUTERS is present and non-empty;
			// otherwise it keeps whatever value it had before.
			if(request.getParameter("SELECTED_COMPUTERS") != null && !"".equals(request.getParameter("SELECTED_COMPUTERS"))) {
	        	compList =  new ArrayList();
	        	// The parameter is URL-decoded and then parsed as JSON, for example
	        	// {"computer":{"k1":"PC01","k2":"PC02"}}; only the values under "computer" are
	        	// kept, and the keys are ignored.
	        	JSONObject compsJson = new JSONObject(URLDecoder.decode(request.getParameter("SELECTED_COMPUTERS"),"UTF-8"));
	    		String objType = "computer";
	    		if(compsJson.has(objType)) {
			    	JSONObject compObj = compsJson.getJSONObject(objType);
			    	Iterator objIterator = compObj.keys();
			    	while(objIterator.hasNext()) {
			    		compList.add(compObj.optString((String) objIterator.next(), null));
					}
				}
			}
    	} catch (Exception e) {
			// A decode or parse failure is printed and leaves compList empty or partly filled, and
			// the OU list is still collected below.
			e.printStackTrace();
		}
    	// The selected OUs are kept for filtering in addRow, while the returned list is only the
    	// domain root. The query therefore spans the whole domain, and addRow narrows it.
    	selectedOuList = super.getContainerList(request, bean);
		return getRootDN(domainName);
	}

    /**
     * Returns a one-element list holding the domain's DEFAULT_NAMING_CONTEXT, or an empty list
     * when the domain name is null or that value is missing.
     */
    public ArrayList getRootDN(String domainName) {
		ArrayList list = new ArrayList();
        if(domainName != null)
        {
           	String dn = DomainUtil.getDomainData(domainName,"DEFAULT_NAMING_CONTEXT");
           	if(dn != null)
           	list.add(dn);        	
        }
		return list;
	}
	public void executeTask(ArrayList containerList,Hashtable dnDomainNameMap,Hashtable inputs) {
        try {
        	// COMPUTER_LIST must be present in the task inputs; a missing list throws on size()
        	// and is caught below, which skips the task.
        	compList = (ArrayList) inputs.get("COMPUTER_LIST");
        	if(compList.size() > 0){
        		// The domain is resolved from the first container only, so every selected
        		// container is assumed to belong to that domain.
        		String domainName = (String)dnDomainNameMap.get((String)containerList.get(0));
        		selectedOuList = containerList;
        		Hashtable rootDNDomainNameMap = new Hashtable();
        		ArrayList rootDN = getRootDN(domainName);
        		// If the domain has no root DN, get(0) throws and the catch below skips the task.
        		rootDNDomainNameMap.put(rootDN.get(0), domainName);
               	super.executeTask(rootDN,rootDNDomainNameMap,inputs);
        	}
        }catch (Exception e) {
        	e.printStackTrace();
		} 
    } 

}
