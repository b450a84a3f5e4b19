/*
 * Maps a machine given by its plain or DNS name to the NAME and DOMAIN_NAME stored in
 * ADSMComputerGeneralDetails. The class also offers a lazily created singleton.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientip.db;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.HashMap;
import java.util.logging.Logger;

public class ClientIpResolverUtil {
  private static Logger logger = Logger.getLogger(ClientIpResolverUtil.class.getName());
  /**
   * volatile so that the double-checked creation in getInstance publishes a fully built object to
   * other threads.
   */
  private static volatile ClientIpResolverUtil instance = null;
  
  public static ClientIpResolverUtil getInstance() {
  	if (instance == null) {
      // Locks on ClientIpResolver.class, not on this class, so it contends with any other code
      // that locks that class.
      synchronized (ClientIpResolver.class) {
      	if (instance == null) {
      		instance = new ClientIpResolverUtil();
      	}
      }
    }
    return instance;
  }
  
	/**
	 * HashMap containing machine and domain name, for cross domain or dns name machine.
	 * 
	 * @param machineName
	 * @param domainName
	 * @return HashMap
	 */
	public static HashMap<String, String> getCrossDomainDetails(String machineName, String domainName) {
		HashMap<String, String> domainDetailsMap = new HashMap<String, String>();
		try {
			Criteria nameCriteria = DataObjectUtill
					.generateCriteria("ADSMComputerGeneralDetails", "NAME", machineName, 0);
			nameCriteria = nameCriteria.or(DataObjectUtill.generateCriteria("ADSMComputerGeneralDetails", "DNS_NAME",
					machineName, Integer.valueOf(0)));
			DataObject dataObject = DataObjectUtill.getDataObjectFromCriteria("ADSMComputerGeneralDetails",
					nameCriteria);
			// With no match, the caller's own values are returned. With several matches, only the
			// first row is used. If the query throws, the map comes back empty.
			if (!dataObject.isEmpty()) {
				Row row = dataObject.getFirstRow("ADSMComputerGeneralDetails");
				machineName = (String) row.get("NAME");
				domainName = (String) row.get("DOMAIN_NAME");
			}
			domainDetailsMap.put("MachineName", machineName);
			domainDetailsMap.put("DomainName", domainName);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return domainDetailsMap;
	}
  
}
