/*
 * Stores program (server command) actions across several tables and reads them back as
 * ProgramActionDTO objects. Creating an action takes a command row, a notification row and either
 * host or resource mapping rows. Updates rewrite the command and notification rows in place, while
 * the delete methods clear mappings so they can be added again. Every write method wraps any
 * failure in an ActionException tagged with the action id and closes its statement in finally. The
 * reader joins all the tables, so an action is returned only once its AM_ACTIONPROFILE,
 * AM_SERVERCMDACTION and AM_EXECUTE_ACTION_STATUS rows all exist.
 */
package com.me.apm.actions.program.dao;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.me.apm.actions.ActionException;
import com.me.apm.actions.api.v3.ActionsErrorCodesImpl;
import com.me.apm.actions.api.v3.model.ActionBHConfig;
import com.me.apm.actions.program.model.ProgramActionDTO;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no fields; each method prepares, runs and closes its own statement from AMConnectionPool.
 */
public class ProgramActionDAO {

    /**
     * Writes the AM_SERVERCMDACTION row for an action whose id is already set on the DTO;
     * getProgramActionDetails needs this row, through its inner join, to return the action.
     */
    public void addProgramActionEntry(ProgramActionDTO programAction) throws ActionException {
            PreparedStatement ps = null;
            try {
                // No column list is given, so the seven values bind by the table's declared column
                // order; the update method names the same fields as COMMAND, APPENDERROR,
                // APPENDOUT, ABORTAFTER, DIRTOEXECUTE and TYPE, with ID as its key.
                ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_SERVERCMDACTION VALUES (?,?,?,?,?,?,?)");
                ps.setLong(1, programAction.getActionId());
                ps.setString(2, programAction.getCommand());
                // APPENDERROR and APPENDOUT are written as 0 both here and in the update.
                ps.setInt(3, 0);
                ps.setInt(4, 0);
                ps.setInt(5, programAction.getTimeout());
                ps.setString(6, FormatUtil.decodeSplCharacters(programAction.getDirectory()));
                // The reader takes the selection mode from
                // AM_ACTIONHOST_MAPPER.HOST_SELECTION_TYPE, not from this column.
                ps.setInt(7, programAction.getTargetHostsAsInt());
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e){
                // Any failure while preparing or executing surfaces as one ActionException
                // carrying the action id, with the cause attached.
                throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_INSERT_DB_ERROR.setInfo("actionID",programAction.getActionId()),e);
            } finally{
                AMConnectionPool.closePreparedStatement(ps);
            }            
    }

    /**
     * Inserts one mapping row per host id in a single batch, rebinding both parameters before each
     * addBatch call. A null element fails on unboxing in setLong and is reported as an insert
     * error.
     */
    public void addProgramActionHostMapping(long actionID, List<Long> hostID) throws ActionException {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTIONHOST_MAPPER (ACTIONID, HOSTID) VALUES (?,?)");
                for (Long id : hostID) {
                    ps.setLong(1, actionID);
                    ps.setLong(2, id);
                    ps.addBatch();
                }
                // Nothing is sent until this call, so an exception inside the loop means no rows
                // from this batch are written.
                AMConnectionPool.executeBatch(ps);
            } catch (Exception e) {
                throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_INSERT_DB_ERROR.setInfo("actionID", actionID), e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
    }

    /**
     * Same batching as the host mapping, but into AM_ACTION_ASSOCIATED_RESOURCES, whose ID column
     * holds the action id; the reader uses these rows when the selection type is 3.
     */
    public void addProgramActionResourceMapping(long actionID, List<Long> resourceID) throws ActionException {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_ACTION_ASSOCIATED_RESOURCES (ID,RESOURCEID) VALUES (?,?)");
                for (Long id : resourceID) {
                    ps.setLong(1, actionID);
                    ps.setLong(2, id);
                    ps.addBatch();
                }
                AMConnectionPool.executeBatch(ps);
            } catch (Exception e) {
                throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_INSERT_DB_ERROR.setInfo("actionID", actionID), e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
    }

    /**
     * Creates the AM_EXECUTE_ACTION_STATUS row; the reader's inner join on this table drops any
     * action that lacks it.
     */
    public void addProgramNotificationDetails(ProgramActionDTO programAction) throws ActionException {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("INSERT INTO AM_EXECUTE_ACTION_STATUS(ID, SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, RESPONSETYPE) VALUES(?, ?, ?, ?)");
                ps.setLong(1, programAction.getActionId());
                // A missing notification is stored as 0, e.g. a null failure id yields
                // ERROR_EMAIL_ACTION_ID = 0 while a success id of 12 is stored as 12.
                ps.setLong(2, programAction.getSuccessNotificationId() == null ? 0 : programAction.getSuccessNotificationId());
                ps.setLong(3, programAction.getFailureNotificationId() == null ? 0 : programAction.getFailureNotificationId());
                // RESPONSETYPE is fixed at 2 on insert and on update alike.
                ps.setInt(4, 2);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_INSERT_DB_ERROR.setInfo("actionID", programAction.getActionId()), e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
    }
    
    /**
     * Rewrites every stored field of the command row, matched by ID; host and resource mappings
     * are left alone and change only through the delete and add methods.
     */
    public void updateProgramActionEntry(ProgramActionDTO programAction) throws ActionException {
            PreparedStatement ps = null;
                StringBuilder queryBuffer = null;
            try {
                queryBuffer = new StringBuilder();
                queryBuffer.append("UPDATE ").append("AM_SERVERCMDACTION");
                queryBuffer.append(" SET ");
                queryBuffer.append("COMMAND=? , APPENDERROR=? , APPENDOUT=?, ABORTAFTER=? , DIRTOEXECUTE=?, TYPE=? ");
                queryBuffer.append("WHERE ID = ?");
                ps = AMConnectionPool.getConnection().prepareStatement(queryBuffer.toString());
                ps.setString(1, programAction.getCommand());
                ps.setInt(2, 0);
                ps.setInt(3, 0);
                ps.setInt(4, programAction.getTimeout());
                ps.setString(5, FormatUtil.decodeSplCharacters(programAction.getDirectory()));
                ps.setInt(6, programAction.getTargetHostsAsInt());
                // ID is bound last because the WHERE placeholder follows the six SET placeholders.
                ps.setLong(7, programAction.getActionId());
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_UPDATE_DB_ERROR.setInfo("actionID", programAction.getActionId()), e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
    }

    /**
     * Removes every host mapping for the action; a null id fails on unboxing in setLong and is
     * reported as a delete error.
     */
    public void deleteProgramActionHostMappings(Long actionID) throws ActionException {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTIONHOST_MAPPER WHERE ACTIONID = ?");
                ps.setLong(1, actionID);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_DELETE_DB_ERROR.setInfo("actionID", actionID), e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
    }

    /**
     * Matches on the ID column, which holds the action id in this table.
     */
    public void deleteProgramActionResourceMappings(Long actionID) throws ActionException {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("DELETE FROM AM_ACTION_ASSOCIATED_RESOURCES WHERE ID =  ?");
                    ps.setLong(1, actionID);
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_DELETE_DB_ERROR.setInfo("actionID", actionID), e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
    }

    /**
     * Mirrors addProgramNotificationDetails with the same 0 default for missing ids; if the action
     * has no row yet, the update matches nothing and no row is created.
     */
    public void updateProgramNotificationDetails(ProgramActionDTO programAction) throws ActionException {
            PreparedStatement ps = null;
            try {
                ps = AMConnectionPool.getConnection().prepareStatement("UPDATE AM_EXECUTE_ACTION_STATUS SET SUCCESS_EMAIL_ACTION_ID = ?, ERROR_EMAIL_ACTION_ID = ?, RESPONSETYPE = ? WHERE ID = ?");
                ps.setLong(1, programAction.getSuccessNotificationId() == null ? 0 : programAction.getSuccessNotificationId());
                ps.setLong(2, programAction.getFailureNotificationId() == null ? 0 : programAction.getFailureNotificationId());
                ps.setInt(3, 2);
                ps.setLong(4, programAction.getActionId());
                AMConnectionPool.executeUpdateStmt(ps);
            } catch (Exception e) {
                throw new ActionException(ActionsErrorCodesImpl.PROGRAM_ACTION_UPDATE_DB_ERROR.setInfo("actionID", programAction.getActionId()), e);
            } finally {
                AMConnectionPool.closePreparedStatement(ps);
            }
    }

    /**
     * An empty list adds no WHERE filter, so every program action is loaded.
     */
    public List<ProgramActionDTO> getProgramActionDetails() {
        return getProgramActionDetails(new ArrayList<>());
    }

    /**
     * Optionally limited to the given ids, merges the several joined rows of each action into one
     * DTO keyed by ACTION_ID. On any exception the stack trace is printed and an empty list is
     * returned, because actions is only replaced after the loop completes.
     */
    public List<ProgramActionDTO> getProgramActionDetails(List<Long> actionID) {
        List<ProgramActionDTO> actions = new ArrayList<>();
        Map<Long, ProgramActionDTO> actionMap = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            StringBuilder query = new StringBuilder();
            query.append("SELECT AM_ACTIONPROFILE.ID AS ACTION_ID, ")
                 .append("AM_ACTIONPROFILE.NAME, AM_ACTIONPROFILE.ENABLE, AM_ACTIONPROFILE.TYPE AS ACTION_TYPE, ")
                 .append("AM_SERVERCMDACTION.COMMAND, AM_SERVERCMDACTION.ABORTAFTER, AM_SERVERCMDACTION.DIRTOEXECUTE AS DIRECTORYTOEXECUTE, ")
                 .append("AM_SERVERCMDACTION.TYPE AS SERVER_CMD_TYPE, ")
                 .append("AM_ACTIONHOST_MAPPER.HOST_SELECTION_TYPE, AM_ACTIONHOST_MAPPER.HOSTID, ")
                 .append("AM_ACTION_ASSOCIATED_RESOURCES.RESOURCEID, ")
                 .append("AM_ACTION_BUSINESSHOURMAPPER.BUSINESSHOURID, AM_ACTION_BUSINESSHOURMAPPER.TYPE AS BH_TYPE ")
                 .append("FROM AM_ACTIONPROFILE ")
                 .append("INNER JOIN AM_SERVERCMDACTION ON AM_SERVERCMDACTION.ID = AM_ACTIONPROFILE.ID ")
                 .append("LEFT JOIN AM_ACTIONHOST_MAPPER ON AM_ACTIONHOST_MAPPER.ACTIONID = AM_ACTIONPROFILE.ID ")
                 .append("LEFT JOIN AM_ACTION_ASSOCIATED_RESOURCES ON AM_ACTION_ASSOCIATED_RESOURCES.ID = AM_ACTIONPROFILE.ID ")
                 .append("INNER JOIN AM_EXECUTE_ACTION_STATUS ON AM_EXECUTE_ACTION_STATUS.ID = AM_ACTIONPROFILE.ID ")
                 .append("LEFT JOIN AM_ACTION_BUSINESSHOURMAPPER ON AM_ACTION_BUSINESSHOURMAPPER.ACTIONID = AM_ACTIONPROFILE.ID");
            // Null and empty both skip the filter; otherwise the text from
            // DBQueryUtil.getInPreparedStmt for that many ids is appended, and the loop below
            // binds its parameters in list order from index 1.
            if (actionID != null && !actionID.isEmpty()) {
                query.append(" WHERE AM_ACTIONPROFILE.ID ").append(DBQueryUtil.getInPreparedStmt(actionID.size()));
            }
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            int index = 0;
            if (actionID != null && !actionID.isEmpty()) {
                for (index = 0; index < actionID.size(); ++index) {
                    ps.setLong(index + 1, actionID.get(index));
                }
            }
            rs = AMConnectionPool.executeQuery(ps);
            // The left joins can yield several rows per action, one for each host or resource
            // match.
            while (rs.next()) {
                long currentActionID = rs.getLong("ACTION_ID");
                ProgramActionDTO actionDetails = new ProgramActionDTO();
                // JDBC returns 0 for a NULL column, so an action without a host mapping row gets
                // selection type 0 and takes the host branch.
                int hostSelectionType = rs.getInt("HOST_SELECTION_TYPE");
                // Later rows for a known action only add one id to the list picked by that row's
                // selection type; name, command, timeout and business-hour data come from the
                // first row alone.
                if (actionMap.containsKey(currentActionID)) {
                    actionDetails = actionMap.get(currentActionID);
                    if (hostSelectionType == 3) {
                        List<Long> resourceID = actionDetails.getMonitorGroupId();
                        // When the resource join found no row, getLong yields 0 and a 0 is added
                        // to the list.
                        resourceID.add(Long.valueOf(rs.getLong("RESOURCEID")));
                        actionDetails.setMonitorGroupId(resourceID);
                    } else {
                        List<Long> hostID = actionDetails.getHostId();
                        hostID.add(Long.valueOf(rs.getLong("HOSTID")));
                        actionDetails.setHostId(hostID);
                    }
                } else {
                    actionDetails.setActionId(currentActionID);
                    // Every DTO built here gets type 3, whatever AM_ACTIONPROFILE.TYPE holds.
                    actionDetails.setType(3);
                    actionDetails.setDisplayName(rs.getString("NAME"));
                    actionDetails.setCommand(rs.getString("COMMAND"));
                    actionDetails.setTimeout(rs.getInt("ABORTAFTER"));
                    actionDetails.setDirectory(rs.getString("DIRECTORYTOEXECUTE"));
                    actionDetails.setTargetHosts(hostSelectionType);
                    if (hostSelectionType == 3) {
                        List<Long> resourceID = new ArrayList<>();
                        resourceID.add(Long.valueOf(rs.getLong("RESOURCEID")));
                        actionDetails.setMonitorGroupId(resourceID);
                    } else {
                        List<Long> hostID = new ArrayList<>();
                        hostID.add(Long.valueOf(rs.getLong("HOSTID")));
                        actionDetails.setHostId(hostID);
                    }
                    // Business hours count as enabled only when the left join found a non-zero
                    // BUSINESSHOURID; a missing row reads as 0 and leaves the config unset.
                    boolean bhEnabled = (rs.getLong("BUSINESSHOURID") != 0l ? true : false);
                    actionDetails.setBHEnabled(bhEnabled);
                    if (bhEnabled) {
                        ActionBHConfig businessHourConfig = new ActionBHConfig();
                        businessHourConfig.setBusinessHourId(rs.getLong("BUSINESSHOURID"));
                        businessHourConfig.setExecuteWhen(rs.getInt("BH_TYPE"));
                        actionDetails.setBusinessHourConfig(businessHourConfig);
                    }
                }
                // The lists were changed in place, so putting an existing entry back just keeps
                // the same object in the map.
                actionMap.put(currentActionID, actionDetails);

            }
            // Built from HashMap values, so the result order follows neither the given ids nor the
            // query rows.
            actions = new ArrayList<>(actionMap.values());
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return actions;
    }

}
