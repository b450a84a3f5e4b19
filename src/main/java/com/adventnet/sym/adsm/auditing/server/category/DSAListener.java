/*
 * Turns directory-service audit events into enriched audit rows, with resolved object names,
 * locations, category types and a readable FORMAT_MESSAGE. getEventRowList takes the base row from
 * the parent listener and routes it by event number. Events 566 and 4662 go through setDSAEventRow
 * and then setDSAFormatMessage. Events 2089, 2093, 2092, 1837 and 1458 only get their caller
 * resolved from the SID. All other events go through setDSCEventRow (which calls setAccessMask)
 * and then setDSCFormatMessage. The row and the eventTbl map are changed in place at every step,
 * and the gPLink helpers parse and compare link strings for the message text.
 */
package com.adventnet.sym.adsm.auditing.server.category;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.gpo.GPOUtil;
import com.adventnet.sym.adsm.auditing.server.util.ExchangeCallerUserNameUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.adobjectscache.AdObjectUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.ObjectClass;
import com.adventnet.sym.adsm.common.server.objects.ADAPObjectCacheAPI;
import com.adventnet.sym.adsm.common.server.objects.AdObjectCache;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;
import com.adventnet.sym.adsm.common.server.objects.ObjectUpdateUtil;
import com.adventnet.sym.adsm.common.server.schema.Attribute;
import com.adventnet.sym.adsm.common.server.schema.SchemaAPI;
import com.adventnet.sym.adsm.common.server.schema.SchemaClass;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.common.server.util.UserAttributeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Category listener for directory-service events; its only state is the three shared singletons
 * and two GUID constants below, so an instance carries nothing between calls.
 */
public class DSAListener extends DefaultCategoryListener
{
	/**
	 * Singletons are fetched once at class load and shared by all instances.
	 */
	protected static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();
	protected static final SchemaAPI SCHEMA_API = SchemaAPI.getInstance();
	protected static final DirectoryObjectAPI DIRECTORY_OBJECT_API = DirectoryObjectAPI.getInstance();

	/**
	 * GUIDs that isSchemaObject matches case-insensitively against a bare OBJECT_TYPE; a match
	 * gives OBJECT_CATEGORY_TYPE 2 in setDSAEventRow.
	 */
	private static final String[] SCHEMA_GUIDS = new String[] {"bf967a8f-0de6-11d0-a285-00aa003049e2", "bf967a83-0de6-11d0-a285-00aa003049e2", "bf967a80-0de6-11d0-a285-00aa003049e2", "5a8b3261-c38d-11d1-bbc9-0080c76670c0", "52ab8671-5709-11d1-a9c6-0000f80367c1"};
	/**
	 * Schema class whose attribute list setAttributeList scans as a second pass, after the event's
	 * own class.
	 */
	private static final String TOP_CLASS_GUID = "bf967ab7-0de6-11d0-a285-00aa003049e2";

	/**
	 * Returns the rows to store for one event after they pass through multiRowHandler. When the
	 * parent yields no row, rowList stays null and is still handed to multiRowHandler at the end.
	 * setDSCEventRow may return an empty list, and that list is returned at once without
	 * multiRowHandler.
	 */
	@Override
	public ArrayList<Row> getEventRowList(final String domainName, final HashMap<String,Object> eventTbl, final Long monitorId, final String objectClass, final Long categoryId) throws Exception 
	{
		ArrayList<Row> rowList = null;
		Row row = super.getEventRow(domainName, eventTbl, monitorId, objectClass, categoryId);

		if (row != null)
		{
			rowList = new ArrayList();
			Integer eventCode = (Integer) row.get("EVENT_NUMBER");

			// For OU events with display names enabled, a wrapped SID is unwrapped by dropping two
			// leading and one trailing character, e.g. "%{S-1-5-21-9}" becomes "S-1-5-21-9". A
			// value that still holds "{" after this is not looked up.
			if(AdObjectCache.isDisplayNameNeed && objectClass.equals("organizationalUnit")){
				String callerSID=(String)row.get("CALLER_USER_SID");
				if(callerSID!=null){
					if(callerSID.contains("%{"))
						callerSID=callerSID.substring(2, callerSID.length()-1);
					if(!callerSID.contains("{")){
						// SOURCE and CALLER_USER_DOMAIN are passed only when the row has those
						// columns; otherwise null goes in their place.
						String userName = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, callerSID.toString(), "DISPLAY_NAME", null, AdObjectUtil.isColumnPresent(row, "SOURCE")?row.get("SOURCE").toString():null, "false", AdObjectUtil.isColumnPresent(row, "CALLER_USER_DOMAIN")?row.get("CALLER_USER_DOMAIN").toString():null, row);
						if(userName!=null)
							row.set("CALLER_DISPLAY_NAME", userName);
					}
				}

			}
			// 566 and 4662 take the object-access path; only these can end with a null row.
			if(eventCode==566 || eventCode==4662) {
				// Parsed 4662 events carry the object class GUID and a propValue in eventTbl. The
				// attribute GUIDs found in propValue are stored under localized variable names,
				// and ATTRIBUTES_TEXT becomes a plain comma list, e.g. [cn, description] goes to
				// "[cn, description]" and then to "cn, description". With no matches,
				// ATTRIBUTES_TEXT is "-".
				if (eventCode==4662 && eventTbl.containsKey("IsParsedEvent")) {
					SchemaClass schemaClass = SchemaAPI.getInstance().getSchemaClass((String)eventTbl.get("ObjectClass"));
					if(schemaClass != null){
						eventTbl.put("ObjectClassString", schemaClass.getCommonDisplayName());
						row.set("OBJECT_CLASS_TEXT", schemaClass.getCommonDisplayName());
						ArrayList<String> attributeList =schemaClass.getAttributeList();
						ArrayList<String> attributeGuidList = new ArrayList();
						ArrayList<String> attributeStringList = new ArrayList();
						this.setAttributeList(attributeList,attributeGuidList,attributeStringList, (String)eventTbl.get("propValue"));
						if(!attributeGuidList.isEmpty()){
							eventTbl.put(RB.getString("adap.AUDRuleVariables.variable_name.Attributes"), attributeGuidList);
							eventTbl.put(RB.getString("adap.AUDRuleVariables.variable_name.AttributesString"), attributeStringList);
							row.set("ATTRIBUTES_TEXT", (Arrays.toString(attributeStringList.toArray())).replace("[", "").replace("]", ""));
						}
						else{
							row.set("ATTRIBUTES_TEXT","-" );
						}
					}
				}
				// setDSAEventRow returns null for a delete whose object still exists; then nothing
				// is added and no message is built.
				row = this.setDSAEventRow(domainName, row);
				if (row != null)
				{
					row=setDSAFormatMessage(row);
					rowList.add(row);
				}
			}
			else {
				rowList.add(row);
				// For these events the SID lookup uses the raw SID, while the stored
				// CALLER_USER_SID is rewritten in the "%{...}" form.
				if (eventCode==2089 || eventCode==2093 || eventCode == 2092 || eventCode == 1837 || eventCode==1458) {
					String sid = (String) row.get("CALLER_USER_SID");
					row.set("CALLER_USER_SID","%{" + sid + "}");
					String accountName = ADAPObjectCacheAPI.getInstance().getObjectAttrFromSID(domainName, sid, "NAME", null, AdObjectUtil.isColumnPresent(row, "SOURCE")?row.get("SOURCE").toString():null, "false", AdObjectUtil.isColumnPresent(row, "CALLER_USER_DOMAIN")?row.get("CALLER_USER_DOMAIN").toString():null, row);
					row.set("CALLER_USER_NAME", accountName);
				}
				else {
					// setDSCEventRow can replace the list (ACL changes give several rows) or empty
					// it (a Flags change with equal old and new values), so the first row is
					// re-read afterwards.
					rowList = this.setDSCEventRow(domainName, eventCode, rowList, eventTbl);
					if(rowList.isEmpty())
						return rowList;
					row = rowList.get(0);
					setDSCFormatMessage(eventCode, row, eventTbl);
				}
			}

			// Only acts on events 5136 to 5141; for other event numbers a null row is never
			// dereferenced here.
			this.setDomainName(eventCode, row, eventTbl);
			// The five SID-only events skip the Exchange caller update.
			if (row!= null && eventCode!=2089 && eventCode!=2093 && eventCode != 2092 && eventCode!=1837 && eventCode!=1458)
				ExchangeCallerUserNameUtil.getInstance().updateExchangeInfoInEventRow(row, eventTbl);
			// The event was skipped (e.g. a delete of an object that still exists)
			if (row == null)
				return (ArrayList<Row>) multiRowHandler(eventTbl, (ArrayList)rowList);
			// Remaining steps fill the caller's GUID, DN, display name and OU GUID from cached
			// attributes, and the OU of ADDITIONAL_INFO.
			String sid = (String) row.get("CALLER_USER_SID");
			String tableName=row.getTableName();
			// attrList is read by position, index 1 for the GUID and 2 for the display name; when
			// it is null the SID fills both. Rows whose table name starts with AUDDNSAuditInfo use
			// CLIENT_ columns, all others use CALLER_ columns.
			if(AdObjectCache.isDisplayNameNeed && sid!=null){
				String serName = (String)row.get("SOURCE");
				sid= sid.contains("%{")?sid.substring(2, sid.length()-1):sid;
				List<String> attrList=ADAPObjectCacheAPI.getInstance().getObjectAttrsFromSID(domainName, sid, "user", serName, AdObjectUtil.isColumnPresent(row, "CALLER_USER_DOMAIN")?row.get("CALLER_USER_DOMAIN").toString():null, row);
				String userDN= getDN(attrList, sid);

				// When getDN gives back the SID itself, no OU GUID is set.
				if(!userDN.equalsIgnoreCase(sid))
					row.set(tableName.startsWith("AUDDNSAuditInfo")?"CLIENT_USER_OU_GUID":"CALLER_USER_OU_GUID", getOUGUIDFromDN(domainName, getParentDN(userDN)));

				row.set(tableName.startsWith("AUDDNSAuditInfo")?"CLIENT_USER_GUID":"CALLER_USER_GUID", attrList!=null?attrList.get(1):sid);
				row.set(tableName.startsWith("AUDDNSAuditInfo")?"CLIENT_USER_DISTINGUISH_NAME":"CALLER_DISTINGUISH_NAME",userDN);
				row.set(tableName.startsWith("AUDDNSAuditInfo")?"CLIENT_USER_DISPLAY_NAME":"CALLER_DISPLAY_NAME",attrList!=null?attrList.get(2):sid);
			}
			// ADDITIONAL_INFO is taken as a DN, and the GUID of its parent container goes to
			// EXTRA_COLUMN1.
			String addInfo=(String)row.get("ADDITIONAL_INFO");
			if(addInfo!=null)
				row.set("EXTRA_COLUMN1", getOUGUIDFromDN(domainName, getParentDN(addInfo)));
		}
		return (ArrayList<Row>) multiRowHandler(eventTbl, (ArrayList)rowList);
	}

	/**
	 * Linear case-insensitive search; a null guid never matches, so it returns false.
	 */
	public boolean isSchemaObject(final String guid)
	{
		boolean isSchemaObject = false;
		for (String guid2 : SCHEMA_GUIDS) {
			if (guid2.equalsIgnoreCase(guid)) {
				isSchemaObject = true;
				break;
			}
		}
		return isSchemaObject;
	}

	/**
	 * Sets the account domain of directory service change events for ADAM or workgroup domains
	 */
	private void setDomainName(final Integer eventNumber, final Row row, final HashMap<String, Object> eventTbl) {
		// Only for events 5136 to 5141, and only when PRIMARY_DOMAIN starts with "ADAM_" or
		// DomainName is WorkGroup. A missing value throws a NullPointerException that is printed
		// and swallowed, leaving ACCOUNT_DOMAIN as it was.
		try{
			if(eventNumber==5136 || eventNumber==5137 || eventNumber==5138 || eventNumber==5139
					|| eventNumber==5141){
				String primaryDomain=(String)row.get("PRIMARY_DOMAIN");
				String domainName=(String)eventTbl.get("DomainName");
				if(primaryDomain.startsWith("ADAM_") || domainName.equalsIgnoreCase("WorkGroup"))
					row.set("ACCOUNT_DOMAIN", (String)eventTbl.get("DomainName"));
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Fills an object-access row with names, location and category (2 for schema GUIDs, 3 for
	 * configuration). Returns null when a delete (mask 0x10000) names an object that
	 * checkObjectPresent still finds.
	 */
	protected Row setDSAEventRow(final String domainName, Row row) 
	{
		HashMap<String, String> objectMap = null;
		// REMARKS uses the incoming OBJECT_CLASS_TEXT as a resource key; this must run before that
		// column is overwritten with the schema display name further down.
		row.set("REMARKS", new StringBuffer().append(row.get("ACCESSES")).append(" : ").append(RB.getString((String)row.get("OBJECT_CLASS_TEXT"))).toString());
		String objectType = (String)row.get("OBJECT_TYPE");
		// OBJECT_TYPE arrives as "%{guid}"; the wrapper is removed so the GUID can be matched and
		// looked up.
		objectType = objectType.replace("%{", "");
		objectType = objectType.replace("}", "");
		if (this.isSchemaObject(objectType))
		{
			row.set("OBJECT_CATEGORY_TYPE", Integer.valueOf(2));
			row.set("ROOT_DOMAIN_NAMING_CONTEXT", DomainDetailsAPI.getRootDomainNamingContext(domainName));
		}
		String dcName = (String) row.get("SOURCE");
		SchemaClass schemaClass = DSAListener.SCHEMA_API.getSchemaClass(objectType);
		String objectName = (String)row.get("OBJECT_NAME");
		// Drops the first character of OBJECT_NAME; checkObjectPresent later takes only the text
		// between the braces.
		objectName = objectName.substring(1);
		final String objectClass = (String)row.get("OBJECT_CLASS");
		// isConfigurationClass gives a negative value for non-configuration classes. A value of 0
		// or more marks category 3, which overrides an earlier 2, and becomes CONFIG_SUB_CATEGORY.
		// The object type's value is preferred over the object class's.
		final int isConfigClass = SchemaAPI.getInstance().isConfigurationClass(objectType.toLowerCase());
		final int isConfigChildClass = SchemaAPI.getInstance().isConfigurationClass(objectClass.toLowerCase());
		if ((isConfigClass >= 0) || (isConfigChildClass >= 0)) {
			row.set("OBJECT_CATEGORY_TYPE", Integer.valueOf(3));
			row.set("ROOT_DOMAIN_NAMING_CONTEXT", DomainDetailsAPI.getRootDomainNamingContext(domainName));
			row.set("CONFIG_SUB_CATEGORY", Integer.valueOf((isConfigClass >= 0) ? isConfigClass : isConfigChildClass));
		}
		String accessMask = (String) row.get("ACCESS_MASK");
		if (schemaClass != null)
		{
			String ldapName = schemaClass.getLdapDisplayName();
			row.set("OBJECT_TYPE_TEXT", schemaClass.getCommonDisplayName());
			row.set("OBJECT_CLASS_TEXT", schemaClass.getCommonDisplayName());
			try
			{
				// A delete of an object still present in AD yields null, and the caller drops the
				// event.
				if (accessMask.equalsIgnoreCase("0x10000") && this.checkObjectPresent(objectName, domainName, dcName)) {
					row = null;
					return row;
				}
				String objectNameText = objectName;
				String objectLocationText = objectName;
				// The cache is tried first. On a miss, only classes other than user, computer and
				// group are read straight from AD: DNS zones and nodes take their name from "dc",
				// everything else from "cn", with newlines turned into spaces.
				objectMap = ADAPObjectCacheAPI.getInstance().getObjectFromGuid(domainName, objectName, "OBJECT_GUID", ldapName, dcName);
				if (objectMap != null){
					objectLocationText = objectMap.get("CANONICAL_NAME");
					objectNameText = objectMap.get("NAME");
				}else if (!ldapName.equalsIgnoreCase("user") && !ldapName.equalsIgnoreCase("computer") && !ldapName.equalsIgnoreCase("group")){
					Properties properties = ObjectUpdateUtil.getObjectFromGuid(domainName, objectName, dcName);
					if(properties!=null){
						objectNameText = (!ldapName.equalsIgnoreCase("dnsZone") && !ldapName.equalsIgnoreCase("dnsNode") && !ldapName.equalsIgnoreCase("dns-Zone") && !ldapName.equalsIgnoreCase("dns-Node") && !ldapName.equalsIgnoreCase("DNS Zone") && !ldapName.equalsIgnoreCase("DNS Node")) ? ((ArrayList)properties.get("cn")).get(0).toString().replace("\n", " ") : ((ArrayList)properties.get("dc")).get(0).toString().replace("\n", " ");
						objectLocationText = ((ArrayList)properties.get("canonicalName")).get(0).toString().replace("\n", " ");
						final String objectDN = ((ArrayList)properties.get("distinguishedName")).get(0).toString().replace("\n", " ");
						// A DN under the configuration partition but outside the schema container
						// gives category 3. For example, "cn=x,cn=configuration,dc=a" matches,
						// while "cn=y,cn=schema,cn=configuration,dc=a" does not.
						if (Pattern.matches(".*cn=configuration,dc=.*", objectDN.toLowerCase()) && !Pattern.matches(".*cn=schema,cn=configuration,dc=.*", objectDN.toLowerCase()))
						{
							row.set("OBJECT_CATEGORY_TYPE", Integer.valueOf(3));
							row.set("ROOT_DOMAIN_NAMING_CONTEXT", DomainDetailsAPI.getRootDomainNamingContext(domainName));
						}
					}
				}

				// If neither lookup finds the object, name and location both stay as the raw GUID
				// text.
				row.set("OBJECT_NAME_TEXT", objectNameText);
				row.set("OBJECT_LOCATION_TEXT", objectLocationText);
			}
			catch (Exception e)
			{
				// A failing lookup is printed and skipped; the name and location columns are then
				// left unset.
				e.printStackTrace();
			}
		}
		String additionalInfo2 = (String)row.get("ADDITIONAL_INFO2");
		// Only for create (mask 0x1) events whose object type equals the object class.
		// ADDITIONAL_INFO2 holds the child's GUID, with its first character dropped before the
		// lookup.
		if (additionalInfo2 != null && !additionalInfo2.equalsIgnoreCase("") && objectType.equalsIgnoreCase(objectClass) && accessMask.equalsIgnoreCase("0x1"))
		{
			additionalInfo2 = additionalInfo2.substring(1);
			String objClass = (String)row.get("OBJECT_CLASS");
			final String objClassTxt = (String)row.get("OBJECT_CLASS_TEXT");
			objClass = objClass.replace("%{", "");
			objClass = objClass.replace("}", "");
			SchemaClass additionalSchemaClass = DSAListener.SCHEMA_API.getSchemaClass(objClass);
			// Name and location default to the GUID text when neither lookup finds the object.
			String objectNameText = additionalInfo2;
			String objectLocationText = additionalInfo2;
			if (additionalSchemaClass != null)
			{
				try
				{
					objectMap = ADAPObjectCacheAPI.getInstance().getObjectFromGuid(domainName, additionalInfo2, "OBJECT_GUID", additionalSchemaClass.getLdapDisplayName(), dcName);
					if (objectMap != null){  
						row.set("ADDITIONAL_INFO2_TEXT",objectMap.get("NAME"));
					}
					else if(!objClassTxt.equalsIgnoreCase("user") || !objClassTxt.equalsIgnoreCase("group") || !objClassTxt.equalsIgnoreCase("computer")) {
						Properties properties = ObjectUpdateUtil.getObjectFromGuid(domainName, additionalInfo2, dcName);
						if(properties!=null){
							objectNameText = (!objClassTxt.equalsIgnoreCase("dnsZone") && !objClassTxt.equalsIgnoreCase("dnsNode") && !objClassTxt.equalsIgnoreCase("dns-Zone") && !objClassTxt.equalsIgnoreCase("dns-Node") && !objClassTxt.equalsIgnoreCase("DNS Zone") && !objClassTxt.equalsIgnoreCase("DNS Node")) ? ((ArrayList)properties.get("cn")).get(0).toString().replace("\n", " ") : ((ArrayList)properties.get("dc")).get(0).toString().replace("\n", " ");
							objectLocationText = ((ArrayList)properties.get("canonicalName")).get(0).toString().replace("\n", " ");
							final String objectDN = ((ArrayList)properties.get("distinguishedName")).get(0).toString().replace("\n", " ");
							if (Pattern.matches(".*cn=configuration,dc=.*", objectDN.toLowerCase()) && !Pattern.matches(".*cn=schema,cn=configuration,dc=.*", objectDN.toLowerCase()))
							{
								row.set("OBJECT_CATEGORY_TYPE", Integer.valueOf(3));
								row.set("ROOT_DOMAIN_NAMING_CONTEXT", DomainDetailsAPI.getRootDomainNamingContext(domainName));
							}
						}
					}
					row.set("OBJECT_NAME_TEXT", objectNameText);
					row.set("OBJECT_LOCATION_TEXT", objectLocationText);	
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		// WRITE_DAC access marks attribute category 3, the same id setDSCEventRow sets for
		// NT-Security-Descriptor changes.
		final String accesses = (row.get("ACCESSES")!=null)?(String)row.get("ACCESSES"):null;
		if(accesses!=null && accesses.equalsIgnoreCase("WRITE_DAC")){
			row.set("ATTRIBUTE_CATEGORY_ID", 3l);
		}
		return row;
	}

	/**
	 * Builds FORMAT_MESSAGE as class name, quoted object, a localized phrase picked by
	 * ACCESS_MASK, then "'CLIENT_DOMAIN\CLIENT_USER_NAME'. ", plus optional property lists. A mask
	 * not listed here gives only the class name and the caller.
	 */
	protected Row setDSAFormatMessage(Row row){

		final String accessMask = (String) row.get("ACCESS_MASK");
		String formatMessage = "";
		String modifiedAttributesText = "";
		String readAttributesText = "";
		try {
			String objClass=(String)row.get("OBJECT_CLASS");
			objClass=objClass.replace("%{", "");
			objClass=objClass.replace("}","");
			SchemaClass schemaClass=DSAListener.SCHEMA_API.getSchemaClass(objClass);
			if(schemaClass!=null) {
				// The display text from DirectoryObjectAPI is preferred, with the schema common
				// name as fallback. If the lookup fails, the message starts without a class name.
				ObjectClass objectClass=DSAListener.DIRECTORY_OBJECT_API.getObjectClass(schemaClass.getLdapDisplayName());
				String objectClassDisplayName;
				if(objectClass==null)
					objectClassDisplayName=schemaClass.getCommonName();
				else
					objectClassDisplayName=objectClass.getDisplayText();
				formatMessage=formatMessage+objectClassDisplayName;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Create events quote ADDITIONAL_INFO; all other masks quote OBJECT_NAME_TEXT.
		if (accessMask.equalsIgnoreCase("0x1"))
		{
			formatMessage=formatMessage+" '"+row.get("ADDITIONAL_INFO")+"'"+
					DSAListener.RB.handleGetObject("adap.DSAListener._was_created_by");
		}
		else if (accessMask.equalsIgnoreCase("0x10000"))
		{
			formatMessage=formatMessage+" '"+row.get("OBJECT_NAME_TEXT")+"'"+
					DSAListener.RB.handleGetObject("adap.DSAListener._was_deleted_by");
		}
		else if (accessMask.equalsIgnoreCase("0x40000"))
		{
			formatMessage=formatMessage+" '"+(String)row.get("OBJECT_NAME_TEXT")+"'";
			// The class and name are first wrapped in a localized permission template, and the
			// modified-by phrase follows it.
			formatMessage=DSAListener.RB.handleGetObject("adap.DSAListener.Permission_of_formatMessage", new String[] { formatMessage });
			formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener._was_modified_by");
		}
		else if (accessMask.equalsIgnoreCase("0x100"))
		{
			// A 0x100 event adds text only when ATTRIBUTES_TEXT mentions ms-Mcs-AdmPwd. If it is
			// exactly that attribute, the LAPS UI phrase is used; if it appears among others, the
			// attribute-editor phrase is used.
			if(row.get("ATTRIBUTES")!=null && ((String)row.get("ATTRIBUTES_TEXT")).contains("ms-Mcs-AdmPwd")){
				formatMessage=formatMessage+" '"+(String)row.get("OBJECT_NAME_TEXT")+"' ";
				formatMessage=DSAListener.RB.handleGetObject("adap.DSAListener.Password_of_formatMessage",new String[] {formatMessage});

				if(((String)row.get("ATTRIBUTES_TEXT")).equals("ms-Mcs-AdmPwd"))
					formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener._was_read_using_LAPS_UI_by");
				else
					formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener._was_read_using_attribute_editor_by");
			}
		}
		else if (accessMask.equalsIgnoreCase("0x10"))
		{
			formatMessage=formatMessage +" '" + (String)row.get("OBJECT_NAME_TEXT") +"' ";
			formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener._was_read_by");
			if(row.get("ATTRIBUTES")!=null){
				readAttributesText=(String) row.get("ATTRIBUTES_TEXT");
			}
		}
		else if (accessMask.equalsIgnoreCase("0x20"))
		{
			formatMessage=formatMessage+" '"+(String)row.get("OBJECT_NAME_TEXT")+"'";
			final String modifiedAttributes=(String)row.get("ATTRIBUTES");
			if (modifiedAttributes != null){
				// When ATTRIBUTES contains this GUID, a non-empty ADDITIONAL_INFO and
				// ADDITIONAL_INFO2 give the moved wording, and an empty ADDITIONAL_INFO gives the
				// renamed wording. Any other case adds no verb.
				if (modifiedAttributes.contains("bf967a0e-0de6-11d0-a285-00aa003049e2")){
					final String additionalInfo=(String)row.get("ADDITIONAL_INFO");
					final String additionalInfo2=(String)row.get("ADDITIONAL_INFO2");
					if(additionalInfo != null && !additionalInfo.equalsIgnoreCase("") && additionalInfo2 != null && !additionalInfo2.equalsIgnoreCase("")){
						formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener._was_moved_to_additionalInfo", new String[] {additionalInfo});
					}
					else if(additionalInfo == null || additionalInfo.equalsIgnoreCase("") ){
						formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener._was_renamed_to_additionalInfo", new String[] {additionalInfo});
					}
				}
				else {
					formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener._was_modified_by");
					modifiedAttributesText = (String) row.get("ATTRIBUTES_TEXT");
				}
			}
			else{

				// With no ATTRIBUTES, the modified list is shown as "-".
				formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener._was_modified_by");
				modifiedAttributesText="-"; 
			}

		}
		formatMessage = formatMessage + "'"+(String)row.get("CLIENT_DOMAIN")+"\\"+(String)row.get("CLIENT_USER_NAME")+"'. ";
		// modifiedAttributesText starts as ""; the Modified Properties part is appended only when
		// it was set to a non-empty value or to null. For example, a 0x10 read leaves it "" and
		// shows only the read list.
		if((modifiedAttributesText==null || !modifiedAttributesText.equalsIgnoreCase("")) ){
			formatMessage=formatMessage + " "+DSAListener.RB.handleGetObject("adap.DSAListener.Modified_Properties__modifiedAttributesText",new String[] {modifiedAttributesText});
		}
		if(!readAttributesText.equalsIgnoreCase("")){
			formatMessage=formatMessage+DSAListener.RB.handleGetObject("adap.DSAListener.Read_Properties__readAttributesText",new String[] {readAttributesText});
		}
		row.set("FORMAT_MESSAGE",formatMessage);
		return row;
	}

	/**
	 * Returns true when AD answers a GUID search for the text between the first "{" and the last
	 * "}", e.g. "{abc}" gives "abc". A name without braces makes substring throw before the try,
	 * so that exception reaches the caller. A failure inside the try gives false.
	 */
	public boolean checkObjectPresent(String objectName,final String domainName,final String dcName){
		boolean objectPresent =false;
		final ArrayList<String> attributeList =new ArrayList<String>();
		attributeList.add("objectGUID");
		attributeList.add("distinguishedName");
		objectName=objectName.substring(objectName.indexOf("{")+1, objectName.lastIndexOf("}"));
		try{
			Properties properties=ADHandler.getObjectFromGUID(domainName, 1L, objectName, attributeList, dcName);
			if(properties!=null)
				objectPresent=true;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return objectPresent;
	}

	/**
	 * Fills a directory-change row (5136 to 5141) and may return a different list. setAccessMask
	 * must run first, because REMARKS and setDSAFormatMessage-style masks depend on ACCESSES and
	 * ACCESS_MASK.
	 */
	protected ArrayList<Row> setDSCEventRow(final String domainName, final int eventCode, ArrayList<Row> rowList, final HashMap<String,Object> eventTbl)
	{
		Row row = rowList.get(0);
		HashMap<String, String> objectMap = null;
		String dcName = (String)row.get("SOURCE");
		this.setAccessMask(eventCode, row);
		row.set("REMARKS", row.get("ACCESSES") + " : " + RB.getString((String)row.get("OBJECT_CLASS_TEXT")));
		if (eventCode == 5136)
		{
			// The old value comes only from eventTbl; the row has no old value until it is copied
			// here.
			String attributeOldVal=(String)eventTbl.get("ATTRIBUTES_OLD_VALUE");
			if(attributeOldVal!=null) 	{ row.set("ATTRIBUTES_OLD_VALUE",attributeOldVal); }
			// The attribute name is turned into its common name, and each branch below compares
			// against that name.
			final String attributeTxt = (row.get("ATTRIBUTES_TEXT")!= null) ? SchemaAPI.getInstance().getAttributeCommonName((String) row.get("ATTRIBUTES_TEXT")):	null;
			row.set("ATTRIBUTES_TEXT",attributeTxt);
			if(attributeTxt!=null){

				// GP-Link values are rendered with getGPOLinkString. The old value is converted
				// only when eventTbl also holds one.
				if(attributeTxt.equalsIgnoreCase("GP-Link")){
					String newGPONames=(String)row.get("ATTRIBUTES_NEW_VALUE");
					if(newGPONames!=null){
						newGPONames=getGPOLinkString(newGPONames);
						row.set("ATTRIBUTES_NEW_VALUE", newGPONames);
					}
					if(eventTbl.get("ATTRIBUTES_OLD_VALUE")!=null){
						String oldGPONames=(String)row.get("ATTRIBUTES_OLD_VALUE");
						if(oldGPONames!=null){
							oldGPONames=getGPOLinkString(oldGPONames);
							row.set("ATTRIBUTES_OLD_VALUE", oldGPONames);
						}
					}
				}
				else if(attributeTxt.equalsIgnoreCase("GP-Options")){
					String newGPOptions=(String)row.get("ATTRIBUTES_NEW_VALUE");
					if(newGPOptions!=null){
						row.set("ATTRIBUTES_NEW_VALUE", getGPOptions(newGPOptions));
					}

					if(eventTbl.get("ATTRIBUTES_OLD_VALUE")!=null){
						String oldGPOptions=(String)row.get("ATTRIBUTES_OLD_VALUE");
						if(oldGPOptions!=null){
							row.set("ATTRIBUTES_OLD_VALUE",getGPOptions(oldGPOptions));
						}
					}

				}
				else if(attributeTxt.equalsIgnoreCase("Flags")){
					// Flags must be numeric, or Integer.valueOf throws, and that is not caught
					// here. Equal old and new values return an empty list, so the event is
					// dropped.
					Integer newValue=Integer.valueOf((String)row.get("ATTRIBUTES_NEW_VALUE"));
					row.set("ATTRIBUTES_NEW_VALUE", setFlags(newValue));
					if(row.get("ATTRIBUTES_OLD_VALUE")!=null){
						Integer oldValue=Integer.valueOf((String)row.get("ATTRIBUTES_OLD_VALUE"));
						row.set("ATTRIBUTES_OLD_VALUE", setFlags(oldValue));
						if(oldValue.equals(newValue))
							return new ArrayList();
					}
				}
				else if(attributeTxt.equalsIgnoreCase("NT-Security-Descriptor")){
					// The category id is set on the original row. setACLChanges may return several
					// rows, the first of which becomes row, and AClMultiRowNotify tells later
					// steps about the extra rows. Failures are printed and the single row is kept.
					try{
						row.set("ATTRIBUTE_CATEGORY_ID",3L);
						rowList = (ArrayList<Row>) UserAttributeUtil.setACLChanges(rowList, domainName, "NT-Security-Descriptor");
						row = rowList.get(0);
						eventTbl.put("AClMultiRowNotify",true);
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
	     		   }
				else if(attributeTxt.equalsIgnoreCase("ms-DS-Maximum-Password-Age") || attributeTxt.equalsIgnoreCase("ms-DS-Minimum-Password-Age") || attributeTxt.equalsIgnoreCase("ms-DS-Lockout-Observation-Window") || attributeTxt.equalsIgnoreCase("ms-DS-Lockout-Duration")){
					String newValue = (String)row.get("ATTRIBUTES_NEW_VALUE");
					if(newValue != null && !newValue.equalsIgnoreCase("-")){
						row.set("ATTRIBUTES_NEW_VALUE", TimeUtil.getPSODuration(newValue));
					}
					String oldValue = (String)row.get("ATTRIBUTES_OLD_VALUE");
					if(oldValue != null && !oldValue.equalsIgnoreCase("-")){
						row.set("ATTRIBUTES_OLD_VALUE", TimeUtil.getPSODuration(oldValue));
					}
				}
			}
		}
		final String additionalInfo2 = (String)row.get("ADDITIONAL_INFO2");
		final String objClassTxt=(String)row.get("OBJECT_CLASS_TEXT");
		// ADDITIONAL_INFO2 holds a GUID. Its resolved name goes to ADDITIONAL_INFO2_TEXT, and the
		// stored value then gets a "%" prefix whether or not the lookup worked.
		if (additionalInfo2 != null && !additionalInfo2.equalsIgnoreCase(""))
		{
			final String objClass = RB.getString((String)row.get("OBJECT_CLASS_TEXT"));
			final String objectServer = (row.get("OBJECT_SERVER")!=null)?(String)row.get("OBJECT_SERVER"):"-";
			if (objClass != null)
			{
				try
				{
					boolean checkObjectAPI=true;
					// For Display-Name changes on a groupPolicyContainer, the name read straight
					// from AD wins and turns off the cache lookup below.
					if(eventCode==5136 && "Display-Name".equalsIgnoreCase((String)row.get("ATTRIBUTES_TEXT"))){
						if(objClassTxt.equalsIgnoreCase("groupPolicyContainer")){
							Row rowFromAD = DirectoryObjectAPI.getInstance().getObjectRowFromAD(domainName, additionalInfo2, "OBJECT_GUID","groupPolicyContainer", dcName);
							if(rowFromAD!=null) {
								row.set("ADDITIONAL_INFO2_TEXT", rowFromAD.get("NAME").toString());
								checkObjectAPI=false;
							}
						}
					}
					// The cache is used only for user objects, or GPCs not already resolved,
					// outside AD LDS. Every other case takes the RDN of the ADDITIONAL_INFO DN as
					// both ADDITIONAL_INFO2_TEXT and OBJECT_NAME_TEXT.
					if((objClassTxt.equalsIgnoreCase("user") || (objClassTxt.equalsIgnoreCase("groupPolicyContainer") && checkObjectAPI)) && !objectServer.equalsIgnoreCase("Active Directory Lightweight Directory Services")){
						objectMap = ADAPObjectCacheAPI.getInstance().getObjectFromGuid(domainName, additionalInfo2, "OBJECT_GUID", objClass, dcName);
						if (objectMap != null){
							row.set("ADDITIONAL_INFO2_TEXT",objectMap.get("NAME"));
						}
					}
					else{
						if(row.get("ADDITIONAL_INFO")!=null){
							String rdnString=ObjectUpdateUtil.getRDN((String)row.get("ADDITIONAL_INFO"));
							if(rdnString!=null){
								row.set("ADDITIONAL_INFO2_TEXT", rdnString);
								row.set("OBJECT_NAME_TEXT", rdnString);
							}
						}
					}
				}
				catch (Exception e){
					e.printStackTrace();
				}
			}
			row.set("ADDITIONAL_INFO2", "%"+additionalInfo2);
		}
		row.set("OBJECT_TYPE_TEXT", row.get("OBJECT_CLASS_TEXT"));
		// The localized class text serves as the object type for the DirectoryObjectAPI lookup.
		String objectType = RB.getString((String)row.get("OBJECT_CLASS_TEXT"));
		String objectName = (String)row.get("OBJECT_NAME");
		// Users and GPCs take name and location from the directory row. Others use the RDN and
		// canonical name of the ADDITIONAL_INFO DN, falling back to the raw object name, with
		// platform line separators removed. OBJECT_NAME then gets a "%" prefix.
		if (objectName != null){
			try
			{
				if(objClassTxt.equalsIgnoreCase("user") || objClassTxt.equalsIgnoreCase("groupPolicyContainer")){
					Row row2 = DSAListener.DIRECTORY_OBJECT_API.getObjectRow(domainName, objectName, objectType);
					if (row2 != null)
					{
						row.set("OBJECT_LOCATION_TEXT", row2.get("CANONICAL_NAME"));
						row.set("OBJECT_NAME_TEXT", row2.get("NAME"));
					}
				}
				else {
					if(row.get("ADDITIONAL_INFO")!=null){
						String rdnString=ObjectUpdateUtil.getRDN((String)row.get("ADDITIONAL_INFO"));
						String objectNameText=null;
						String objectLocationText=null;
						if(rdnString!=null){
							objectNameText=rdnString;
							String canonicalName=UserAttributeUtil.getCanonicalName((String)row.get("ADDITIONAL_INFO"));
							objectLocationText=(canonicalName==null)?objectName:canonicalName; 
						}
						else{
							objectNameText=objectName;
							objectLocationText=objectName;
						}
						row.set("OBJECT_NAME_TEXT", objectNameText.replace(System.getProperty("line.separator"), ""));
						row.set("OBJECT_LOCATION_TEXT", objectLocationText.replace(System.getProperty("line.separator"), ""));
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			row.set("OBJECT_NAME", "%"+objectName);
		}
		String additionalInfo=(String)row.get("ADDITIONAL_INFO");
		if(additionalInfo!=null){
			additionalInfo=additionalInfo.toLowerCase();
			// A configuration-partition DN in an AUDADOAuditInfo row gives category 3, with the
			// sub-category looked up by ldapDisplayName.
			if (Pattern.matches(".*cn=configuration,dc=.*", additionalInfo) && row.getTableName().equalsIgnoreCase("AUDADOAuditInfo"))
			{
				row.set("OBJECT_CATEGORY_TYPE", Integer.valueOf(3));
				row.set("ROOT_DOMAIN_NAMING_CONTEXT", DomainDetailsAPI.getRootDomainNamingContext(domainName));
				row.set("CONFIG_SUB_CATEGORY", SchemaAPI.getInstance().isConfigurationClass(row.get("OBJECT_CLASS_TEXT").toString(), "ldapDisplayName"));
			}
		}

		// For msWMI-Som objects, OBJECT_NAME_TEXT is used as the cn in a search under
		// CN=SOM,CN=WMIPolicy,CN=System of the default naming context. The first hit's msWMI-Name
		// replaces the name, and OBJECT_NAME goes back to the value without the "%" prefix.
		if(objClassTxt.equalsIgnoreCase("mswmi-som")){
			String objectNameGuid=(String) row.get("OBJECT_NAME_TEXT");
			Properties properties;
			Properties domainDetails = null;
			try {
				domainDetails=DomainHandler.getConfiguredValues(domainName, 1L);
			}catch (Exception e) {
				e.printStackTrace();
			}
			StringBuilder searchStringBuilder=new StringBuilder("(&(objectClass=msWMI-Som)(cn=").append(objectNameGuid).append("))");
			String baseDN=DomainDetailsAPI.getDefaultNamingContext(domainName);
			StringBuilder searchBase=new StringBuilder("CN=SOM,CN=WMIPolicy,CN=System,").append(baseDN);
			ArrayList attributeList=new ArrayList();
			Collections.addAll(attributeList, new String[] {"msWMI-Name", "distinguishedName"});
			ArrayList objectsList = ADHandler.getObjectsWithOutListener(domainDetails, searchBase.toString(), attributeList, searchStringBuilder.toString());
			if(objectsList!=null && !objectsList.isEmpty()){
				properties=(Properties)objectsList.get(0);
				ArrayList valueList=(ArrayList) properties.get("msWMI-Name");
				row.set("OBJECT_NAME_TEXT", ((valueList.get(0)).toString()));
				row.set("OBJECT_NAME", objectName);
			}
		}
		return rowList;
	}

	/**
	 * "1" gives block inheritance enabled, "0" gives disabled, and any other text gives "-".
	 */
	private String getGPOptions(String options) {
		if(options.equalsIgnoreCase("1"))
			return RB.handleGetObject("adap.DSAListener.Block_GPO_Inheritance", new String[]{RB.getString("adap.common.text.filter_link.enabled")});
		else if(options.equalsIgnoreCase("0"))
			return RB.handleGetObject("adap.DSAListener.Block_GPO_Inheritance", new String[]{RB.getString("adap.common.text.filter_link.disabled")});
		else
			return "-";
	}

	/**
	 * Maps change events onto the object-access masks: 5137 to 0x1 create, 5136, 5138 and 5139 to
	 * 0x20 write property, and 5141 to 0x10000 delete. Other codes leave the row unchanged.
	 */
	private void setAccessMask(final int eventCode, final Row row) {
		if (eventCode == 5137)
		{
			row.set("ACCESS_MASK", "0x1");
			row.set("ACCESSES", RB.handleGetObject("adap.DSAListener.Create_Child"));
		}
		else if (eventCode == 5139 || eventCode == 5136 || eventCode == 5138)
		{
			row.set("ACCESS_MASK", "0x20");
			row.set("ACCESSES", RB.handleGetObject("adap.DSAListener.Write_Property"));
		}
		else if (eventCode == 5141)
		{
			row.set("ACCESS_MASK", "0x10000");
			row.set("ACCESSES", RB.handleGetObject("adap.DSAListener.DELETE"));
		}
	}

	// 5136 - MODIFIED , 5141->DELETE, 5139 MOVED, 5138 UNDELETED, 5137->CREATED
	protected void setDSCFormatMessage(final int eventCode, final Row row, final HashMap<String, Object> eventTbl)
	{
		// Create, delete and move events quote ADDITIONAL_INFO; modify and undelete events quote
		// OBJECT_NAME_TEXT. A move also shows the old DN, read from eventTbl under its localized
		// variable name, and only 5136 gets attribute details after the caller.
		String formatMessage = "";
		final String schemaClass = RB.getString((String) row.get("OBJECT_CLASS_TEXT"));
		if (schemaClass != null)
		{
			String objectText;
			// The localized class text is the key for the display-text lookup, and is used itself
			// when no ObjectClass is found.
			final ObjectClass objectClass = DSAListener.DIRECTORY_OBJECT_API.getObjectClass(schemaClass);
			if (objectClass == null) {
				objectText = schemaClass;
			} else {
				objectText = objectClass.getDisplayText();
			}
			formatMessage += objectText;
		}
		if (eventCode == 5137) {
			formatMessage = formatMessage + " '" + row.get("ADDITIONAL_INFO") + "' ";
			formatMessage += DSAListener.RB.handleGetObject("adap.DSAListener._was_created_by");
		}
		else if (eventCode == 5141) {
			formatMessage = formatMessage + " '" + row.get("ADDITIONAL_INFO") + "' ";
			formatMessage += DSAListener.RB.handleGetObject("adap.DSAListener.was_deleted_by");
		}
		else if (eventCode == 5139) {
			formatMessage = formatMessage + " '" + row.get("ADDITIONAL_INFO") + "' ";
			formatMessage += DSAListener.RB.handleGetObject("adap.DSAListener.was_moved_to_StringeventTblgetObject_Old", new String[] { (String) eventTbl.get(RB.getString("adap.AUDRuleVariables.variable_name.Object_Old_DN")) });
		}
		else if (eventCode == 5136) {
			formatMessage = formatMessage + " '" + row.get("OBJECT_NAME_TEXT") + "' ";
			formatMessage += DSAListener.RB.handleGetObject("adap.DSAListener._was_modified_by");
		}
		else if (eventCode == 5138) {
			formatMessage = formatMessage + " '" + row.get("OBJECT_NAME_TEXT") + "' ";
			formatMessage += DSAListener.RB.getString("adap.DSAListener._was_undeleted_by");
		}
		formatMessage = formatMessage + "'"+(String)row.get("CLIENT_DOMAIN")+"\\"+(String)row.get("CLIENT_USER_NAME")+"'. ";
		if(eventCode==5136) {
			// Security descriptor changes show only the property name, since the ACL detail rows
			// carry the changes.
			if(row.get("ATTRIBUTES_TEXT")!=null && row.get("ATTRIBUTES_TEXT").equals("NT-Security-Descriptor")) {
				formatMessage += DSAListener.RB.handleGetObject("adap.DSAListener.Modified_Properties__rowgetATTRIBUTES_TEXT", new String[] { (String) row.get("ATTRIBUTES_TEXT") });
			}else if(row.get("ATTRIBUTES_TEXT")!=null && row.get("ATTRIBUTES_TEXT").equals("GP-Link")) {
				// Each change from compareGPLinkValues adds "GP-Link OPERATION -  VALUE. ". If
				// nothing differs, the new value is shown instead.
				List<Properties> changeList = compareGPLinkValues(eventTbl);
				if(!changeList.isEmpty()){
					for(Properties properties : changeList){
						formatMessage=formatMessage+RB.getString("adap.AUDAttributes.common_name.GP-Link");
						formatMessage=formatMessage+" "+properties.getProperty("OPERATION")+" - ";
						formatMessage=formatMessage+" "+properties.getProperty("VALUE");
						formatMessage = formatMessage + ". ";
					}
				}else{
					formatMessage += DSAListener.RB.handleGetObject("adap.DefaultAccountMgmtListener.value", new String[] { (String) row.get("ATTRIBUTES_NEW_VALUE") });
				}
			}else if(row.get("ATTRIBUTES_TEXT")!=null && row.get("ATTRIBUTES_TEXT").equals("GPC-WQL-Filter")) {
				// The verb comes from OPERATION_TYPE ("Value Added" or "Value Deleted"; other
				// types add none). The new value is split on ";", and each token starting with "{"
				// is searched as a WMI filter cn in PRIMARY_DOMAIN. For example, "{g1};{g2}" makes
				// two searches, each appending " : " and the filter name when found.
				final String operationType = (String)row.get("OPERATION_TYPE");
				formatMessage = formatMessage+" "+DSAListener.RB.handleGetObject("adap.DSAListener.Modified_Properties__modifiedAttributesText",new String[] {(String) row.get("ATTRIBUTES_TEXT")});
				formatMessage = formatMessage+" ";
				formatMessage=formatMessage + RB.getString("adap.DSAListener.WMI_filter");
				if(operationType.equalsIgnoreCase("Value Added"))
			    	  formatMessage=formatMessage+RB.getString("adap.AUDSQLQuery.sql_string.added");		      	   
			      else if(operationType.equalsIgnoreCase("Value Deleted"))
			    	  formatMessage=formatMessage+RB.getString("adap.AUDSQLQuery.sql_string.Settings_Removed");

				String attributeValue = (String)row.get("ATTRIBUTES_NEW_VALUE");
				String domainName = (String)row.get("PRIMARY_DOMAIN");
				if(attributeValue != null && !attributeValue.equals("null")){
					StringTokenizer stringTokenizer = new StringTokenizer(attributeValue,";");
					while(stringTokenizer.hasMoreTokens()){
						String objectNameGuid=stringTokenizer.nextToken();
						if(objectNameGuid.startsWith("{")){
							Properties properties;
							Properties domainDetails = null;
							try {
								domainDetails=DomainHandler.getConfiguredValues(domainName, 1L);
							}catch (Exception e) {
								e.printStackTrace();
							}
							StringBuilder searchStringBuilder=new StringBuilder("(&(objectClass=msWMI-Som)(cn=").append(objectNameGuid).append("))");
				            String baseDN=DomainDetailsAPI.getDefaultNamingContext(domainName);
				            StringBuilder searchBase=new StringBuilder("CN=SOM,CN=WMIPolicy,CN=System,").append(baseDN);
				            ArrayList attributeList=new ArrayList();
				            Collections.addAll(attributeList, new String[] {"msWMI-Name", "distinguishedName"});   
				            ArrayList objectsList = ADHandler.getObjectsWithOutListener(domainDetails, searchBase.toString(), attributeList, searchStringBuilder.toString());
				            if(objectsList!=null && !objectsList.isEmpty()){
				            	properties=(Properties)objectsList.get(0);
				            	ArrayList valueList=(ArrayList) properties.get("msWMI-Name");
				            	formatMessage=formatMessage+" : ";
				            	formatMessage=formatMessage+((valueList.get(0)).toString());
				            }
						}
					}
				}
			}
			else {formatMessage = formatMessage+" "+RB.handleGetObject("adap.DSAListener.Modified_Properties__modifiedAttributesText",new String[] {(String) row.get("ATTRIBUTES_TEXT")});
					formatMessage = formatMessage+". ";
					formatMessage += DSAListener.RB.handleGetObject("adap.DefaultAccountMgmtListener.value", new String[] { (String) row.get("ATTRIBUTES_NEW_VALUE") });
			}
		}
		row.set("FORMAT_MESSAGE", formatMessage);
	}

	/**
	 * Maps gPC flags: 0 gives both parts enabled, 1 computer enabled and user disabled, 2 computer
	 * disabled and user enabled, 3 both disabled. Other values give "-", and a null val throws on
	 * unboxing, which is caught, so it also gives "-".
	 */
	public String setFlags(final Integer val) {
		String flag="-";
		try  {
			if(val==0)
				flag=RB.handleGetObject("adap.DSAListener.Flags", new String[] { RB.getString("adap.DSAListener.Computer_Configuration_Enabled"), RB.getString("adap.DSAListener.User_Configuration_Enabled") });
			else if (val==1)
				flag=RB.handleGetObject("adap.DSAListener.Flags", new String[] { RB.getString("adap.DSAListener.Computer_Configuration_Enabled"), RB.getString("adap.DSAListener.User_Configuration_Disabled") });
			else if (val==2)
				flag=RB.handleGetObject("adap.DSAListener.Flags", new String[] { RB.getString("adap.DSAListener.Computer_Configuration_Disabled"), RB.getString("adap.DSAListener.User_Configuration_Enabled") });
			else if (val==3)
				flag=RB.handleGetObject("adap.DSAListener.Flags", new String[] { RB.getString("adap.DSAListener.Computer_Configuration_Disabled"), RB.getString("adap.DSAListener.User_Configuration_Disabled") });
		} 
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	/**
	 * Compares the raw gPLink strings stored in eventTbl under "Attribute Value" and
	 * ATTRIBUTES_OLD_VALUE. An empty old value reports every new link as added, and an empty new
	 * value reports every old link as removed. Otherwise links are matched by GUID key.
	 */
	public List<Properties> compareGPLinkValues(final HashMap<String, Object> eventTbl) {
		List<Properties> changeList=new ArrayList<Properties>();
		Properties properties=null;
		String newGPONames=(String)eventTbl.get("Attribute Value");
		String oldGPONames=(String)eventTbl.get("ATTRIBUTES_OLD_VALUE");

		if(oldGPONames == null || oldGPONames.trim().equals("")){
			properties=new Properties();
			properties.setProperty("OPERATION", RB.getString("adap.AUDSQLQuery.sql_string.Settings_Added"));
			properties.setProperty("VALUE", getGPOLinkString(newGPONames));
			changeList.add(properties);
		}else{
			if(newGPONames == null || newGPONames.trim().equals("")){
				properties=new Properties();
				properties.setProperty("OPERATION", RB.getString("adap.AUDSQLQuery.sql_string.Settings_Removed"));
				properties.setProperty("VALUE", getGPOLinkString(oldGPONames));
				changeList.add(properties);
			}else{

				HashMap<String, Properties> newGPLinks = getGPOLinks(newGPONames);
				HashMap<String, Properties> oldGPLinks = getGPOLinks(oldGPONames);

				Set<String> newKeySet = newGPLinks.keySet();
				Set<String> oldKeySet = oldGPLinks.keySet();

				Properties addedLinks = new Properties();
				Properties removedLinks = new Properties();
				String modifiedLinks = null;
				StringBuilder builder = null;
				Properties newProps = null;
				Properties oldProps = null;


				// addedLinks, removedLinks and modifiedLinks each hold one link, so a later key in
				// HashMap order overwrites an earlier one and at most three changes are returned.
				for(String guid : newKeySet){
					if(oldKeySet.contains(guid)){
						// Properties equality compares NAME and OPTIONS, so a change in options
						// alone counts as modified.
						if(!newGPLinks.get(guid).equals(oldGPLinks.get(guid))){

							builder = new StringBuilder();
							newProps = (Properties)newGPLinks.get(guid);
							oldProps = (Properties)oldGPLinks.get(guid);

							builder.append(RB.getString("adap.ADMPObjects.display_text.Group_Policy_Object"));
							builder.append(" '");
							builder.append(oldProps.getProperty("NAME"));
							builder.append("' ");
							builder.append("(");

							// Missing old options show the new ones. Missing new options show the
							// old ones quoted with "removed". Otherwise the localized template
							// shows old and new.
							if(oldProps.getProperty("OPTIONS")==null){
								builder.append(newProps.getProperty("OPTIONS"));
								builder.append(")");
							}else if (newProps.getProperty("OPTIONS")==null){
								builder.append("'");
								builder.append(oldProps.getProperty("OPTIONS"));
								builder.append("'");
								builder.append(RB.getString("adap.ObjectAccessListener.removed"));
								builder.append(")");
							}else{
								builder.append(RB.handleGetObject("adap.DSAListener.Modified_GPLink_Options",new String[]{oldProps.getProperty("OPTIONS"),newProps.getProperty("OPTIONS")}));
								builder.append(")");
							}
							modifiedLinks = builder.toString();
						}
					}else{
						addedLinks = (Properties)newGPLinks.get(guid);
					}
				}

				for(String guid : oldKeySet){
					if(!newKeySet.contains(guid)){
						removedLinks = (Properties)oldGPLinks.get(guid);
					}
				}

				if(!addedLinks.isEmpty()){
					properties = new Properties();
					properties.setProperty("OPERATION", RB.getString("adap.AUDSQLQuery.sql_string.Settings_Added"));
					properties.setProperty("VALUE", getGPLinkFromProp(addedLinks));
					changeList.add(properties);
				}

				if(!removedLinks.isEmpty()){
					properties = new Properties();
					properties.setProperty("OPERATION", RB.getString("adap.AUDSQLQuery.sql_string.Settings_Removed"));
					properties.setProperty("VALUE", getGPLinkFromProp(removedLinks));
					changeList.add(properties);
				}

				if(modifiedLinks!=null && !modifiedLinks.isEmpty()){
					properties = new Properties();
					properties.setProperty("OPERATION", RB.getString("adap.AUDSQLQuery.sql_string.Settings_Modified"));
					properties.setProperty("VALUE", modifiedLinks!=null?modifiedLinks:"-");
					changeList.add(properties);
				}
			}
		}
		return changeList;
	}

	/**
	 * Renders each link as "[name(options)]", or "[name]" when no option text is set, joined by ",
	 * " in HashMap order rather than gPLink order. For example, an enforced link and a plain one
	 * give "[A(Enforced)], [B]".
	 */
	public String getGPOLinkString(final String ldapString)	{
		HashMap<String, Properties> gpLinkMap=new HashMap<String, Properties>();
		Properties gpLinkProperties=null;
		StringBuilder linkBuilder=new StringBuilder();

		gpLinkMap=getGPOLinks(ldapString);

		for(String key:gpLinkMap.keySet()){
			gpLinkProperties=gpLinkMap.get(key);
			if(linkBuilder.length()>0)
				linkBuilder.append(", ");
			linkBuilder.append("[");
			linkBuilder.append(gpLinkProperties.getProperty("NAME"));
			if(gpLinkProperties.getProperty("OPTIONS")!=null){
				linkBuilder.append("(");
				linkBuilder.append(gpLinkProperties.getProperty("OPTIONS"));
				linkBuilder.append(")");
			}

			linkBuilder.append("]");
		}
		return linkBuilder.toString();
	}

	/**
	 * Gives "name(options)", or just the name when OPTIONS is not set.
	 */
	public String getGPLinkFromProp(final Properties properties){
		StringBuilder builder = new StringBuilder();
		builder.append(properties.getProperty("NAME"));
		if(properties.getProperty("OPTIONS")!=null){
			builder.append("(");
			builder.append(properties.getProperty("OPTIONS"));
			builder.append(")");
		}
		return builder.toString();
	}

	// Returns a map keyed by the GPO name GUID, with the link's NAME and OPTIONS as values
	public HashMap<String, Properties> getGPOLinks(String ldapString){
		HashMap<String, Properties> gpLinkMap=new HashMap<String, Properties>();
		try {
			// A null string throws at trim inside the try, so the result is an empty map. The
			// string is split on "]", so each segment holds a path and, after ";", an option
			// number.
			ldapString=ldapString.trim();
			if(ldapString!=null && !ldapString.equals("")){
				String gpoLdapString[]=ldapString.split("\\]");
				for(int i=0;i<gpoLdapString.length;i++){
					Properties gpLinkProps=new Properties();
					String gpoSettings[]=gpoLdapString[i].split("\\;");
					if(gpoSettings.length>0){
						String gpoName=GPOUtil.getName(gpoLdapString[i]);
						gpLinkProps.setProperty("NAME", gpoName);
						if(gpoSettings.length>1){
							String valStr=gpoSettings[1];
							// 0 gives Link Enabled, 1 gives no OPTIONS, 2 gives Link Enabled and
							// Enforced, 3 gives Enforced, and other numbers give none. Non-numeric
							// text throws, ending the loop, and the links already read are kept.
							Long val=Long.valueOf(valStr);
							if(val==0)
								gpLinkProps.setProperty("OPTIONS",RB.getString("adap.DSAListener.Link_Enabled"));
							else if(val==1)
								;
							else if(val==2)
								gpLinkProps.setProperty("OPTIONS",RB.getString("adap.DSAListener.Link_Enabled")+", "+RB.getString("adap.DSAListener.Enforced"));
							else if(val==3)
								gpLinkProps.setProperty("OPTIONS",RB.getString("adap.DSAListener.Enforced"));
						}
					}
					// Keys come from GPOUtil.getNameGuid, so two segments with the same key keep
					// only the last.
					gpLinkMap.put(GPOUtil.getNameGuid(gpoLdapString[i]), gpLinkProps);
				}
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		return gpLinkMap;
	}

	/* Collects the GUIDs and common names of the attributes listed in propValue.*/
	protected void setAttributeList(final ArrayList<String> attributeList, final ArrayList<String> attributeGuidList, final ArrayList<String> attributeStringList, String propValue) {
		// Spaces and braces are removed so the bare attribute GUIDs can be found by substring
		// search. The event class's attributes are checked, then those of TOP_CLASS_GUID, so an
		// attribute in both lists is added twice.
		propValue = propValue.replace(" ","");
		propValue = propValue.replace("{","");
		propValue = propValue.replace("}","");
		setAttributes(attributeList,attributeGuidList,attributeStringList,propValue);
		setAttributes(SchemaAPI.getInstance().getSchemaClass(TOP_CLASS_GUID).getAttributeList(),attributeGuidList,attributeStringList,propValue);
	}

	/**
	 * Each attribute GUID contained in propValue is added with its common name at the same index,
	 * so the two output lists stay parallel. The match is case-sensitive.
	 */
	private void setAttributes(final ArrayList<String> attributeList, final ArrayList<String> attributeGuidList, final ArrayList<String> attributeStringList, final String propValue) {
		for (String attributeGuid : attributeList) {
			if (propValue.contains(attributeGuid)) {
				attributeGuidList.add(attributeGuid);
				Attribute attribute = SchemaAPI.getInstance().getAttribute(attributeGuid);
				attributeStringList.add(attribute.getCommonName());
			}
		}
	}
}
