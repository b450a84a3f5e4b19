// Stands in for the data engine's query kinds (com.calvodex.dataengine.commons.datarepository.DRQueryType).
package com.calvodex.dataengine.commons.datarepository;

public enum DRQueryType {
    /** Plain rows. */
    SEARCH_ONLY,
    /** One row per group: the group values, the count, then min, max, sum and the stats columns. */
    AGGR_TERMS,
    /** One entry per primary group, with the counts of its sub-groups. */
    AGGR_TERMS_SUMMARY,
    /** One entry per primary group, with the stats of its sub-groups. */
    AGGR_TERMS_SUMMARY_STATS,
    /** One entry per group, with counts per time bucket. */
    AGGR_TERMS_DATE_HISTOGRAM;

    public static DRQueryType get(String name) {
        if (name == null || name.trim().isEmpty()) {
            return SEARCH_ONLY;
        }
        return valueOf(name.trim().toUpperCase());
    }
}
