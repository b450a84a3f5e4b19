// Stands in for the data engine's Lucene helpers (com.calvodex.dataengine.commons.lucene.LuceneQueryConstructor):
// builds Lucene queries over long point fields.
package com.calvodex.dataengine.commons.lucene;

import org.apache.lucene.document.LongPoint;
import org.apache.lucene.search.Query;

public class LuceneQueryConstructor {

    /** A range over a LongPoint field; a null bound leaves that side open. */
    public static Query longRangeQuery(String field, Long lower, Long upper, boolean includeLower, boolean includeUpper) {
        long lo = lower == null ? Long.MIN_VALUE : (includeLower ? lower : Math.addExact(lower, 1L));
        long hi = upper == null ? Long.MAX_VALUE : (includeUpper ? upper : Math.addExact(upper, -1L));
        return LongPoint.newRangeQuery(field, lo, hi);
    }
}
