package com.adventnet.sym.adsm.auditing.server.backupdata;

import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The event data tables a database backup dumps besides the product schema: the physical tables
 * (LOOKUP_TABLENAME) that AUDMetaTable lists for every event table period, and the meta table
 * itself so a restore knows which period each table holds.
 */
public final class BackupEventTables {

    private static final Logger LOGGER = Logger.getLogger(BackupEventTables.class.getName());
    private static final String META = "AUDMetaTable";

    private BackupEventTables() {
    }

    /** Table names, each once, in meta table order; empty when the meta table cannot be read. */
    public static ArrayList<String> getTableList() {
        LinkedHashSet<String> names = new LinkedHashSet<>();
        try {
            DataObject metaDO = CommonUtil.getPersistence().get(META, (com.adventnet.ds.query.Criteria) null);
            if (!metaDO.isEmpty()) {
                names.add(META);
                for (Iterator<?> it = metaDO.getRows(META); it.hasNext();) {
                    Row row = (Row) it.next();
                    Object lookup = row.get("LOOKUP_TABLENAME");
                    if (lookup != null && !lookup.toString().isEmpty()) {
                        names.add(lookup.toString());
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to list the event tables to back up", ex);
        }
        return new ArrayList<>(names);
    }
}
