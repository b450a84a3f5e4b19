/*
 * Turns a pair of attribute-change events, one carrying the old and one the added
 * security-descriptor value, into a single event that lists the access-control entries added or
 * removed. permissionModifier converts both SDDL strings to maps through SDDLUtil using the
 * domain's values, takes the list named by acl from each, and calls compareAcList with the
 * added-value event. compareAcList writes a localized count summary into that event's operation
 * type and JSON rows of changed entries into its attribute value. permissionModifier then replaces
 * the two input events with that single event.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.permission;

import com.adventnet.sym.adsm.auditing.server.category.ObjectAccessListener;
import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AccessControlModifier
{
	/**
	 * Supplies the localized labels for the added, removed and no-change texts.
	 */
	private static AdventNetResourceBundle rb=ResourceBundleMgr.getInstance().getBundle();
    private static final Logger LOGGER = Logger.getLogger(AccessControlModifier.class.getName());
    /**
     * threatData is changed in place; input of any size other than two is left untouched.
     */
    public static void permissionModifier(ArrayList<HashMap<String, Object>> threatData, String acl)
    {
    	HashMap<String, Object> oldValue=null;
    	HashMap<String, Object> newValue=null;
    	HashMap<String, Object> addTypeEvent=null;
		if(threatData.size()==2)
		{
			for(int iter=0;iter<2;iter++)
			{
				// The event whose operation type is "Value Added" carries the new descriptor, and
				// any other operation type is taken as the old one.
				if(((String) threatData.get(iter).get(ThreatFlyweightConstants.operationType)).equalsIgnoreCase("Value Added"))
				{
					newValue = SDDLUtil.convertSDDL(SDDLHandler.getInstance().getDomainValues((String) threatData.get(iter).get(ThreatFlyweightConstants.domainName)), (String) threatData.get(iter).get(ThreatFlyweightConstants.attributeValue), null);
					addTypeEvent=threatData.get(iter);
				}
				else
				{
					oldValue = SDDLUtil.convertSDDL(SDDLHandler.getInstance().getDomainValues((String) threatData.get(iter).get(ThreatFlyweightConstants.domainName)), (String) threatData.get(iter).get(ThreatFlyweightConstants.attributeValue), null);

				}
			}
			// The domain is taken from the first event, and "DS" is passed as the object type to
			// getACERow.
			compareAcList((String)threatData.get(0).get(ThreatFlyweightConstants.domainName), addTypeEvent, (List<HashMap<String, Object>>)newValue.get(acl),(List<HashMap<String, Object>>)oldValue.get(acl),"DS");
			threatData.clear();
			threatData.add(addTypeEvent);
		}
    }
    /**
     * Empty lists short-circuit, so every entry on the non-empty side is reported. If both lists
     * are empty, the first branch runs and produces zero rows.
     */
    public static void compareAcList(String domainName,HashMap<String, Object> addTypeEvent,List<HashMap<String, Object>>newAcl,List<HashMap<String, Object>>originalAcl,String objectType)
    {
    	int addedCount = 0;
		int removedCount = 0; 
		ArrayList<JSONObject> aceRowList = new ArrayList<JSONObject>();
		if(originalAcl.isEmpty())
		{ 
			addedCount=newAcl.size();
			 for(int i = 0; i<newAcl.size(); i++)
			    {
				 HashMap<String, Object> aceTable = newAcl.get(i);
				 JSONObject aceRow = ObjectAccessListener.getACERow(domainName, rb.getString("adap.Reports.Schedule_Report.added"), aceTable, objectType,null);
			     aceRowList.add(aceRow);
			    }
		}
		else if(newAcl.isEmpty())
		{
			removedCount=originalAcl.size();
			for(int i = 0; i<originalAcl.size(); i++)
			{
				HashMap<String, Object> aceTable = originalAcl.get(i);
				JSONObject aceRow = ObjectAccessListener.getACERow(domainName, rb.getString("adap.ObjectAccessListener.removed"), aceTable, objectType,null);
			    aceRowList.add(aceRow); 
			}
		}
		else
		{
			 for(int i = 0; i<newAcl.size(); i++)
			    {
			     HashMap<String, Object> aceTable = newAcl.get(i);
			     // Membership uses HashMap equality, so an entry counts as unchanged only when all
			     // its key/value pairs match an entry on the other side. An entry that changed
			     // therefore appears once as removed and once as added.
			     if(!originalAcl.contains(aceTable))
			     {
			      addedCount++;
			      JSONObject aceRow = ObjectAccessListener.getACERow(domainName, rb.getString("adap.Reports.Schedule_Report.added"), aceTable, objectType,null);
			      aceRowList.add(aceRow);
			     }
			    }
			 for(int i = 0; i<originalAcl.size(); i++)
			    {
			     HashMap<String, Object> aceTable = originalAcl.get(i);
			     if(!newAcl.contains(aceTable))
			     {
			    	 removedCount++;
				     JSONObject aceRow = ObjectAccessListener.getACERow(domainName, rb.getString("adap.ObjectAccessListener.removed"), aceTable, objectType,null);
				     aceRowList.add(aceRow);  
			     }
			    }
		}
		// For example, 2 added and 1 removed give "2 <added label>, 1 <removed label>".
		StringBuilder aclChangeSummary = new StringBuilder();
		if(addedCount > 0)
		{
		    aclChangeSummary.append(addedCount).append(" ").append(rb.getString("adap.ObjectAccessListener.aces_added"));
		}
		if(addedCount > 0 && removedCount > 0)
		{
		    aclChangeSummary.append(", ");
		}
		if(removedCount > 0)
		{
		     aclChangeSummary.append(removedCount).append(" ").append(rb.getString("adap.ObjectAccessListener.aces_removed"));
		}
		// No rows means no difference, so the no-changes text becomes the summary.
		if(aceRowList.isEmpty())
		{
		    aclChangeSummary.append(rb.getString("adap.ObjectAccessListener.no_changes_on_sd"));
		}
		if(aclChangeSummary.length() > 0)
		{
		    addTypeEvent.put(ThreatFlyweightConstants.operationType, aclChangeSummary.toString());
		}
		// When there are rows, the attribute value becomes the list's string form: the rows' JSON
		// texts inside brackets, joined by ", ".
		if(addTypeEvent != null && !aceRowList.isEmpty())
		{
			try
			{
			    addTypeEvent.put(ThreatFlyweightConstants.attributeValue, aceRowList.toString());
			}
			catch(Exception e)
			{
	    	     ExceptionUtility.traceCaller( e, LOGGER );
			}
		}
		else
		{
		    addTypeEvent.put(ThreatFlyweightConstants.attributeValue, rb.getString("adap.ObjectAccessListener.no_changes_on_sd"));
		}
    }
}
