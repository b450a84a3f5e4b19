// Stands in for the directory products' AD sync listener contract (com.calvodex.ads.fw.adsync.ADSyncInterface): what
// ADSyncHandler.synchronizeData hands the objects it reads to.
package com.calvodex.ads.fw.adsync;

import java.util.ArrayList;
import java.util.Properties;

public interface ADSyncInterface {

    /** Starts a sync of one object type; the answer is a key that waitForCompletion takes (or null). */
    String initialize(String objectType, boolean isFullSync, String searchString);

    /** The same with the attributes to read and the search base; the sync calls this form. */
    default String initialize(String objectType, boolean isFullSync, String searchString, ArrayList attributeList, String baseDN) {
        return initialize(objectType, isFullSync, searchString);
    }

    void setAttributeList(ArrayList attrList);

    void addRow(Properties prop);

    boolean handleError(Properties prop);

    boolean waitForCompletion(String key);

    void waitForCompletion();

    void updateOtherObjects(Properties prop) throws Exception;

    String getTableName();

    void setMultiDCTableName(String tableName);
}
