/*
 * Serves the cloud inventory screens. Each public instance method parses a JSON string from the
 * request's data parameter and gathers table rows, tile counts, charts, breadcrumbs or an export
 * through the inventory and report helpers. Most of them record an audit entry, and all of them
 * write a JSON reply carrying a SUCCESS flag. Breadcrumbs come from a chain of private builders:
 * each level looks up its own row, asks the level above to fill the lower indexes, then writes its
 * own slot. The static addFilterValues turns the request's filter list into readable text for
 * export headers, and the instance is reached through getInstance.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.inventory;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.alerts.export.ASAExporter;
import com.adventnet.sym.adsm.asa.common.ASAAccounts;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.inventory.InventoryAPI;
import com.adventnet.sym.adsm.asa.inventory.InventoryExportAPI;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyCategory;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyClass;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicySeverity;
import com.adventnet.sym.adsm.asa.policyengine.models.PolicyType;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.auditing.server.reports.AUDCustomViewAPI;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.asa.utils.ASAReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.EmberTableConfig;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Its only field is the logger and every method works on locals, so calls through the shared
 * instance share no data.
 */
public class InventoryHandler {
	private static final Logger LOGGER = LoggerFactory.getLogger(InventoryHandler.class);

	/**
	 * Private so that the only instance is the one created by SingletonHolder.
	 */
	private InventoryHandler() {}

	/**
	 * Returns the shared instance; the holder class is initialised on the first call, which the
	 * JVM performs once even under concurrent callers.
	 */
	public static InventoryHandler getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Writes the root crumb into slot 0, replacing anything there; it is never active, and its
	 * args pair the cv id 700000 with -1 as the selected id. JSONArray.put returns the same array,
	 * so the caller's array is the one returned.
	 */
	private static JSONArray setCrumb1(JSONArray crumbs) {
		return crumbs.put(0, new JSONObject().put("display_name", "Inventory Reports").put("isActive", false)
				.put("args", new JSONArray().put("700000").put(-1)));
	}

	/**
	 * Fills slot 0 via setCrumb1, then slot 1 with the upper-cased name of the provider whose
	 * CLOUD_PROVIDER_ID equals id; only this deepest crumb takes the caller's active flag. When no
	 * provider row matches, the array comes back holding just the root crumb.
	 */
	private static JSONArray setCrumb2(long id, JSONArray crumbs, boolean active) throws DataAccessException {
		crumbs = setCrumb1(crumbs);

		Criteria c = new Criteria(Column.getColumn("AsaCloudProvider", "CLOUD_PROVIDER_ID"), id, 0);
		DataObject dob = CommonUtil.getAsaPersistence().get("AsaCloudProvider", c);
		Iterator it = dob.getRows("AsaCloudProvider");
		while (it.hasNext()) {
			Row r = (Row) it.next();

			crumbs.put(1, new JSONObject().put("display_name", r.getString("CLOUD_PROVIDER_NAME").toUpperCase())
					.put("isActive", active)
					.put("args", new JSONArray().put("700001").put(r.getLong("CLOUD_PROVIDER_ID"))));
		}

		return crumbs;
	}

	/**
	 * Looks up the service row by id and has setCrumb2 fill slots 0 and 1 from that row's provider
	 * with active false. It then writes the service crumb into slot 2 with args 700002 and the
	 * service id. With no matching service, the passed array is returned untouched, so an empty
	 * input stays empty.
	 */
	private static JSONArray setCrumb3(long id, JSONArray crumbs, boolean active) throws DataAccessException {
		Criteria c = new Criteria(Column.getColumn("AsaCloudService", "SERVICE_ID"), id, 0);
		DataObject dob = CommonUtil.getAsaPersistence().get("AsaCloudService", c);
		Iterator it = dob.getRows("AsaCloudService");
		while (it.hasNext()) {
			Row r = (Row) it.next();

			crumbs = setCrumb2(r.getLong("CLOUD_PROVIDER_ID"), crumbs, false);
			crumbs.put(2,
					new JSONObject().put("display_name", r.getString("SERVICE_NAME")).put("isActive", active).put("args",
							new JSONArray().put("700002").put(r.getLong("SERVICE_ID"))));
		}

		return crumbs;
	}

	/**
	 * Same pattern one level down: the resource-type row supplies the service id for setCrumb3,
	 * and the type crumb goes into slot 3 with args 700003. Example: a type under service S under
	 * provider P yields [root, P, S, type], with only the type crumb taking the active flag.
	 */
	private static JSONArray setCrumb4(long id, JSONArray crumbs, boolean active) throws DataAccessException {
		Criteria c = new Criteria(Column.getColumn("AsaResourceType", "RESOURCE_TYPE_ID"), id, 0);
		DataObject dob = CommonUtil.getAsaPersistence().get("AsaResourceType", c);
		Iterator it = dob.getRows("AsaResourceType");
		while (it.hasNext()) {
			Row r = (Row) it.next();

			crumbs = setCrumb3(r.getLong("SERVICE_ID"), crumbs, false);
			crumbs.put(3, new JSONObject().put("display_name", r.getString("RESOURCE_TYPE_NAME")).put("isActive", active)
					.put("args", new JSONArray().put("700003").put(r.getLong("RESOURCE_TYPE_ID"))));
		}

		return crumbs;
	}

	/**
	 * Extends the chain to a single resource found by UNIQUE_ID. Its crumb is appended at the
	 * current length rather than at a fixed slot, and its args hold an empty cv id and -1.
	 */
	public static JSONArray setCrumb5(long id, JSONArray crumbs, boolean active) throws DataAccessException {
		Criteria c = new Criteria(Column.getColumn("AsaResources", "UNIQUE_ID"), id, 0);
		DataObject dob = CommonUtil.getAsaPersistence().get("AsaResources", c);
		Iterator it = dob.getRows("AsaResources");
		while (it.hasNext()) {
			Row r = (Row) it.next();

			crumbs = setCrumb4(r.getLong("RESOURCE_TYPE_ID"), crumbs, false);
			crumbs.put(crumbs.length(), new JSONObject().put("display_name", r.getString("RESOURCE_NAME"))
					.put("isActive", active).put("args", new JSONArray().put("").put(-1)));
		}

		return crumbs;
	}

	/**
	 * Builds one clause per filter in list order, joined by a comma and a space. Each clause is
	 * the column label, two spaces, Equals or Not Equals, a space, then the bracketed,
	 * comma-separated display values. Example: a POLICY_SEVERITY filter with operator 1 and two
	 * values, followed by an IS_ENABLED filter with operator 2 and value 1, gives "<severity
	 * label>  Equals  [a, b], <status label>  Not Equals  [ENABLED]". Returns an empty string when
	 * the request has no filters key.
	 */
	public static String addFilterValues(JSONObject requestData, AdventNetResourceBundle rb) {
		String filterValue = "";

		if (requestData.has("filters")) {
			JSONArray filter = requestData.getJSONArray("filters");
			for (int i = 0; i < filter.length(); i++) {
				JSONArray selectedlist = filter.getJSONObject(i).getJSONArray("SELECTED_VALUE");

				String operator = "";
				String columnName = filter.getJSONObject(i).getString("COLUMN_NAME");
				// Keeps only the part after the last dot, so a qualified name such as
				// Table.ACCOUNT_ID still matches the cases below.
				String[] splitColumnName = columnName.split("\\.");
				if (splitColumnName.length > 1) {
					columnName = splitColumnName[splitColumnName.length - 1];
				}

				// Going through toString accepts the operator as a number or a string; any value
				// other than 1 is shown as Not Equals, and a missing key throws JSONException.
				if (filter.getJSONObject(i).get("SELECTED_OPERATOR").toString().equals("1")) {
					operator = "Equals ";
				} else {
					operator = "Not Equals ";
				}

				String values = "";

				// Each named case maps raw ids to display text and swaps the column name for a
				// resource-bundle label. The bracket is opened on the first value and closed after
				// the loop, so an empty SELECTED_VALUE list leaves the values part as just ].
				switch (columnName) {
				case "CLOUD_PROVIDER_ID":
					for (int index = 0; index < selectedlist.length(); index++) {
						if (index == 0) {
							// Ids may arrive as JSON numbers or strings; toString followed by
							// Long.valueOf accepts both.
							values = "[" + AsaCloudProvider
									.get(Long.valueOf(selectedlist.get(index).toString()).longValue()).toString();
						} else {
							values += (", " + AsaCloudProvider
									.get(Long.valueOf(selectedlist.get(index).toString()).longValue()).toString());
						}
					}
					values += "]";
					columnName = rb.getString("adap.asa.alert.cloud_type");

					break;
				case "ACCOUNT_ID":
					for (int index = 0; index < selectedlist.length(); index++) {
						if (index == 0) {
							values = "[" + ASAAccounts.getAccountName(Long.valueOf(selectedlist.get(index).toString()));
						} else {
							values = values + ", "
									+ ASAAccounts.getAccountName(Long.valueOf(selectedlist.get(index).toString()));
						}
					}
					values = values + "]";
					columnName = rb.getString("adap.AUDColumnConfiguration.displayname.asa.account_id");

					break;

				case "POLICY_TYPE":
					for (int index = 0; index < selectedlist.length(); index++) {
						if (index == 0) {
							values = "["
									+ PolicyType.get(Long.valueOf(selectedlist.get(index).toString()).longValue())
											.getI18NString();
						} else {
							values = values + ", "
									+ PolicyType.get(Long.valueOf(selectedlist.get(index).toString()).longValue())
											.getI18NString();
						}
					}
					values = values + "]";
					columnName = rb.getString("adap.cloud.asa.alert.policy_type");

					break;
				case "POLICY_SEVERITY":
					for (int index = 0; index < selectedlist.length(); index++) {
						if (index == 0) {
							values = "["
									+ PolicySeverity.get(Long.valueOf(selectedlist.get(index).toString()).longValue())
											.getI18NString();
						} else {
							values = values + ", "
									+ PolicySeverity.get(Long.valueOf(selectedlist.get(index).toString()).longValue())
											.getI18NString();
						}
					}
					values = values + "]";
					columnName = rb.getString("adap.cloud.asa.alert.policy_severity");

					break;
				case "POLICY_CATEGORY":
					for (int index = 0; index < selectedlist.length(); index++) {
						if (index == 0) {
							values = "["
									+ PolicyCategory.get(Long.valueOf(selectedlist.get(index).toString()).longValue())
											.getI18NString();
						} else {
							values = values + ", "
									+ PolicyCategory.get(Long.valueOf(selectedlist.get(index).toString()).longValue())
											.getI18NString();
						}
					}
					values = values + "]";
					columnName = rb.getString("adap.cloud.asa.alert_policy_category");

					break;
				case "POLICY_CLASS":
					for (int index = 0; index < selectedlist.length(); index++) {
						if (index == 0) {
							values = "["
									+ PolicyClass.get(Long.valueOf(selectedlist.get(index).toString()).longValue())
											.getI18NString();
						} else {
							values = values + ", "
									+ PolicyClass.get(Long.valueOf(selectedlist.get(index).toString()).longValue())
											.getI18NString();
						}
					}
					values = values + "]";
					columnName = rb.getString("adap.asa.alert.policy_class");

					break;
				case "ASSET_STATUS":
					for (int index = 0; index < selectedlist.length(); index++) {
						String asset = "";
						// Status 1 shows PASS and 2 shows FAIL; any other value is shown as All.
						if (selectedlist.get(index).toString().equals("1")) {
							asset = "PASS";
						} else if (selectedlist.get(index).toString().equals("2")) {
							asset = "FAIL";
						} else {
							asset = "All";
						}

						if (index == 0) {
							values = "[" + asset;
						} else {
							values = values + ", " + asset;
						}
					}
					values = values + "]";
					columnName = rb.getString("adap.AUDColumnConfiguration.displayname.asa.asset_status");

					break;
				case "SERVICE_ID":
					// Each service id costs one query. Ids are parsed as int here, so a value
					// beyond int range throws NumberFormatException. A DataAccessException is
					// rethrown unchecked, so it leaves this method and, when called from export,
					// lands in that method's catch.
					try {
						for (int index = 0; index < selectedlist.length(); index++) {
							DataObject serviceIDDO = AsaDOUtil.getDataObjectFromCriteria("AsaCloudService",
									new Criteria(Column.getColumn("AsaCloudService", "SERVICE_ID"),
											Integer.parseInt(selectedlist.get(index).toString()), 0));

							if (index == 0) {
								values = "[" + serviceIDDO.getFirstRow("AsaCloudService").getString("SERVICE_NAME");
							} else {
								values = values + ", "
										+ serviceIDDO.getFirstRow("AsaCloudService").getString("SERVICE_NAME");
							}
						}
					} catch (DataAccessException e) {
						throw new RuntimeException(e);
					}

					values = values + "]";
					columnName = rb.getString("adap.AUDColumnConfiguration.displayname.asa.service");

					break;
				case "RESOURCE_TYPE_ID":
					// Same lookup as the service case, run against AsaResourceType and its name
					// column.
					try {
						for (int index = 0; index < selectedlist.length(); index++) {
							DataObject serviceIDDO = AsaDOUtil.getDataObjectFromCriteria("AsaResourceType",
									new Criteria(Column.getColumn("AsaResourceType", "RESOURCE_TYPE_ID"),
											Integer.parseInt(selectedlist.get(index).toString()), 0));

							if (index == 0) {
								values = "[" + serviceIDDO.getFirstRow("AsaResourceType").getString("RESOURCE_TYPE_NAME");
							} else {
								values = values + ", "
										+ serviceIDDO.getFirstRow("AsaResourceType").getString("RESOURCE_TYPE_NAME");

							}
						}
					} catch (DataAccessException e) {
						throw new RuntimeException(e);
					}

					values = values + "]";
					columnName = rb.getString("adap.AUDColumnConfiguration.displayname.asa.resource_type");
					break;

				case "IS_VIOLATED":
					for (int index = 0; index < selectedlist.length(); index++) {
						String isViolated;
						// Only 1 counts as TRUE; every other value, such as 0, is shown as FALSE.
						if (selectedlist.get(index).toString().equals("1")) {
							isViolated = "TRUE";
						} else {
							isViolated = "FALSE";
						}

						if (index == 0) {
							values = "[" + isViolated;
						} else {
							values = values + ", " + isViolated;
						}
					}

					columnName = rb.getString("adap.asa.displayname.violated");
					values = values + "]";
					break;

				case "IS_ENABLED":
					for (int index = 0; index < selectedlist.length(); index++) {
						String isEnabled;
						if (selectedlist.get(index).toString().equals("1")) {
							isEnabled = "ENABLED";
						} else {
							isEnabled = "DISABLED";
						}

						if (index == 0) {
							values = "[" + isEnabled;
						} else {
							values = values + ", " + isEnabled;
						}
					}

					columnName = rb.getString("adap.common.text.status");
					values = values + "]";
					break;

				// Unknown columns keep their raw name and the list's JSON text, for example
				// ["a","b"] with quotes, without the bracket-building step.
				default:
					values = selectedlist.toString();
					break;
				}

				// The first clause starts the string and later ones are prefixed by a comma, so no
				// separator leads or trails.
				if (i == 0) {
					filterValue = columnName + "  " + operator + ' ' + values;
				} else {
					filterValue += ", " + columnName + "  " + operator + ' ' + values;
				}
			}
		}
		return filterValue;
	}

	/**
	 * Returns one page of inventory rows formatted for the Ember table. The preprocessed request
	 * supplies the crumb args, paging and filter params and the cv id; the view's column list, the
	 * rows from InventoryAPI and the layout from EmberTableConfig are combined into the reply. The
	 * data parameter is parsed before the try block, so a JSONException there reaches the caller
	 * instead of producing the failure reply.
	 */
	public void getTableData(HttpServletRequest request, HttpServletResponse response) throws Exception {

		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

		String dataStr = request.getParameter("data");
		JSONObject requestData = new JSONObject(dataStr);
		JSONObject responseData = new JSONObject();
		try {
			JSONObject preProcessedData = InventoryUtils.preProcessTableQuery(requestData, rb);
			JSONArray crumbArgs = preProcessedData.getJSONArray("crumbArgs");
			JSONObject additionalParams = preProcessedData.getJSONObject("additionalParams");
			String cvId = preProcessedData.getString("cvId");
			// Maps the string cv id to the generated AUDCVConfig value that the custom view API
			// takes as its key.
			Long cvIdGenValue = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:"+cvId);
			ArrayList columns = AUDCustomViewAPI.getInstance().getAllColumns(cvIdGenValue);
			List<String> columnNames = new ArrayList<String>();
			for (Object column : columns) {
				HashMap columnMap = (HashMap) column;
				String columnAlias = columnMap.get("COLUMNALIAS").toString();
				// COVERAGE is left out of the column names handed to the inventory query; the
				// match ignores case.
				if (columnAlias.equalsIgnoreCase("COVERAGE")) {
					continue;
				}
				columnNames.add(columnAlias);
			}
			Map<String, Object> inventoryResult = InventoryAPI.getInventory(crumbArgs, additionalParams, columnNames, cvId);
			ArrayList<?> rowData = (ArrayList) inventoryResult.get("data");
			// The count from the same InventoryAPI call is stored beside the paging params, so
			// getEmberTableData receives it together with them.
			additionalParams.put("totalCount", ((Integer) inventoryResult.get("count")).intValue());
			JSONArray rangeOptions = new JSONArray();
			// Offers four page sizes as multiples of the current pageLength: a pageLength of 25
			// yields 25, 50, 75 and 100. getInt throws if pageLength is missing or non-numeric,
			// which ends in the failure reply.
			for (int i = 0; i < 4; i++) {
				JSONObject job = new JSONObject();
				job.put("value", additionalParams.getInt("pageLength") * (i + 1));
				rangeOptions.put(job);
			}
			additionalParams.put("rangeList", rangeOptions);

			JSONObject result = EmberTableConfig.getInstance().getEmberTableData(cvId, rowData, additionalParams, rb);
			result.getJSONObject("tableInputParams").put("hideTopDivider", true);
			// The audit entry is written only after the table data has been built, so a failed
			// load records nothing.
			ASAReportUtil.addAuditEntry(request, 4, 8, rb.getString("adap.AuditEntries.asa.InventoryViewed"),
					"adap.ADAPUserAuditSeverities.audit_name.cm.InventoryViewed", "-");
			responseData.put("SUCCESS", true);
			responseData.put("RESULT", result);
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
		} catch (Exception e) {
			LOGGER.error("Failed getting inventory ", e);
			JSONObject badResponse = new JSONObject().put("SUCCESS", false).put("REASON",
					"Failed to get inventory data");
			JsonResponse.getInstance().sendResponse(response, badResponse.toString());
		}
	}

	/**
	 * Builds three dashboard tiles from counts for the request's filters: total resources; pass
	 * and fail; and critical, high and medium alerts. Each clickable value carries PARAMS with a
	 * category and a filter list in the COLUMN_NAME, SELECTED_VALUE and SELECTED_OPERATOR shape
	 * that addFilterValues reads. The filters key is required; without it getJSONArray throws and
	 * the failure reply is sent.
	 */
	public void getWidgetData(HttpServletRequest request, HttpServletResponse response) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String dataStr = request.getParameter("data");
		JSONObject requestData = new JSONObject(dataStr);
		JSONObject responseData = new JSONObject();
		try {
			JSONArray widgetArray = new JSONArray();
			JSONArray filters = requestData.getJSONArray("filters");
			HashMap<String, Object> resourceCount = InventoryAPI.getResourceStatusCount(filters);

			JSONObject firstWidget = new JSONObject();
			firstWidget.put("COL", "2");
			firstWidget.put("TILE_ICON", "db-tile-1");
			// getOrDefault turns a missing TOTAL_COUNT into 0. This tile's PARAMS carry an empty
			// JSONObject as filters, whereas the other tiles send an array holding one filter.
			firstWidget.put("VALUES",
					new JSONArray()
							.put(new JSONObject()
									.put("DISPLAY_NAME",
											rb.getString("adap.AUDColumnConfiguration.displayname.asa.widget.total"))
									.put("COUNT", resourceCount.getOrDefault("TOTAL_COUNT", 0)).put("CLICKABLE", true)
									.put("PARAMS", new JSONObject().put("category", "asset").put("filters",
											new JSONObject()))
									.put("isLast", true)));
			widgetArray.put(firstWidget);

			JSONObject secondWidget = new JSONObject();
			secondWidget.put("COL", "4_1");
			secondWidget.put("TILE_ICON", "db-tile-2");
			// (char) 49 and (char) 50 are the characters 1 and 2, which addFilterValues renders
			// for ASSET_STATUS as PASS and FAIL; operator 1 renders as Equals.
			secondWidget.put("VALUES",
					new JSONArray()
							.put(new JSONObject()
									.put("DISPLAY_NAME",
											rb.getString("adap.AUDColumnConfiguration.displayname.asa.widget.pass"))
									.put("COUNT", resourceCount.getOrDefault("PASS_COUNT", 0)).put("CLICKABLE", true)
									.put("PARAMS",
											new JSONObject().put("category", "asset").put("filters",
													new JSONArray()
															.put(new JSONObject()
																	.put("SELECTED_VALUE",
																			Collections
																					.singletonList((char) 49))
																	.put("COLUMN_NAME", "ASSET_STATUS")
																	.put("SELECTED_OPERATOR", 1)))))
							.put(new JSONObject()
									.put("DISPLAY_NAME",
											rb.getString("adap.AUDColumnConfiguration.displayname.asa.widget.fail"))
									.put("COUNT", resourceCount.getOrDefault("FAIL_COUNT", 0)).put("CLICKABLE", true)
									.put("PARAMS",
											new JSONObject().put("category", "asset").put("filters",
													new JSONArray()
															.put(new JSONObject()
																	.put("SELECTED_VALUE",
																			Collections
																					.singletonList((char) 50))
																	.put("COLUMN_NAME", "ASSET_STATUS")
																	.put("SELECTED_OPERATOR", 1))))
									.put("isLast", true)));
			widgetArray.put(secondWidget);

			// Alert counts are keyed by PolicySeverity id; a severity with no entry shows a Long
			// 0.
			HashMap<Long, Long> alertCount = InventoryAPI.getAlertCount(filters);

			JSONObject thirdWidget = new JSONObject();
			thirdWidget.put("COL", "6_1");
			thirdWidget.put("TILE_ICON", "db-tile-3");
			// The alert tiles filter POLICY_SEVERITY with the characters 1, 2 and 3, in the order
			// critical, high, medium.
			thirdWidget.put("VALUES",
					new JSONArray()
							.put(new JSONObject()
									.put("DISPLAY_NAME",
											rb.getString("adap.asa.PolicyParams.severity.critical_alert"))
									.put("COUNT",
											alertCount.getOrDefault(Long.valueOf(PolicySeverity.CRITICAL.id()),
													Long.valueOf(0)))
									.put("CLICKABLE", true)
									.put("PARAMS",
											new JSONObject().put("category", "alert").put("filters",
													new JSONArray()
															.put(new JSONObject()
																	.put("SELECTED_VALUE",
																			Collections
																					.singletonList((char) 49))
																	.put("COLUMN_NAME", "POLICY_SEVERITY")
																	.put("SELECTED_OPERATOR", 1)))))
							.put(new JSONObject()
									.put("DISPLAY_NAME", rb.getString("adap.asa.PolicyParams.severity.high_alert"))
									.put("COUNT", alertCount.getOrDefault(Long.valueOf(PolicySeverity.HIGH.id()),
											Long.valueOf(0)))
									.put("CLICKABLE", true)
									.put("PARAMS",
											new JSONObject().put("category", "alert").put("filters",
													new JSONArray()
															.put(new JSONObject()
																	.put("SELECTED_VALUE",
																			Collections
																					.singletonList((char) 50))
																	.put("COLUMN_NAME", "POLICY_SEVERITY")
																	.put("SELECTED_OPERATOR", 1)))))
							.put(new JSONObject()
									.put("DISPLAY_NAME", rb.getString("adap.asa.PolicyParams.severity.medium_alert"))
									.put("COUNT", alertCount.getOrDefault(Long.valueOf(PolicySeverity.MEDIUM.id()),
											Long.valueOf(0)))
									.put("CLICKABLE", true)
									.put("PARAMS",
											new JSONObject().put("category", "alert").put("filters",
													new JSONArray()
															.put(new JSONObject()
																	.put("SELECTED_VALUE",
																			Collections
																					.singletonList((char) 51))
																	.put("COLUMN_NAME", "POLICY_SEVERITY")
																	.put("SELECTED_OPERATOR", 1))))
									.put("isLast", true)));
			widgetArray.put(thirdWidget);

			responseData.put("SUCCESS", true);
			responseData.put("RESULT", widgetArray);
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
		} catch (Exception e) {
			LOGGER.error("Failed getting widget ", e);
			JSONObject badResponse = new JSONObject().put("SUCCESS", false).put("REASON",
					"Failed to get widget data");
			JsonResponse.getInstance().sendResponse(response, badResponse.toString());
		}

	}

	/**
	 * Delegates the charts to ASAReportUtil.getMultiChartData with the fixed view id 700400. A
	 * failure is neither logged nor rethrown; it becomes SUCCESS false. The audit entry and the
	 * reply are written after the try in both outcomes, so the overview is audited even when
	 * charting fails.
	 */
	public void getChartData(HttpServletRequest request, HttpServletResponse response) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		JSONObject responseObject = new JSONObject();
		try {
			String dataStr = request.getParameter("data");
			JSONObject requestData = new JSONObject(dataStr);

			JSONArray chartList = ASAReportUtil.getMultiChartData(requestData, rb, "700400");

			responseObject.put("SUCCESS", true);
			responseObject.put("RESULT", chartList);
		} catch (Exception e) {
			responseObject.put("SUCCESS", false);
			responseObject.put("REASON", "Failed to get chart data");
		}
		ASAReportUtil.addAuditEntry(request, 4, 8, rb.getString("adap.AuditEntries.asa.AssetsOverviewViewed"),
				"adap.ADAPUserAuditSeverities.audit_name.cm.AssetsOverviewViewed", "-");
		JsonResponse.getInstance().sendResponse(response, responseObject.toString());
	}

	/**
	 * Rebuilds the breadcrumb trail after the user opens a row. args[0] of the clicked crumb names
	 * the level, selectedId is the chosen row's id, and the result is the crumb list down to that
	 * row. The reply is sent only after an audit entry whose message names the crumbs opened.
	 */
	public void crumbDrillDown(HttpServletRequest request, HttpServletResponse response) {
		String dataStr = request.getParameter("data");
		JSONObject requestData = new JSONObject(dataStr);
		JSONObject responseData = new JSONObject();
		try {
			JSONArray crumbs = new JSONArray();
			JSONObject crumb = requestData.getJSONObject("crumb");
			JSONArray crumbArgs = crumb.getJSONArray("args");
			// args[0] is the cv id of the level the selection was made in, and the selected id is
			// passed to the next builder down: 700000 builds provider crumbs, 700001 service
			// crumbs and 700002 resource-type crumbs.
			String cvId = crumbArgs.getString(0);
			boolean showAllResources = requestData.getBoolean("showAllResources");
			// The new deepest crumb is active unless an Assets crumb will be appended. At the
			// resource-type level it is always active, because no Assets crumb follows there. Any
			// other cv id falls back to just the root crumb.
			if (cvId.equals("700000")) { // CLOUD_PROVIDER_ID
				crumbs = setCrumb2(requestData.getLong("selectedId"), crumbs, !showAllResources);
			} else if (cvId.equals("700001")) { // SERVICE_ID
				crumbs = setCrumb3(requestData.getLong("selectedId"), crumbs, !showAllResources);
			} else if (cvId.equals("700002")) { // RESOURCE_TYPE_ID
				crumbs = setCrumb4(requestData.getLong("selectedId"), crumbs, true);
			} else {
				crumbs = setCrumb1(crumbs);
			}

			// Example: cvId 700001 with showAllResources true gives [root, provider, service
			// (inactive), Assets (active)], with Assets pointing at 700003 and -1.
			if (showAllResources && !cvId.equals("700002")) {
				crumbs.put(crumbs.length(), new JSONObject().put("display_name", "Assets").put("isActive", true)
						.put("args", new JSONArray().put("700003").put(-1)));
			}

			responseData.put("SUCCESS", true);
			responseData.put("RESULT", crumbs);
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			String message;
			// The count leaves out the appended Assets crumb so the message matches the real
			// depth. Continuing the example, length 4 minus 1 gives 3, which selects the
			// CloudType_Service message with the provider and service names.
			int len = (showAllResources && !cvId.equals("700002")) ? crumbs.length() - 1 : crumbs.length();
			// A service or resource-type id with no row leaves the list empty, so depth 0 falls to
			// the generic message; an unmatched provider id leaves only the root, which gives
			// depth 1.
			switch (len) {
			case 1:
				message = rb.getString("adap.AuditEntries.asa.InventoryViewed_Assets");
				break;
			case 2:
				message = rb.handleGetObject("adap.AuditEntries.asa.InventoryViewed_CloudType",
						new String[] { crumbs.optJSONObject(1).optString("display_name") });
				break;
			case 3:
				message = rb.handleGetObject("adap.AuditEntries.asa.InventoryViewed_CloudType_Service",
						new String[] { crumbs.optJSONObject(1).optString("display_name"),
								crumbs.optJSONObject(2).optString("display_name") });
				break;
			case 4:
				message = rb.handleGetObject("adap.AuditEntries.asa.InventoryViewed_CloudType_Service_Resource",
						new String[] { crumbs.optJSONObject(1).optString("display_name"),
								crumbs.optJSONObject(2).optString("display_name"),
								crumbs.optJSONObject(3).optString("display_name") });
				break;
			default:
				message = rb.getString("adap.AuditEntries.asa.InventoryViewed");
				break;
			}

			ASAReportUtil.addAuditEntry(request, 4, 8, message,
					"adap.ADAPUserAuditSeverities.audit_name.cm.InventoryViewed", "-");
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
		} catch (Exception e) {
			LOGGER.error("Failed crumb drill-down ", e);
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			ASAReportUtil.addAuditEntry(request, 4, 16, rb.getString("adap.AuditEntries.asa.InventoryViewed"),
					"adap.ADAPUserAuditSeverities.audit_name.cm.InventoryViewed", "-");

			JSONObject badResponse = new JSONObject().put("SUCCESS", false).put("REASON", "Failed to navigate");
			JsonResponse.getInstance().sendResponse(response, badResponse.toString());
		}
	}

	/**
	 * Exports the current inventory view. It rebuilds the same query inputs as getTableData, turns
	 * them into SQL through InventoryExportAPI, and hands the SQL to ASAExporter together with
	 * header text: report name, account names, filter summary, annotation and column headers. All
	 * exporter params are set before exportReport runs, and the audit entry is chosen by cv id
	 * afterwards.
	 */
	public void export(HttpServletRequest request, HttpServletResponse response) {
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try {
			String dataStr = request.getParameter("data");
			JSONObject requestData = new JSONObject(dataStr);

			JSONObject preProcessedData = InventoryUtils.preProcessTableQuery(requestData, rb);
			JSONArray crumbArgs = preProcessedData.getJSONArray("crumbArgs");
			JSONObject additionalParams = preProcessedData.getJSONObject("additionalParams");
			String cvId = preProcessedData.getString("cvId");
			// When both paging keys are present, pageLength is blanked and rangeValue reset to 0
			// before the SQL is built; if only one of them is present, neither changes.
			if (additionalParams.has("pageLength") && additionalParams.has("rangeValue")) {
				additionalParams.put("pageLength", "");
				additionalParams.put("rangeValue", 0);
			}
			long cvGenValue = DBObjectUtil.getUVHValues("AUDCVConfig", "AUDCVConfig:cv_id:" + cvId);
			// optJSONObject yields null when tableFilter is absent or not an object, and
			// org.json's put with a null value removes the key.
			additionalParams.put("tableFilter", requestData.optJSONObject("tableFilter"));
			String sqlString = InventoryExportAPI.getInventoryQuery(crumbArgs, additionalParams);
			ASAExporter exporter = new ASAExporter(sqlString, cvGenValue, true, request);
			exporter.setExportObjectParam("reportName", "Cloud Misconfiguration Inventory");
			exporter.setExportObjectParam("rb", rb);
			exporter.setExportObjectParam("Text_Domain_Name", rb.getString("adap.reports.export.accountId"));
			String name = rb.getString("adap.common.text.filter_link.all");
			String filterValue = "All";
			String annotation;
			// Picks the annotation text by cv id; ids not listed get the generic Inventory label.
			switch (cvId) {
			case "700000":
				annotation = "Inventory by Cloud Type";
				break;
			case "700001":
				annotation = "Inventory by Service";
				break;
			case "700002":
				annotation = "Inventory by Resource Type";
				break;
			case "700012":
				annotation = "Inventory By Failed Policy";
				break;
			case "700003":
				annotation = "Inventory Resources";
				break;
			case "700121":
				annotation = "Policy Profiles Export with Violated Resources";
				break;
			default:
				annotation = "Inventory";
				break;
			}

			// When an ACCOUNT_ID filter exists, its account names replace the localised all text.
			// They are joined by commas with no space and prefixed by Except when the operator is
			// 2. With several ACCOUNT_ID filters the last one wins, since each one resets name.
			if (requestData.has("filters")) {
				JSONArray filter = requestData.getJSONArray("filters");
				for (int i = 0; i < filter.length(); i++) {
					String columnName = filter.getJSONObject(i).getString("COLUMN_NAME");
					String[] splitColumnName = columnName.split("\\.");
					if (splitColumnName.length > 1) {
						columnName = splitColumnName[splitColumnName.length - 1];
					}
					if (columnName.equalsIgnoreCase("ACCOUNT_ID")) {
						name = "";
						JSONArray selectedlist = filter.getJSONObject(i).getJSONArray("SELECTED_VALUE");
						if (filter.getJSONObject(i).get("SELECTED_OPERATOR").toString().equals("2")) {
							name += ("Except ");
						}
						for (int j = 0; j < selectedlist.length(); j++) {
							if (j == 0) {
								name += ASAAccounts.getAccountName(Long.valueOf(selectedlist.getString(j)));
							} else {
								name += ("," + ASAAccounts.getAccountName(Long.valueOf(selectedlist.getString(j))));
							}
						}
					}
				}
			}

			// Summarises every filter for the export header; the result is empty when the request
			// has no filters key. A failed service or resource-type lookup inside it ends in this
			// method's catch.
			filterValue = addFilterValues(requestData, rb);

			exporter.setExportObjectParam("domainName", name);
			exporter.setExportObjectParam("filterValue", filterValue);
			// exportType is required; a missing key throws JSONException and the failure reply is
			// sent.
			exporter.setExportObjectParam("exportType", requestData.getString("exportType"));
			exporter.setExportObjectParam("reportType", "asaInventory");
			exporter.setExportObjectParam("annotation", annotation);

			ArrayList<HashMap<String, String>> columnsList = EmberTableConfig.getInstance().getColumnsList(cvId, rb,
					false);
			// The column maps use the lower-cased key columnalias, hence the lower-cased constant;
			// header order follows the list order.
			String[] headerColumns = new String[columnsList.size()];
			for (int i = 0; i < columnsList.size(); i++) {
				HashMap<String, String> colMap = columnsList.get(i);
				String columnName = colMap.get("COLUMNALIAS".toLowerCase());
				headerColumns[i] = columnName;
			}
			exporter.setExportObjectParam("headerColumns", headerColumns);
			exporter.exportReport();
			// The cv id 700121 is audited as a policy-profile export, and every other id as an
			// inventory export.
			if (cvId.equals("700121")) {
				ASAReportUtil.addAuditEntry(request, 8, 8, rb.getString("adap.AuditEntries.asa.PolicyProfiles_Exported"),
						"adap.ADAPUserAuditSeverities.audit_name.cm.PolicyProfiles_Exported", "-");
			} else {
				ASAReportUtil.addAuditEntry(request, 8, 8,
						rb.getString("adap.AuditEntries.asa.InventoryReports_Exported"),
						"adap.ADAPUserAuditSeverities.audit_name.cm.InventoryExported", "-");
			}
			JSONObject responseData = new JSONObject();
			responseData.put("SUCCESS", true);
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
		} catch (Exception e) {
			LOGGER.error("Failed to export", e);
			JSONObject responseData = new JSONObject();
			responseData.put("SUCCESS", false);
			JsonResponse.getInstance().sendResponse(response, responseData.toString());
		}

	}

	/**
	 * Holder idiom: the instance is created when getInstance first touches this class, and class
	 * initialisation makes that happen once.
	 */
	private static class SingletonHolder {
		private static final InventoryHandler INSTANCE = new InventoryHandler();
	}
}
