/*
 * Holds a named region with a description and provides a static lookup of the regions enabled for
 * one account. That lookup reads the AwsEC2RegionsEndpoint table through the persistence layer
 * returned by CommonUtil.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Region {

    public static final String DEFAULT_REGION = "us-east-1";
    private static final Logger LOGGER = LoggerFactory.getLogger(Region.class);
    private static final ArrayList<String> ENABLED_REGIONS_SET = new ArrayList<>();
    private final String name;
    private final String description;

    /**
     * Package-private, so instances are created only from within this package.
     */
    Region(String name, String description) {
        this.name = name;
        this.description = description;
    }

    /**
     * Returns the RESOURCE_ID of every AwsEC2RegionsEndpoint row that meets both the opt-in status
     * criterion on "not-opted-in" and the owner id criterion. No matching rows yield an empty
     * list. A DataAccessException is logged and then rethrown to the caller.
     */
    public static List<String> getEnabledRegionsForAccount(String ownerId) throws DataAccessException {

        List<String> enabledRegions = new ArrayList<>();
        try {
            SelectQuery regionsQuery = new SelectQueryImpl(Table.getTable("AwsEC2RegionsEndpoint"));
            regionsQuery.addSelectColumn(Column.getColumn("AwsEC2RegionsEndpoint", "UNIQUE_ID"));
            regionsQuery.addSelectColumn(Column.getColumn("AwsEC2RegionsEndpoint", "RESOURCE_ID"));
            Criteria optInStatusCriteria = new Criteria(Column.getColumn("AwsEC2RegionsEndpoint", "OPT_IN_STATUS"), "not-opted-in", 1);
            // ownerId is matched against OWNER_ID, limiting results to that account's rows.
            Criteria accIdCriteria = new Criteria(Column.getColumn("AwsEC2RegionsEndpoint", "OWNER_ID"), ownerId, 0);
            Criteria criteria = optInStatusCriteria.and(accIdCriteria);
            regionsQuery.setCriteria(criteria);
            DataObject regionsDo = CommonUtil.getAsaPersistence().get(regionsQuery);
            // Each row's RESOURCE_ID is added as a string, in the order the DataObject returns the
            // rows.
            for (Iterator regionsRows = regionsDo.getRows("AwsEC2RegionsEndpoint"); regionsRows.hasNext();) {
                Row regionsRow = (Row) regionsRows.next();
                enabledRegions.add(regionsRow.get("RESOURCE_ID").toString());
            }

            return enabledRegions;
        } catch (DataAccessException ex) {
            LOGGER.error("Failed getting regions from DB.", ex);
            throw ex;
        }
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }
}
