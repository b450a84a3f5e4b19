/*
 * Looks up cloud regions stored in AsaCloudRegion. getRegions returns every region code for a
 * provider, straight from the database each time. getRegion resolves one code to its name and
 * caches found names in a shared static map.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RegionManager {

	/**
	 * The cache is keyed by region code alone, so a name cached for a code is returned for that
	 * code whatever cloudProviderId is passed.
	 */
	public static HashMap<String, String> regions = new HashMap<>();
	
	/*
	 * Gets all the regions and store in a list.
	 */
	public static List<String> getRegions(AsaCloudProvider cloudProvider) {
        // This local list shadows the static cache field, which getRegions leaves untouched.
        List<String> regions = new ArrayList<>();
        // 0: EQUAL comparator
        Criteria criteria = new Criteria(new Column("AsaCloudRegion", "CLOUD_PROVIDER_ID"), cloudProvider.id(), 0);
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaCloudRegion", criteria);
            Iterator<Row> rows = dataObject.getRows("AsaCloudRegion");
            while(rows.hasNext()) {
                Row row = rows.next();
                regions.add((String) row.getString("REGION_CODE"));
            }
            return regions;
        } catch(DataAccessException e) {
            throw new RuntimeException("Error while initializing regions list.", e);
        }
    }

	/*
	 * Gets region name for that region code
	 */
    public static String getRegion(String regionCode, Long cloudProviderId) {
    	// A cache hit returns at once with no database access.
    	String regionName = regions.get(regionCode);
    	 try {
    		 if (regionName == null) {
     			Criteria criteria = new Criteria(Column.getColumn("AsaCloudRegion", "CLOUD_PROVIDER_ID"),
     					cloudProviderId, 0);
         		criteria = criteria.and(new Criteria(Column.getColumn("AsaCloudRegion", "REGION_CODE"), regionCode, 0));
         		DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaCloudRegion", criteria);
 				// A code with no row is not cached, so each later call for it queries again and
 				// still returns null.
 				if (!dataObject.isEmpty()) {
 					Row row = dataObject.getFirstRow("AsaCloudRegion");
 					regionName = (String) row.getString("REGION_NAME");
 					regions.put(regionCode, regionName);
 				}
     		}
         } catch(Exception e) {
        	 // Any lookup error is printed and swallowed, and the method then returns null.
        	 e.printStackTrace();
         }
    	 return  regionName;
    }
    
}
