/*
 * Supplies and registers discoverer classes for a cloud provider. getDiscovererClasses reads the
 * enabled AsaDiscoverers rows for a provider and loads each CLASS_PATH as a class.
 * addDiscoverersForAccount instead reads the provider's discoverers.xml, enables each row, ties it
 * to the account, and adds all the rows in one persistence call.
 */
package com.adventnet.sym.adsm.asa.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class DiscovererManager {

    /**
     * The ${CLOUD_PROVIDER} placeholder is replaced with the provider name in lower case to locate
     * that provider's XML file.
     */
    private static final String XML_FILE_PATH =  "..\\conf\\adap\\ASA\\${CLOUD_PROVIDER}\\discoverers.xml";
    private static final Logger LOGGER = LoggerFactory.getLogger(DiscovererManager.class);

    // This method is used to return a list of discoverers supported for cloud provider.
    public static List<Class<?>> getDiscovererClasses(AsaCloudProvider cloudProvider) {
        List<Class<?>> discovererClassPaths = new ArrayList<>();
        // 0: EQUAL comparator
        Criteria criteria = new Criteria(new Column("AsaDiscoverers", "CLOUD_PROVIDER_ID"), cloudProvider.id(), 0);
        criteria = criteria.and(new Criteria(new Column("AsaDiscoverers", "IS_ENABLED"), true, 0));
        try {
            DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaDiscoverers", criteria);
            Iterator<Row> rows = dataObject.getRows("AsaDiscoverers");
            while(rows.hasNext()) {
                Row row = rows.next();
                String classPath = (String) row.getString("CLASS_PATH");
                // A single class name that cannot be loaded makes the whole call fail with a
                // RuntimeException, and no partial list is returned.
                Class<?> klass = Class.forName(classPath);
                discovererClassPaths.add(klass);
            }
            return discovererClassPaths;
        } catch(DataAccessException | ClassNotFoundException e) {
            throw new RuntimeException("Error while initializing discoverers list.", e);
        }
    }


    // Loads the cloud provider's discoverers from its XML file and marks them enabled for the account.
    public void addDiscoverersForAccount(Long accountId, AsaCloudProvider cloudProvider) throws Exception {
        try {
            String filePath = XML_FILE_PATH.replace("${CLOUD_PROVIDER}", cloudProvider.name().toLowerCase());
            // The XML is turned into a DataObject whose AsaDiscoverers rows are changed in place
            // before they are added.
            DataObject dataObject = Xml2DoConverter.transform(filePath);
            Iterator<Row> rows = dataObject.getRows("AsaDiscoverers");
            while(rows.hasNext()) {
                Row row = rows.next();
                row.set("IS_ENABLED", true);
                row.set("ACCOUNT_ID", accountId);
            }
            // All rows are added together, and any parse, read or persistence error is logged and
            // rethrown as a checked Exception.
            CommonUtil.getAsaPersistence().add(dataObject);
        } catch(SAXException | IOException | DataAccessException e) {
            LOGGER.error("Error while adding discoverers for account id {}.", accountId, e);
            throw new Exception(e);
        }
    }

    // Meant to disable a discoverer for a specific account
    public void disableDiscovererForAccount(Long accountId, String discovererName) {
        // TODO: Implement the same
    }
    
}
