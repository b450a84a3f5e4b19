// Stands in for the data engine's view parameters (com.calvodex.dataengine.controller.view.DEParams): what a
// report asks of the engine (query, time range, domains, paging, sorting, chart, export), read by the engine's
// search actions.
package com.calvodex.dataengine.controller.view;

import com.calvodex.dataengine.controller.datarepository.DRQuery;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class DEParams {

    public View viw = new View();

    public static class View {
        /** The report view (custom view id) the query is built from when query.obj is not set. */
        public Long element_id;
        public String viw_name;
        public String viw_annotation;
        public String display_type;
        public String time_text;
        /** Range of TIME_GENERATED, in seconds. */
        public Long from_time;
        public Long to_time;
        public String time_zone_id;
        public String domain_name;
        public String domain_flat_name;
        public String domain_dns_name;
        /** 0: any time, 1: within business hours, 2: outside them. */
        public int business_hour;
        /** Business hours, whole hours of the day; the end hour is exclusive. */
        public int business_hour_from;
        public int business_hour_to;
        /** Business days, 1 (Monday) to 7 (Sunday). */
        public JSONArray business_days = new JSONArray();
        public HashMap<String, Object> extra_params = new HashMap<>();
        public Object exportHandle;
        public Query query = new Query();
        public RTable rtable = new RTable();
        public Chart chart = new Chart();
        public Export export = new Export();
    }

    public static class Query {
        public DRQuery obj;
        public String search_text;
        /** Where the next page of an export starts, as returned by the previous page. */
        public String search_after;
        public ArrayList<String> sort_col_list = new ArrayList<>();
        public ArrayList<String> sort_col_order = new ArrayList<>();
    }

    public static class RTable {
        /** "classic-table" or "matrix". */
        public String type = "classic-table";
        /** First row, 1-based. */
        public int row_from = 1;
        public int page_size = 25;
        public JSONArray select_cols = new JSONArray();
    }

    public static class Chart {
        public String type = "";
        public int limit = 10;
    }

    public static class Export {
        public String exportType;
    }
}
