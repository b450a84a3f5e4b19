/*
 * Adds an API key record's age in days to its JSON and then writes the same object through two
 * mappers, one for the key and one for its active services. The age is put on the object before
 * either mapper runs, so the field is present when they see it. Errors are printed and swallowed.
 */
package com.adventnet.sym.adsm.asa.core.gcp.processors.apikeys;

import com.adventnet.sym.adsm.asa.core.gcp.processors.GoogleResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

import org.json.JSONObject;

public class ApiKeysListProcessor extends GoogleResourceProcessor {

        @Override
        public void processResource(JSONObject resourceData) {
            try{
                logger.debug("Started Processing: GCP Cloud ApiKeys Processor");
                getKeyRotationTime(resourceData.getString("createTime"),resourceData);
                DBMapper mapper = DBMapper.Manager.getMapper("gcpApiKeys");
                mapper.map(resourceData);
                DBMapper mapper1 = DBMapper.Manager.getMapper("gcpApiKeysActiveService");
                mapper1.map(resourceData);
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

    /**
     * Counts whole calendar days from the creation date to today, with both dates taken in the JVM
     * default zone, and stores the count as "keyRotatedPeriod"; a key created ten calendar days
     * ago yields 10.
     */
    public void getKeyRotationTime(String timestamp, JSONObject resourceData) {
        // Text that is not an ISO-8601 instant throws DateTimeParseException, which
        // processResource catches.
        Instant instant = Instant.parse(timestamp);
        LocalDate dateTime = instant.atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate now = LocalDate.now();
        // The result is negative if the creation date falls after today's date in the default
        // zone.
        long daysBetween = ChronoUnit.DAYS.between(dateTime, now);
        resourceData.put("keyRotatedPeriod",daysBetween);
    }
}
