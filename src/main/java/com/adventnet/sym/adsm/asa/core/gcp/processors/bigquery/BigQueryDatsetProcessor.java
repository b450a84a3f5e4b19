/*
 * Stores a BigQuery dataset record. When the record carries an "access" list, each access entry
 * first gets a composite id and is then written as its own permission row. formUniqueId must run
 * before addDataSetPermission because it replaces array entries in place, and the permission
 * mapper reads those replaced entries. The dataset itself is mapped last, still holding the
 * modified access array.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.bigquery;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class BigQueryDatsetProcessor extends GoogleResourceProcessor {
    @Override
    public void processResource(JSONObject resourceData) {
        try {
            logger.debug("Started Processing: GCP Cloud BigQuery Dataset Processor");
            if (resourceData.has("access")) {
                formUniqueId(resourceData.getJSONArray("access"));
                addDataSetPermission(resourceData);
            }
            DBMapper mapper = DBMapper.Manager.getMapper("gcpBigQueryDataset");
            mapper.map(resourceData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Builds a "uniqueId" from the role and the grantee fields and replaces each access entry with the extended copy
    public void formUniqueId(JSONArray accessList) {
        for (int index = 0; index < accessList.length(); index++) {
            JSONObject accessInfo = accessList.getJSONObject(index);
            // A copy is built so the loop keeps iterating over the original entry's keys while the
            // copy gains "uniqueId".
            JSONObject modifedObject = new JSONObject(accessInfo.toString());
            // getString throws if an entry has no "role", which abandons the whole dataset through
            // processResource's catch.
            String uniqueId = accessInfo.getString("role");
            Iterator itr = accessInfo.keys();
            while (itr.hasNext()) {
                String key = (String) itr.next();
                if (!key.equalsIgnoreCase("role")) {
                    // Suffixes are added in the JSONObject's key iteration order. For example,
                    // role READER with userByEmail x gives "READER_userByEmail:x", and an
                    // iamMember value follows "_iamMember" directly with no colon.
                    switch (key) {
                        case "specialGroup":
                            uniqueId = uniqueId + "_specialGroup:"+accessInfo.getString(key);
                            break;
                        case "userByEmail":
                            uniqueId = uniqueId + "_userByEmail:"+accessInfo.getString(key);
                            break;
                        case "iamMember":
                            uniqueId = uniqueId + "_iamMember"+accessInfo.getString(key);
                            break;
                    }
                    // This runs for every non-role key, including keys outside the switch, so an
                    // entry whose only key is "role" never gets a "uniqueId".
                    modifedObject.put("uniqueId",uniqueId);
                    accessList.put(index,modifedObject);
                }
            }
        }
    }

    /**
     * Maps each access entry through the permission mapper, looking the mapper up again for every
     * entry. An exception stops the remaining entries but is caught here, so the dataset mapping
     * in processResource still runs.
     */
    public void addDataSetPermission(JSONObject mapperData) {
        try {
            JSONArray permissionData = mapperData.getJSONArray("access");
            for (int index = 0; index < permissionData.length(); index++) {
                DBMapper mapper = DBMapper.Manager.getMapper("gcpDataSetPermission");
                mapper.map(permissionData.getJSONObject( index));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
