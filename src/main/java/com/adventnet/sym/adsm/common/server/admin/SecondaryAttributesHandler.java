package com.adventnet.sym.adsm.common.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.UserUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The directory attributes of a domain that hold users' mail addresses and mobile numbers for
 * verification codes (SSPSecondaryAttributes: DOMAIN_NAME, ATTRIBUTE_TYPE MAIL or MOBILE,
 * ATTRIBUTE_NAME, IS_ENABLED).
 */
public class SecondaryAttributesHandler
{
    public static final String TABLE = "SSPSecondaryAttributes";

    /** The domain's attributes by type, "mail" and "mobile": each ATTRIBUTE_NAME and IS_ENABLED ("true"/"false"). */
    public static JSONObject getAttributeDetails(String domainName) throws Exception
    {
        JSONObject details = new JSONObject();
        Iterator it = rows(domainName, null).getRows(TABLE);
        while (it.hasNext()) {
            Row r = (Row) it.next();
            String type = ((String) r.get("ATTRIBUTE_TYPE")).toLowerCase();
            if (!details.has(type)) {
                details.put(type, new JSONArray());
            }
            details.getJSONArray(type).put(new JSONObject()
                    .put("ATTRIBUTE_NAME", r.get("ATTRIBUTE_NAME"))
                    .put("IS_ENABLED", String.valueOf(Boolean.TRUE.equals(r.get("IS_ENABLED")))));
        }
        return details;
    }

    /** The names of the domain's enabled attributes of the type (MAIL or MOBILE). */
    public static List<String> getAttributes(String domainName, String attributeType) throws Exception
    {
        List<String> names = new ArrayList<String>();
        Iterator it = rows(domainName, attributeType).getRows(TABLE);
        while (it.hasNext()) {
            Row r = (Row) it.next();
            if (Boolean.TRUE.equals(r.get("IS_ENABLED"))) {
                names.add((String) r.get("ATTRIBUTE_NAME"));
            }
        }
        return names;
    }

    /** The user's values of the domain's enabled mail (MAIL_IDS) and mobile (MOBILE_NUMBERS) attributes. */
    public static Properties getNotificationAttributes(String logonName, String domainName) throws Exception
    {
        Properties values = getNotificationAttributes(logonName, domainName, "MAIL");
        values.putAll(getNotificationAttributes(logonName, domainName, "MOBILE"));
        return values;
    }

    /** The user's values of the domain's enabled attributes of the type: MAIL_IDS for MAIL, else MOBILE_NUMBERS. */
    public static Properties getNotificationAttributes(String logonName, String domainName, String attributeType) throws Exception
    {
        ArrayList values = new ArrayList();
        List<String> attributes = getAttributes(domainName, attributeType);
        if (!attributes.isEmpty()) {
            Properties domainProps = new Properties();
            domainProps.setProperty("DOMAIN_NAME", domainName);
            Properties attrValues = UserUtil.getObjValList(logonName, domainProps, attributes);
            for (String attribute : attributes) {
                if (attrValues.get(attribute) instanceof List) {
                    values.addAll((List) attrValues.get(attribute));
                }
            }
        }
        Properties result = new Properties();
        result.put("MAIL".equalsIgnoreCase(attributeType) ? "MAIL_IDS" : "MOBILE_NUMBERS", values);
        return result;
    }

    private static DataObject rows(String domainName, String attributeType) throws Exception
    {
        Criteria c = new Criteria(Column.getColumn(TABLE, "DOMAIN_NAME"), domainName, QueryConstants.EQUAL, false);
        if (attributeType != null) {
            c = c.and(new Criteria(Column.getColumn(TABLE, "ATTRIBUTE_TYPE"), attributeType, QueryConstants.EQUAL, false));
        }
        return CommonUtil.getPersistence().get(TABLE, c);
    }
}
