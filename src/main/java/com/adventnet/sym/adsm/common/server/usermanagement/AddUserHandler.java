package com.adventnet.sym.adsm.common.server.usermanagement;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

/**
 * Users uploaded from a CSV file for bulk creation or modification: one ADSMAUNamingAttributes
 * row per CSV row (USER_INDEX, its upload USER_CREATION_ID and the outcome CREATION_STATUS,
 * CREATION_MESSAGE) and its values in ADSMAUAttributeValues (by LDAP name).
 */
public class AddUserHandler {

    private static final AddUserHandler INSTANCE = new AddUserHandler();

    public static AddUserHandler getInstance() {
        return INSTANCE;
    }

    /** The ADSMAttributeDetails row whose column has the value; an attribute not listed there is known by that value alone. */
    public Hashtable getAttributeDetails(String columnName, Object value) throws Exception {
        Hashtable details = new Hashtable();
        DataObject obj = DataAccess.get("ADSMAttributeDetails", new Criteria(Column.getColumn("ADSMAttributeDetails", columnName), value, 0, false));
        if (obj.isEmpty()) {
            details.put(columnName, value);
            return details;
        }
        Row row = obj.getFirstRow("ADSMAttributeDetails");
        for (String column : row.getColumns()) {
            if (row.get(column) != null) {
                details.put(column, row.get(column));
            }
        }
        return details;
    }

    /**
     * The upload's rows (matching crit, by USER_INDEX, from offset, at most limit unless -1), each
     * as USER_INDEX and USER_VALUES: per attribute of attributeList that the row has a value for,
     * ATTRIB_LDAP_NAME, ATTRIB_VALUE and ATTRIB_COLUMN_NAME when the attribute has one.
     */
    public ArrayList getUserDetailsList(Long userCreationId, ArrayList<Hashtable> attributeList, int limit, int offset, String sortColumn, Criteria crit,
            boolean onlyFailed, Integer reportId) throws Exception {
        Criteria all = new Criteria(Column.getColumn("ADSMAUNamingAttributes", "USER_CREATION_ID"), userCreationId, 0);
        DataObject rows = DataAccess.get("ADSMAUNamingAttributes", crit == null ? all : all.and(crit));
        rows.sortRows("ADSMAUNamingAttributes", new SortColumn(Column.getColumn("ADSMAUNamingAttributes", "USER_INDEX"), true));
        ArrayList users = new ArrayList();
        Iterator it = rows.getRows("ADSMAUNamingAttributes");
        for (int i = 0; it.hasNext() && (limit < 0 || users.size() < limit); i++) {
            Row row = (Row) it.next();
            if (i < offset) {
                continue;
            }
            Long userIndex = ((Number) row.get("USER_INDEX")).longValue();
            DataObject values = DataAccess.get("ADSMAUAttributeValues", new Criteria(Column.getColumn("ADSMAUAttributeValues", "USER_INDEX"), userIndex, 0));
            ArrayList<Hashtable> userValues = new ArrayList<>();
            for (Hashtable attribute : attributeList) {
                String ldapName = (String) attribute.get("ATTRIB_LDAP_NAME");
                Row value = values.getRow("ADSMAUAttributeValues", new Criteria(Column.getColumn("ADSMAUAttributeValues", "ATTRIB_LDAP_NAME"), ldapName, 0, false));
                if (value == null || value.get("ATTRIB_VALUE") == null) {
                    continue;
                }
                Hashtable entry = new Hashtable();
                entry.put("ATTRIB_LDAP_NAME", ldapName);
                entry.put("ATTRIB_VALUE", value.get("ATTRIB_VALUE"));
                if (attribute.get("ATTRIB_COLUMN_NAME") != null) {
                    entry.put("ATTRIB_COLUMN_NAME", attribute.get("ATTRIB_COLUMN_NAME"));
                }
                userValues.add(entry);
            }
            Hashtable user = new Hashtable();
            user.put("USER_INDEX", userIndex);
            user.put("USER_VALUES", userValues);
            users.add(user);
        }
        return users;
    }

    /** Sets the outcome (CREATION_STATUS, CREATION_MESSAGE) of the row USER_INDEX. */
    public void updateCreationStatus(AdventNetResourceBundle rb, Properties prop) throws Exception {
        DataObject obj = CommonUtil.getPersistence().get("ADSMAUNamingAttributes",
                new Criteria(Column.getColumn("ADSMAUNamingAttributes", "USER_INDEX"), prop.get("USER_INDEX"), 0));
        if (obj.isEmpty()) {
            return;
        }
        Row row = obj.getFirstRow("ADSMAUNamingAttributes");
        row.set("CREATION_STATUS", prop.getProperty("CREATION_STATUS"));
        row.set("CREATION_MESSAGE", prop.getProperty("CREATION_MESSAGE"));
        obj.updateRow(row);
        CommonUtil.getPersistence().update(obj);
    }
}
