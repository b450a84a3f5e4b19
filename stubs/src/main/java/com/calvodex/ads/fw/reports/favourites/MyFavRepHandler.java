// Stands in for the directory products' favourite reports (com.calvodex.ads.fw.reports.favourites.MyFavRepHandler). A
// user's favourites are rows read and written through the data layer:
//   ADSMyFavCategory (CATEGORY_ID, CATEGORY_NAME, LOGIN_ID)
//   ADSMyFavReports (FAV_REP_ID, CATEGORY_ID, DISPLAY_NAME, REPORT_TYPE, PRODUCT_ID)
//   ADSMyFavReportParams (FAV_REP_ID, PARAM_NAME, PARAM_VALUE)
// "The user" is the login of the request's credential; without one, all users' favourites are seen.
package com.calvodex.ads.fw.reports.favourites;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavRepHandler {

    private static Long currentLoginId() {
        Credential credential = AuthUtil.getUserCredential();
        return credential == null ? null : credential.getLoginId();
    }

    private static List<Row> rows(String table, Criteria criteria) throws Exception {
        List<Row> rows = new ArrayList<>();
        Iterator it = DataAccess.get(table, criteria).getRows(table);
        while (it.hasNext()) {
            rows.add((Row) it.next());
        }
        return rows;
    }

    private static List<Row> categories() throws Exception {
        Long loginId = currentLoginId();
        return rows("ADSMyFavCategory", loginId == null ? null : new Criteria(Column.getColumn("ADSMyFavCategory", "LOGIN_ID"), loginId, 0));
    }

    private static Criteria byId(String table, String column, Object id) {
        return new Criteria(Column.getColumn(table, column), Long.valueOf(String.valueOf(id)), 0);
    }

    /**
     * The user's favourites: repObj, a list of {FAV_REP_ID, CATEGORY_ID, DISPLAY_NAME, REPORT_TYPE, PRODUCT_ID, param}, and
     * catObj, a list of the user's categories {CATEGORY_ID, CATEGORY_NAME, LOGIN_ID}; both held as lists, as the callers read them.
     */
    public static JSONObject getDataSource() throws Exception {
        ArrayList<JSONObject> reports = new ArrayList<>();
        ArrayList<JSONObject> categoryList = new ArrayList<>();
        for (Row category : categories()) {
            categoryList.add(json(category));
            for (Row report : rows("ADSMyFavReports", byId("ADSMyFavReports", "CATEGORY_ID", category.get("CATEGORY_ID")))) {
                JSONObject json = json(report);
                json.put("CATEGORY_NAME", category.get("CATEGORY_NAME"));
                json.put("param", getParamDetails(report.get("FAV_REP_ID")));
                reports.add(json);
            }
        }
        return new JSONObject().put("repObj", (Object) reports).put("catObj", (Object) categoryList);
    }

    private static JSONObject json(Row row) {
        JSONObject json = new JSONObject();
        for (String column : row.getColumns()) {
            if (row.get(column) != null) {
                json.put(column, row.get(column));
            }
        }
        return json;
    }

    /** The favourite's parameters by name, with favRepId. */
    public static JSONObject getParamDetails(Object favRepId) throws Exception {
        JSONObject params = new JSONObject();
        for (Row row : rows("ADSMyFavReportParams", byId("ADSMyFavReportParams", "FAV_REP_ID", favRepId))) {
            params.put(String.valueOf(row.get("PARAM_NAME")), row.get("PARAM_VALUE") == null ? "" : row.get("PARAM_VALUE"));
        }
        params.put("favRepId", Long.valueOf(String.valueOf(favRepId)));
        return params;
    }

    /** The names of the user's categories. */
    public static JSONArray getCategoryList() {
        JSONArray names = new JSONArray();
        try {
            for (Row category : categories()) {
                names.put(category.get("CATEGORY_NAME"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Favourite report categories not read", e);
        }
        return names;
    }

    public static Long getCategoryId(String categoryName, Long loginId) throws Exception {
        List<Row> rows = rows("ADSMyFavCategory", new Criteria(Column.getColumn("ADSMyFavCategory", "CATEGORY_NAME"), categoryName, 0)
                .and(new Criteria(Column.getColumn("ADSMyFavCategory", "LOGIN_ID"), loginId, 0)));
        return rows.isEmpty() ? null : ((Number) rows.get(0).get("CATEGORY_ID")).longValue();
    }

    public static JSONObject getCategoryDetails(Long categoryId) throws Exception {
        List<Row> rows = rows("ADSMyFavCategory", byId("ADSMyFavCategory", "CATEGORY_ID", categoryId));
        return rows.isEmpty() ? new JSONObject() : json(rows.get(0));
    }

    public static String getCategoryName(Long categoryId) throws Exception {
        return getCategoryDetails(categoryId).optString("CATEGORY_NAME", null);
    }

    /** Adds a category {CategoryName, LoginId} and returns its id. */
    public static Long addCategory(JSONObject category) throws Exception {
        Row row = new Row("ADSMyFavCategory");
        row.set("CATEGORY_NAME", category.getString("CategoryName"));
        row.set("LOGIN_ID", category.getLong("LoginId"));
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        dataObject = DataAccess.add(dataObject);
        return (Long) dataObject.getFirstValue("ADSMyFavCategory", "CATEGORY_ID");
    }

    /** Adds a favourite {Category, ReportName, ReportType, ProductId, Param} to the category of that name of Param.loginId. */
    public static Long addReport(JSONObject report) throws Exception {
        JSONObject param = report.getJSONObject("Param");
        Long loginId = param.has("loginId") ? Long.valueOf(param.getString("loginId")) : currentLoginId();
        Long categoryId = getCategoryId(report.getString("Category"), loginId);
        if (categoryId == null) {
            categoryId = addCategory(new JSONObject().put("CategoryName", report.getString("Category")).put("LoginId", loginId));
        }
        Row row = new Row("ADSMyFavReports");
        row.set("CATEGORY_ID", categoryId);
        row.set("DISPLAY_NAME", report.getString("ReportName"));
        row.set("REPORT_TYPE", report.optString("ReportType"));
        row.set("PRODUCT_ID", report.optLong("ProductId"));
        DataObject dataObject = new WritableDataObject();
        dataObject.addRow(row);
        dataObject = DataAccess.add(dataObject);
        Long favRepId = (Long) dataObject.getFirstValue("ADSMyFavReports", "FAV_REP_ID");
        DataObject params = new WritableDataObject();
        for (String name : param.keySet()) {
            Row p = new Row("ADSMyFavReportParams");
            p.set("FAV_REP_ID", favRepId);
            p.set("PARAM_NAME", name);
            p.set("PARAM_VALUE", String.valueOf(param.get(name)));
            params.addRow(p);
        }
        if (!params.isEmpty()) {
            DataAccess.add(params);
        }
        return favRepId;
    }

    /** Removes the user's favourites of the report whose id the callers hand (the favourites' reportId parameter). */
    public static void deleteReport(String reportId) throws Exception {
        List<Object> categoryIds = new ArrayList<>();
        for (Row category : categories()) {
            categoryIds.add(category.get("CATEGORY_ID"));
        }
        for (Row param : rows("ADSMyFavReportParams", new Criteria(Column.getColumn("ADSMyFavReportParams", "PARAM_NAME"), "reportId", 0)
                .and(new Criteria(Column.getColumn("ADSMyFavReportParams", "PARAM_VALUE"), reportId, 0)))) {
            Object favRepId = param.get("FAV_REP_ID");
            for (Row report : rows("ADSMyFavReports", byId("ADSMyFavReports", "FAV_REP_ID", favRepId))) {
                if (categoryIds.contains(report.get("CATEGORY_ID"))) {
                    DataAccess.delete(byId("ADSMyFavReportParams", "FAV_REP_ID", favRepId));
                    DataAccess.delete(byId("ADSMyFavReports", "FAV_REP_ID", favRepId));
                }
            }
        }
    }
}
