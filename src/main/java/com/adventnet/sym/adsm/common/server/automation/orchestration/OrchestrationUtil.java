/*
 * Executes an orchestration template against one object and records the outcome. executeTemplate
 * first stores a run row marked running, then loads the template's blocks and runs each through
 * runBlock in ascending BLOCK_ORDER with one shared OrchestrationMacro. It collects a status row
 * per block, writes them together, and finally marks the run succeeded or failed. runBlock builds
 * each action by reflection from its class name and hands it the macro and its parsed properties.
 */
package com.adventnet.sym.adsm.common.server.automation.orchestration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions.ADMPIMBlockAction;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Runs an orchestration template on one object: the template's blocks (ADMPOrchestrationBlock,
 * in BLOCK_ORDER) are action classes run one after the other with their configured properties.
 * Each run is an ADMPOrchestrationExecution row and each block leaves an
 * ADMPOrchestrationBlockStatus row with the status and message its action set.
 */
public class OrchestrationUtil {

    private static final Logger LOGGER = Logger.getLogger("IMFLogger");

    /** Status of a run or block: 1 running, 2 succeeded, 3 failed. */
    public static final int RUNNING = 1;
    public static final int SUCCESS = 2;
    public static final int FAILED = 3;

    /**
     * Runs the template's blocks on the object and returns the id of the run.
     */
    public static Long executeTemplate(Hashtable nameVsDetails, String reportId, Long templateId, String objectGuid, Long loginId, int objectType,
            String domainName, String distinguishedName, AdventNetResourceBundle rb, DataObject auditDataObj, Long auditObjId) throws Exception {
        DataObject template = CommonUtil.getPersistence().get("ADMPOrchestrationTemplate",
                new Criteria(Column.getColumn("ADMPOrchestrationTemplate", "TEMPLATE_ID"), templateId, 0));
        // A missing template leaves the name null, so the macro gets no ACTION_NAME.
        String templateName = template.isEmpty() ? null : (String) template.getFirstValue("ADMPOrchestrationTemplate", "TEMPLATE_NAME");
        Row execution = new Row("ADMPOrchestrationExecution");
        execution.set("TEMPLATE_ID", templateId);
        execution.set("OBJECT_GUID", objectGuid);
        execution.set("DOMAIN_NAME", domainName);
        execution.set("LOGIN_ID", loginId);
        execution.set("REPORT_ID", reportId);
        execution.set("STATUS", RUNNING);
        execution.set("EXECUTED_TIME", System.currentTimeMillis());
        DataObject executionObj = CommonUtil.getPersistence().constructDataObject();
        executionObj.addRow(execution);
        // The row is read back from the object that add returns, because that is where
        // EXECUTION_ID is taken from for the status rows and the final update.
        executionObj = CommonUtil.getPersistence().add(executionObj);
        execution = executionObj.getFirstRow("ADMPOrchestrationExecution");
        Long executionId = ((Number) execution.get("EXECUTION_ID")).longValue();

        OrchestrationMacro macro = new OrchestrationMacro(nameVsDetails, templateName, objectGuid, loginId, objectType, domainName, distinguishedName, rb, auditObjId);
        DataObject blocks = CommonUtil.getPersistence().get("ADMPOrchestrationBlock",
                new Criteria(Column.getColumn("ADMPOrchestrationBlock", "TEMPLATE_ID"), templateId, 0));
        blocks.sortRows("ADMPOrchestrationBlock", new SortColumn(Column.getColumn("ADMPOrchestrationBlock", "BLOCK_ORDER"), true));
        // A missing template fails the run even when no block runs. An existing template with no
        // blocks ends as SUCCESS, since nothing clears the flag.
        boolean allSucceeded = !template.isEmpty();
        DataObject statusObj = CommonUtil.getPersistence().constructDataObject();
        Iterator it = blocks.getRows("ADMPOrchestrationBlock");
        while (it.hasNext()) {
            Row block = (Row) it.next();
            // Blocks run one by one on this thread, and a failed block does not stop the ones
            // after it.
            Properties status = runBlock(block, macro, auditDataObj);
            Row statusRow = new Row("ADMPOrchestrationBlockStatus");
            statusRow.set("EXECUTION_ID", executionId);
            statusRow.set("BLOCK_ORDER", block.get("BLOCK_ORDER"));
            statusRow.set("REPORT_ID", status.get("REPORT_ID"));
            statusRow.set("STATUS", status.get("STATUS"));
            statusRow.set("STATUS_MESSAGE", status.getProperty("STATUS_MESSAGE"));
            statusRow.set("DETAILS", status.getProperty("DETAILS"));
            statusObj.addRow(statusRow);
            // Only an Integer 2 counts as success: a STATUS put as Long 2 or as the text "2" is
            // not equal to Integer.valueOf(2), so the run ends FAILED.
            allSucceeded &= Integer.valueOf(SUCCESS).equals(status.get("STATUS"));
        }
        // Status rows are added in one call after all blocks, and only when there is at least one.
        if (!statusObj.isEmpty()) {
            CommonUtil.getPersistence().add(statusObj);
        }
        execution.set("STATUS", allSucceeded ? SUCCESS : FAILED);
        executionObj.updateRow(execution);
        CommonUtil.getPersistence().update(executionObj);
        return executionId;
    }

    /** Runs one block's action; a block whose action can't be made or fails outright is marked failed. */
    private static Properties runBlock(Row block, OrchestrationMacro macro, DataObject auditDataObj) {
        Properties status = new Properties();
        // These defaults mark the block failed with a message key, so an action that throws before
        // setting its own status is recorded as failed.
        status.put("STATUS", FAILED);
        status.put("STATUS_MESSAGE", "admp.admin.custom_settgs.title_dep.statmsg.exception_occured_in_operation");
        try {
            HashMap actionProps = new HashMap();
            String props = (String) block.get("ACTION_PROPS");
            // ACTION_PROPS holds a JSON object whose keys become the action properties. Null or
            // empty text leaves the properties empty.
            if (props != null && !props.isEmpty()) {
                actionProps.putAll(new JSONObject(props).toMap());
            }
            if (auditDataObj != null) {
                actionProps.put("auditDataObj", auditDataObj);
            }
            HashMap input = new HashMap();
            input.put("ORCHESTRATION_MACRO", macro);
            input.put("ACTION_PROPS", actionProps);
            // The class must have a no-argument constructor and be an ADMPIMBlockAction. Otherwise
            // the reflection or the cast throws, and the catch below keeps the failed defaults.
            ADMPIMBlockAction action = (ADMPIMBlockAction) Class.forName((String) block.get("ACTION_CLASS")).getDeclaredConstructor().newInstance();
            action.execute(input, status);
        } catch (Throwable e) {
            LOGGER.log(Level.SEVERE, "Orchestration block " + block.get("ACTION_CLASS") + " failed", e);
        }
        return status;
    }
}
