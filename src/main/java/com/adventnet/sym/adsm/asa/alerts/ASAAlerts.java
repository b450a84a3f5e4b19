/*
 * Seeds an account with default alert profiles read from a per-cloud-provider XML file, and only
 * when the account has no ASAAlertProfiles rows yet. The template rows are stamped with the
 * account id and the current time, stored, and then handed to ASAAlertProfileManager so the cache
 * holds them without a new query.
 */
package com.adventnet.sym.adsm.asa.alerts;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;
import java.util.List;

public class ASAAlerts {
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    public static ASAAlerts getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void createAlertProfiles(Long accountId, String cloudProvider) {
        try {
            // The path is relative to the working directory, uses backslash separators and takes
            // cloudProvider as a folder name, so a provider value X gives
            // ..\conf\adap\asa\X\asa-alerts.xml.
            String profile = "..\\conf\\adap\\asa\\" + cloudProvider + "\\asa-alerts.xml";
            if (this.isAlertProfilesEmpty(accountId)) {
                DataObject dobj = Xml2DoConverter.transform(profile);
                this.createDefaultAlertProfile(accountId, dobj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean isAlertProfilesEmpty(Long accountId) {
        // Reads the account's ASAAlertProfiles rows through AsaDOUtil; true means none were found.
        DataObject dobj = AsaDOUtil.getDataObject("ASAAlertProfiles", "ACCOUNT_ID", accountId, 0);
        return dobj.isEmpty();
    }

    /**
     * Rewrites each template row in place: both timestamps get the same per-row time, ALERT_NAME
     * is replaced by its bundle text and ACCOUNT_ID by the given account, and every other column
     * is set back to its own value. The whole DataObject, with rows of any other table it holds,
     * is then added to persistence.
     */
    public void createDefaultAlertProfile(Long accountId, DataObject dobj) {
        try {
            Row row;
            Iterator<?> it = dobj.getRows("ASAAlertProfiles");
            while (it.hasNext()) {
                long creationTime = System.currentTimeMillis();
                row = (Row) it.next();
                List<?> columns = row.getColumns();

                Iterator<?> it1 = columns.iterator();
                String column;

                while (it1.hasNext()) {
                    column = (String) it1.next();
                    switch (column) {
                        case "CREATION_TIME":
                            row.set(column, creationTime);
                            break;
                        case "ALERT_NAME":
                            row.set(column, rb.getString(row.getString(column)));
                            break;
                        case "MODIFICATION_TIME":
                            row.set(column, creationTime);
                            break;
                        case "ACCOUNT_ID":
                            row.set(column, accountId);
                            break;
                        default:
                            row.set(column, row.get(column));
                            break;
                    }
                }
                dobj.updateRow(row);
            }
            CommonUtil.getAsaPersistence().add(dobj);
            // Passing the same DataObject merges the new profiles into the cache; if the add
            // throws, this step is skipped.
            ASAAlertProfileManager.getInstance().setAlertProfilesMap(dobj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static class SingletonHolder {
        private static final ASAAlerts INSTANCE = new ASAAlerts();
    }

}
