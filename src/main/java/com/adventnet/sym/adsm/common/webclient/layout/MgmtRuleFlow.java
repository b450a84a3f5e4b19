/*
 * Applies management rules to form layouts and validates rule rows imported from CSV. For display,
 * the condition and result methods turn each MgmtRuleField into JSON: they look up field details
 * through FcLayoutViewHandler and create the named component class by reflection. At execution,
 * applyMgmtRulesInLayout reverts earlier rule results through resetFieldValues, tests each
 * assigned rule with isRuleConditionsSatisfied and fills result fields, collecting field id to
 * serialized JSON in one map. For import, validateMgmtRuleHeader normalises headers and
 * getValueDetailsAndValidateImportVals runs row checks, then a chain of lookups that stops at the
 * first failure and leaves the message in the request attribute importErrorMessage.
 */
package com.adventnet.sym.adsm.common.webclient.layout;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.helpdesk.ADMPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.iam.FcIamAppsConfiguration;
import com.adventnet.sym.adsm.common.server.layout.FcDefaultLayout;
import com.adventnet.sym.adsm.common.server.layout.FcExecuteActionConstants;
import com.adventnet.sym.adsm.common.server.layout.FcFormDataContainer;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutAuth;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutConstants;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutField;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutUtil;
import com.adventnet.sym.adsm.common.server.layout.FcLayoutViewHandler;
import com.adventnet.sym.adsm.common.server.layout.IMgmtHandler;
import com.adventnet.sym.adsm.common.server.layout.component.FcAccountExpires;
import com.adventnet.sym.adsm.common.server.layout.component.FcMailBoxServer;
import com.adventnet.sym.adsm.common.server.layout.component.FcMailBoxStoreWithPerm;
import com.adventnet.sym.adsm.common.server.layout.component.FcNamingFormat;
import com.adventnet.sym.adsm.common.server.layout.component.IComponent;
import com.adventnet.sym.adsm.common.server.layout.dataprovider.IDataProvider;
import com.adventnet.sym.adsm.common.server.layout.rule.MgmtRule;
import com.adventnet.sym.adsm.common.server.layout.rule.MgmtRuleField;
import com.adventnet.sym.adsm.common.server.layout.rule.MgmtRuleGroup;
import com.adventnet.sym.adsm.common.server.layout.rule.MgmtRuleHandler;
import com.adventnet.sym.adsm.common.server.querygenerator.QueryGenerator;
import com.adventnet.sym.adsm.common.server.querygenerator.QueryGeneratorFactory;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.CriteriaBuilderUtil;
import com.adventnet.sym.adsm.common.server.util.DBUtil;
import com.adventnet.sym.adsm.common.server.util.DomainUtil;
import com.adventnet.sym.adsm.common.server.util.HelpdeskUtil;
import com.adventnet.sym.adsm.common.webclient.util.ClientUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class MgmtRuleFlow
{

	/**
	 * Shared logger; applyMgmtRulesInLayout writes each rule's apply decision and the final result
	 * JSON to it at INFO level.
	 */
	private static Logger logg = Logger.getLogger("FcLogger");

	/**
	 * Builds the JSON of every ruling (condition) field, merged with its layout field details and
	 * kept ordered by processingOrder. Each new entry goes before the first entry with a strictly
	 * larger order, so equal orders keep rule order: orders 2, 1, 2 give [1, 2, 2] with the first
	 * 2 ahead of the second. Any exception stops the loop and returns what was collected so far.
	 */
	public static ArrayList<JSONObject> getConditionFieldsDetails(MgmtRule mgmtRuleObj)
	{
		ArrayList<JSONObject> fieldDetailsList = new ArrayList<JSONObject>();

		try
		{

			for (MgmtRuleField mgmtRuleField : mgmtRuleObj.getMgmtRuleFieldList())
			{

				if (mgmtRuleField.getIsRulingField())
				{
					JSONObject ruleFieldObj = mgmtRuleField.serializeToJsonObject();
					Long fieldId = ruleFieldObj.getLong("fieldId");

					String fieldDetailsStr = FcLayoutViewHandler.getFieldDetails(fieldId);

					// A field whose details come back as an empty JSON object is skipped, because
					// the getString and getLong calls below would throw on its absent keys.
					if (fieldDetailsStr.equals("{}"))
					{
						continue;
					}

					// Display text, default component and domain-specific settings are copied from
					// the layout field details onto the rule field JSON, so one object carries
					// both the rule values and the field description.
					JSONObject fieldObj = new JSONObject(fieldDetailsStr);

					String attribDisplayText = fieldObj.getString("attribDisplayText");
					Long defaultComponentId = fieldObj.getLong("defaultComponentId");

					ruleFieldObj.put("attribDisplayText", attribDisplayText);
					ruleFieldObj.put("defaultComponentId", defaultComponentId);
					ruleFieldObj.put("isDomainSpecificField", fieldObj.getBoolean("isDomainSpecificField"));
					ruleFieldObj.put("domainSpecificDataProviderClassName", fieldObj.getString("domainSpecificDataProviderClassName"));

					int processingOrder = ruleFieldObj.getInt("processingOrder");
					int index = 0;
					if (fieldDetailsList.size() > 0)
					{
						boolean added = false;
						for (int i = 0; i < fieldDetailsList.size(); i++)
						{
							JSONObject ruleFieldObjTemp = fieldDetailsList.get(i);
							int order = ruleFieldObjTemp.getInt("processingOrder");

							if (processingOrder < order)
							{
								added = true;
								fieldDetailsList.add(i, ruleFieldObj);
								break;
							}
						}
						// No later entry had a larger order, so the field goes to the end of the
						// list.
						if (!added)
						{
							fieldDetailsList.add(ruleFieldObj);
						}

					}
					else
					{
						fieldDetailsList.add(ruleFieldObj);

					}

				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return fieldDetailsList;
	}

	/**
	 * Builds condition field JSON in rule order, without sorting. It starts from the rule field's
	 * own serialized data and overwrites the display keys with the values getRuleFieldJson
	 * resolves, including the formatted value string. If getRuleFieldJson fails it returns an
	 * empty object, and JSONObject.get on an absent key throws, which ends the loop through the
	 * catch.
	 */
	public static ArrayList<JSONObject> getConditionFieldsDetails(MgmtRule mgmtRuleObj, AdventNetResourceBundle rb, Long loginId, String domainName, Long templateCategoryId)
	{
		ArrayList<JSONObject> fieldDetailsList = new ArrayList<JSONObject>();
		JSONObject newRuleFieldObj;
		JSONObject ruleFieldObj;
		String domainSpecificproviderClassName = "";

		try
		{

			for (MgmtRuleField mgmtRuleField : mgmtRuleObj.getMgmtRuleFieldList())
			{

				if (mgmtRuleField.getIsRulingField())
				{
					ruleFieldObj = mgmtRuleField.serializeToJsonObject();
					newRuleFieldObj = getRuleFieldJson(mgmtRuleField, rb, loginId, domainName, templateCategoryId, mgmtRuleField.getIsRulingField());

					ruleFieldObj.put("fieldName", newRuleFieldObj.get("fieldName"));
					ruleFieldObj.put("fieldId", newRuleFieldObj.get("fieldId"));
					ruleFieldObj.put("value", newRuleFieldObj.get("value"));
					ruleFieldObj.put("ruleFieldId", newRuleFieldObj.get("ruleFieldId"));
					ruleFieldObj.put("defaultComponentId", newRuleFieldObj.get("defaultComponentId"));
					ruleFieldObj.put("isDomainSpecificField", newRuleFieldObj.get("isDomainSpecificField"));
					ruleFieldObj.put("domainSpecificDataProviderClassName", newRuleFieldObj.get("domainSpecificDataProviderClassName"));
					ruleFieldObj.put("attribDisplayText", newRuleFieldObj.get("attribDisplayText"));


					fieldDetailsList.add(ruleFieldObj);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return fieldDetailsList;
	}

	/**
	 * Returns getRuleFieldJson output for each result (non-ruling) field in rule order; passing
	 * the field's ruling flag, which is false here, selects the result-side display formatting.
	 */
	public static ArrayList<JSONObject> getResultFieldsDetails(MgmtRule mgmtRuleObj, AdventNetResourceBundle rb, Long loginId, String domainName,
															   Long templateCategoryId)
	{
		ArrayList<JSONObject> fieldDetailsList = new ArrayList<JSONObject>();
		JSONObject newRuleFieldObj;
		String domainSpecificproviderClassName = "";

		try
		{

			for (MgmtRuleField mgmtRuleField : mgmtRuleObj.getMgmtRuleFieldList())
			{

				if (!mgmtRuleField.getIsRulingField())
				{

					newRuleFieldObj = getRuleFieldJson(mgmtRuleField, rb, loginId, domainName, templateCategoryId, mgmtRuleField.getIsRulingField());
					fieldDetailsList.add(newRuleFieldObj);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return fieldDetailsList;
	}

	/**
	 * Resolves one rule field into display JSON. Field details supply the name, display text and
	 * default component. The class named in that component's DATA_PROVIDER_CLASS is created by
	 * reflection, loaded with the rule's stored value and then asked for a display string.
	 * isCondition picks the condition or the result formatting. On any failure the partly filled
	 * or empty object is returned.
	 */
	public static JSONObject getRuleFieldJson(MgmtRuleField mgmtRuleField, AdventNetResourceBundle rb, Long loginId, String domainName, Long templateCategoryId,
			Boolean isCondition)
	{
		JSONObject newRuleFieldObj = new JSONObject();
		try
		{
			JSONObject ruleFieldObj = mgmtRuleField.serializeToJsonObject();
			Long fieldId = mgmtRuleField.getFieldId();


			String fieldDetailsStr = FcLayoutViewHandler.getFieldDetails(fieldId);

			JSONObject fieldObj = new JSONObject(fieldDetailsStr);

			String fieldName = fieldObj.getString("fieldName");
			String domainSpecificproviderClassName = "";

			// For ids in MgmtRuleHandler.O365_NAME_CONFLICT_FIELDS the field name is replaced by
			// fixed resource keys: 22030 and 22730 get the membership key and 22064 and 22755 the
			// removal key. Other listed ids keep their own name.
			if (Arrays.asList(MgmtRuleHandler.O365_NAME_CONFLICT_FIELDS).contains(fieldId))
			{
				if (fieldId.compareTo(22030L) == 0 || fieldId.compareTo(22730L) == 0)
				{
					fieldName = "admp.admin.custom_settgs.dis_policy.o365_group_membership";
				}
				if (fieldId.compareTo(22064L) == 0 || fieldId.compareTo(22755L) == 0)
				{
					fieldName = "admp.admin.custom_settgs.dis_policy.remove.o365_group_membership";
				}
			}
			Long defaultComponentId = fieldObj.getLong("defaultComponentId");

			String attribDisplayText = fieldObj.getString("attribDisplayText");

			// Field 2038 gets one combined key as both its name and its display text, in place of
			// the stored ones.
			if (fieldId.compareTo(2038L) == 0)
			{
				fieldName = "admp.mgmt.user_mgmt.cre_single_user.input_mailbox_server_and_store";
				attribDisplayText = "admp.mgmt.user_mgmt.cre_single_user.input_mailbox_server_and_store";
			}

			JSONObject componentJsonObj = FcLayoutViewHandler.getComponentDetails(defaultComponentId);
			String providerClassName = componentJsonObj.getString("DATA_PROVIDER_CLASS");
			// The component is created fresh on each call by reflection, so each rule field gets
			// its own instance to fill.
			Class componentProviderClass = Class.forName(providerClassName);
			IComponent iComponent = (IComponent) componentProviderClass.newInstance();

			boolean isDomainSpecificField = fieldObj.getBoolean("isDomainSpecificField");

			// For domain-specific fields, the named data provider fills the component's defaults
			// from FcLayoutUtil.getDPValues for this template category, login and domain. This
			// runs before fillMgmtRuleValue, so the defaults are already in the component when the
			// rule's stored value is filled in.
			if (isDomainSpecificField)
			{
				domainSpecificproviderClassName = fieldObj.getString("domainSpecificDataProviderClassName");
				Class domainSpecificDataProviderClass = Class.forName(domainSpecificproviderClassName);
				IDataProvider iDataProvider = (IDataProvider) domainSpecificDataProviderClass.newInstance();
				iDataProvider.setDefaultValue(FcLayoutUtil.getDPValues(templateCategoryId, loginId, domainName, rb), iComponent, defaultComponentId.intValue(),
						domainName, rb, loginId);
			}

			// fillMgmtRuleValue loads the rule's stored value into the component; every display
			// string chosen below is computed from that state.
			iComponent.fillMgmtRuleValue(ruleFieldObj);

			String commaSeparatedValue = "";

			// For result fields, components listed in appendValueComponentIdsList render with
			// their append information. Fields 2073 and 2573 render specific attributes and take
			// the account status label as both name and display text. All other components use the
			// rule-result format.
			if (!isCondition)
			{
				if (FcExecuteActionConstants.appendValueComponentIdsList.contains(defaultComponentId))
				{
					commaSeparatedValue = iComponent.getRuleFieldListDisplayValueWithAppend(rb, true);
				}
				else if (fieldId.longValue() == 2073L || fieldId.longValue() == 2573L)
				{
					commaSeparatedValue = iComponent.getRuleFieldListDisplayValueWithspecificAttributes(rb, true);
					attribDisplayText = rb.getString("admp.common.attrib_disp_name.account_status");
					fieldName = rb.getString("admp.common.attrib_disp_name.account_status");
				}
				else
				{
					commaSeparatedValue = iComponent.getRuleFieldListDisplayValueForRuleResult(rb, true);
				}
			}
			else
			{
				// Conditions on components 36 and 24 use the condition-specific display; every
				// other condition component uses the plain list display.
				if (defaultComponentId.equals(36L) || defaultComponentId.equals(24L))
				{
					commaSeparatedValue = iComponent.getRuleFieldListDisplayValueForRuleCondition(rb, true);
				}
				else
				{
					commaSeparatedValue = iComponent.getRuleFieldListDisplayValue(rb, true);
				}

			}

			newRuleFieldObj.put("fieldName", fieldName);
			newRuleFieldObj.put("fieldId", fieldId);
			newRuleFieldObj.put("value", commaSeparatedValue);
			// ruleFieldId is read from the serialized rule field, not from the layout details, so
			// the display entry stays tied to its stored rule field.
			newRuleFieldObj.put("ruleFieldId", ruleFieldObj.getLong("ruleFieldId"));
			newRuleFieldObj.put("defaultComponentId", defaultComponentId);
			newRuleFieldObj.put("isDomainSpecificField", isDomainSpecificField);
			newRuleFieldObj.put("domainSpecificDataProviderClassName", fieldObj.getString("domainSpecificDataProviderClassName"));
			newRuleFieldObj.put("attribDisplayText", attribDisplayText);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return newRuleFieldObj;
	}

	/**
	 * Builds the readable condition expression. Conditions are numbered by their position after
	 * getConditionFieldsDetails has sorted them by processingOrder. When the temp parameter
	 * RULES_GROUPING_FLOW parses as true, the processing levels and per-field criteria go to
	 * CriteriaBuilderUtil. Otherwise a left-nested chain is built here. Any failure returns the
	 * text built up to that point.
	 */
	public static String getCriteriaPatternValue(MgmtRule mgmtRuleObj, AdventNetResourceBundle rb)
	{
		boolean isConditionGroupingFlow = false;
		ArrayList<JSONObject> conditionFieldsDetails = getConditionFieldsDetails(mgmtRuleObj);
		ArrayList<Integer> processingLevels = new ArrayList<Integer>();
		ArrayList<String> processMatchCriteria = new ArrayList<String>();

		String criteriaString = "";
		try
		{
			// RULES_GROUPING_FLOW is read on every call; when the parameter is absent, flat mode
			// is used.
			String paramValue = ADSMPersUtil.getTempParameter("RULES_GROUPING_FLOW");
			if (paramValue != null)
			{
				isConditionGroupingFlow = Boolean.parseBoolean(paramValue);
			}
			if (isConditionGroupingFlow)
			{

				// In grouping mode each condition contributes its processingLevel and
				// processMatchCriteria in sorted order. CriteriaBuilderUtil builds the text, then
				// a second call replaces its hash placeholders with processing orders.
				for (int fieldOrder = 0; fieldOrder < conditionFieldsDetails.size(); fieldOrder++)
				{

					JSONObject conditionfieldObj = conditionFieldsDetails.get(fieldOrder);
					processingLevels.add(conditionfieldObj.getInt("processingLevel"));
					String processMatchCriteriaString = conditionfieldObj.getString("processMatchCriteria");

					processMatchCriteria.add(processMatchCriteriaString);
				}

				criteriaString = CriteriaBuilderUtil.getCriteriaString(processingLevels, processMatchCriteria);

				criteriaString = CriteriaBuilderUtil.replaceHashesWithProcessingOrders(criteriaString);
			}
			else
			{
				// In flat mode the first field's processMatchCriteria is not used. Each later
				// field adds its connector and number, and the whole string is wrapped again.
				// Three fields with 'and' then 'or' give ( ( 1 and 2 ) or 3 ), using the bundle's
				// words. Any value other than 'and' (in any case) is shown as or. A rule with no
				// conditions still yields 1.
				criteriaString = "1";
				for (int fieldOrder = 1; fieldOrder < conditionFieldsDetails.size(); fieldOrder++)
				{

					JSONObject conditionfieldObj = conditionFieldsDetails.get(fieldOrder);
					String processMatchCriteriaString = conditionfieldObj.getString("processMatchCriteria");
					if (processMatchCriteriaString.equalsIgnoreCase("and"))
					{
						criteriaString += " " + rb.getString("admp.mgmt.fc_layout.component_text.and");
					}
					else
					{
						criteriaString += " " + rb.getString("admp.mgmt.fc_layout.component_text.or");
					}
					criteriaString += " " + (fieldOrder + 1);
					criteriaString = "( " + criteriaString + " )";
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return criteriaString;
	}

	/**
	 * Recreates the component for a rule field JSON in the same way getRuleFieldJson does and
	 * returns the component's serialized JSON. It reads defaultComponentId, isDomainSpecificField
	 * and domainSpecificDataProviderClassName from the given object, so the caller must pass JSON
	 * that carries those keys, such as entries from getConditionFieldsDetails.
	 */
	public static JSONObject getComponentDetails(JSONObject ruleFieldDetailsObj, String domainName, Long loginId, AdventNetResourceBundle rb, Long templateCategoryId)
	{
		IComponent iComponent = null;
		try
		{
			Long componentId = ruleFieldDetailsObj.getLong("defaultComponentId");

			JSONObject componentJsonObj = FcLayoutViewHandler.getComponentDetails(componentId);
			String providerClassName = componentJsonObj.getString("DATA_PROVIDER_CLASS");
			Class componentProviderClass = Class.forName(providerClassName);
			iComponent = (IComponent) componentProviderClass.newInstance();

			boolean isDomainSpecificField = ruleFieldDetailsObj.getBoolean("isDomainSpecificField");

			if (isDomainSpecificField)
			{
				String domainSpecificproviderClassName = ruleFieldDetailsObj.getString("domainSpecificDataProviderClassName");
				Class domainSpecificDataProviderClass = Class.forName(domainSpecificproviderClassName);
				IDataProvider iDataProvider = (IDataProvider) domainSpecificDataProviderClass.newInstance();
				// Unlike getRuleFieldJson, this call passes an extra false argument to
				// FcLayoutUtil.getDPValues.
				iDataProvider.setDefaultValue(FcLayoutUtil.getDPValues(templateCategoryId, loginId, domainName, rb, false), iComponent, componentId.intValue(),
						domainName, rb, loginId);
			}

			iComponent.fillMgmtRuleValue(ruleFieldDetailsObj);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return iComponent.serializeToJSONObject();
	}

	/**
	 * Thin wrapper over MgmtRuleHandler.getSupportedMatchCriteriaDetails; on an exception the
	 * empty array created first is returned.
	 */
	public static JSONArray getSupportedMatchCriterias(Long fieldId, AdventNetResourceBundle rb)
	{
		JSONArray supportedMatchCriteriasArray = new JSONArray();
		try
		{
			supportedMatchCriteriasArray = MgmtRuleHandler.getSupportedMatchCriteriaDetails(fieldId, rb);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return supportedMatchCriteriasArray;
	}

	/**
	 * Decides whether a rule's conditions hold against the given form data. Each ruling field
	 * found in the container is tested by its own FcLayoutField.isConditionSatisfied with the
	 * rule's match criteria id. Each status, with its processingOrder and processMatchCriteria,
	 * goes to FcLayoutUtil.isConditionsSatisfied, which combines them in flat or grouping mode
	 * according to RULES_GROUPING_FLOW. Any exception gives false.
	 */
	public static boolean isRuleConditionsSatisfied(ArrayList<MgmtRuleField> fieldsArrayInRule, FcFormDataContainer fcFormDataContainer)
	{

		boolean returnValue = false;
		try
		{
			JSONArray critFieldsStatusArray = new JSONArray();
			boolean isSatisified;

			boolean isRulingFieldPresent = false;
			for (MgmtRuleField mgmtRuleField : fieldsArrayInRule)
			{

				if (mgmtRuleField.getIsRulingField())
				{
					isRulingFieldPresent = true;
					Long fieldId = mgmtRuleField.getFieldId();
					FcLayoutField fcLayoutField = (FcLayoutField) fcFormDataContainer.get(fieldId);
					// Ruling fields absent from the form are left out of the status array rather
					// than counted as failed.
					if (fcLayoutField != null)
					{
						isSatisified = fcLayoutField.isConditionSatisfied(mgmtRuleField.serializeToJsonObject(), mgmtRuleField.getMatchCriteriaId());

						JSONObject critFieldObj = new JSONObject();
						critFieldObj.put("processingOrder", mgmtRuleField.getProcessingOrder());
						critFieldObj.put("processMatchCriteria", mgmtRuleField.getProcessMatchCriteria());

						critFieldObj.put("status", isSatisified);
						critFieldsStatusArray.put(critFieldObj);
					}
				}
			}

			// A rule with no ruling fields applies. If a rule has ruling fields but none is on the
			// form, the empty array still goes to FcLayoutUtil.isConditionsSatisfied, which
			// decides the result.
			if (critFieldsStatusArray.length() == 0 && !isRulingFieldPresent)
			{
				return true;
			}

			boolean isConditionGroupingFlow = false;
			// Same switch as in getCriteriaPatternValue, so evaluation follows the mode used for
			// display.
			String paramValue = ADSMPersUtil.getTempParameter("RULES_GROUPING_FLOW");
			if (paramValue != null)
			{
				isConditionGroupingFlow = Boolean.parseBoolean(paramValue);
			}
			returnValue = FcLayoutUtil.isConditionsSatisfied(critFieldsStatusArray, isConditionGroupingFlow);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * Applies every rule assigned to the layout. Returns a JSON string mapping field id to
	 * serialized field JSON for each field that was reverted, ruled, kept from the user or
	 * recomputed. Order matters: resetFieldValues restores result fields, the form is cloned, then
	 * rules are tested against the clone and applied in assigned-id order. A later rule therefore
	 * overwrites an earlier rule's map entry for the same field. On an exception the map built so
	 * far is returned.
	 */
	public static String applyMgmtRulesInLayout(Long layoutId, FcFormDataContainer fromClientData, AdventNetResourceBundle rb, FcFormDataContainer templateData,
			FcFormDataContainer userData, FcFormDataContainer adData)
	{
		Map m = new Hashtable();
		try
		{
			Long[] assignedRulesIds = MgmtRuleHandler.getAssignedRuleIds(layoutId);

			// Field lists for all assigned rules are loaded in one call; any rule absent from this
			// table is loaded on its own inside the loop.
			Hashtable<Long, ArrayList<MgmtRuleField>> ruleVsFields = (assignedRulesIds != null && assignedRulesIds.length != 0) ? MgmtRuleHandler
					.getFieldsDetailsInRule(assignedRulesIds, rb) : new Hashtable<Long, ArrayList<MgmtRuleField>>();

			FcFormDataContainer actulalFromClientData;

			Long templateCategoryId = FcLayoutViewHandler.getTemplateCategoryId(layoutId);
			// isModification controls, through hasEmptyValue, how resetFieldValues treats empty
			// template values.
			boolean isModification = templateCategoryId.compareTo(FcExecuteActionConstants.userModificationTemplateCategoryId) == 0;

                    // Each entry is a Properties with COMPONENT_ID and FIELD_ID. The key is a rule
                    // field id that is not on the form, and FIELD_ID names the form field whose
                    // values it removes.
                    Hashtable removeFieldsHash =  FcLayoutViewHandler.getRemoveFieldsHash();

                    resetFieldValues(m,ruleVsFields, templateCategoryId, fromClientData, rb, templateData, userData, adData, isModification);



			// The clone is taken after the reset and before the handler updates and rule filling
			// below. Conditions are tested on this clone, while result values are written into
			// fromClientData.
			actulalFromClientData = fromClientData.clone();
			// The handler is chosen by template category. Its two update calls run once here,
			// before any rule is applied; resetFieldValues may already have called them for
			// naming-format fields.
			IMgmtHandler iMgmtHandler = FcExecuteFormFlow.getMgmtHandlerInstance(templateCategoryId);
			iMgmtHandler.updateFieldsAttributes(fromClientData);
			iMgmtHandler.updateFieldValuesToAttributes(fromClientData);

			// Collected before the rules run; after all rules are applied, these naming-format
			// fields are recomputed from the handler's LDAP attribute values.
			ArrayList<Long> namingFormatField = FcExecuteFormFlow.getNamingFormatFields(fromClientData);

			if (assignedRulesIds != null)
			{
				for (Long ruleId : assignedRulesIds)
				{
					ArrayList<MgmtRuleField> fieldsArrayInRule = ruleVsFields.containsKey(ruleId) ? ruleVsFields.get(ruleId) : MgmtRuleHandler
							.getFieldsDetailsInRule(ruleId, rb);

					// Conditions read actulalFromClientData, the clone; the decision is logged for
					// each rule.
					boolean canApplyRule = isRuleConditionsSatisfied(fieldsArrayInRule, actulalFromClientData);
                                        logg.log(Level.INFO, "RuleId : " + ruleId + "... can Apply the Rule : " + canApplyRule );

					for (MgmtRuleField mgmtRuleField : fieldsArrayInRule)
					{
						if (!mgmtRuleField.getIsRulingField())
						{
							Long fieldId = mgmtRuleField.getFieldId();
							FcLayoutField fcLayoutField = (FcLayoutField) fromClientData.get(fieldId);
							if (fcLayoutField != null)
							{
								boolean isUserData = false;
								/*
								 * For mailbox server and store input
								 */
								if (fcLayoutField.getComponentId().intValue() == 43)
								{
									FcLayoutField mailboxStoreField = (FcLayoutField) fromClientData.get(FcExecuteActionConstants.CREATION_MAILBOX_STORE_FIELD_ID);

									if (((mailboxStoreField != null) && userData.containsKey(FcExecuteActionConstants.CREATION_MAILBOX_STORE_FIELD_ID)))
									{

										FcMailBoxServer mailboxServerComponent = ((FcMailBoxServer) fcLayoutField.getIComponent());
										FcMailBoxStoreWithPerm mailboxStoreComponent = (FcMailBoxStoreWithPerm) mailboxStoreField.getIComponent();
										mailboxServerComponent.getFcMailBoxStore();
										mailboxServerComponent.fillMailboxStoreValues(mailboxStoreComponent);
										m.put(mailboxStoreField.getFieldId(), mailboxStoreField.serializeToJsonObject().toString());
										isUserData = true; // considering
										// the field has
										// value - so
										// the rule has
										// no affect.
									}

								}

								// A field the user entered is not filled from the rule here; the
								// else branch still records its current value so the client gets
								// it back.
								if (!(userData.containsKey(fieldId) || isUserData))
								{
									if (canApplyRule)
									{                                                                            
										// Components 24 and 9 need FcNamingFormat's static format
										// tables. They are built when either table is null, from
										// the resource bundle of that call, and are then shared by
										// all later calls.
										if ((fcLayoutField.getComponentId().intValue() == 24) || (fcLayoutField.getComponentId().intValue() == 9))
										{
											// we should compute
											// NamingFormat display Value
											// for all priority fields
											if (FcNamingFormat.formatIdVsValue == null || FcNamingFormat.formatIdVsName == null)
											{
												FcNamingFormat.formatIdVsValue = new Hashtable<String, String>();
												FcNamingFormat.formatIdVsName = new Hashtable<String, String>();
												FcFormatClientUtil.getFormatIdVsNameAndValues(rb, FcNamingFormat.formatIdVsName, FcNamingFormat.formatIdVsValue);
											}

										}

										// The rule's stored value is filled into the form field.
										// setIsTemplateData then marks the field as holding
										// template data, and its serialized JSON goes into the
										// map.
										fcLayoutField.getIComponent().fillMgmtRuleValue(mgmtRuleField.serializeToJsonObject());
										/*
										 * For mailbox server and store input
										 */
										if (fcLayoutField.getComponentId().intValue() == 43)
										{
											// When the mailbox server is ruled, the paired store
											// field is filled from the same rule field, recorded
											// in the map and marked as template data too.
											FcLayoutField mailboxStoreField = (FcLayoutField) fromClientData.get(FcExecuteActionConstants.CREATION_MAILBOX_STORE_FIELD_ID);

											if (mailboxStoreField != null)
											{
												mailboxStoreField.getIComponent().fillMgmtRuleValue(mgmtRuleField.serializeToJsonObject());
												m.put(mailboxStoreField.getFieldId(), mailboxStoreField.serializeToJsonObject().toString());
												// for considering the ruled
												// value in the existing field
												// - template value for the
												// other store
												mailboxStoreField.setIsTemplateData(true);
											}
										}

										// updateRuleValuesForExecution runs after
										// fillMgmtRuleValue, so it works on the ruled
										// account-expiry value.
										if (fcLayoutField.getComponentId().intValue() == 20)
										{
											FcAccountExpires accountExpiresComponent = (FcAccountExpires) fcLayoutField.getIComponent();
											accountExpiresComponent.updateRuleValuesForExecution();
										}
										fcLayoutField.setIsTemplateData(true);
										m.put(fcLayoutField.getFieldId(), fcLayoutField.serializeToJsonObject().toString());
									}
								}
								else
								{
									m.put(fcLayoutField.getFieldId(), fcLayoutField.serializeToJsonObject().toString());
								}
							}
							// Handling of FieldId's which are not in the
							// Mapping later it has to be in the fcFormDataContainer
							else if(removeFieldsHash.containsKey(fieldId) && canApplyRule)
							{
								Properties removeFieldProps  = (Properties)removeFieldsHash.get(fieldId);
								Long componentId = (Long)removeFieldProps.get("COMPONENT_ID");
                                                                Long correspondingFieldId = (Long)removeFieldProps.get("FIELD_ID");
                                                                if(fromClientData.containsKey(correspondingFieldId)){
        								// The component class comes from FcDefaultLayout's data
        								// provider class for COMPONENT_ID and is created fresh for
        								// each rule.
        								Class dataProviderClass = Class.forName(FcDefaultLayout.getInstance().getDataProviderClass(componentId));
                                                                        IComponent removeFieldComponent = (IComponent)dataProviderClass.newInstance();
                                                                        
                                                                        if(m.containsKey(fieldId)){
                                                                            JSONObject fieldJSON = new JSONObject( (String)m.get(fieldId) ); 
                                                                            removeFieldComponent.init(fieldJSON);
                                                                        }
                                                                        removeFieldComponent.fillMgmtRuleValue( mgmtRuleField.serializeToJsonObject() );
                                                                        m.put(fieldId, removeFieldComponent.serializeToJSONObject().toString() );
                                                                }    
                                                        }	
						}
					}
				}
				// Removing values present in removeFields HashTable.
				Set<Long> hashKeys = removeFieldsHash.keySet();
				// In the second pass, each collected remove entry is applied to its corresponding
				// form field through removeValues. The map entry for the remove id is then
				// replaced by the updated corresponding field. The first pass only creates such an
				// entry when the corresponding field is on the form.
				for (Long removeFieldId : hashKeys) 
				{
					if(m.containsKey(removeFieldId))
					{
						Properties removeFieldProps  = (Properties)removeFieldsHash.get(removeFieldId);
						Long componentId = (Long)removeFieldProps.get("COMPONENT_ID");
						Long correspondingFieldId = (Long)removeFieldProps.get("FIELD_ID");
						
						Class dataProviderClass =Class.forName( FcDefaultLayout.getInstance().getDataProviderClass(componentId));
						IComponent removeFieldComponent = (IComponent)dataProviderClass.newInstance();
						removeFieldComponent.init(new JSONObject((String)m.get(removeFieldId)));
						
						FcLayoutField fcLayoutField = (FcLayoutField) fromClientData.get(correspondingFieldId);
						IComponent iComponent = fcLayoutField.getIComponent();
						iComponent.removeValues(removeFieldComponent);
						m.remove(removeFieldId);
						m.put(fcLayoutField.getFieldId(), fcLayoutField.serializeToJsonObject().toString());
					}
				}
				
				// Naming-format fields are recomputed only when the handler returns at least one
				// LDAP attribute value.
				if (namingFormatField != null && !namingFormatField.isEmpty())
				{
					Properties ldapVsValueProps = iMgmtHandler.getLdapVsValues(fromClientData, new Properties());
					if (ldapVsValueProps != null && !ldapVsValueProps.isEmpty())
					{
						applyNamingFormatForAllFields(m, ldapVsValueProps, fromClientData, userData, namingFormatField);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Values in the map are already JSON strings, so the client receives one string per field
		// id to parse.
		JSONObject jsonObject = new JSONObject(m);
                logg.log(Level.INFO, "After applying Mgmt Rule -- Json string: " + jsonObject.toString() );
		return jsonObject.toString();
	}

	/**
	 * Recomputes the given naming-format fields through FcExecuteFormFlow.applyNamingFormat, then
	 * records each one's serialized JSON in the map, overwriting any entry a rule made for it.
	 */
	private static void applyNamingFormatForAllFields(Map m, Properties ldapVsValueProps, FcFormDataContainer fromClientData, FcFormDataContainer userData,
			ArrayList<Long> namingFormatFields)
	{
		FcExecuteFormFlow.applyNamingFormat(ldapVsValueProps, namingFormatFields, fromClientData, userData);
		for (Long fieldId : namingFormatFields)
		{
			FcLayoutField fcLayoutField = (FcLayoutField) fromClientData.get(fieldId);
			m.put(fieldId, fcLayoutField.serializeToJsonObject().toString());
		}
	}

	/**
	 * This Method will reset the value for all the fields which are specified
	 * for rule but not specified by template. based on whether in modify
	 * operation should we need to reset the field or not we can pass the
	 * boolean value isModification.
	 * 
	 * @param m
	 *            the Map containing the form contents
	 * @param ruleVsFields
	 *            the rules and their fields
	 * @param templateCategoryId
	 *            the template category of the layout
	 * @param fromClientData
	 *            the form data from client
	 * @param rb
	 *            the resource bundle for internationalization
	 * @param templateData
	 *            the value from the template
	 * @param userData
	 *            the value entered by the user
	 * @param adData
	 *            the value got from AD
	 * @param isModification
	 *            whether this operation is of modification or creation
	 */
	private static void resetFieldValues(Map m,Hashtable<Long, ArrayList<MgmtRuleField>> ruleVsFields,
                            Long templateCategoryId, FcFormDataContainer fromClientData, AdventNetResourceBundle rb, FcFormDataContainer templateData,
			FcFormDataContainer userData, FcFormDataContainer adData, Boolean isModification)
	{
		// revertedFields holds ids already restored in this call, so a field named by several
		// rules is reset once. The map is also checked, which skips fields already present in it.
		ArrayList<Long> revertedFields = new ArrayList<Long>();
                Hashtable removeFieldsHash = FcLayoutViewHandler.getRemoveFieldsHash();
                
                for (Long ruleId : ruleVsFields.keySet()) {

                        ArrayList<MgmtRuleField> fieldsArrayInRule = ruleVsFields.get(ruleId);
		
        		for (MgmtRuleField mgmtRuleField : fieldsArrayInRule)
			{                        
                                // ruling field value can never be updated so
                                // it should be clean from revert
                                if (!mgmtRuleField.getIsRulingField())
                                {                                    
					Long fieldId = mgmtRuleField.getFieldId();
                                        // A remove-table id is replaced by its corresponding form
                                        // field id, so the field that will later lose values is
                                        // the one reverted.
                                        if(removeFieldsHash.containsKey(fieldId)){
                                            Properties removeFieldProps  = (Properties)removeFieldsHash.get(fieldId);
                                            fieldId = (Long)removeFieldProps.get("FIELD_ID");
                                        }    
					if (!revertedFields.contains(fieldId))
					{ // no need to check all the existing field values since
						// the same revertedFields is propagated
						if (!userData.containsKey(fieldId))// see if the
															// field present in
															// userData, no need
															// to reset these
															// value since it is
															// the ADSM
															// functionality
						{
							FcLayoutField fcLayoutField = (FcLayoutField) fromClientData.get(fieldId);
							if (fcLayoutField != null)
							{
								// Reset Component Action specific information
								Long fieldActionId = fcLayoutField.getActionId();

								// Template and AD containers are read by the same field id; either
								// one may lack the field.
								FcLayoutField templateField = (FcLayoutField) templateData.get(fieldId);
								FcLayoutField adField = (FcLayoutField) adData.get(fieldId);
								// No need to reset fields which already reverted
								if (m.get(fcLayoutField.getFieldId()) == null)
								{
									// for legacy fields we can't carry forward
									// the empty value. It expects to have the
									// same ADValue if the template and adValue
									// is emptyValued.
									if (fcLayoutField.getComponentId().intValue() == 9 || fcLayoutField.getComponentId().intValue() == 24
											|| fcLayoutField.getComponentId().intValue() == 25)
									{
										if (templateField != null)
										{

											if (templateField.getIComponent().hasEmptyValue(isModification) && adField != null)
											{
												fcLayoutField.init(adField.serializeToJsonObject());
											}
											else
											{
												fcLayoutField.init(templateField.serializeToJsonObject());
											}

										}
										/*
										 * From UI if we have the field name
										 * based out of namingformat and rule
										 * applied on a user having single
										 * naming format value or which has
										 * other multiple naming fields with no
										 * values, we try to update the value in
										 * form, so that form value replace the
										 * user's default adValue i.e., In form
										 * it is a single value, where value in
										 * rule other than that might be
										 * multiple value.
										 * If the naming rule field value is
										 * empty and the format is also present
										 * in advanced section make that field
										 * value to empty.
										 * else
										 * existing field value is used in the same
										 * format.
										 */
										FcNamingFormat currField = (FcNamingFormat) fcLayoutField.getIComponent();
										// The rule value is applied to a clone only for
										// comparison. When the current formatted value equals the
										// ruled one, or is empty, just this field is recomputed
										// from the form's attributes through applyNamingFormat.
										String currVal = currField.getFormattedValue();
										FcLayoutField cloneField = fcLayoutField.clone();
										cloneField.getIComponent().fillMgmtRuleValue(mgmtRuleField.serializeToJsonObject());
										FcNamingFormat mgmtField = (FcNamingFormat) cloneField.getIComponent();
										String ruleValue = mgmtField.getFormattedValue();
										if (currVal.equals(ruleValue) || currVal.isEmpty())
										{
											// Only this one field is recomputed, so the handler
											// first refreshes attributes from the current form
											// values.
											IMgmtHandler iMgmtHandler = FcExecuteFormFlow.getMgmtHandlerInstance(templateCategoryId);
											iMgmtHandler.updateFieldsAttributes(fromClientData);
											iMgmtHandler.updateFieldValuesToAttributes(fromClientData);

											Properties prop = new Properties();
											Properties ldapVsValueProps = iMgmtHandler.getLdapVsValues(fromClientData, prop);
											ArrayList<Long> namingFormatField = new ArrayList<Long>();
											namingFormatField.add(fieldId);

											FcExecuteFormFlow.applyNamingFormat(ldapVsValueProps, namingFormatField, fromClientData, userData);
										}
										// Naming-format fields are recorded in the map in this
										// branch, so they count as reverted below.
										m.put(fcLayoutField.getFieldId(), fcLayoutField.serializeToJsonObject().toString());

									}
									else
									{
										// hasEmptyValue should be used
										// only when the field has value
										// other
										// than adValue.
										// Otherwise ""- empty value is
										// also
										// copied to modify json which is
										// wrong.
										if (templateField != null && templateField.getIComponent().hasEmptyValue(isModification)
												&& !templateField.getIComponent().clearExistingADData() && adField != null)
										{
											fcLayoutField.init(adField.serializeToJsonObject());
											m.put(fcLayoutField.getFieldId(), fcLayoutField.serializeToJsonObject().toString());
										}
										else if (templateField != null)
										{
											// Components 62, 72 and 73 with AD data take the
											// template value and then mergeADValues. Every other
											// component with a template field takes the template
											// value alone. Without a template field nothing is
											// recorded, and the field stays unreverted.
											if (adField != null && (fcLayoutField.getComponentId().intValue() == 62
													|| fcLayoutField.getComponentId().intValue() == 72 || fcLayoutField.getComponentId().intValue() == 73))
											{
												fcLayoutField.init(templateField.serializeToJsonObject()); // we
																											// carry
																											// forward
																											// the
																											// ruled
																											// value
																											// to
																											// revert.
												fcLayoutField.getIComponent().mergeADValues(adField);
												// as mentioned before the form
												// value should be primary
												// since the rule can't change
												// the form value.
												m.put(fcLayoutField.getFieldId(), fcLayoutField.serializeToJsonObject().toString());
											}
											else
											{
												fcLayoutField.init(templateField.serializeToJsonObject());
												// if the current filed is
												// empty position we need to
												// reset the value to only
												// templateData
												// else the fields value won't
												// be included in reverted Data
												m.put(fcLayoutField.getFieldId(), fcLayoutField.serializeToJsonObject().toString());
											}
										}

									}

									// Only fields that reached the map count as reverted; the rest
									// can be reconsidered when a later rule names them.
									if (m.containsKey(fcLayoutField.getFieldId()))
									{
										revertedFields.add(fieldId);
									}
								}
								fcLayoutField.setActionId(fieldActionId);
							}
						}
					}
                        			}
		}

		}
        }
	
	/**
	 * Removes every domain-specific field from each rule in the group, in place, judged by each
	 * field's isDomainSpecificField flag in its layout details. An exception stops processing,
	 * leaving the rules partly pruned, and prints a message.
	 */
	public static void setDomainSpecificFieldValues(MgmtRuleGroup mgmtRuleGroup, String oldDomainName, String domainName, AdventNetResourceBundle rb, Long loginId)
	{

		try
		{
			ArrayList<MgmtRule> mgmtRuleList = mgmtRuleGroup.getMgmtRuleList();

			for (MgmtRule mgmtRule : mgmtRuleList)
			{
				ArrayList<MgmtRuleField> mgmtRuleFieldList = mgmtRule.getMgmtRuleFieldList();

				for (int i = 0; i < mgmtRuleFieldList.size(); i++)
				{
					MgmtRuleField mgmtRuleField = mgmtRuleFieldList.get(i);
					Long fieldId = mgmtRuleField.getFieldId();

					String fieldDetailsStr = FcLayoutViewHandler.getFieldDetails(fieldId);
					JSONObject fieldObj = new JSONObject(fieldDetailsStr);

					boolean isDomainSpecificField = fieldObj.getBoolean("isDomainSpecificField");

					if (isDomainSpecificField)
					{
						mgmtRuleFieldList.remove(i);
						// After a removal the next element shifts into index i, so i is stepped
						// back to test that element too.
						i--;
					}

				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Error occurred while setting Domain Specific Values");
			e.printStackTrace();
		}

	}

	/**
	 * Validates imported rule rows. Returns lookup tables for the import, or null when a check
	 * fails, with the message in importErrorMessage; format errors are thrown. Each row's ldapName
	 * is mapped to a field id through the condition or result tables in supportedHashTables. Some
	 * attributes are collected as [value, row] pairs, which then pass authorisation and existence
	 * checks plus O365, Google Apps and Teams lookups. The result holds teamValDetails and
	 * o365GroupvsIds.
	 */
	public static Hashtable<String, Hashtable> getValueDetailsAndValidateImportVals(HttpServletRequest request, Vector headerVector, ArrayList<Vector> list,
			Hashtable supportedHashTables, Long templateCategoryId, AdventNetResourceBundle rb) throws Exception
	{

		ArrayList<Vector> memberOfList = new ArrayList<Vector>();
		ArrayList<Vector> memberList = new ArrayList<Vector>();
		ArrayList<Vector> managedByList = new ArrayList<Vector>();
		ArrayList<Vector> OUNameList = new ArrayList<Vector>();
		ArrayList<Vector> removeMemberOfList = new ArrayList<Vector>();
		ArrayList<Vector> managerList = new ArrayList<Vector>();

		ArrayList<Vector> authOrigList = new ArrayList<Vector>();
		ArrayList<Vector> unauthOrigList = new ArrayList<Vector>();

		ArrayList<Vector> altRecipientList = new ArrayList<Vector>();
		ArrayList<Vector> publicDelegatesList = new ArrayList<Vector>();
		ArrayList<Vector> sendAsList = new ArrayList<Vector>();
		ArrayList<Vector> teamsAndChannelList = new ArrayList<Vector>();
		ArrayList<Vector> o365MemberofList = new ArrayList<Vector>();
		ArrayList<Vector> o365RemoveMemberofList = new ArrayList<Vector>();
		ArrayList<Vector> gappsGroupEmailList = new ArrayList<Vector>();
		ArrayList<Vector> removeGappsGroupEmailList = new ArrayList<Vector>();

		Hashtable valueDetails = new Hashtable();

		Vector valuesVector;
		Hashtable userList = new Hashtable();
		String ldapName, value, header;
		// rowCount is increased before each row is read, so the first data row is reported as row
		// 2, matching its line in the CSV after the header line.
		int rowCount = 1;
		// An index stays -1 when its header is absent. The row loop reads isCondition, ldapName
		// and value by these indexes, and validateMgmtRuleHeader requires those headers.
		int ldapNameIndex = -1, valueIndex = -1, isConditionIndex = -1;
		boolean hasAppendHeader = false, hasProcessingLevel = false;

		HttpSession session = request.getSession();
		Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");

		FcExecuteFormBean fcExecuteFormBean = ClientUtil.getBeanFromRequest(request);

		String domainName = fcExecuteFormBean.getDomainName();

		// check the available headers
		for (int i = 0; i < headerVector.size(); i++)
		{
			header = (String) headerVector.get(i);

			if (header.equalsIgnoreCase("ldapName"))
			{
				ldapNameIndex = i;
			}
			if (header.equalsIgnoreCase("isCondition"))
			{
				isConditionIndex = i;
			}
			if (header.equalsIgnoreCase("appendValue"))
			{
				hasAppendHeader = true;
			}
			if (header.equalsIgnoreCase("value"))
			{
				valueIndex = i;
			}

		}
		// Tables supplied by the caller: the Cond and Result tables map lower-cased ldap names to
		// field ids and field ids to default component ids. fieldVsIamappId maps field ids to an
		// app id.
		Hashtable CondFieldvsComp, CondLdapvsField, ResultFieldvsComp, ResultLdapvsField, fieldVsIamappId;

		CondFieldvsComp = (Hashtable) supportedHashTables.get("CondFieldvsComp");
		CondLdapvsField = (Hashtable) supportedHashTables.get("CondLdapvsField");

		ResultFieldvsComp = (Hashtable) supportedHashTables.get("ResultFieldvsComp");
		ResultLdapvsField = (Hashtable) supportedHashTables.get("ResultLdapvsField");

		fieldVsIamappId = (Hashtable) supportedHashTables.get("fieldVsIamappId");

		for (Iterator<Vector> iter = list.iterator(); iter.hasNext();)
		{ // Row

			valuesVector = iter.next();
			rowCount++;

			// isCondition must be exactly true or false (trimmed, any case) before it is parsed,
			// since parseBoolean would turn any other text into false without complaint.
			String isConditionString = ((String) valuesVector.get(isConditionIndex)).trim();
			if (isConditionString.equalsIgnoreCase("true") || isConditionString.equalsIgnoreCase("false"))
			{

			}
			else
			{
				throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.is_condition"), "isCondition", rowCount));
			}

			boolean isCondition = Boolean.parseBoolean(((String) valuesVector.get(isConditionIndex)));

			// Per-column checks: ruleName must be non-empty and at most 250 characters. For
			// results, matchCriteriaId and processMatchCriteria must be empty or '-'. For
			// conditions, matchCriteriaId must be an integer from 1 to 13 and processMatchCriteria
			// 'and' or 'or'. appendValue must be true, false or empty, and processingLevel must be
			// 1 or 2.
			for (int i = 0; i < headerVector.size(); i++)
			{
				header = ((String) headerVector.get(i)).trim();
				value = ((String) valuesVector.get(i)).trim();
				if (header.equalsIgnoreCase("ruleName") && value.equals(""))
				{
					throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.header_empty"), header, rowCount));
				}
				if (header.equalsIgnoreCase("ruleName") && value.trim().length() > 250)
				{
					throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.maxlength"), header, rowCount));
				}

				if (header.equalsIgnoreCase("matchCriteriaId"))
				{
					try
					{
						if (!isCondition)
						{
							if (!(value.equalsIgnoreCase("") || value.equalsIgnoreCase("-")))
							{
								throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.matchCriteriaAndProcessMatchCriteria_result_error"),
										header, rowCount));
							}
						}
						else
						{
							if (Integer.parseInt(value) > 13 || Integer.parseInt(value) < 1)
							{
								throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.matchcriteria_condition"), header, rowCount));
							}
						}
					}
					catch (NumberFormatException ne)
					{
						// A non-numeric id on a condition row is reported with the same message as
						// an out-of-range id.
						throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.matchcriteria_condition"), header, rowCount));
					}
				}
				if (header.equalsIgnoreCase("processMatchCriteria"))
				{
					if (!isCondition)
					{
						if (!(value.equalsIgnoreCase("") || value.equalsIgnoreCase("-")))
						{
							throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.matchCriteriaAndProcessMatchCriteria_result_error"),
									header, rowCount));
						}
					}
					else
					{
						if (value.equalsIgnoreCase("or") || value.equalsIgnoreCase("and"))
						{

						}
						else
						{
							throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.processMatchCriteria_condition"), header, rowCount));
						}
					}
				}
				if (header.equalsIgnoreCase("appendValue"))
				{
					if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false") || value.trim().equals(""))
					{

					}
					else
					{
						throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.is_condition"), header, rowCount));
					}
				}
				if (header.equalsIgnoreCase("processingLevel"))
				{
					if (value.equalsIgnoreCase("1") || value.equalsIgnoreCase("2"))
					{

					}
					else
					{
						throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.is_condition"), header, rowCount));
					}
				}
			}
			// From here the ldapName and value columns are used as read, untrimmed; only the
			// checks above trimmed them.
			ldapName = (String) valuesVector.get(ldapNameIndex);
			value = (String) valuesVector.get(valueIndex);
			Long fieldId = null;
			Long defCompId = null;

			// Three ldap names are replaced by other names before the lookup, for example
			// useraccountstatus by pwdLastSet; every later branch tests the replaced name.
			if (ldapName.equalsIgnoreCase("useraccountstatus"))
			{
				ldapName = "pwdLastSet";
			}

			if(ldapName.equalsIgnoreCase("groupscope")){
				ldapName = "groupType";
			}
			
			if(ldapName.equalsIgnoreCase("homeMDB")){
				ldapName = "msExchHomeServerName";
			}
			
			// Configuration of both apps is read for the domain on every row, whether or not the
			// row's field belongs to either app.
			Boolean isO365Configured = FcIamAppsConfiguration.getInstance().isConfiguredIamApps(Integer.valueOf(FcLayoutConstants.OFFICE_365_APPID.intValue()), domainName);
			Boolean isGappsConfigured = FcIamAppsConfiguration.getInstance().isConfiguredIamApps(Integer.valueOf(FcLayoutConstants.GOOGLE_APPS_APPID.intValue()), domainName);

			// Conditions resolve through the Cond tables and results through the Result tables; a
			// name absent at either step is reported as unsupported. The lookup lower-cases the
			// ldap name, so the tables must hold lower-case keys.
			if (isCondition)
			{

				fieldId = (Long) CondLdapvsField.get(ldapName.toLowerCase());

				if (fieldId == null)
				{
					throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.ldapname_notsupported_condition"), ldapName, rowCount));
				}

				defCompId = (Long) CondFieldvsComp.get(fieldId);

				if (defCompId == null)
				{
					throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.ldapname_notsupported_condition"), ldapName, rowCount));
				}
				// For template category 6, removememberof is refused as a condition.
				if (templateCategoryId == 6 && ldapName.equalsIgnoreCase("removememberof"))
				{
					throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.ldapname_notsupported_condition"), ldapName, rowCount));
				}
			}

			else
			{
				fieldId = (Long) ResultLdapvsField.get(ldapName.toLowerCase());
				if (fieldId == null)
				{
					throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.ldapname_notsupported_result"), ldapName, rowCount));
				}
				defCompId = (Long) ResultFieldvsComp.get(fieldId);
				if (defCompId == null)
				{
					throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.ldapname_notsupported_result"), ldapName, rowCount));
				}
				// Results using any of the listed membership components require an appendValue
				// column in the file; only the column's presence is checked, not this row's value.
				if ((defCompId.equals(FcExecuteActionConstants.MEMBEROF_COMPONENT_ID) || defCompId.equals(FcExecuteActionConstants.MEMBEROFWITHPG_COMPONENT_ID)
						|| defCompId.equals(FcExecuteActionConstants.CONFIG_MEMBEROF_COMPONENT_ID)
						|| defCompId.equals(FcExecuteActionConstants.CONFIG_MEMBEROFWITHPG_COMPONENT_ID)
						|| defCompId.equals(FcExecuteActionConstants.O365_MEMBEROF_COMPONENT_ID))
						&& !hasAppendHeader)
				{
					throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.appendValue_error"), rowCount));
				}

			}
			// Because && binds tighter than ||, this rejects a field of the Office 365 app when
			// that app is not configured for the domain, or a field of the Google Apps app when
			// that app is not configured.
			if (((Integer) fieldVsIamappId.get(fieldId)).intValue() == FcLayoutConstants.OFFICE_365_APPID.intValue() && !isO365Configured
					|| ((Integer) fieldVsIamappId.get(fieldId)).intValue() == FcLayoutConstants.GOOGLE_APPS_APPID.intValue() && !isGappsConfigured)
			{
				throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.field_not_configured"), ldapName, domainName, rowCount));
			}

			// else if condition should be added for each ldapName depending on
			// the component
			if (ldapName.equalsIgnoreCase("primaryGroupID"))
			{
				throw new Exception(MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.primarygroupID_error"), rowCount));

			}
			// Attributes that need a lookup are collected as [value, row] Vectors. Those up to
			// removeGappsGroupEmail are collected even when empty. For the rest, an empty value
			// ends the row, and attributes not listed here get no checks beyond the ones above.
			if (ldapName.equalsIgnoreCase("memberOf"))
			{
				memberOfList.add(getVectoredValueForValidation(value, rowCount));
				continue;
			}
			else if (ldapName.equalsIgnoreCase("removeMemberOf"))
			{
				/*
				 * defAttr is assumed as the remove if the text is not true --
				 * there should be validation for the removeMemberOf only
				 * true/false
				 */
				if (value.equalsIgnoreCase("true"))
				{
					continue;
				}
				removeMemberOfList.add(getVectoredValueForValidation(value, rowCount));
				continue;
			}
			else if (ldapName.equalsIgnoreCase("GroupMemberObjectId"))
			{
				o365MemberofList.add(getVectoredValueForValidation(value, rowCount));
				continue;
			}
			else if (ldapName.equalsIgnoreCase("removeGroupMemberObjectId"))
			{
				o365RemoveMemberofList.add(getVectoredValueForValidation(value, rowCount));
				continue;
			}
			else if (ldapName.equalsIgnoreCase("altRecipient"))
			{
				altRecipientList.add(getVectoredValueForValidation(value, rowCount));
				continue;
			}
			else if (ldapName.equalsIgnoreCase("publicDelegates"))
			{
				publicDelegatesList.add(getVectoredValueForValidation(value, rowCount));
				continue;
			}
			else if (ldapName.equalsIgnoreCase("sendAs"))
			{
				sendAsList.add(getVectoredValueForValidation(value, rowCount));
				continue;
			}else if (ldapName.equalsIgnoreCase("removeGappsGroupEmail"))
			{
				removeGappsGroupEmailList.add(getVectoredValueForValidation(value, rowCount));
				continue;
			}
			else
			{
				if (value.equals(""))
				{
					continue;
				}
				else if (ldapName.equalsIgnoreCase("member"))
				{
					memberList.add(getVectoredValueForValidation(value, rowCount));
					continue;
				}
				else if (ldapName.equalsIgnoreCase("managedBy"))
				{
					managedByList.add(getVectoredValueForValidation(value, rowCount));
					continue;
				}
				else if (ldapName.equalsIgnoreCase("teamsAndChannel"))
				{
					teamsAndChannelList.add(getVectoredValueForValidation(value, rowCount));
					continue;
				}
				else if (ldapName.equalsIgnoreCase("OUName"))
				{
					OUNameList.add(getVectoredValueForValidation(value, rowCount));
					continue;
				}
				else if (ldapName.equalsIgnoreCase("manager"))
				{
					managerList.add(getVectoredValueForValidation(value, rowCount));
					continue;
				}
				else if (ldapName.equalsIgnoreCase("authOrig") || ldapName.equalsIgnoreCase("dLMemSubmitPerms"))
				{
					authOrigList.add(getVectoredValueForValidation(value, rowCount));
					continue;
				}
				else if (ldapName.equalsIgnoreCase("unauthOrig") || ldapName.equalsIgnoreCase("dLMemRejectPerms"))
				{
					unauthOrigList.add(getVectoredValueForValidation(value, rowCount));
					continue;
				}
				else if (ldapName.equalsIgnoreCase("gappsGroupEmail"))
				{
					gappsGroupEmailList.add(getVectoredValueForValidation(value, rowCount));
					continue;
				}
			}
		}

		// Single-object attributes go into one table keyed by ldap name, which isAuthorizedUser
		// and isValidUser read.
		userList.put("manager", managerList);
		userList.put("managedBy", managedByList);
		userList.put("altRecipient", altRecipientList);
		userList.put("publicDelegates", publicDelegatesList);
		userList.put("sendAs", sendAsList);

		Hashtable o365memberOfValidationDetails;
		Hashtable o365removeMemberOfValidationDetails; 
		Hashtable teamsandChannelsValidationDetails; 

		// Each stage runs only after the earlier ones pass, and each check passes an empty list.
		// The first failing check has already set importErrorMessage before null is returned.
		if (isAuthorizedMemberOf(memberOfList, request, domainName, templateCategoryId, rb) && isValidMemberOf(memberOfList, request, domainName, rb, true))
		{
			if (isAuthorizedMember(memberList, request, domainName, templateCategoryId, rb) && isValidMembers(memberList, request, domainName, rb))
			{
				if (isAuthorizedUser(userList, request, domainName, loginId, templateCategoryId, rb) && isValidUser(userList, request, domainName, rb))
				{

					if (isAuthorizedOUName(OUNameList, request, domainName, loginId, templateCategoryId, rb) && isValidOU(OUNameList, request, domainName, rb))
					{

						if (isAuthorizedMemberOf(removeMemberOfList, request, domainName, templateCategoryId, rb, true)
								&& isValidMemberOf(removeMemberOfList, request, domainName, rb, false))
						{
							// The authOrig and unauthOrig lists are checked with isUnAuthOrg false
							// and true, which picks the ldap name shown in the error.
							if (!isValidandAuthorizedAuthOrgObject(authOrigList, request, domainName, rb, templateCategoryId, false))
							{
								return null;
							}
							else if (!isValidandAuthorizedAuthOrgObject(unauthOrigList, request, domainName, rb, templateCategoryId, true))
							{
								return null;
							}
							
							else
							{
								o365memberOfValidationDetails = getobjectIDandValidateO365Groups(o365MemberofList, request, rb, domainName, false);
								o365removeMemberOfValidationDetails = getobjectIDandValidateO365Groups(o365RemoveMemberofList, request, rb, domainName, true);							
								validateGappsGroups(gappsGroupEmailList, request, rb, domainName, false);
								 Hashtable removeGappsGroupEmailListValidationDetais = validateGappsGroups(removeGappsGroupEmailList, request, rb, domainName, true);
								teamsandChannelsValidationDetails = getobjectIdAndValidateTeams(teamsAndChannelList, request, rb);

								// All four lookups must report isValid. The removal group ids are
								// then merged into the membership group table, so one table maps
								// each referenced O365 group name, lower-cased, to its id.
								if ((Boolean) o365memberOfValidationDetails.get("isValid") && 
									(Boolean) teamsandChannelsValidationDetails.get("isValid") &&
									(Boolean) o365removeMemberOfValidationDetails.get("isValid") && (Boolean) removeGappsGroupEmailListValidationDetais.get("isValid"))
								{
									Hashtable o365GroupvsIds = (Hashtable)o365memberOfValidationDetails.get("o365GroupvsIds");
									Hashtable o365removeGroupvsIds = (Hashtable)o365removeMemberOfValidationDetails.get("o365GroupvsIds");
									Hashtable teamValDetails =(Hashtable)teamsandChannelsValidationDetails.get("objectIdvsVal");
									valueDetails.put("teamValDetails",teamValDetails);
									o365GroupvsIds.putAll(o365removeGroupvsIds);
									valueDetails.put("o365GroupvsIds",o365GroupvsIds);
									return valueDetails;
								}
								else
								{
									return null;
								}

							}
						}
						else
						{
							return null;
						}
					}
					else
					{
						return null;
					}

				}
				else
				{
					return null;
				}
			}
			else
			{
				return null;
			}

		}
		else
		{
			return null;
		}
	}

	/**
	 * Pairs a CSV value with its row number; the validators read element 0 as the value and
	 * element 1 as the row for error messages.
	 */
	public static Vector getVectoredValueForValidation(String value, int rowPosition)
	{
		Vector valueVector = new Vector();
		valueVector.addElement(value);
		valueVector.addElement(rowPosition);
		return valueVector;
	}

	/**
	 * Checks authOrig or unauthOrig values. Every ';'-separated entry from all rows goes into one
	 * query from FcLayoutUtil.getQueryForValidatingAuthOrg, scoped by domain, template category,
	 * login and session auth object. Each entry must match a returned DISTINGUISHED_NAME_ALIAS,
	 * ignoring case; the first miss records entry, ldap name and row and returns false. An empty
	 * list returns true without a query; an exception returns false.
	 */
	public static Boolean isValidandAuthorizedAuthOrgObject(ArrayList<Vector> list, HttpServletRequest request, String domainName, AdventNetResourceBundle rb,
			Long templateCategoryId, Boolean isUnAuthOrg)
	{
		Connection connection = null;
		Statement stmt = null;
		ResultSet rs = null;
		// The index is 0 for a non-empty list, because each Vector holds the value at position 0;
		// -1 marks an empty list.
		int authOrgofIndex = (list.size() != 0) ? 0 : -1;
		ArrayList dns = new ArrayList();
		String ldapName;
		Boolean isValid = true;

		if (authOrgofIndex != -1)
		{
			ldapName = "dLMemSubmitPerms";
			if (isUnAuthOrg)
			{
				ldapName = "dLMemRejectPerms";

			}
			HttpSession session = request.getSession();
			ADMPAuthObject authObject = (ADMPAuthObject) session.getAttribute("ADMP_AUTH_OBJECT");
			Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");

			try
			{

				ArrayList<String> orgList = new ArrayList<String>();
				if (authOrgofIndex != -1)
				{
					for (Vector vector : list)
					{
						String value = vector.get(authOrgofIndex).toString();
						String[] multiValuesArray = value.split(";");

						for (int j = 0; j < multiValuesArray.length; j++)
						{ // Multiple Values Column

							orgList.add(multiValuesArray[j].trim());
						}
					}
					String queryString = FcLayoutUtil.getQueryForValidatingAuthOrg(orgList.toArray(new String[orgList.size()]), domainName, templateCategoryId,
							loginId, authObject, isUnAuthOrg);
					RelationalAPI relationalAPI = RelationalAPI.getInstance();
					connection = relationalAPI.getConnection();
					stmt = connection.createStatement();
					rs = stmt.executeQuery(queryString);

					while (rs.next())
					{ // DB Values
						dns.add(rs.getString("DISTINGUISHED_NAME_ALIAS").toLowerCase());
					}
					for (Vector vector : list)
					{ // Row
						String value = vector.get(authOrgofIndex).toString();
						String[] multiValuesArray = value.split(";");

						for (int j = 0; j < multiValuesArray.length; j++)
						{ // Multiple Values Column
							String groupName = multiValuesArray[j].trim();
							if (dns.contains(groupName.toLowerCase()))
							{
								continue;
							}
							JSONObject errorString = new JSONObject();
							String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.orgObject_authentication"), groupName, ldapName, vector.get(1));
							errorString.put("errorMsg", error);
							request.setAttribute("importErrorMessage", errorString);
							isValid = false;
							break;
						}
						if (!isValid)
						{
							break;
						}
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				isValid = false;
			}
			finally
			{
				// The statement and connection are closed through DBUtil, and the result set
				// separately, whether or not the query succeeded.
				DBUtil.closeStmtAndConnection(stmt, connection);
				try
				{
					if (rs != null)
					{
						rs.close();
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		}
		return isValid;
	}
	
	/**
	 * @param list            list of vector
	 * @param request         the current request
	 * @param rb      AdventNetResourceBundle resource bundle
	 * @param domainName  String - domain name
	 * @param isremoveMemberOf  Boolean - true or false
	 * @return Hashtable belongs to the group email is valid or not
	 */
	public static Hashtable validateGappsGroups(ArrayList<Vector> list, HttpServletRequest request,AdventNetResourceBundle rb, String domainName,Boolean isremoveMemberOf)
	{
		String value;
		int groupmemberofIndex = (list.size() != 0) ? 0 : -1;
		Hashtable validationDetails = new Hashtable();
		ArrayList<String> DBGroups = new ArrayList<String>();
		Boolean isValid = true;
		Row r;
		String ldapName = "gappsGroupEmail";
		if(isremoveMemberOf){
			ldapName = "removeGappsGroupEmail";
		}
		try
		{

			// All ';'-separated emails from every row are gathered for one lookup through
			// FcLayoutUtil.getQueryForValidatingGAppGroups. The GROUP_EMAIL values of the
			// GAppsGroupGeneralDetails rows are lower-cased, and each entry must be among them,
			// ignoring case.
			ArrayList<String> groupsList = new ArrayList<String>();

			if (groupmemberofIndex != -1)
			{
				for (Vector vector : list)
				{

					value = vector.get(groupmemberofIndex).toString();
					String[] multiValuesArray = value.split(";");

					for (int j = 0; j < multiValuesArray.length; j++)
					{ // Multiple Values Column

						groupsList.add(multiValuesArray[j].trim());
					}

				}
				 
				DataObject dataObject = FcLayoutUtil.getQueryForValidatingGAppGroups(groupsList.toArray(new String[groupsList.size()]), domainName,
						request);
				
				Iterator it = dataObject.getRows("GAppsGroupGeneralDetails");
				
				while (it.hasNext())
				{
					r = (Row) it.next();
					String emailId = (String) r.get("GROUP_EMAIL");
					DBGroups.add(emailId.toLowerCase());
				}

				// The first unknown email sets importErrorMessage, using the O365 membership
				// message key with the Google Apps ldap name, and stops both loops. An empty list
				// skips the lookup and returns isValid true.
				for (Vector vector : list)
				{
					value = vector.get(groupmemberofIndex).toString();
					String[] multiValuesArray = value.split(";");

					for (int j = 0; j < multiValuesArray.length; j++)
					{ // Multiple Values Column

						String groupName = multiValuesArray[j].trim();
						if (DBGroups.contains(groupName.toLowerCase()))
						{
							
						}
						else
						{
							JSONObject errorString = new JSONObject();
							String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.o365memberof_authentication"), groupName, ldapName, vector.get(1));
							errorString.put("errorMsg", error);
							request.setAttribute("importErrorMessage", errorString);
							isValid = false;
							break;
						}

					}
					if (!isValid)
					{
						break;
					}

				}

			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		validationDetails.put("isValid", isValid);
		return validationDetails;
	}

	/**
	 * @param list            list of vector
	 * @param request         the current request
	 * @param rb      AdventNetResourceBundle resource bundle
	 * @param domainName  String - domain name
	 * @param isremoveMemberOf  Boolean - true or false
	 * @return Hashtable has group names Ids and its belongs to id is valid or not
	 */
	public static Hashtable getobjectIDandValidateO365Groups(ArrayList<Vector> list, HttpServletRequest request, AdventNetResourceBundle rb, String domainName,Boolean isremoveMemberOf)
	{
		// GroupMemberObjectId
		String value;
		int groupmemberofIndex = (list.size() != 0) ? 0 : -1;
		Hashtable validationDetails = new Hashtable();
		Hashtable DBGroupsVsObjectIds = new Hashtable();
		Boolean isValid = true;
		String ldapName = "GroupMemberObjectId";
		if(isremoveMemberOf){
			ldapName = "removeGroupMemberObjectId";
		}

		Row r;
		try
		{

			// Names are trimmed and lower-cased before the lookup, and DISPLAY_NAME keys are
			// lower-cased too, so matching ignores case. The map from display name to GROUP_ID is
			// returned under o365GroupvsIds whether or not validation passed.
			ArrayList<String> groupsList = new ArrayList<String>();

			if (groupmemberofIndex != -1)
			{
				for (Vector vector : list)
				{

					value = vector.get(groupmemberofIndex).toString();
					String[] multiValuesArray = value.split(";");

					for (int j = 0; j < multiValuesArray.length; j++)
					{ // Multiple Values Column

						groupsList.add(multiValuesArray[j].trim().toLowerCase());
					}

				}
				 
				DataObject dataObject = FcLayoutUtil.getQueryForValidatingO365Groups(groupsList.toArray(new String[groupsList.size()]), domainName,
						request);
				
				
				
				Iterator it = dataObject.getRows("O365Groups");
				while (it.hasNext())
				{
					r = (Row) it.next();
					String displayName = (String) r.get("DISPLAY_NAME");
					String objectId = (String) r.get("GROUP_ID");
					DBGroupsVsObjectIds.put(displayName.toLowerCase(), objectId);
				}

				for (Vector vector : list)
				{
					value = vector.get(groupmemberofIndex).toString();
					String[] multiValuesArray = value.split(";");

					for (int j = 0; j < multiValuesArray.length; j++)
					{ // Multiple Values Column

						String groupName = multiValuesArray[j].trim().toLowerCase();
						// In the removal list the literal true is accepted without a matching
						// group.
						if (DBGroupsVsObjectIds.containsKey(groupName) || (groupName.equalsIgnoreCase("true") && isremoveMemberOf))
						{

						}
						else
						{
							JSONObject errorString = new JSONObject();
							// The message shows the entry as typed rather than lower-cased.
							String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.o365memberof_authentication"),multiValuesArray[j].trim(), ldapName, vector.get(1));
							errorString.put("errorMsg", error);
							request.setAttribute("importErrorMessage", errorString);
							isValid = false;
							break;
						}
					}
					if (!isValid)
					{
						break;
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		validationDetails.put("isValid", isValid);
		validationDetails.put("o365GroupvsIds", DBGroupsVsObjectIds);
		return validationDetails;
	}

	/**
	 * Checks teamsAndChannel values. Each ';'-separated entry is a team or team\channel, and
	 * within a row every channel's team must also appear as its own entry. So
	 * 'Sales;Sales\General' passes, while 'Sales\General' alone fails and returns at once. The
	 * team and channel names are then resolved by FcLayoutUtil.getTeamsandChannelsvalIdvsVal, and
	 * every trimmed, lower-cased entry must be a key of the returned map, returned under
	 * objectIdvsVal.
	 */
	public static Hashtable getobjectIdAndValidateTeams(ArrayList<Vector> list, HttpServletRequest request, AdventNetResourceBundle rb)
	{
		Hashtable validationDetails = new Hashtable();
		try
		{
			int teamsAndChannelIndex = (list.size() != 0) ? 0 : -1;

			ArrayList<String> teamsList = new ArrayList<String>();
			ArrayList<String> channelsList = new ArrayList<String>();
			Hashtable<String, String> objectIdvsVal = new Hashtable<String, String>();
			Boolean isValid = true;
			if (teamsAndChannelIndex != -1)
			{
				for (Vector vector : list)
				{
					String value = vector.get(teamsAndChannelIndex).toString();
					String[] multiValuesArray = value.split(";");
					ArrayList<String> teamsofChannels = new ArrayList<String>();
					ArrayList<String> teams = new ArrayList<String>();
					for (String s : multiValuesArray)
					{
						if (s.contains("\\"))
						{
							// The split pattern is a regular expression for one backslash; the
							// last part is the channel and the first part is the team.
							String[] objectIdandChannelId = s.trim().split("\\\\");
							String channelName = objectIdandChannelId[objectIdandChannelId.length - 1].toLowerCase();
							if (!channelsList.contains(channelName))
							{
								channelsList.add(channelName);
							}
							teamsofChannels.add(objectIdandChannelId[0].toLowerCase());
						}
						else
						{
							if (s != null && s.length() > 0 && !teamsList.contains(s))
							{
								// Team names are stored lower-cased, both in the overall list sent
								// to the lookup and in this row's list used for the channel check.
								teamsList.add(s.toLowerCase());
								teams.add(s.toLowerCase());
							}
						}
					}
					// Runs after the whole row is read, so a team may appear before or after its
					// channels in the cell.
					for (String team : teamsofChannels)
					{
						if (!teams.contains(team))
						{
							JSONObject errorString = new JSONObject();
							String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.team_name_not_included"), vector.get(1));
							errorString.put("errorMsg", error);
							request.setAttribute("importErrorMessage", errorString);
							isValid = false;
							validationDetails.put("isValid", isValid);
							return validationDetails;
						}
					}
				}
				objectIdvsVal = FcLayoutUtil.getTeamsandChannelsvalIdvsVal(teamsList, channelsList);
				int rowIndex = 1;
				for (Vector vector : list)
				{
					String value = vector.get(teamsAndChannelIndex).toString();
					String[] multiValuesArray = value.split(";");
					for (String valId : multiValuesArray)
					{
						if (objectIdvsVal.containsKey(valId.trim().toLowerCase()))
						{

						}
						else
						{
							isValid = false;
							JSONObject errorString = new JSONObject();
							String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.objid_is_not_valid"), valId, vector.get(1));
							errorString.put("errorMsg", error);
							request.setAttribute("importErrorMessage", errorString);

							break;
						}
					}
					rowIndex++;
				}
			}

			validationDetails.put("isValid", isValid);
			validationDetails.put("objectIdvsVal", objectIdvsVal);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return validationDetails;
	}

	/**
	 * Checks the CSV header row and rewrites each matched header to its canonical spelling,
	 * matching trimmed and case-insensitive, so 'RULENAME' becomes 'ruleName'. Headers are looked
	 * for in array order, and the loop ends at the first one absent. If appendValue or
	 * processingLevel is absent, the loop ends without error, so an absent appendValue means
	 * processingLevel is never looked for. Any other absent header throws.
	 */
	public static void validateMgmtRuleHeader(Vector headerVector, AdventNetResourceBundle rb) throws Exception
	{
		boolean hasHeader = false;
		int i, j;
		String s;
		String[] headers =
		{ "ruleName", "ldapName", "matchCriteriaId", "processMatchCriteria", "isCondition", "value", "appendValue", "processingLevel" };

		for (i = 0; i < headers.length; i++)
		{
			hasHeader = false;
			// headerNames
			for (j = 0; j < headerVector.size(); j++)
			{
				s = ((String) headerVector.get(j)).trim();
				if (headers[i].equalsIgnoreCase(s))
				{
					headerVector.set(j, headers[i]);
					hasHeader = true;
					break;
				}

			}
			if (hasHeader)
			{
				continue;
			}
			if (headers[i].equalsIgnoreCase("appendValue") || headers[i].equalsIgnoreCase("processingLevel"))
			{
				hasHeader = true;
				break;
			}
			else
			{
				break;
			}
		}

		if (!hasHeader)
		{
			throw new Exception(rb.getString("admp.mgmt.mgmt_rule_csv.statmsg.first_line_csv_file_contain_one_of_following_attrbs"));
		}

	}

	/**
	 * Overload for adding membership; it passes false for isRemoveAttr.
	 */
	public static boolean isAuthorizedMemberOf(ArrayList<Vector> list, HttpServletRequest request, String domainName, Long templateCategoryId,
			AdventNetResourceBundle rb)
	{
		return isAuthorizedMemberOf(list, request, domainName, templateCategoryId, rb, false);
	}

	/**
	 * Checks the login's authority over memberOf or removeMemberOf groups through
	 * FcLayoutAuth.isAuthorizedGroups, honouring the OU_BASED_DELEGATION setting. It uses the
	 * template's modify action id when the request parameter isTemplateModify is true, and the
	 * create action id otherwise. On refusal, the returned groupName and rowIndex fill
	 * importErrorMessage. An empty list is authorised; an exception returns false.
	 */
	public static boolean isAuthorizedMemberOf(ArrayList<Vector> list, HttpServletRequest request, String domainName, Long templateCategoryId,
			AdventNetResourceBundle rb, boolean isRemoveAttr)
	{

		try
		{
			int memberOfHeaderIndex = (list.size() != 0) ? 0 : -1;
			boolean isOUDelegation = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("OU_BASED_DELEGATION"));
			if (memberOfHeaderIndex != -1)
			{
				HttpSession session = request.getSession();
				Long loginId = (Long) session.getAttribute("ADMP_SESSION_LOGIN_ID");
				Properties templateActionDetails = FcLayoutViewHandler.getTemplateActionDetails(templateCategoryId);
				String isTemplateModify = request.getParameter("isTemplateModify");

				Long attribActionId = (isTemplateModify.equalsIgnoreCase("true")) ? (Long) templateActionDetails.get("MODIFY_TEMPLATE_ACTION_ID")
						: (Long) templateActionDetails.get("CREATE_TEMPLATE_ACTION_ID");

				JSONObject groupAuthorizationDetails = FcLayoutAuth.isAuthorizedGroups(memberOfHeaderIndex, list, loginId, domainName, false, isRemoveAttr,
						attribActionId, isOUDelegation, FcExecuteFormFlow.getAuthObject(request), true);

				boolean isAllGroupsAuthorized = groupAuthorizationDetails.getBoolean("isAllGroupsAuthorized");

				if (isAllGroupsAuthorized)
				{
					return true;
				}
				else
				{
					JSONObject errorString = new JSONObject();
					String groupName = groupAuthorizationDetails.getString("groupName");
					int rowIndex = groupAuthorizationDetails.getInt("rowIndex");
					String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.group_name_is_not_authorized"), groupName, rowIndex);
					errorString.put("errorMsg", error);
					request.setAttribute("importErrorMessage", errorString);
					return false;
				}

			}
			else
			{
				return true;
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Follows the same pattern as isAuthorizedMemberOf for member values, through
	 * FcLayoutAuth.isAuthorizedMember with no login id, and reports memberName and rowIndex on
	 * refusal.
	 */
	public static boolean isAuthorizedMember(ArrayList<Vector> list, HttpServletRequest request, String domainName, Long templateCategoryId,
			AdventNetResourceBundle rb)
	{
		int memberHeaderIndex = (list.size() != 0) ? 0 : -1;
		try
		{
			if (memberHeaderIndex != -1)
			{
				boolean isOUDelegation = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("OU_BASED_DELEGATION"));
				Properties templateActionDetails = FcLayoutViewHandler.getTemplateActionDetails(templateCategoryId);
				String isTemplateModify = request.getParameter("isTemplateModify");

				Long attribActionId = (isTemplateModify.equalsIgnoreCase("true")) ? (Long) templateActionDetails.get("MODIFY_TEMPLATE_ACTION_ID")
						: (Long) templateActionDetails.get("CREATE_TEMPLATE_ACTION_ID");
				JSONObject memberAuthorizationDetails = FcLayoutAuth.isAuthorizedMember(memberHeaderIndex, list, FcExecuteFormFlow.getAuthObject(request), false,
						null, isOUDelegation, attribActionId, true);
				boolean isAllMembersAuthorized = memberAuthorizationDetails.getBoolean("isAllMembersAuthorized");
				if (isAllMembersAuthorized)
				{
					return true;
				}
				else
				{
					JSONObject errorString = new JSONObject();
					String memberName = memberAuthorizationDetails.getString("memberName");
					int rowIndex = memberAuthorizationDetails.getInt("rowIndex");
					String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.member_name_is_not_authorized"), memberName, rowIndex);
					errorString.put("errorMsg", error);
					request.setAttribute("importErrorMessage", errorString);
					return false;
				}

			}
			else
			{

				return true;
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Authorises the single-object attributes in two stages. First managedBy goes through
	 * FcLayoutAuth.isAuthorizedMember with the template's create or modify action. Then manager,
	 * altRecipient, publicDelegates and sendAs each use the action id
	 * FcLayoutUtil.getActionIdMapByLdapNames gives for that ldap name. The first refusal sets
	 * importErrorMessage and returns false; empty lists pass, and an exception in either stage
	 * returns false.
	 */
	public static boolean isAuthorizedUser(Hashtable userList, HttpServletRequest request, String domainName, Long loginId, Long templateCategoryId,
			AdventNetResourceBundle rb)
	{
		boolean isOUDelegation = Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("OU_BASED_DELEGATION"));

		try
		{
			int managedByIndex = (((ArrayList) userList.get("managedBy")).size() != 0) ? 0 : -1;

			if (managedByIndex != -1)
			{
				Properties templateActionDetails = FcLayoutViewHandler.getTemplateActionDetails(templateCategoryId);
				String isTemplateModify = request.getParameter("isTemplateModify");

				Long attribActionId = (isTemplateModify.equalsIgnoreCase("true")) ? (Long) templateActionDetails.get("MODIFY_TEMPLATE_ACTION_ID")
						: (Long) templateActionDetails.get("CREATE_TEMPLATE_ACTION_ID");

				JSONObject managedByAuthorizationDetails = FcLayoutAuth.isAuthorizedMember(managedByIndex, (ArrayList) userList.get("managedBy"),
						FcExecuteFormFlow.getAuthObject(request), false, loginId, isOUDelegation, attribActionId, true);
				boolean isAuthorized = managedByAuthorizationDetails.getBoolean("isAllMembersAuthorized");
				if (!isAuthorized)
				{
					JSONObject errorString = new JSONObject();
					String memberName = managedByAuthorizationDetails.getString("memberName");
					int rowIndex = managedByAuthorizationDetails.getInt("rowIndex");
					String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.managedBy_name_is_not_authorized_and_not_valid"), memberName, rowIndex);
					errorString.put("errorMsg", error);
					request.setAttribute("importErrorMessage", errorString);
					return false;
				}
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		String[] csvHeaders =
		{ "manager", "altRecipient", "publicDelegates", "sendAs" };
		try
		{

			// The same domainOUList table is passed to every FcLayoutAuth.isAuthorizedUser call in
			// this loop.
			Hashtable domainOUList = new Hashtable();
			HashMap attribAndActionMap = FcLayoutUtil.getActionIdMapByLdapNames(templateCategoryId, csvHeaders, false);
			for (int headers = 0; headers < csvHeaders.length; headers++)
			{
				int managerHeaderIndex = ((ArrayList) userList.get(csvHeaders[headers])).size() != 0 ? 0 : -1;
				Long attribActionId = (Long) attribAndActionMap.get(csvHeaders[headers]);

				if (managerHeaderIndex != -1)
				{

					if (csvHeaders[headers].equalsIgnoreCase("authOrig") || csvHeaders[headers].equalsIgnoreCase("unauthOrig"))
					{
						JSONObject objectAuthorizationDetails = FcLayoutAuth.isAuthorizedMember(managerHeaderIndex, (ArrayList) userList.get(csvHeaders[headers]),
								FcExecuteFormFlow.getAuthObject(request), false, loginId, isOUDelegation, attribActionId, true);
						boolean isAllObjectsAuthorized = objectAuthorizationDetails.getBoolean("isAllMembersAuthorized");
						if (!isAllObjectsAuthorized)
						{
							JSONObject errorString = new JSONObject();
							String objectName = objectAuthorizationDetails.getString("memberName");

							int rowIndex = objectAuthorizationDetails.getInt("rowIndex");
							String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.object_name_is_not_authorized"), objectName, rowIndex);
							errorString.put("errorMsg", error);
							request.setAttribute("importErrorMessage", errorString);
							return false;
						}
					}
					else
					{
						// With OU-based delegation and a non-zero action id, the delegated OUs and
						// exclusions for that action limit the check; otherwise null is passed.
						HashMap ouAndExcludeMap = null;
						if (isOUDelegation && attribActionId != 0)
						{
							ouAndExcludeMap = HelpdeskUtil.getDelegatedOUAndExcludeMapForAction(domainName, attribActionId, FcExecuteFormFlow.getAuthObject(request));
						}

						JSONObject userAuthorizationDetails = FcLayoutAuth.isAuthorizedUser(managerHeaderIndex, (ArrayList) userList.get(csvHeaders[headers]),
								FcExecuteFormFlow.getAuthObject(request), domainOUList, false, loginId, ouAndExcludeMap);
						boolean isAllUsersAuthorized = userAuthorizationDetails.getBoolean("isAllUsersAuthorized");
						if (!isAllUsersAuthorized)
						{
							JSONObject errorString = new JSONObject();
							String userName = userAuthorizationDetails.getString("userName");
							int rowIndex = userAuthorizationDetails.getInt("rowIndex");
							String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.user_name_is_not_authorized"), userName, csvHeaders[headers],
									rowIndex);
							errorString.put("errorMsg", error);
							request.setAttribute("importErrorMessage", errorString);
							return false;
						}
					}
				}
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Authorises OUName values. With OU_BASED_DELEGATION on, the allowed OU list is the delegated
	 * OUs for the template action. Otherwise it comes from the auth object's OU map for the
	 * domain, or from HelpdeskUtil.getOUList when the request has no auth object. A null or empty
	 * list passes every value. Otherwise FcLayoutAuth.isAuthorizedOUNames compares the values
	 * against the list, together with the domain's default naming context.
	 */
	public static boolean isAuthorizedOUName(ArrayList<Vector> list, HttpServletRequest request, String domainName, Long loginId, Long templateCategoryId,
			AdventNetResourceBundle rb)
	{
		try
		{
			int OUNameHeaderIndex = (list.size() != 0) ? 0 : -1;
			if (OUNameHeaderIndex != -1)
			{
				ADMPAuthObject authObject = FcExecuteFormFlow.getAuthObject(request);
				Properties templateActionDetails = FcLayoutViewHandler.getTemplateActionDetails(templateCategoryId);
				String isTemplateModify = request.getParameter("isTemplateModify");

				Long ouNameActionId = (isTemplateModify.equalsIgnoreCase("true")) ? (Long) templateActionDetails.get("MODIFY_TEMPLATE_ACTION_ID")
						: (Long) templateActionDetails.get("CREATE_TEMPLATE_ACTION_ID");
				ArrayList ouList = null;
				HashMap ouAndExcludeMap = null;
				if (authObject != null)
				{
					if (Boolean.parseBoolean(ADSMPersUtil.getSyMParameter("OU_BASED_DELEGATION")))
					{
						ouAndExcludeMap = HelpdeskUtil.getDelegatedOUAndExcludeMapForAction(domainName, ouNameActionId, authObject);
						if (ouAndExcludeMap != null)
						{
							ouList = new ArrayList(ouAndExcludeMap.keySet());
						}
					}
					else
					{
						Hashtable authorizedDomainOUHash = authObject.getDomainOUsMap();
						ouList = (ArrayList) authorizedDomainOUHash.get(domainName);

					}
				}
				else
				{
					ouList = HelpdeskUtil.getOUList(domainName, loginId);
				}

				if (ouList == null || ouList.size() == 0)
				{
					return true;
				}

				String defaultDomainNamingContext = DomainUtil.getDefaultNamingContext(domainName);
				JSONObject OUNameAuthorizationDetails = FcLayoutAuth.isAuthorizedOUNames(OUNameHeaderIndex, list, ouList, defaultDomainNamingContext, true, false,
						ouAndExcludeMap, true);
				boolean isAllOusAuthorized = OUNameAuthorizationDetails.getBoolean("isAllOusAuthorized");
				if (isAllOusAuthorized)
				{
					return true;
				}
				else
				{
					JSONObject errorString = new JSONObject();
					String ouName = OUNameAuthorizationDetails.getString("ouName");
					int rowIndex = OUNameAuthorizationDetails.getInt("rowIndex");
					String error = MessageFormat.format(rb.getString("admp.mgmt.fc_layout_error.ou_name_is_not_authorized"), ouName, rowIndex);
					errorString.put("errorMsg", error);
					request.setAttribute("importErrorMessage", errorString);
					return false;
				}

			}
			else
			{
				return true;
			}
		}

		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Checks that manager and managedBy values name existing objects. DNs are lower-cased, grouped
	 * by the domain DomainUtil derives from each DN, and looked up in one union query per
	 * attribute: managers among users, managedBy among users and groups. The first DN not returned
	 * sets importErrorMessage with the DN, attribute and row, and returns false. Values are taken
	 * whole, not split on ';'.
	 */
	public static boolean isValidUser(Hashtable userList, HttpServletRequest request, String domainName, AdventNetResourceBundle rb)
	{
		int managerHeaderIndex;
		int headerIndex;
		ArrayList<String> DBManagers;
		ArrayList<Vector> managers;
		Connection connection = null;
		DataSet dataSet = null;
		int rowIndex;
		String DN;

		String managerDomainName;
		ArrayList dnArrayList = null;
		Hashtable<String, ArrayList<String>> domainDNMapping;
		String managerDn;

		try
		{
			managerHeaderIndex = (((ArrayList) userList.get("manager")).size() != 0) ? 0 : -1;
			if (managerHeaderIndex != -1)
			{
				DBManagers = new ArrayList<String>();
				managers = ((ArrayList) userList.get("manager"));
				/*
				 * As we take multiple values for manger, we try to club the
				 * values into domainName and its corresponding DN values, As we
				 * group by domainName We use dnList for corresponding domain to
				 * validate the DN
				 */
				domainDNMapping = new Hashtable<String, ArrayList<String>>();// key
																				// =
																				// domainName,
																				// Value
																				// =
																				// DN
																				// Values
				for (int i = 0; i < managers.size(); i++)
				{
					// Because the domain is derived from each DN, managers from different domains
					// are queried per domain inside one union query.
					managerDn = ((String) managers.get(i).get(0)).trim().toLowerCase();
					managerDomainName = DomainUtil.getDomainNamefromDN(managerDn);
					dnArrayList = null;
					if (!domainDNMapping.containsKey(managerDomainName))
					{
						domainDNMapping.put(managerDomainName, new ArrayList<String>());
					}
					dnArrayList = domainDNMapping.get(managerDomainName);
					dnArrayList.add(managerDn);

				}
				String Query = validDNsQuery(domainDNMapping, new ArrayList(Arrays.asList(new String[]
				{ "users" })));

				RelationalAPI relAPI = RelationalAPI.getInstance();
				connection = relAPI.getConnection();
				dataSet = relAPI.executeQuery(Query, connection);

				while (dataSet.next())
				{
					DBManagers.add(dataSet.getString("DN").toLowerCase());
				}

				for (int i = 0; i < managers.size(); i++)
				{
					DN = ((String) managers.get(i).get(0)).trim().toLowerCase();
					if (DBManagers.contains(DN))
					{
						continue;
					}
					rowIndex = (Integer) managers.get(i).get(1);
					JSONObject errorString = new JSONObject();
					String error = MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.DN_is_not_valid"), DN, "manager", rowIndex);
					errorString.put("errorMsg", error);
					request.setAttribute("importErrorMessage", errorString);
					return false;
				}
			}
			String[] ldapHeaders =
			{ "managedBy" };
			for (int i = 0; i < ldapHeaders.length; i++)
			{
				headerIndex = (((ArrayList) userList.get(ldapHeaders[i])).size() != 0) ? 0 : -1;
				if (headerIndex != -1)
				{
					DBManagers = new ArrayList<String>();
					managers = (ArrayList<Vector>) userList.get("managedBy");
					/*
					 * As we take multiple values for manger, we try to club the
					 * values into domainName and its corresponding DN values,
					 * As we group by domainName We use dnList for corresponding
					 * domain to validate the DN
					 */
					domainDNMapping = new Hashtable<String, ArrayList<String>>();// key
																					// =
																					// domainName,
																					// Value
																					// =
																					// DN
																					// Values
					for (int j = 0; j < managers.size(); j++)
					{
						managerDn = ((String) managers.get(j).get(0)).trim().toLowerCase();
						managerDomainName = DomainUtil.getDomainNamefromDN(managerDn);
						dnArrayList = null;
						if (!domainDNMapping.containsKey(managerDomainName))
						{
							domainDNMapping.put(managerDomainName, new ArrayList<String>());
						}
						dnArrayList = domainDNMapping.get(managerDomainName);
						dnArrayList.add(managerDn);

					}
					String query = validDNsQuery(domainDNMapping, new ArrayList(Arrays.asList(new String[]
					{ "users", "groups" })));
					RelationalAPI relAPI = RelationalAPI.getInstance();
					// release the resources of an earlier query before reusing the variables
					DBUtil.closeDataSetAndConnection(dataSet, connection);
					connection = relAPI.getConnection();
					dataSet = relAPI.executeQuery(query, connection);
					while (dataSet.next())
					{
						DBManagers.add(dataSet.getString("DN").toLowerCase());
					}

					for (int j = 0; j < managers.size(); j++)
					{
						DN = ((String) managers.get(j).get(0)).trim().toLowerCase();
						if (DBManagers.contains(DN))
						{
							continue;
						}
						rowIndex = (Integer) managers.get(j).get(1);
						JSONObject errorString = new JSONObject();
						String error = MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.DN_is_not_valid"), DN, ldapHeaders[i], rowIndex);
						errorString.put("errorMsg", error);
						request.setAttribute("importErrorMessage", errorString);
						return false;
					}
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
		finally
		{
			DBUtil.closeDataSetAndConnection(dataSet, connection);
		}

	}

	/**
	 * Checks that memberOf or removeMemberOf group DNs exist in domainName. Each ';'-separated DN
	 * becomes its own [dn, row] pair, so 'cn=a;cn=b' on row 3 yields two pairs tagged 3. All pairs
	 * are looked up as groups in one query. The first DN not returned fails, with a message naming
	 * memberOf or removeMemberOf according to isMemberOf.
	 */
	public static boolean isValidMemberOf(ArrayList<Vector> list, HttpServletRequest request, String domainName, AdventNetResourceBundle rb, Boolean isMemberOf)
	{

		int memberOfIndex;
		ArrayList<String> DBGroups;
		ArrayList<Vector> groups;
		Connection connection = null;
		DataSet dataSet = null;
		int rowIndex;
		String DN, groupDn;
		String[] multipleDNs;
		Vector group;

		try
		{
			memberOfIndex = list.size() != 0 ? 0 : -1;
			if (memberOfIndex != -1)
			{
				DBGroups = new ArrayList<String>();
				groups = new ArrayList<Vector>();
				for (int i = 0; i < list.size(); i++)
				{
					// Values can be separated by ;
					groupDn = ((String) list.get(i).get(0)).trim();
					multipleDNs = groupDn.split(";");
					for (int j = 0; j < multipleDNs.length; j++)
					{
						group = new Vector();
						group.add(multipleDNs[j].trim().toLowerCase());
						group.add(list.get(i).get(1));
						groups.add(group);
					}
				}

				String[] groupArray = new String[groups.size()];
				for (int i = 0; i < groups.size(); i++)
				{
					groupArray[i] = (String) groups.get(i).get(0);
				}

				String query = validDNsQuery(groupArray, domainName, new ArrayList(Arrays.asList(new String[]
				{ "groups" })));
				RelationalAPI relAPI = RelationalAPI.getInstance();
				connection = relAPI.getConnection();
				dataSet = relAPI.executeQuery(query, connection);
				while (dataSet.next())
				{
					DBGroups.add(dataSet.getString("DN").toLowerCase());
				}

				for (int i = 0; i < groups.size(); i++)
				{
					DN = (String) groups.get(i).get(0);
					if (DBGroups.contains(DN))
					{
						continue;
					}
					rowIndex = (Integer) groups.get(i).get(1);
					JSONObject errorString = new JSONObject();
					String error = MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.DN_is_not_valid"), DN,
							isMemberOf ? "memberOf" : "removeMemberOf", rowIndex);
					errorString.put("errorMsg", error);
					request.setAttribute("importErrorMessage", errorString);
					return false;
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
		finally
		{
			DBUtil.closeDataSetAndConnection(dataSet, connection);
		}

	}

	/**
	 * Works like isValidMemberOf for member DNs, looked up among users, groups, contacts and
	 * computers of domainName, with errors naming members.
	 */
	public static boolean isValidMembers(ArrayList<Vector> list, HttpServletRequest request, String domainName, AdventNetResourceBundle rb)
	{
		int membersIndex;
		ArrayList<String> DBMembers;
		ArrayList<Vector> members;
		Connection connection = null;
		DataSet dataSet = null;
		int rowIndex;
		String DN, membersDn;
		String[] multipleDNs;
		Vector member;
		try
		{
			membersIndex = list.size() != 0 ? 0 : -1;
			if (membersIndex != -1)
			{
				DBMembers = new ArrayList<String>();
				members = new ArrayList<Vector>();
				for (int i = 0; i < list.size(); i++)
				{
					// Values can be separated by ;
					membersDn = (String) list.get(i).get(0);
					multipleDNs = membersDn.split(";");
					for (int j = 0; j < multipleDNs.length; j++)
					{
						member = new Vector();
						member.add(multipleDNs[j].trim().toLowerCase());
						member.add(list.get(i).get(1));
						members.add(member);
					}
				}
				String[] membersArray = new String[members.size()];
				for (int i = 0; i < members.size(); i++)
				{
					membersArray[i] = (String) members.get(i).get(0);
				}

				String query = validDNsQuery(membersArray, domainName, new ArrayList(Arrays.asList(new String[]
				{ "users", "groups", "contact", "computer" })));
				RelationalAPI relAPI = RelationalAPI.getInstance();
				connection = relAPI.getConnection();
				dataSet = relAPI.executeQuery(query, connection);

				while (dataSet.next())
				{
					DBMembers.add(dataSet.getString("DN").toLowerCase());
				}

				for (int i = 0; i < members.size(); i++)
				{
					DN = (String) members.get(i).get(0);
					if (DBMembers.contains(DN))
					{
						continue;
					}
					rowIndex = (Integer) members.get(i).get(1);
					JSONObject errorString = new JSONObject();
					String error = MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.DN_is_not_valid"), DN, "members", rowIndex);
					errorString.put("errorMsg", error);
					request.setAttribute("importErrorMessage", errorString);
					return false;
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}
		finally
		{
			DBUtil.closeDataSetAndConnection(dataSet, connection);
		}
	}

	/**
	 * Checks OUName DNs. ADSMOUDetails rows matching the lower-cased DNs, the IS_DELETED criterion
	 * and domainName are fetched through the persistence layer. Each value must match a returned
	 * DN, ignoring case, or equal the domain's DEFAULT_NAMING_CONTEXT, so the domain root is
	 * accepted as an OU. Values are not split on ';'. The first miss sets importErrorMessage and
	 * returns false.
	 */
	public static boolean isValidOU(ArrayList<Vector> list, HttpServletRequest request, String domainName, AdventNetResourceBundle rb)
	{
		try
		{
			ArrayList<String> DBOUList = new ArrayList<String>();
			SelectQuery query = new SelectQueryImpl(Table.getTable("ADSMOUDetails"));
			query.addSelectColumn(Column.getColumn("ADSMOUDetails", "OBJECT_GUID"));
			query.addSelectColumn(Column.getColumn("ADSMOUDetails", "UNIQUE_ID"));
			query.addSelectColumn(Column.getColumn("ADSMOUDetails", "DISTINGUISHED_NAME"));
			String OUDN;
			int rowIndex;
			String DN;
			Iterator it;
			Row r;
			String[] OUArray = new String[list.size()];
			Properties domainProps = DomainUtil.getDomainDetails(domainName);
			String domainDefaultNamingContext = (String) domainProps.get("DEFAULT_NAMING_CONTEXT");
			for (int i = 0; i < list.size(); i++)
			{
				OUArray[i] = ((String) list.get(i).get(0)).trim().toLowerCase();
			}
			Criteria crit = new Criteria(Column.getColumn("ADSMOUDetails", "DISTINGUISHED_NAME"), OUArray, 8);
			crit = crit.and(new Criteria(Column.getColumn("ADSMOUDetails", "IS_DELETED"), Integer.valueOf(1),
					0));
			crit = crit.and(new Criteria(Column.getColumn("ADSMOUDetails", "DOMAIN_NAME"), domainName, 0));
			query.setCriteria(crit);
			DataObject dataObj = CommonUtil.getPersistence().get(query);
			it = dataObj.getRows("ADSMOUDetails");
			while (it.hasNext())
			{
				r = (Row) it.next();
				OUDN = (String) r.get("DISTINGUISHED_NAME");
				DBOUList.add(OUDN.toLowerCase());
			}

			for (int i = 0; i < list.size(); i++)
			{
				DN = ((String) list.get(i).get(0)).trim().toLowerCase();
				if (DBOUList.contains(DN) || DN.equalsIgnoreCase(domainDefaultNamingContext))
				{
					continue;
				}
				rowIndex = (Integer) list.get(i).get(1);
				JSONObject errorString = new JSONObject();
				String error = MessageFormat.format(rb.getString("admp.mgmt.mgmt_rule_error.DN_is_not_valid"), DN, "OUName", rowIndex);
				errorString.put("errorMsg", error);
				request.setAttribute("importErrorMessage", errorString);
				return false;
			}
			return true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return true;
		}

	}

	/**
	 * Builds SQL selecting GUID and DN for the given DNs: one query per domain and requested
	 * object type, from the user, group, contact or computer general details table, rendered by
	 * RelationalAPI.getSelectSQL. Two or more queries are joined with the QueryGenerator's union
	 * on GUID, and a single query is returned as is. With no domains, queryList.get(0) throws, the
	 * exception is caught and null is returned.
	 */
	public static String validDNsQuery(Hashtable<String, ArrayList<String>> domainDNMapping, ArrayList objectType)
	{
		String queryString = null;
		try
		{
			QueryGenerator queryGen = QueryGeneratorFactory.getInstance().getQueryGenerator();
			ArrayList queryList = new ArrayList();
			Set domainNames = domainDNMapping.keySet();
			String domainName;
			ArrayList<String> dnArrayList;
			String[] DNArray;
			SelectQuery userQuery, groupQuery, contactQuery, computerQuery;
			for (Iterator it = domainNames.iterator(); it.hasNext();)
			{
				domainName = (String) it.next();
				dnArrayList = domainDNMapping.get(domainName);
				DNArray = (String[]) dnArrayList.toArray(new String[dnArrayList.size()]);

				if (objectType.contains("users"))
				{
					userQuery = getObjectQuery("ADSMUserGeneralDetails", DNArray, domainName);
					queryList.add(RelationalAPI.getInstance().getSelectSQL(userQuery));
				}

				if (objectType.contains("groups"))
				{
					groupQuery = getObjectQuery("ADSMGroupGeneralDetails", DNArray, domainName);
					queryList.add(RelationalAPI.getInstance().getSelectSQL(groupQuery));
				}

				if (objectType.contains("contact"))
				{
					contactQuery = getObjectQuery("ADSMContactGeneralDetails", DNArray, domainName);
					queryList.add(RelationalAPI.getInstance().getSelectSQL(contactQuery));
				}

				if (objectType.contains("computer"))
				{
					computerQuery = getObjectQuery("ADSMComputerGeneralDetails", DNArray, domainName);
					queryList.add(RelationalAPI.getInstance().getSelectSQL(computerQuery));
				}
			}
			queryString = (queryList.size() > 1) ? queryGen.getUnionQuery(0, 0, "GUID", true, queryList) : (String) queryList.get(0);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return queryString;
	}

	/**
	 * Builds a query on one object table for the given DNs within a domain, selecting OBJECT_GUID
	 * as GUID and DISTINGUISHED_NAME as DN; the union and the validators read these aliases.
	 */
	public static SelectQuery getObjectQuery(String tableName, String[] DNArray, String domainName)
	{
		SelectQuery query = new SelectQueryImpl(Table.getTable(tableName));
		query.addSelectColumn(Column.getColumn(tableName, "OBJECT_GUID", "GUID"));
		query.addSelectColumn(Column.getColumn(tableName, "DISTINGUISHED_NAME", "DN"));
		Criteria userCrit = new Criteria(Column.getColumn(tableName, "DISTINGUISHED_NAME"), DNArray, 8);
		userCrit = userCrit.and(new Criteria(Column.getColumn(tableName, "IS_DELETED"), Integer.valueOf(1), 0));
		userCrit = userCrit.and(new Criteria(Column.getColumn(tableName, "DOMAIN_NAME"), domainName, 0));
		query.setCriteria(userCrit);

		return query;
	}

	/**
	 * Single-domain form: wraps the DN array in a mapping with one domain and delegates to the
	 * mapping overload.
	 */
	public static String validDNsQuery(String[] dNArray, String domainName, ArrayList objectType)
	{
		Hashtable<String, ArrayList<String>> hash = new Hashtable<String, ArrayList<String>>();
		hash.put(domainName, new ArrayList<String>(Arrays.asList(dNArray)));
		return validDNsQuery(hash, objectType);
	}
}
