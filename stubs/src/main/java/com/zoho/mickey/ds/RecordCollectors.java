// Stands in for the framework's data layer (com.zoho.mickey.ds.RecordCollectors): collects records into batched
// inserts.
package com.zoho.mickey.ds;

import com.adventnet.ds.query.InsertQueryImpl;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collector;

public class RecordCollectors {
    /** Inserts the stream's records with the query, its batch at a time; gives the number of rows inserted. */
    public static Collector<Record, List<Record>, Integer> insertUsing(InsertQueryImpl query) {
        return Collector.of(ArrayList::new, List::add, (a, b) -> {
            a.addAll(b);
            return a;
        }, query::insert);
    }
}
