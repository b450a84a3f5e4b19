package com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.LocalizedException;
import com.adventnet.sym.adsm.common.server.automation.orchestration.OrchestrationMacro;
import com.adventnet.sym.adsm.common.server.automation.orchestration.OrchestrationUtil;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One block (action) of an orchestration template, run by OrchestrationUtil on one directory
 * object. init reads the run and the object (input ORCHESTRATION_MACRO, ACTION_PROPS); the action
 * sets executionStatus (2 = success) and executionStatusMsg, and windUp hands them to the run.
 */
public abstract class ADMPIMBlockAction {

    protected static final Logger sIMFLogger = Logger.getLogger("IMFLogger");

    protected Properties status;
    protected OrchestrationMacro orchestrationMacro;
    protected HashMap actionProps = new HashMap();
    protected AdventNetResourceBundle rb;
    protected String domainName;
    protected Long executedBy;
    protected Integer objectType;
    protected String objectGuid;
    protected String dn;
    protected String sid;
    protected String sAMAccountName;
    protected Integer reportID;
    protected boolean delegationAuditEnabled = true;
    protected int executionStatus = OrchestrationUtil.FAILED;
    protected String executionStatusMsg;
    protected Hashtable blockAuditProps = new Hashtable();
    protected ArrayList<Properties> auditAttributesList = new ArrayList<>();

    public abstract void execute(HashMap input, Properties status);

    /**
     * Reads the run (domain, technician, object) and the block's properties, then the object's
     * row (users for object type 1, groups for 2); throws when the object is not in it.
     */
    protected void init(HashMap input, Properties status, String className) throws LocalizedException {
        this.status = status;
        orchestrationMacro = (OrchestrationMacro) input.get("ORCHESTRATION_MACRO");
        if (input.get("ACTION_PROPS") != null) {
            actionProps = (HashMap) input.get("ACTION_PROPS");
        }
        rb = orchestrationMacro.getRb();
        domainName = orchestrationMacro.getDomainName();
        executedBy = orchestrationMacro.getLoginId();
        objectType = orchestrationMacro.getObjectType();
        objectGuid = orchestrationMacro.getObjectGuid();
        dn = orchestrationMacro.getDistinguishedName();
        String table = (objectType != null && objectType == 2) ? "ADSMGroupGeneralDetails" : "ADSMUserGeneralDetails";
        Row row = null;
        try {
            DataObject obj = CommonUtil.getPersistence().get(table, new Criteria(Column.getColumn(table, "OBJECT_GUID"), objectGuid, 0));
            row = obj.isEmpty() ? null : obj.getFirstRow(table);
        } catch (Exception e) {
            sIMFLogger.warning(className + ": unable to read object " + objectGuid + " - " + e.getMessage());
        }
        if (row == null) {
            throw new LocalizedException("admp.mgmt.gpo_mgmt.error_object_not_found");
        }
        sAMAccountName = (String) row.get("SAM_ACCOUNT_NAME");
        sid = (String) row.get("SID_STRING");
        if (dn == null) {
            dn = (String) row.get("DISTINGUISHED_NAME");
        }
    }

    /** Hands the block's outcome to the run: STATUS, STATUS_MESSAGE, REPORT_ID and DETAILS (audit attributes as JSON). */
    protected void windUp(Properties status) {
        status.put("STATUS", executionStatus);
        if (executionStatusMsg != null) {
            status.put("STATUS_MESSAGE", executionStatusMsg);
        }
        if (reportID != null) {
            status.put("REPORT_ID", reportID);
        }
        if (delegationAuditEnabled) {
            JSONArray details = new JSONArray();
            for (Properties attribute : auditAttributesList) {
                details.put(new JSONObject(attribute));
            }
            status.put("DETAILS", details.toString());
        }
    }
}
