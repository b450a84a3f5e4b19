/*
 * Consumes lists of PolicyResourceMapping rows from a blocking queue on its own thread, persists
 * them and passes them on to alert processing. Incoming lists are pooled until they reach
 * batchSize. An empty list marks the end of the run: the remaining rows are flushed, asset trends
 * are generated and stale mappings for the accounts are deleted. startTime, taken at construction,
 * is shared by alert processing and by the stale-mapping cutoff.
 */
package com.adventnet.sym.adsm.asa.policyengine;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.sym.adsm.asa.alerts.ASAAlertProcessManager;
import com.adventnet.sym.adsm.asa.core.AssetTrendsCreator;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyRunDBWriter implements Runnable {
    private final static Logger LOGGER = LoggerFactory.getLogger(PolicyRunDBWriter.class);
    private final int batchSize;
    private final long startTime;
    private final List<Long> accounts;
    private final List<Row> rowsToProcess;
    private final BlockingQueue<List<Row>> queue;
    public PolicyRunDBWriter(BlockingQueue<List<Row>> queue, List<Long> accounts, int batchSize) {
        this.queue = queue;
        this.accounts = accounts;
        this.batchSize = batchSize;
        // The writer is built before its producer creates any rows, so every row of this run has a
        // TIMESTAMP at or after this value.
        this.startTime = System.currentTimeMillis();
        this.rowsToProcess = new ArrayList<>();
    }

    @Override
    public void run() {
        LOGGER.info("Started running for accounts: {} at {} ms", accounts, startTime);
        try {
            while (true) {
                List<Row> rowList = queue.take();
                if (rowList.isEmpty()) {
                    if (!rowsToProcess.isEmpty()) {
                        writeAndForwardToAlert(rowsToProcess);
                    }
                    LOGGER.info("Generating asset trends for accounts: {}", accounts);
                    new AssetTrendsCreator().generateTrendData();
                    clearOldMappings();
                    return;
                }
                rowsToProcess.addAll(rowList);
                // Whole lists are appended before the size check, so a write can exceed batchSize:
                // with batchSize 1000, 900 pending rows plus a 500-row list are written as 1400
                // rows.
                if (rowsToProcess.size() >= batchSize) {
                    writeAndForwardToAlert(rowsToProcess);
                    rowsToProcess.clear();
                }
            }
        } catch (InterruptedException | DataAccessException e) {
            LOGGER.error("Failed to get row from queue and failed to add in DB", e);
            throw new RuntimeException(e);
        }
    }

    private void clearOldMappings() {
        LOGGER.info("Deleting old mappings for accounts {} earlier than {} ms", accounts, startTime);
        DeleteQuery deleteQuery = new DeleteQueryImpl("PolicyResourceMapping");
        Join join = new Join("PolicyResourceMapping", "AsaResources", new String[]{"RESOURCE_ID"}, new String[]{"UNIQUE_ID"}, 2);
        deleteQuery.addJoin(join);
        Criteria criteria = new Criteria(new Column("AsaResources", "ACCOUNT_ID"), accounts.toArray(), 8);
        // The TIMESTAMP condition is set against startTime so that rows from this run, all stamped
        // later, are kept, and only these accounts' mappings from before the run are removed, as
        // the log message states.
        criteria = criteria.and(new Criteria(new Column("PolicyResourceMapping", "TIMESTAMP"), startTime, 7));
        deleteQuery.setCriteria(criteria);
        try {
            CommonUtil.getAsaPersistence().delete(deleteQuery);
            LOGGER.info("Deleted old mappings in PolicyResourceMapping for accounts: {}", accounts);
        } catch (DataAccessException e) {
            LOGGER.error("Error while deleting old entries.", e);
        }
    }

    /**
     * The whole batch goes to the database in one add call. Alert processing runs only after that
     * add succeeds, because a DataAccessException skips it.
     */
    private void writeAndForwardToAlert(List<Row> rowsToProcess) throws DataAccessException {
        DataObject dataObject = new WritableDataObject();
        for (Row row : rowsToProcess) {
            dataObject.addRow(row);
        }
        LOGGER.info("Persisting {} rows to PolicyResourceMapping table.", dataObject.size("PolicyResourceMapping"));
        CommonUtil.getAsaPersistence().add(dataObject);

        ASAAlertProcessManager.getInstance().processAlertProfiles(rowsToProcess, startTime, accounts);
    }
}
