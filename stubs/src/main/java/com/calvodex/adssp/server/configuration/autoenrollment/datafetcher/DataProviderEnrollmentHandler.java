// Stands in for the self-service product's enrollment data import (com.calvodex.adssp.server.configuration.autoenrollment.datafetcher.DataProviderEnrollmentHandler):
// reading users' enrollment data from an outside data source (a database or HR system) that is not here; the
// fetch answers an error and no data.
package com.calvodex.adssp.server.configuration.autoenrollment.datafetcher;

import org.json.JSONObject;

public class DataProviderEnrollmentHandler {
    /** The users to enroll, by column: none, as the data source cannot be reached; obj gets the error. */
    public static java.util.Hashtable<String, java.util.ArrayList> fetchData(String dataSourceId, String query, int importedColumns, JSONObject obj,
                                                                             Long policyId) {
        obj.put("STATUS", "FAILED").put("ERROR_MESSAGE", "adssp.autoenrollment.datasource.unreachable");
        return new java.util.Hashtable<>();
    }
}
