/*
 * Records and reports the outcome of agent connection tests, kept in AUDAgentTestConnectionStatus
 * with one row per agent object GUID and connection id. RPC tests go through AgentSyncTask and
 * HTTP tests through SyncAgent. updateLastCommunicationStatus writes a test's outcome back, but
 * only for agents present in AUDAgentMSIDetails. getCommunicationTimeAndStatus joins the
 * connection definitions in AUDAgentTestConnection with those status rows to build display maps,
 * and getCommunicationStatus reads the stored flag for a single connection.
 */
package com.adventnet.sym.adsm.auditing.server.agent.sync;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.manageagent.ManageAgentConfig;
import com.adventnet.sym.adsm.auditing.server.agent.rpc.SyncAgent;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentCommunicationUtil {

    /**
     * The holder class is initialised, and the single instance built, only when getInstance first
     * reads INSTANCE.
     */
    private static class SingletonHolder {

        public static final AgentCommunicationUtil INSTANCE = new AgentCommunicationUtil();
    }

    public static AgentCommunicationUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }
    /**
     * Shared by the static methods; rb turns each connection's CONNECTION_DISPLAY_NAME key into
     * the NAME shown to users.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger agentlogger = Logger.getLogger("AgentLogger");

    /**
     * update last communication status
     *
     * @param serverAgent
     * @param connectionId
     * @param time
     * @param status
     * @return boolean
     */
    public boolean updateLastCommunicationStatus(ComputerAgent serverAgent, Long connectionId, Long time, Boolean status) {
        String tableName = "AUDAgentTestConnectionStatus";
        // The agent must already have an AUDAgentMSIDetails row; otherwise nothing is written and
        // the method still returns true.
        Criteria serverCriteria = new Criteria(Column.getColumn("AUDAgentMSIDetails", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
        try {
            DataObject dobj = CommonUtil.getPersistence().get("AUDAgentMSIDetails", serverCriteria);

            if (!dobj.isEmpty()) {
                serverCriteria = new Criteria(Column.getColumn(tableName, "OBJECT_GUID"), serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
                serverCriteria = serverCriteria.and(new Criteria(Column.getColumn(tableName, "CONNECTION_ID"), connectionId, QueryConstants.EQUAL));
                dobj = CommonUtil.getPersistence().get(tableName, serverCriteria);
                Row row = null;
                // Upsert: an existing row for this GUID and connection id is reused, otherwise a
                // new row is built, and the same emptiness check below chooses between updateRow
                // and addRow.
                if (!dobj.isEmpty()) {
                    row = dobj.getRow(tableName);
                } else {
                    row = new Row(tableName);
                }
                row.set("CONNECTION_ID", connectionId);
                row.set("CONNECTION_STATUS", status);
                row.set("SERVER_ID", serverAgent.getServerId());
                row.set("OBJECT_GUID", serverAgent.getServerObjectGuid());
                // A success moves both timestamps but a failure moves only LAST_ATTEMPT_TIME, so
                // LAST_SYNC_TIME keeps the time of the last successful test.
                if (status) {
                    row.set("LAST_ATTEMPT_TIME", time);
                    row.set("LAST_SYNC_TIME", time);
                } else {
                    row.set("LAST_ATTEMPT_TIME", time);
                }
                if (!dobj.isEmpty()) {
                    dobj.updateRow(row);
                } else {
                    dobj.addRow(row);
                }
                CommonUtil.getPersistence().update(dobj);

            }

        } catch (DataAccessException e) {
            // Database errors are logged and swallowed, so the return value cannot tell a failed
            // write from a successful one.
            agentlogger.log(Level.SEVERE, "error in updating last communication status", e);

        }
        return true;
    }

    /**
     * test RPC communication
     *
     * @param serverAgent
     * @return Boolean
     */
    public static Boolean testRPCCommunication(ComputerAgent serverAgent) {
        // The RPC test is a real push of the server configuration through
        // AgentSyncTask.syncConfiguration, and the "status" entry of its result map is the answer.
        return ((Boolean) AgentSyncTask.syncConfiguration(serverAgent, ManageAgentConfig.SERVER_CONF).get("status")).booleanValue();
    }

    /**
     * test HTTP communication
     *
     * @param serverAgent
     * @return Boolean
     */
    public static Boolean testHTTPCommunication(ComputerAgent serverAgent) {
        boolean success = Boolean.FALSE;
        // Only a response of 0 counts as success; every other value yields false.
        long response = SyncAgent.getInstance().testAgentHttpCommunication(serverAgent);
        if (response == 0) {
            success = true;
        }
        return success;
    }

    /**
     * get status and last communication time
     *
     * @param serverAgent
     * @return ArrayList<HashMap<String, Object>>
     * @throws Exception
     */
    public static ArrayList<HashMap<String, Object>> getCommunicationTimeAndStatus(ComputerAgent serverAgent) throws Exception {

        String baseTable = "AUDAgentTestConnection";
        String referenceTable = "AUDAgentTestConnectionStatus";
        Table table = new Table(baseTable);
        SelectQuery selectQuery = new SelectQueryImpl(table);
        // serverCriteria is not added to the query, which loads every connection definition with
        // the status rows of all agents; it is applied later, in memory, when picking each
        // connection's status row.
        Criteria serverCriteria = DataObjectUtill.generateCriteria(referenceTable, "OBJECT_GUID", serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
        // Status rows whose SERVER_ID is null also match, besides those of this agent's object
        // GUID.
        serverCriteria = serverCriteria.or(new Criteria(Column.getColumn(referenceTable, "SERVER_ID"), null, QueryConstants.EQUAL));
        Join join = new Join(baseTable, referenceTable, new String[]{"CONNECTION_ID"}, new String[]{"CONNECTION_ID"}, Join.LEFT_JOIN);
        ArrayList<HashMap<String, Object>> communticationTimeAndStatus = new ArrayList<HashMap<String, Object>>();
        selectQuery.addJoin(join);
        // Ascending CONNECTION_ID order fixes the order of the returned list.
        SortColumn sortColumn = new SortColumn("AUDAgentTestConnection", "CONNECTION_ID", true);
        selectQuery.addSortColumn(sortColumn);
        Column column = Column.getColumn(null, "*");
        selectQuery.addSelectColumn(column);
        DataObject dataObject = CommonUtil.getPersistence().get(selectQuery);
        if (!dataObject.isEmpty()) {
            Iterator baseItrerator = dataObject.getRows(baseTable);
            Row referenceRow = null;
            Row baseRow = null;
            while (baseItrerator.hasNext()) {
                HashMap<String, Object> communication = new HashMap();
                baseRow = (Row) baseItrerator.next();
                Criteria criteria = new Criteria(Column.getColumn(referenceTable, "CONNECTION_ID"), baseRow.get("CONNECTION_ID"), QueryConstants.EQUAL);
                // For agents that are not Windows the extra condition lets only the
                // HTTP_COMMUNICATION connection match, so every other connection is skipped.
                if (!serverAgent.getIsWindows()) {
                    criteria = criteria.and(new Criteria(Column.getColumn(referenceTable, "CONNECTION_ID"), ManageAgentConfig.HTTP_COMMUNICATION, QueryConstants.EQUAL));
                }
                // A connection for which no status row matches (null here) adds no entry to the
                // result.
                referenceRow = dataObject.getRow(referenceTable, criteria.and(serverCriteria));
                if (referenceRow != null) {

                    communication.put("ACTION", baseRow.get("CONNECTION_ID"));
                    communication.put("NAME", rb.getObject((String) baseRow.get("CONNECTION_DISPLAY_NAME")));
                    // Defaults: "-" remains for TIME and ATTEMPT_TIME when the stored column is
                    // null, and STATUS is overwritten below.
                    communication.put("TIME", "-");
                    communication.put("STATUS", Boolean.FALSE);
                    communication.put("ATTEMPT_TIME", "-");
                    if (referenceRow.get("LAST_SYNC_TIME") != null) {
                        Long timeInMillis = (Long) referenceRow.get("LAST_SYNC_TIME");
                        // A value shorter than 13 digits is taken as seconds and scaled to
                        // milliseconds, and both forms are then divided back, so TIME is always
                        // seconds: 1234567890 becomes 1234567890000 then 1234567890, and
                        // 1234567890123 becomes 1234567890.
                        if (referenceRow.get("LAST_SYNC_TIME").toString().length() < 13) {
                            timeInMillis = ((Long) referenceRow.get("LAST_SYNC_TIME")) * 1000;
                        }
                        communication.put("TIME", timeInMillis / 1000);
                    }
                    if (referenceRow.get("LAST_ATTEMPT_TIME") != null) {
                        Long timeInMillis = (Long) referenceRow.get("LAST_ATTEMPT_TIME");
                        if (referenceRow.get("LAST_ATTEMPT_TIME").toString().length() < 13) {
                            timeInMillis = ((Long) referenceRow.get("LAST_ATTEMPT_TIME")) * 1000;
                        }
                        communication.put("ATTEMPT_TIME", timeInMillis / 1000);
                    }
                    // The stored flag replaces the FALSE default and is returned as a canonical
                    // Boolean constant.
                    communication.put("STATUS", ((Boolean) referenceRow.get("CONNECTION_STATUS")) ? Boolean.TRUE : Boolean.FALSE);
                    communticationTimeAndStatus.add(communication);
                }
            }
        }
        return communticationTimeAndStatus;
    }

    /**
     * get connection status
     *
     * @param serverAgent
     * @param communicationId
     * @return Boolean
     * @throws DataAccessException
     */
    public static Boolean getCommunicationStatus(ComputerAgent serverAgent, Long communicationId) throws DataAccessException {
        // False is returned when no status row exists for this agent and connection.
        Boolean status = Boolean.FALSE;
        Criteria criteria = new Criteria(Column.getColumn("AUDAgentTestConnectionStatus", "OBJECT_GUID"), serverAgent.getServerObjectGuid(), QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(Column.getColumn("AUDAgentTestConnectionStatus", "CONNECTION_ID"), communicationId, QueryConstants.EQUAL));
        DataObject dobj = CommonUtil.getPersistence().get("AUDAgentTestConnectionStatus", criteria);
        if (!dobj.isEmpty()) {
            Row row = dobj.getRow("AUDAgentTestConnectionStatus");
            if (row != null) {
                status = ((Boolean) row.get("CONNECTION_STATUS")) ? Boolean.TRUE : Boolean.FALSE;
            }
        }
        return status;
    }
}
