/*
 * Maps a BigQuery record to the table mapper only when its "kind" is "bigquery#table"; every other
 * kind is silently ignored. A missing "kind" throws inside the try and is printed rather than
 * propagated.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.bigquery;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONObject;

public class BiqQueryProcessor extends GoogleResourceProcessor {
        @Override
        public void processResource(JSONObject resourceData) {
            try {
                if (resourceData.getString("kind").equals("bigquery#table")) {
                    DBMapper mapper = DBMapper.Manager.getMapper("gcpBigQueryTable");
                    mapper.map(resourceData);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
