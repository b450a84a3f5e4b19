/*
 * Records each user's most recent logon time on a single background thread. addOrUpdateRow only
 * enqueues the row, and the worker started by the singleton's constructor takes rows one at a time
 * in arrival order and writes them. Because one thread does every write, two rows for the same SID
 * are never compared and stored at the same time.
 */
package com.adventnet.sym.adsm.auditing.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps each user's last logon (AUDUserLastLogonInfo: USER_SID, TIME_GENERATED) from the
 * successful Kerberos logon rows; a worker thread writes them so that event processing does not
 * wait for the database. An older logon never overwrites a newer one.
 */
public class LastLogonUpdateQueue implements Runnable {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");
    private static final String TABLE = "AUDUserLastLogonInfo";
    private static final LastLogonUpdateQueue INSTANCE = new LastLogonUpdateQueue();

    /**
     * Unbounded, so offer never refuses a row; a null row makes offer throw NullPointerException
     * in the caller.
     */
    private final LinkedBlockingQueue<Row> queue = new LinkedBlockingQueue<>();

    private LastLogonUpdateQueue() {
        Thread worker = new Thread(this, "LastLogonUpdateQueue");
        // Daemon, so the endless loop does not keep the JVM from exiting.
        worker.setDaemon(true);
        worker.start();
    }

    public static LastLogonUpdateQueue getInstance() {
        return INSTANCE;
    }

    public void addOrUpdateRow(Row logonRow) {
        queue.offer(logonRow);
    }

    @Override
    public void run() {
        while (true) {
            try {
                store(queue.take());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Unable to update the last logon", e);
            }
        }
    }

    private void store(Row logonRow) throws Exception {
        Object sid = logonRow.get("SID_STRING");
        if (sid == null) {
            sid = logonRow.get("USER_SID");
        }
        Object time = logonRow.get("TIME_GENERATED");
        // Rows with neither SID column or without a time are dropped without a log entry.
        if (sid == null || time == null) {
            return;
        }
        Row stored = CommonUtil.getPersistence().get(TABLE,
                new Criteria(Column.getColumn(TABLE, "USER_SID"), sid.toString(), 0))
                .getRow(TABLE);
        // Both times are compared as longs parsed from their text. With a stored 1000, a new time
        // of 900 or 1000 keeps the stored row, and 1100 replaces it.
        if (stored != null && stored.get("TIME_GENERATED") != null
                && Long.parseLong(stored.get("TIME_GENERATED").toString()) >= Long.parseLong(time.toString())) {
            return;
        }
        Row row = new Row(TABLE);
        row.set("USER_SID", sid.toString());
        row.set("TIME_GENERATED", time);
        CommonUtil.addOrUpdateRow("USER_SID", sid.toString(), row, TABLE);
    }
}
