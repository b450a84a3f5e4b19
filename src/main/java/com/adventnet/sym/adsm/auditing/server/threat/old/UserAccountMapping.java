/*
 * Loads the user rows of one domain from ADSMUserGeneralDetails and replaces that domain's entry
 * in userMap with a bidirectional map from logon name to SID. If no rows are found, or any
 * exception is thrown, the domain's previous entry stays in place.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class UserAccountMapping
{
	//	String keyName->domain name
	public static HashMap<String,BidiMap<String,String>> userMap=new HashMap<>();
	//<LogonName,SID>

	private static Logger logger=Logger.getLogger(UserAccountMapping.class.getName());

	public static void updateUserMapping(String domainName)
	{
		try
		{
			DataObject dataObject=DataObjectUtill.getDataObject("ADSMUserGeneralDetails","DOMAIN_NAME",domainName,0);
			BidiMap<String,String> logOnNameToSidMap=new DualHashBidiMap<>();

			if(!dataObject.isEmpty())
			{
				Iterator<Row> iterator=dataObject.getRows("ADSMUserGeneralDetails");
				Row row=null;
				while(iterator.hasNext())
				{
					row=iterator.next();
					String logonName=(String)row.get("LOGON_NAME");
					if(logonName!=null)
					{
						logonName=logonName.equals("-")?(String)row.get("SAM_ACCOUNT_NAME"):logonName;// for ignoring -
						logonName=logonName.contains("@")?logonName:logonName+"@"+domainName;
						// In a BidiMap, a SID already mapped to another name replaces that earlier
						// name's entry, so each SID keeps only one name.
						logOnNameToSidMap.put(logonName,(String)row.get("SID_STRING"));
					}
				}
				if(userMap!=null)
				{
					userMap.put(domainName,logOnNameToSidMap);
				}
				else
				{
					logger.info("usermap is null");
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionUtility.traceCaller(ex, logger);
			logger.info("userMap is"+userMap);
			logger.info("domainName is "+domainName);
		}
	}

}
