/*
 * Finds the named relationship between pairs of monitored resources given as a source-id to
 * target-ids map. getRelationships gathers every id, looks up each one's type and category with
 * getTypeAndCategory, then getPossibleRelationships runs the query built by
 * getQueryToFetchRelationships against the defined-relationship tables to get labels keyed
 * "a_sep_b". Each pair is then matched against those keys in a fixed order of precedence. The
 * query builder removes ids with no known type or category from the caller's map in place, and the
 * final matching loop relies on that removal. For the dependent-devices module no lookup is done
 * and every pair gets the same fixed label.
 */
package com.me.apm.rdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RelationshipUtil {
	/**
	 * Returns id to {"TYPE", "CATEGORY"}; for virtual machines the raw managed-object type is used
	 * instead of the subgroup, and the left join lets CATEGORY be null. Ids with no managed-object
	 * row get no entry. On any exception the trace is printed and whatever was read so far is
	 * returned.
	 */
	public static Map<Long, Map<String, String>> getTypeAndCategory(List<Long> resourceIds) {
		final Map<Long, Map<String, String>> typeAndCategory = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			final String query = "SELECT mo.RESOURCEID, (CASE WHEN mrt.SUBGROUP='VirtualMachine' THEN mo.TYPE ELSE mrt.SUBGROUP END) as TYPE, mrt.RESOURCEGROUP as CATEGORY FROM AM_ManagedObject mo left join AM_ManagedResourceType mrt on mo.TYPE=mrt.RESOURCETYPE where mo.RESOURCEID" + DBQueryUtil.getInPreparedStmt((resourceIds.size()));
			ps = AMConnectionPool.getPreparedStatement(query);
			// Ids are bound from parameter 1 in list order, matching the placeholders generated
			// for resourceIds.size().
			DBQueryUtil.setLongListInPrepStmt(ps, resourceIds, 1);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				final long resourceId = rs.getLong("RESOURCEID");
				final String type = rs.getString("TYPE");
				final String category = rs.getString("CATEGORY");
				final Map<String, String> typeCategoryMap = new HashMap<>();
				typeCategoryMap.put("TYPE", type);
				typeCategoryMap.put("CATEGORY", category);
				typeAndCategory.put(resourceId, typeCategoryMap);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return typeAndCategory;
	}
	
	/**
	 * Builds, but does not execute, a statement that selects every defined relationship that could
	 * apply to the given pairs; the caller owns and must close it. As a side effect residMapping
	 * is edited in place, so its target lists must be mutable.
	 */
	public static PreparedStatement getQueryToFetchRelationships(final Map<Long, List<Long>> residMapping, final Map<Long, Map<String, String>> typeAndCategory) throws Exception {
		final StringBuilder query = new StringBuilder("SELECT fromType.APM_TYPE AS fromType, toType.APM_TYPE AS toType, fromCat.category_name AS fromCat, toCat.category_name AS toCat, rt.relationship_type_name AS relationshipName,irt.relationship_type_name as inverseName FROM AM_DEFINED_RELATIONSHIPS dr LEFT OUTER JOIN AM_RDB_TYPE_MAPPING fromType ON dr.from_type_id = fromType.ID LEFT OUTER JOIN AM_RDB_TYPE_MAPPING toType ON dr.to_type_id = toType.ID LEFT OUTER JOIN AM_CATEGORIES fromCat ON dr.from_category_id = fromCat.category_id LEFT OUTER JOIN AM_CATEGORIES toCat ON dr.to_category_id = toCat.category_id LEFT OUTER JOIN AM_RELATIONSHIP_TYPES rt ON dr.relationship_type_id = rt.relationship_type_id LEFT OUTER JOIN AM_RELATIONSHIP_TYPES irt ON dr.relationship_type_id=irt.INVERSE_RELATIONSHIP_TYPE_ID where ");
		final List<String> prepStmtValues = new ArrayList<>();
		final List<String> valuesAddedToCondition = new ArrayList<>();
		final StringBuilder whereClause = new StringBuilder();
		// Ids that appear in the mapping but have no type/category entry; they get no conditions
		// and are stripped afterwards.
		final Set<Long> strayIds = new HashSet<>();
		for (final Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
			final long fromResourceId = entry.getKey();
			final List<Long> toResourceIds = entry.getValue();
			final Map<String, String> fromTypeCategory = typeAndCategory.get(fromResourceId);
			if (fromTypeCategory == null) {
				strayIds.add(fromResourceId);
			} else {
				final String fromType = fromTypeCategory.get("TYPE");
				final String fromCategory = fromTypeCategory.get("CATEGORY");
				for (final long toResourceId : toResourceIds) {
					final Map<String, String> toTypeCategory = typeAndCategory.get(toResourceId);
					if (toTypeCategory == null) {
						strayIds.add(toResourceId);
					} else {
						final String toType = toTypeCategory.get("TYPE");
						final String toCategory = toTypeCategory.get("CATEGORY");
						final String fromTypeKey = fromType + "_sep_" + toType;
						final String toTypeKey = toType + "_sep_" + fromType;
						// The type pair key is recorded in both orientations, so a later B->A pair
						// after A->B (or a repeat) is skipped here, and this continue also skips
						// that pair's category conditions.
						if (valuesAddedToCondition.contains(fromTypeKey)) {
							continue;
						}
						// Type-to-type in both directions; the four values are appended in the
						// same order as the four placeholders so positions stay aligned.
						whereClause.append("(fromType.APM_TYPE=? and  toType.APM_TYPE=?) or (fromType.APM_TYPE=?  and  toType.APM_TYPE=?) or ");
						prepStmtValues.add(fromType);
						prepStmtValues.add(toType);
						prepStmtValues.add(toType);
						prepStmtValues.add(fromType);
						valuesAddedToCondition.add(fromTypeKey);
						valuesAddedToCondition.add(toTypeKey);
						// Example: from type X in category C1 to type Y in category C2 adds X/C2
						// here, Y/C1 below, then C1-C2 and C2-C1, twelve parameters in total with
						// the type pair.
						if (!valuesAddedToCondition.contains(fromType + "_sep_" + toCategory)) {
							whereClause.append("(fromType.APM_TYPE=? and toCat.category_name=?) or ");
							valuesAddedToCondition.add(fromType + "_sep_" + toCategory);
							prepStmtValues.add(fromType);
							prepStmtValues.add(toCategory);
						}
						if (!valuesAddedToCondition.contains(toType + "_sep_" + fromCategory)) {
							// The reverse type-to-category case reuses the fromType column,
							// binding the target's type with the source's category.
							whereClause.append("(fromType.APM_TYPE=? and toCat.category_name=?) or ");
							valuesAddedToCondition.add(toType + "_sep_" + fromCategory);
							prepStmtValues.add(toType);
							prepStmtValues.add(fromCategory);
						}
						final String fromCategoryKey = fromCategory + "_sep_" + toCategory;
						final String toCategoryKey = toCategory + "_sep_" + fromCategory;
						// Category pairs are tracked separately from type pairs, so two different
						// type pairs in the same categories add the category condition only once.
						if (valuesAddedToCondition.contains(fromCategoryKey)) {
							continue;
						}
						whereClause.append("(fromCat.category_name=? and toCat.category_name=?) or (fromCat.category_name=? and toCat.category_name=?) or ");
						prepStmtValues.add(fromCategory);
						prepStmtValues.add(toCategory);
						prepStmtValues.add(toCategory);
						prepStmtValues.add(fromCategory);
						valuesAddedToCondition.add(fromCategoryKey);
						valuesAddedToCondition.add(toCategoryKey);
					}
				}
			}
		}
		// Drop resources without a known type/category from the mapping so callers only see resolvable ids
		for (final long strayId : strayIds) {
			residMapping.remove(strayId);
			for (final Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
				final List<Long> toResourceIds = entry.getValue();
				// Boxing matters: remove(long) would widen to remove(int) and delete by index
				// instead of by value.
				toResourceIds.remove(Long.valueOf(strayId));
			}
		}
		// Each condition ends with " or ", so the last four characters are cut to leave a valid
		// WHERE clause.
		if (whereClause.toString().endsWith(" or ")) {
			whereClause.delete(whereClause.length() - 4, whereClause.length());
		}
		query.append(whereClause);
		final PreparedStatement ps = AMConnectionPool.getPreparedStatement(query.toString());
		// JDBC parameters are 1-based; prepStmtValues holds values in exactly the order their
		// placeholders were appended.
		for (int i = 0; i < prepStmtValues.size(); ++i) {
			ps.setString(i + 1, prepStmtValues.get(i));
		}
		return ps;
	}
	
	/**
	 * Maps "from_sep_to" to a relationship name, plus the reverse key to the inverse name. Each
	 * side's key is its type if the row has one, otherwise its category. Later rows with the same
	 * key overwrite earlier ones. On failure the trace is printed and a partial or empty map is
	 * returned.
	 */
	public static Map<String, String> getPossibleRelationships(final Map<Long, List<Long>> residMapping, final Map<Long, Map<String, String>> typeAndCategory) {
		final Map<String, String> relationships = new HashMap<>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = getQueryToFetchRelationships(residMapping, typeAndCategory);
			AMLog.info("RelationshipUtil.getPossibleRelationships() | Query to fetch relationships: " + ps.toString());
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				final String fromType = rs.getString("fromType");
				final String toType = rs.getString("toType");
				final String fromCat = rs.getString("fromCat");
				final String toCat = rs.getString("toCat");
				final String relationshipName = rs.getString("relationshipName");
				// The inverse join matches the type whose INVERSE_RELATIONSHIP_TYPE_ID points at
				// this relationship; when there is none the same name serves both directions.
				final String inverseName = (rs.getString("inverseName") == null) ? relationshipName : rs.getString("inverseName");
				String fromKey = null;
				String toKey = null;
				if (fromType != null) {
					fromKey = fromType;
				} else if (fromCat != null) {
					fromKey = fromCat;
				}
				if (toType != null) {
					toKey = toType;
				} else if (toCat != null) {
					toKey = toCat;
				}
				// Example: a row with fromType X, toType null and toCat C2 yields "X_sep_C2" to
				// the relationship name and "C2_sep_X" to the inverse name. If both type and
				// category are null the key contains the text "null".
				final String key = fromKey + "_sep_" + toKey;
				final String inverseKey = toKey + "_sep_" + fromKey;
				final String value = relationshipName;
				final String inverseValue = inverseName;
				relationships.put(key, value);
				relationships.put(inverseKey, inverseValue);
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return relationships;
	}
	
	/**
	 * Returns one {"source", "target", "relationship"} map per pair that resolves to a label;
	 * unresolved pairs are left out, and a null or empty input gives an empty list.
	 */
	public static List<Map<String, String>> getRelationships(final Map<Long, List<Long>> residMapping) {
		if ((residMapping == null) || residMapping.isEmpty()) {
			return new ArrayList<>();
		}
		// Distinct ids across sources and targets in first-seen order; list contains() keeps it
		// duplicate-free at quadratic cost.
		final List<Long> resIds = new ArrayList<>();
		for (final Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
			final long fromResourceId = entry.getKey();
			if (!resIds.contains(fromResourceId)) {
				resIds.add(fromResourceId);
			}
			final List<Long> toResourceIds = entry.getValue();
			for (final long toResourceId : toResourceIds) {
				if (!resIds.contains(toResourceId)) {
					resIds.add(toResourceId);
				}
			}
		}
		final Map<Long, Map<String, String>> typeAndCategory = getTypeAndCategory(resIds);
		// This call strips ids without type/category from residMapping, which the loop below
		// needs: a missing entry would make the get calls on fromTypeCategory or toTypeCategory
		// throw NullPointerException.
		final Map<String, String> relationships = getPossibleRelationships(residMapping, typeAndCategory);
		final List<Map<String, String>> relationshipList = new ArrayList<>();
		for (final Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
			final long fromResourceId = entry.getKey();
			final List<Long> toResourceIds = entry.getValue();
			final Map<String, String> fromTypeCategory = typeAndCategory.get(fromResourceId);
			final String fromType = fromTypeCategory.get("TYPE");
			final String fromCategory = fromTypeCategory.get("CATEGORY");
			for (final long toResourceId : toResourceIds) {
				final Map<String, String> toTypeCategory = typeAndCategory.get(toResourceId);
				final String toType = toTypeCategory.get("TYPE");
				final String toCategory = toTypeCategory.get("CATEGORY");
				final String typeVsTypeKey = fromType + "_sep_" + toType;
				final String inverseTypevsTypeKey = toType + "_sep_" + fromType;
				final String typeVsCategoryKey = fromType + "_sep_" + toCategory;
				final String categoryVsCategoryKey = fromCategory + "_sep_" + toCategory;
				final String inverseCategoryVsCategoryKey = toCategory + "_sep_" + fromCategory;
				// The first match wins: exact type pair, then reversed type pair, then source type
				// with target category, then category pair in either order. The reversed
				// type-to-category key is not tried here.
				String relationship = null;
				if (relationships.containsKey(typeVsTypeKey)) {
					relationship = relationships.get(typeVsTypeKey);
				} else if (relationships.containsKey(inverseTypevsTypeKey)) {
					relationship = relationships.get(inverseTypevsTypeKey);
				} else if (relationships.containsKey(typeVsCategoryKey)) {
					relationship = relationships.get(typeVsCategoryKey);
				} else if (relationships.containsKey(categoryVsCategoryKey)) {
					relationship = relationships.get(categoryVsCategoryKey);
				} else if (relationships.containsKey(inverseCategoryVsCategoryKey)) {
					relationship = relationships.get(inverseCategoryVsCategoryKey);
				}
				if (relationship != null) {
					final Map<String, String> relationshipMap = new HashMap<>();
					// Ids are written as decimal strings.
					relationshipMap.put("source", String.valueOf(fromResourceId));
					relationshipMap.put("target", String.valueOf(toResourceId));
					relationshipMap.put("relationship", relationship);
					relationshipList.add(relationshipMap);
				}
			}
		}
		return relationshipList;
	}
	
	/**
	 * Selects the strategy by module: dependent devices get fixed labels, any other module goes
	 * through the database lookup.
	 */
	public static List<Map<String, String>> getRelationships(final Map<Long, List<Long>> residMapping, final RDBConstants.ITOMModule module) {
		if (module == RDBConstants.ITOMModule.ITOM_APM_DEPENDENT_DEVICES) {
			return getRelationshipsForDependentDevices(residMapping);
		}
		return getRelationships(residMapping);
	}
	
	/**
	 * No type or database lookup is made and residMapping is not modified; every source-target
	 * pair becomes one entry labelled "Depended on by", in map iteration order.
	 */
	public static List<Map<String, String>> getRelationshipsForDependentDevices(final Map<Long, List<Long>> residMapping) {
		final List<Map<String, String>> relationshipList = new ArrayList<>();
		for (final Map.Entry<Long, List<Long>> entry : residMapping.entrySet()) {
			final long fromResourceId = entry.getKey();
			final List<Long> toResourceIds = entry.getValue();
			for (final long toResourceId : toResourceIds) {
				final Map<String, String> relationshipMap = new HashMap<>();
				relationshipMap.put("source", String.valueOf(fromResourceId));
				relationshipMap.put("target", String.valueOf(toResourceId));
				relationshipMap.put("relationship", "Depended on by");
				relationshipList.add(relationshipMap);
			}
		}
		return relationshipList;
	}
}
