/*
 * Builds a map from resource id to element details (category, resource id, APM type and a "name"
 * that identifies the element) and can prune a from-to resource mapping down to the ids that got
 * details. The map version gathers every id and calls the list version, which reads each
 * resource's APM and RDB type. Server-type rows are named from their MAC addresses. Other types go
 * to getUniqueIdentifierMetaData, then getUniqueIdentifierValues, and
 * addElementNametoElementDetails joins the values into a name or drops the element. Database
 * errors are printed and whatever was built so far is returned.
 */
package com.me.apm.rdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.cmdb.cisync.FieldsMetadata;
import com.me.apm.cmdb.cisync.SDPOD.SDPODCISyncUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ElementUtil {
	
	/**
	 * Changes residMapping in place, so its value lists must be mutable. Example: {1:[2,3]} where
	 * id 3 gets no details becomes {1:[2]}, and the result holds details for ids 1 and 2 only.
	 */
	public static Map<Long, Map<String, String>> getElementDetails(Map<Long, List<Long>> residMapping) {
		List<Long> resIds = new ArrayList<>();
		for(Map.Entry<Long, List<Long>> entry : residMapping.entrySet()){
			long fromResourceId = entry.getKey();
			// A list rather than a set keeps each id once in first-seen order; contains is a
			// linear scan.
			if(!resIds.contains(fromResourceId)){
				resIds.add(fromResourceId);
			}
			List<Long> toResourceIds = entry.getValue();
			for(long toResourceId : toResourceIds){
				if(!resIds.contains(toResourceId)){
					resIds.add(toResourceId);
				}
			}
		}

		// An empty mapping returns a fresh empty map without querying the database.
		if(resIds.isEmpty()){
			return new HashMap<>();
		}
		
		Map<Long, Map<String, String>> elementDetails = getElementDetails(resIds);

		// The order matters: keys without details go first, then targets without details, then
		// keys whose lists became empty. A key whose targets all lacked details is therefore
		// removed too.
		residMapping.entrySet().removeIf(entry -> !elementDetails.containsKey(entry.getKey()));

		for(Map.Entry<Long, List<Long>> entry : residMapping.entrySet()){
			List<Long> toResourceIds = entry.getValue();
			toResourceIds.removeIf(toResourceId -> !elementDetails.containsKey(toResourceId));
		}

		residMapping.entrySet().removeIf(entry -> entry.getValue().isEmpty());

		// A detail is kept only if its id is still a key or appears in some remaining list. A key
		// that was dropped for an empty list also loses its details here.
		elementDetails.keySet().removeIf(resId -> !residMapping.containsKey(resId) && !residMapping.values().stream().anyMatch(list -> list.contains(resId)));
		
		return elementDetails;
	}

	/**
	 * Ids with no matching type-mapping row produce no entry. A Server row without known MAC
	 * addresses is skipped entirely. Any exception is printed and the partly filled map is
	 * returned.
	 */
	public static Map<Long, Map<String, String>> getElementDetails(List<Long> resIds) {
		Set<String> types = new HashSet<>();
		Map<Long, String> resIdVsType = new HashMap<>();
		Map<Long, Map<String, String>> elementDetails = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// MAC addresses for servers are loaded once, before the main query, and looked up per
			// row.
			Map<Long, Set<String>> resIdVsMacId = RelationshipDAO.getMacAddressForServers();
			// For the VirtualMachine subgroup the resource's own type is the APM type, otherwise
			// the subgroup is. The same expression is used to join the RDB type mapping.
			String query = "SELECT mo.RESOURCEID, (CASE WHEN mrt.SUBGROUP='VirtualMachine' THEN mo.TYPE ELSE mrt.SUBGROUP END) as APMTYPE,tm.RDB_TYPE, mrt.RESOURCEGROUP as CATEGORY " +
							" FROM AM_ManagedObject mo inner join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE inner join AM_RDB_TYPE_MAPPING tm"
							+ " on tm.APM_TYPE=(CASE WHEN mrt.SUBGROUP='VirtualMachine' THEN mo.TYPE ELSE mrt.SUBGROUP END) where mo.RESOURCEID"
							+ DBQueryUtil.getInPreparedStmt(resIds.size());
			ps = AMConnectionPool.getPreparedStatement(query);

			DBQueryUtil.setLongListInPrepStmt(ps, resIds, 1);

			rs = AMConnectionPool.executeQuery(ps);

			while(rs.next()) {
				String apmType = rs.getString("APMTYPE");
				String rdbType = rs.getString("RDB_TYPE");

				long resId = rs.getLong("RESOURCEID");

				Map<String, String> elementDetail = new HashMap<>();

				if("Server".equals(rdbType)) {
					if(resIdVsMacId.get(resId) == null) {
						continue;
					}
					// The Set's toString gives "[a, b]"; stripping the brackets and replacing ", "
					// yields "a_nxt_b", in the set's iteration order.
					String macId = resIdVsMacId.get(resId).toString().replace("[", "").replace("]", "").replace(", ", "_nxt_");	//multiple MAC addresses are joined with _nxt_
					elementDetail.put("name", macId);
				} else {
					// Only non-Server types are collected, so only they get unique-identifier
					// metadata looked up.
					types.add(apmType);
				}
				
				// Servers are recorded here as well. Their name is already set, so
				// addElementNametoElementDetails keeps them even when no identifier values exist.
				resIdVsType.put(resId, apmType);
				// The "category" key holds the RDB type, not the CATEGORY column from the query.
				elementDetail.put("category", rs.getString("RDB_TYPE"));
				elementDetail.put("resource_id", String.valueOf(resId));
				elementDetail.put("apm_type", apmType);
				elementDetails.put(resId, elementDetail);
			}
			
			Map<String, Map<String, List<FieldsMetadata>>> uniqueIdentifierMetaData = getUniqueIdentifierMetaData(types); 
			
			Map<Long, List<String>> resIdVsUniqueIdentifierValues = getUniqueIdentifierValues(uniqueIdentifierMetaData, resIdVsType);
			addElementNametoElementDetails(resIdVsUniqueIdentifierValues, elementDetails);
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return elementDetails;
	}

	/**
	 * Returns APM type, then table name, then the list of identifier fields read from that table.
	 * A type with no rows is absent from the result. Errors are printed and the partial map is
	 * returned.
	 */
	public static Map<String, Map<String, List<FieldsMetadata>>> getUniqueIdentifierMetaData(Set<String> types) {
		Map<String, Map<String, List<FieldsMetadata>>> uniqueIdentifierMetaData = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = new StringBuilder("select tm.APM_TYPE,ui.APM_ATTRIBUTE, ui.ATTR_NAME, ui.TABLE_NAME, ui.COLUMN_NAME, ui.ATTR_ORDER, AM_ATTRIBUTES_EXT.DATATABLE, "
					+ "AM_ATTRIBUTES_EXT.VALUE_COL, AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL from AM_RDB_UNIQUE_IDENTIFIERS ui LEFT OUTER JOIN "
					+ "AM_ATTRIBUTES_EXT ON CAST (AM_ATTRIBUTES_EXT.ATTRIBUTEID AS VARCHAR) = ui.APM_ATTRIBUTE join AM_RDB_TYPE_MAPPING tm on "
					+ "tm.ID= ui.APM_TYPE_ID where tm.APM_TYPE")
					.append(DBQueryUtil.getInPreparedStmt(types.size()))
					.append("group by tm.APM_TYPE,ui.APM_ATTRIBUTE,ui.ATTR_NAME,ui.TABLE_NAME, ui.COLUMN_NAME, ui.ATTR_ORDER, AM_ATTRIBUTES_EXT.DATATABLE, "
							+ "AM_ATTRIBUTES_EXT.VALUE_COL, "
							+ "AM_ATTRIBUTES_EXT.RESID_COL, AM_ATTRIBUTES_EXT.ATTID_COL")
					.toString();
			ps = AMConnectionPool.getPreparedStatement(query);
			
			for(int i=0; i<types.size(); i++){
				// Each type is bound to one IN placeholder; since they only fill an IN list, the
				// set's iteration order does not matter.
				ps.setString(i+1, types.toArray()[i].toString());;
			}
			
			rs = AMConnectionPool.executeQuery(ps);
			while(rs.next()){
				String attributeId = rs.getString("APM_ATTRIBUTE");
				String apmType = rs.getString("APM_TYPE");
				// Table names from the database pass through the table-name pattern check before
				// being used to build SQL later.
				String dataTable = rs.getString("DATATABLE") == null ? null : AMSecurityUtil.matchTableNamePattern(rs.getString("DATATABLE"));
				String tablename = rs.getString("TABLE_NAME") == null ? null : AMSecurityUtil.matchTableNamePattern(rs.getString("TABLE_NAME"));
				boolean isNumber = SDPODCISyncUtil.isNumber(attributeId);
				// A numeric attribute id marks a config attribute read from its DATATABLE and
				// VALUE_COL. Otherwise TABLE_NAME and COLUMN_NAME are used, with "AM_ARGS_" plus
				// the type id when no table is given.
				String tableName = isNumber ? dataTable : ((tablename == null) ? ("AM_ARGS_" + Constants.getTypeId(rs.getString("APM_TYPE"))) : tablename);
				String columnName = isNumber ? rs.getString("VALUE_COL") : rs.getString("COLUMN_NAME");
				String attrName = rs.getString("ATTR_NAME");
				// Without a RESID_COL, CollectData and InetService need the qualified
				// AM_ManagedObject.RESOURCEID, other tables use plain RESOURCEID.
				String resIdCol = rs.getString("RESID_COL") == null ? (("CollectData".equalsIgnoreCase(tableName) || "InetService".equalsIgnoreCase(tableName)) ? "AM_ManagedObject.RESOURCEID" : "RESOURCEID") : rs.getString("RESID_COL");
				// "-1" means the table has no attribute-id column; getUniqueIdentifierValues
				// checks for it to pick its query path.
				String attIdCol = rs.getString("ATTID_COL") == null ? "-1" : rs.getString("ATTID_COL");
				int attrOrder = rs.getInt("ATTR_ORDER");
				// Nested maps are created on first use for each type and each table.
				if(uniqueIdentifierMetaData.get(apmType) == null){
					uniqueIdentifierMetaData.put(apmType, new HashMap<>());
				}

				FieldsMetadata fieldsMetadata = new FieldsMetadata(attributeId, attrName, columnName, resIdCol, attIdCol, false);
				fieldsMetadata.setAttrOrder(attrOrder);
				if(uniqueIdentifierMetaData.get(apmType).get(tableName) == null) {
					uniqueIdentifierMetaData.get(apmType).put(tableName, new ArrayList<>());
				}
				uniqueIdentifierMetaData.get(apmType).get(tableName).add(fieldsMetadata);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return uniqueIdentifierMetaData;
	}

	/**
	 * Fills, per resource, a list with one slot per identifier attribute of its type, placed by
	 * attribute order. Example: three attributes with orders 1, 2 and 3 give [v1, v2, v3]. An
	 * attribute with no non-blank value leaves its slot null. A failing table is printed and
	 * skipped while the other tables still run.
	 */
	public static Map<Long, List<String>> getUniqueIdentifierValues(Map<String, Map<String, List<FieldsMetadata>>> uniqueIdentifierMetaData, Map<Long, String> resIdVsType) {
		Map<Long, List<String>> resIdVsUniqueIdentifierValues = new HashMap<>();
		try {
			// The host list is loaded only on the admin server and is read only inside
			// admin-server branches.
			Map<Long, List> allocatedIdVsHostname = null;
			if(EnterpriseUtil.isAdminServer()){
				allocatedIdVsHostname = RelationshipDAO.getManagedServerHostDetails();
			}
			for(Map.Entry<String, Map<String, List<FieldsMetadata>>> entry : uniqueIdentifierMetaData.entrySet()){
				String apmType = entry.getKey();
				List<Long> resIds = new ArrayList<>();
				for(Map.Entry<Long, String> resIdVsTypeEntry : resIdVsType.entrySet()){
					if(apmType.equals(resIdVsTypeEntry.getValue())){
						resIds.add(resIdVsTypeEntry.getKey());
					}
				}
				Map<String, List<FieldsMetadata>> fieldsMetaData = entry.getValue();
				// The list size is the total field count across all tables of the type. Each
				// attrOrder must lie in 1..size, or set throws and the per-table catch ends that
				// table.
				int numberOfAttributes = fieldsMetaData.values().stream().mapToInt(List::size).sum();

				for(String tableName : fieldsMetaData.keySet()) {
					// Table names that fail the character pattern are logged and their fields are
					// not read.
					if(tableName != null && SecurityUtil.isValidPattern(tableName, "^[0-9a-zA-Z\\-_ ]+$")) {
						// The first field of a table decides the query path for every field of
						// that table.
						boolean isConfigAttribute = SDPODCISyncUtil.isNumber(fieldsMetaData.get(tableName).get(0).getAttributeId());
						boolean isAttrIDColumnAvailable = !"-1".equals(fieldsMetaData.get(tableName).get(0).getAttrIdColumnName());
						PreparedStatement ps = null;
						ResultSet rs = null;
						// This path reads one row per resource and attribute id, limited to rows
						// with LATEST=1.
						if(isConfigAttribute && isAttrIDColumnAvailable) {
							FieldsMetadata field = fieldsMetaData.get(tableName).get(0);
							int attrSize = fieldsMetaData.get(tableName).size();
							Map<String, FieldsMetadata> attrToField = new HashMap<>();
							for(FieldsMetadata fmd : fieldsMetaData.get(tableName)) {
								attrToField.put(fmd.getAttributeId(), fmd);
							}
							String resIdColumnName = AMSecurityUtil.matchColumnNamePattern(field.getResIdColumnaName());
							String attrIdColumnName = AMSecurityUtil.matchColumnNamePattern(field.getAttrIdColumnName());
							String query = new StringBuffer("SELECT ").append(resIdColumnName).append(", ").append(attrIdColumnName).append(", ")
									.append(AMSecurityUtil.matchColumnNamePattern(field.getColumnName()))
									.append(" FROM ").append(tableName).append(" WHERE ").append(resIdColumnName)
									.append(DBQueryUtil.getInPreparedStmt(resIds.size()))
									.append(" AND ").append(attrIdColumnName)
									.append(DBQueryUtil.getInPreparedStmt(attrSize))
									.append(" AND LATEST=1 ").append(" ORDER BY ").append(resIdColumnName).toString();

							try {
								ps = AMConnectionPool.getPreparedStatement(query);
								// The returned index is the next free placeholder, so the
								// attribute ids are bound right after the resource ids.
								int index = DBQueryUtil.setLongListInPrepStmt(ps, resIds, 1);

								for(String attrId : attrToField.keySet()) {
									ps.setInt(index++, Integer.parseInt(attrId));
								}

								AMLog.info("ElementUtil.getUniqueIdentifierValues() | Query to get unique identifier values from table "+tableName+" is "+ps.toString());

								rs = AMConnectionPool.executeQuery(ps);
								String attrName = null;
								while(rs.next()) {
									// Each row is matched back to its field through the attribute
									// id it carries.
									FieldsMetadata currentAttribute = attrToField.get(rs.getString(field.getAttrIdColumnName()));
									long resId = rs.getLong(currentAttribute.getResIdColumnaName());
									attrName = currentAttribute.getHdFieldName();
									String fieldValue = null;
									// For AM_ARGS_ tables the value column name is derived by
									// escapeColumn from the base column and the row's attribute
									// id.
									String columnName = tableName.startsWith("AM_ARGS_") ? DBQueryUtil.escapeColumn(field.getColumnName(), rs.getString(field.getAttrIdColumnName())) : field.getColumnName();
									fieldValue = rs.getString(columnName);
									// Null or blank values are skipped, so their slot stays null
									// and the element is later dropped.
									if(fieldValue != null && !"".equals(fieldValue.trim())) {
										if("Hostname".equalsIgnoreCase(attrName)){
                                                                                    // For a Hostname attribute, a non-null value from
                                                                                    // getIpAddressforId replaces the stored value.
                                                                                    String fqdn = AppManagerInetAddress.getInstance().getIpAddressforId(resId);
                                                                                    if(fqdn != null){
                                                                                                fieldValue = fqdn;
                                                                                    }
											// On the admin server, for ids above
											// EnterpriseUtil.RANGE, a loopback value is swapped
											// for the host recorded under the id's allotted range
											// start. The entry at index 1 is used when the list
											// has more than one entry, else index 0.
											if(EnterpriseUtil.isAdminServer() && resId > EnterpriseUtil.RANGE){
												try{
													InetAddress inetAddress = InetAddress.getByName(fieldValue);
													if (inetAddress.isLoopbackAddress()) {
														Long masStartRange = Long.parseLong(EnterpriseUtil.getAllotedRange(String.valueOf(resId)));
														if(allocatedIdVsHostname.containsKey(masStartRange)){
															if(allocatedIdVsHostname.get(masStartRange).size() > 1){
																fieldValue = (String)allocatedIdVsHostname.get(masStartRange).get(1);
																
															}else{
																fieldValue = (String)allocatedIdVsHostname.get(masStartRange).get(0);
															}
														}
													}
												}catch(UnknownHostException | SecurityException uhe){
													// If the name cannot be resolved, the value is kept
													// as it is.
													AMLog.logCiSync("ElementUtil.getUniqueIdentifierValues() | Unable to check if the hostname is loopback for resId "+resId);
												}
											}
										}

										if(resIdVsUniqueIdentifierValues.get(resId) == null){
											resIdVsUniqueIdentifierValues.put(resId, new ArrayList<>(Collections.nCopies(numberOfAttributes, null)));
										}

										// An order of 0 is treated as 1, so it fills the first
										// slot.
										int attrOrder = (currentAttribute).getAttrOrder() == 0 ? 1 : (currentAttribute).getAttrOrder();
										resIdVsUniqueIdentifierValues.get(resId).set(attrOrder-1, fieldValue);
									}
								}
							} catch (Exception e) {
                                                            e.printStackTrace();
                                                        } finally {
								AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
							}
						} else {
							// Config attributes without an attribute-id column use the raw-data
							// query; all other tables use the plain field query. Both are built by
							// SDPODCISyncUtil.
							String query = (isConfigAttribute && !isAttrIDColumnAvailable) ? 
									SDPODCISyncUtil.getQueryForConfigRawDataTable(tableName, resIds.size(), fieldsMetaData.get(tableName)) 
									: SDPODCISyncUtil.getQueryForFields(tableName, resIds.size(), fieldsMetaData.get(tableName));

									try {
										ps = AMConnectionPool.getPreparedStatement(query);

										// Only resource ids are bound, one per placeholder, as int
										// values.
										for(int i=1; i<=resIds.size(); i++) {
											ps.setInt(i, resIds.get(i-1).intValue());
										}

										AMLog.info("ElementUtil.getUniqueIdentifierValues() | Query to get unique identifier values from table "+tableName+" is "+ps.toString());

										rs = AMConnectionPool.executeQuery(ps);
										ResultSetMetaData rsMetaData = rs.getMetaData();
										int columnCount = rsMetaData.getColumnCount();
										// Columns are matched to fields by name with case ignored,
										// through upper-cased keys.
										Map<String, FieldsMetadata> fieldToColumnValue = new HashMap<>();
										for(FieldsMetadata fmd : fieldsMetaData.get(tableName)) {
											fieldToColumnValue.put(fmd.getHdFieldName().toUpperCase(), fmd);
										}
										while(rs.next()) {
											// Column 1 is read as the resource id; columns 2 and
											// later are values.
											String resId = rs.getString(1);
											for(int i=2; i<=columnCount; i++) {
												String columnName = rsMetaData.getColumnName(i);
												String fieldValue = rs.getString(i);

												if(fieldValue != null && !"".equals(fieldValue.trim())) {
													// On this path the Hostname check uses the result
													// column name rather than the field name.
													if("Hostname".equalsIgnoreCase(columnName)){
														String fqdn = AppManagerInetAddress.getInstance().getIpAddressforId(Long.parseLong(resId));
														if(fqdn != null){
															fieldValue = fqdn;
														}
														if(EnterpriseUtil.isAdminServer() && Long.parseLong(resId) > EnterpriseUtil.RANGE){
															try{
																InetAddress inetAddress = InetAddress.getByName(fieldValue);
																if (inetAddress.isLoopbackAddress()) {
																	Long masStartRange = Long.parseLong(EnterpriseUtil.getAllotedRange(String.valueOf(resId)));
																	if(allocatedIdVsHostname.containsKey(masStartRange)){
																		if(allocatedIdVsHostname.get(masStartRange).size() > 1){
																			fieldValue = (String)allocatedIdVsHostname.get(masStartRange).get(1);
																			
																		}else{
																			fieldValue = (String)allocatedIdVsHostname.get(masStartRange).get(0);
																		}
																	}
																}
															}catch(UnknownHostException | SecurityException uhe){
																AMLog.logCiSync("ElementUtil.getUniqueIdentifierValues() | Unable to check if the hostname is loopback for resId "+resId);
															}
														}
													}

													// The result column label must equal one of the
													// table's field names, ignoring case.
													FieldsMetadata currentField = fieldToColumnValue.get((columnName.toUpperCase()));
													int attrOrder = currentField.getAttrOrder() == 0 ? 1 : (currentField).getAttrOrder();
													
													if(resIdVsUniqueIdentifierValues.get(Long.parseLong(resId)) == null){
														resIdVsUniqueIdentifierValues.put(Long.parseLong(resId), new ArrayList<>(Collections.nCopies(numberOfAttributes, null)));
													}																										
													resIdVsUniqueIdentifierValues.get(Long.parseLong(resId)).set(attrOrder-1, fieldValue);
												}
											}
										}
									} catch(Exception e) {
                                                                            e.printStackTrace();
                                                                        } finally {
										AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
									}
						}
					} else {
						AMLog.logCiSync("ElementUtil.getUniqueIdentifierValues() | Invalid table name "+tableName+" for APM type "+apmType);
					}
				}
			}
		} catch(Exception e) {
                    e.printStackTrace();
                }
		return resIdVsUniqueIdentifierValues;
	}

	/**
	 * Joins each resource's values with "_sep_" into "name"; for example ["h1", "10"] gives
	 * "h1_sep_10". Values, when present, replace any existing name. An element is removed if any
	 * slot is null, or if it has no values and no name yet.
	 */
	public static void addElementNametoElementDetails(Map<Long, List<String>> resIdVsUniqueIdentifierValues, Map<Long, Map<String, String>> elementDetails) {
		List<Long> resIdsToRemove = new ArrayList<>();
		for(Map.Entry<Long, Map<String, String>> entry : elementDetails.entrySet()){
			long resId = entry.getKey();
			Map<String, String> elementDetail = entry.getValue();
			List<String> uniqueIdentifierValues = resIdVsUniqueIdentifierValues.get(resId);
			// With no values, an element that already has a MAC-based name is kept unchanged.
			if(uniqueIdentifierValues == null) {
				if(!elementDetail.containsKey("name")) {
					resIdsToRemove.add(resId);
				}
				continue;
			}
			StringBuilder uniqueIdentifier = new StringBuilder();
			boolean isNullValueFound = false;
			for(String value : uniqueIdentifierValues){
				if(value == null) {
					isNullValueFound = true;
					resIdsToRemove.add(resId);
					break;
				}
				uniqueIdentifier.append(value).append("_sep_");
			}
			if(isNullValueFound) {
				continue;
			}
			// Removes the trailing five-character "_sep_"; the list has at least one slot, so at
			// least one separator was appended.
			uniqueIdentifier.delete(uniqueIdentifier.length()-5, uniqueIdentifier.length());
			elementDetail.put("name", uniqueIdentifier.toString());
		}
		// Removal happens after the loop so the map is not changed while its entries are being
		// iterated.
		for(long resId : resIdsToRemove) {
			elementDetails.remove(resId);
		}
	}
}
