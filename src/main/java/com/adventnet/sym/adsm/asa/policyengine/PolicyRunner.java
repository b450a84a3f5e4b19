/*
 * Runs every enabled policy that applies to the cloud providers of a set of accounts and records
 * which resources each policy matches. Policies are fetched page by page in POLICY_ID order and
 * each is evaluated through PolicyEngine. The matching ids become PolicyResourceMapping rows on a
 * bounded queue, and the run outcome is written back to the policy row. A PolicyRunDBWriter thread
 * started in the constructor drains the queue, and an empty list sent after the last page ends it.
 */
package com.adventnet.sym.adsm.asa.policyengine;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PolicyRunner implements Runnable {
    private final static Logger LOGGER = LoggerFactory.getLogger(PolicyRunner.class);
    /**
     * Caps how many row lists can wait in the queue; once it is full, put blocks the runner until
     * the writer catches up.
     */
    private static final int QUEUE_LIMIT = AsaConfigurations.getPolicyRunQueueLimit();
    private static final int RUN_BATCH_SIZE = AsaConfigurations.getPolicyRunBatchSize();
    private final int batchSizeToProcess;
    private final List<Long> accounts;
    private final BlockingQueue<List<Row>> queue = new LinkedBlockingQueue<>(QUEUE_LIMIT);
    public PolicyRunner(List<Long> accounts) {
        this.accounts = accounts;
        // Allows a thousand rows per queue slot: a QUEUE_LIMIT of 10 gives chunks and writer
        // batches of 10000 rows.
        this.batchSizeToProcess = QUEUE_LIMIT * 1000;
        // The writer starts here, before run, so its start time precedes every row timestamp; a
        // runner that is built but never run leaves this thread waiting on the queue.
        Thread thread = new Thread(new PolicyRunDBWriter(queue, accounts, batchSizeToProcess));
        thread.start();
    }

    @Override
    public void run() {
        LOGGER.info("Running policies for the accounts: {}", accounts);
        try {
            updateStatusToDB(false);
            fetchAndExecutePolicies();
        } catch (DataAccessException | QueryConstructionException e) {
            LOGGER.error("Error while running policies for accounts {}.", accounts, e);
        } catch (InterruptedException e) {
            LOGGER.error("Interrupted while waiting for queue to be free.", e);
            throw new RuntimeException("Interrupted while waiting for queue to be free.", e);
        } finally {
            updateStatusToDB(true);
            LOGGER.info("Finished running policies for accounts: {}", accounts);
        }
    }

    private void fetchAndExecutePolicies() throws DataAccessException, QueryConstructionException, InterruptedException {
        // Ranges start at 1 and advance by RUN_BATCH_SIZE. With 50, pages cover rows 1-50, 51-100
        // and so on until a page comes back empty, and the POLICY_ID sort gives the pages a fixed
        // order.
        int startFrom = 1;
        SelectQuery selectQuery = buildPoliciesForAccountsQuery();
        while(true) {
            selectQuery.setRange(new Range(startFrom, RUN_BATCH_SIZE));
            LOGGER.debug("Fetch policies for accounts query: {}", RelationalAPI.getInstance().getSelectSQL(selectQuery));
            DataObject dataObject = CommonUtil.getAsaPersistence().get(selectQuery);
            if(dataObject.isEmpty()) {
                // This empty list is the writer's end signal and is sent only once no policies
                // remain.
                queue.put(new ArrayList<>());
                return;
            }
            // One timestamp per page, so all policies in a page share the same LAST_RUN_TIME.
            long currentTimeEpoch = System.currentTimeMillis();
            Iterator<?> rows = dataObject.getRows("AsaPolicy");
            while(rows.hasNext()) {
                Row row = (Row) rows.next();
                Policy policy = Policy.fromRow(row);
                executePolicy(policy);
                row.set("LAST_RUN_TIME", currentTimeEpoch);
                row.set("FAILURE_REASON", policy.getFailureReason());
                row.set("IS_LAST_RUN_SUCCESS", policy.getIsLastRunSuccess());
                dataObject.updateRow(row);
            }
            // Run outcomes are saved once per page, after every policy in it has run.
            CommonUtil.getAsaPersistence().update(dataObject);
            startFrom += RUN_BATCH_SIZE;
        }
    }

    /**
     * Every exception, including a failed queue put, is caught here, so one bad policy is recorded
     * as a failure and the loop moves on; a success clears any earlier failure reason.
     */
    private void executePolicy(Policy policy) {
        try {
            PolicyEngineRequest request = PolicyEngineRequest.build(new JSONObject(policy.getJsonQuery()));
            JSONObject result = PolicyEngine.run(request, accounts);
            LOGGER.info("\nRunning policy: {}\n{}", policy.getPolicyName(), result.toString(4));
            JSONArray resourceIds = result.getJSONArray("resources");
            createRowAndAddToQueue(policy, resourceIds);
            policy.setIsLastRunSuccess(true);
            policy.setFailureReason(null);
        } catch (Exception e) {
            LOGGER.error("Failed running policy {}:{}", policy.getPolicyId(), policy.getPolicyName(), e);
            policy.setIsLastRunSuccess(false);
            policy.setFailureReason(e.toString());
        }
    }

    /**
     * Splits the ids into lists of at most batchSizeToProcess rows. No ids means nothing is put,
     * which matters because an empty list would end the writer. Ids are parsed from their string
     * form, so both numeric and string JSON values work.
     */
    private void createRowAndAddToQueue(Policy policy, JSONArray resourceIds) throws InterruptedException {
        List<Row> rowList = new ArrayList<>();
        for (Object resourceId : resourceIds) {
            Row row = new Row("PolicyResourceMapping");
            row.set("POLICY_ID", policy.getPolicyId());
            row.set("RESOURCE_ID", Long.parseLong(resourceId.toString()));
            row.set("CLOUD_PROVIDER_ID", policy.getCloudProvider());
            row.set("TIMESTAMP", System.currentTimeMillis());
            rowList.add(row);
            if (rowList.size() >= batchSizeToProcess) {
                queue.put(rowList);
                rowList = new ArrayList<>();
            }
        }
        if (!rowList.isEmpty()) {
            queue.put(rowList);
        }
    }

    /**
     * isEnd picks which of the two time columns is set for the given accounts.
     */
    private void updateStatusToDB(boolean isEnd) {
        UpdateQuery updateQuery = new UpdateQueryImpl("AsaAccountConfiguration");
        if (isEnd) {
            updateQuery.setUpdateColumn("POLICY_RUNNER_END_TIME", System.currentTimeMillis());
        } else {
            updateQuery.setUpdateColumn("POLICY_RUNNER_START_TIME", System.currentTimeMillis());
        }
        updateQuery.setCriteria(new Criteria(new Column("AsaAccountConfiguration", "ACCOUNT_ID"), accounts.toArray(), 8));
        try {
            CommonUtil.getAsaPersistence().update(updateQuery);
        } catch (DataAccessException e) {
            LOGGER.error("Failed to update policy-run time for accounts.", e);
        }
    }
    /**
     * Selects exactly the columns Policy.fromRow reads. Only enabled policies whose cloud provider
     * is among the distinct providers configured for the given accounts are returned.
     */
    private SelectQuery buildPoliciesForAccountsQuery() {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AsaPolicy"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_NAME"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "CLOUD_PROVIDER_ID"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_SEVERITY"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "POLICY_TYPE"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "JSON_QUERY"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "SQL_QUERY"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "LAST_RUN_TIME"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "IS_LAST_RUN_SUCCESS"));
        selectQuery.addSelectColumn(Column.getColumn("AsaPolicy", "FAILURE_REASON"));
        SelectQuery subQuery = new SelectQueryImpl(Table.getTable("AsaAccountConfiguration"));
        subQuery.addSelectColumn(Column.getColumn("AsaAccountConfiguration", "CLOUD_PROVIDER_ID"));
        subQuery.setCriteria(new Criteria(Column.getColumn("AsaAccountConfiguration", "ACCOUNT_ID"), accounts.toArray(), 8));
        subQuery.setDistinct(true);
        Criteria cloudCriteria = new Criteria(Column.getColumn("AsaPolicy", "CLOUD_PROVIDER_ID"), new DerivedColumn("REQUIRED_CLOUD_PROVIDER_ID", subQuery), 8);
        Criteria enabledCriteria = new Criteria(Column.getColumn("AsaPolicy", "IS_ENABLED"), true, 0);
        selectQuery.setCriteria(enabledCriteria.and(cloudCriteria));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn("AsaPolicy", "POLICY_ID"), true));
        return selectQuery;
    }
}
