package com.adventnet.sym.adsm.common.server.admin.authentication;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Properties;

/**
 * Directory sign-in data: the login's account rows and details come from the self-service
 * product's handler; the configured domain is read from ADSMDomainConfiguration.
 */
public class ADAuthHandler extends com.calvodex.adssp.server.authentication.ADAuthHandler
{
    /**
     * The configuration of the domain whose column (DOMAIN_NAME, DOMAIN_FLAT_NAME ...) holds the
     * value, ignoring case, each column as text; empty when no domain matches.
     */
    public static Properties getDomainDetails(String value, String columnName) throws Exception
    {
        Properties props = new Properties();
        Criteria c = new Criteria(Column.getColumn(DomainHandler.tableName, columnName), value, QueryConstants.EQUAL, false);
        DataObject dObj = CommonUtil.getPersistence().get(DomainHandler.tableName, c);
        if (!dObj.isEmpty()) {
            Row r = dObj.getFirstRow(DomainHandler.tableName);
            for (Object col : r.getColumns()) {
                Object colValue = r.get((String) col);
                if (colValue != null) {
                    props.put(col, String.valueOf(colValue));
                }
            }
        }
        return props;
    }
}
