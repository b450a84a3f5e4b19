/*
 * Inspects one audit event map per call and branches on its EventCode. Successful ticket requests
 * go to PassTheTicketDetector, and the other recognized patterns are only logged. The branches are
 * independent ifs, so code 5136 is tested against both the AdminSDHolder rule and the
 * primaryGroupID rule. Each branch reads its fields without null checks, so those keys must be
 * present.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import com.adventnet.sym.adsm.auditing.server.threat.category.passtheticket.PassTheTicketDetector;

import java.util.HashMap;
import java.util.logging.Logger;

public class ThreatChecker
{
	private static Logger logger=Logger.getLogger(ThreatChecker.class.getName());


	public static void threatMonitor(HashMap<String, Object> eventTable)
	{

		Integer eventNumber=(Integer) eventTable.get("EventCode");

		// Equivalent to code 4768 with Result Code "0x0"; only then is the event passed on as a
		// ticket.
		if((!(eventNumber.equals(4768)) || !(eventTable.get("Result Code").equals("0x0")))==false)
		{
			PassTheTicketDetector.addTGT(eventTable);
		}

		if(eventNumber.equals(4662))
		{

			// A missing Properties value becomes an empty string, which matches none of the three
			// GUID checks.
			String properties=eventTable.get("Properties")!=null ?(String)eventTable.get("Properties") :"";

			// True when Properties contains any of the three GUIDs and Access Mask equals "0x100";
			// both parts must hold for the event to be logged.
			if((!(properties.contains("1131f6ad-9c07-11d1-f79f-00c04fc2dcd2") ||
					(properties.contains("1131f6aa-9c07-11d1-f79f-00c04fc2dcd2")) ||
					(properties.contains("9923a32a-3607-11d2-b9be-0000f87a36b2"))) ||
					!(eventTable.get("Access Mask").equals("0x100")))==false)
			{
				logger.info("DCSync attack detected : "+eventTable);
			}

		}
		if(eventNumber.equals(4769))
		{
			String ticketEncryptionType=(String)eventTable.get("Ticket Encryption Type");
			if(ticketEncryptionType.equals("0x17"))
			{
				logger.info("Kerberosting attack detected :"+eventTable);
			}
		}

		if(eventNumber.equals(5136))
		{
			String objectClass=(String)eventTable.get("Object Class");
			String attributeDisplayName =(String)eventTable.get("Attribute LDAP Display Name");
			String objectDN=(String)eventTable.get("Object DN");
			String operationType=(String)eventTable.get("Operation Type");
			//Object class(Class)->container,
			//Value DN ([Type])  ->CN=AdminSDHolder,CN=System,DC=<domain>,DC=<com>
			//Operation type ->Value Added
			if(objectClass.equals("container") && attributeDisplayName.equals("nTSecurityDescriptor") && operationType.equals("Value Added"))
			{
				if(objectDN.startsWith("CN=AdminSDHolder,CN=System"))
				{
					logger.info("AdminSDHolder modification");
				}
			}
		}

		if(eventNumber.equals(4663))
		{
			String objectName=(String)eventTable.get("Object Name");
			String processName=(String)eventTable.get("Process Name");

			// Matches the database file reached through a shadow copy path, and reports it only
			// when ntdsutil.exe is the accessing process.
			if(objectName.startsWith("\\Device\\HarddiskVolumeShadowCopy") && objectName.endsWith("Windows\\NTDS\\ntds.dit"))
			{
				if(processName.equals("C:\\Windows\\System32\\ntdsutil.exe"))
				{
					logger.info("NTDS.dit password extraction changes");
				}
			}
			// Any process other than lsass.exe touching the live ntds.dit path is reported.
			if(!(processName.equals("C:\\Windows\\System32\\lsass.exe")) && objectName.equals("C:\\Windows\\NTDS\\ntds.dit"))
			{
				logger.info("NTDS.dit password extraction changes");
			}
		}


		if(eventNumber.equals(5136))
		{
			String attributeDisplayName =(String)eventTable.get("Attribute LDAP Display Name");
			String attributeValue=(String)eventTable.get("Attribute Value");

			if(attributeDisplayName.equals("primaryGroupID") && attributeValue.equals("512"))
			{
				logger.info("primaryGroupID changes");
			}
		}

	}
}
