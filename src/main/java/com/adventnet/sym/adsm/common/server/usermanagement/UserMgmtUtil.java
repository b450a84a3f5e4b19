package com.adventnet.sym.adsm.common.server.usermanagement;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.StrUtil;

import java.util.ArrayList;
import java.util.Properties;

/**
 * Look-ups that the user forms make on the synced directory and on the domain's groups (groupList:
 * Properties with the group's DISTINGUISHED_NAME and SID_STRING).
 */
public class UserMgmtUtil {

    /** The drives a home folder can be connected to, C: to Z:. */
    public static final ArrayList<String> homeDriveList = new ArrayList<>();

    static {
        for (char drive = 'C'; drive <= 'Z'; drive++) {
            homeDriveList.add(drive + ":");
        }
    }

    /** The group of groupList with the DN, or null. */
    public static Properties getPropertiesfromDN(String dn, ArrayList groupList) {
        for (Object group : groupList == null ? new ArrayList() : groupList) {
            if (dn.equalsIgnoreCase(((Properties) group).getProperty("DISTINGUISHED_NAME"))) {
                return (Properties) group;
            }
        }
        return null;
    }

    /** The group of groupList whose SID ends in the relative id, or an empty Properties. */
    public static Properties getPropertiesfromRID(String rid, ArrayList groupList) {
        for (Object group : groupList == null ? new ArrayList() : groupList) {
            String sid = ((Properties) group).getProperty("SID_STRING");
            if (sid != null && sid.endsWith("-" + rid)) {
                return (Properties) group;
            }
        }
        return new Properties();
    }

    /** The shown name of a mail recipient (user, else group) by DN: its display name or name, else the DN's CN. */
    public static String getMOBDisplayNameFromDN(String domainName, String dn) throws Exception {
        for (String[] table : new String[][] {{"ADSMUserGeneralDetails", "DISPLAY_NAME"}, {"ADSMGroupGeneralDetails", "NAME"}}) {
            Criteria crit = new Criteria(Column.getColumn(table[0], "DISTINGUISHED_NAME"), dn, 0, false)
                    .and(new Criteria(Column.getColumn(table[0], "DOMAIN_NAME"), domainName, 0, false));
            DataObject obj = CommonUtil.getPersistence().get(table[0], crit);
            if (!obj.isEmpty() && obj.getFirstValue(table[0], table[1]) != null) {
                return (String) obj.getFirstValue(table[0], table[1]);
            }
        }
        return StrUtil.getCNFromDN(dn);
    }

    /** The display name of the domain's user whose column has the value; "" when there is none or it can't be read. */
    public static String getDisplayName(String domainName, String column, String value) {
        try {
            Criteria crit = new Criteria(Column.getColumn("ADSMUserGeneralDetails", column), value, 0, false)
                    .and(new Criteria(Column.getColumn("ADSMUserGeneralDetails", "DOMAIN_NAME"), domainName, 0, false));
            DataObject obj = CommonUtil.getPersistence().get("ADSMUserGeneralDetails", crit);
            Object name = obj.isEmpty() ? null : obj.getFirstValue("ADSMUserGeneralDetails", "DISPLAY_NAME");
            return name == null ? "" : name.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
