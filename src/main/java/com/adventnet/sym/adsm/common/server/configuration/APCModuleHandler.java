package com.adventnet.sym.adsm.common.server.configuration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Policy configuration modules (SSPPCModules: PC_MODULE_ID, MODULE_NAME) whose settings are bit
 * flags: each flag of a module is a bit (SSPPCModuleFlags: PC_MODULE_ID, FLAG_NAME, FLAG_BIT) of
 * the policy's FLAG_BIT_VALS (SSPPCPOLICYVSMODULES: POLICY_ID, PC_MODULE_ID, FLAG_BIT_VALS).
 */
public class APCModuleHandler
{
    public static final String MODULES_TABLE = "SSPPCModules";
    public static final String MODULE_FLAGS_TABLE = "SSPPCModuleFlags";
    public static final String POLICY_MODULES_TABLE = "SSPPCPOLICYVSMODULES";

    /** The module's id; null when there is no module of that name. */
    public static Long getModuleId(String moduleName) throws Exception
    {
        DataObject dObj = CommonUtil.getPersistence().get(MODULES_TABLE,
                new Criteria(Column.getColumn(MODULES_TABLE, "MODULE_NAME"), moduleName, QueryConstants.EQUAL));
        return dObj.isEmpty() ? null : (Long) dObj.getFirstRow(MODULES_TABLE).get("PC_MODULE_ID");
    }

    /** Each flag of the module, "1" when the policy has it set, else "0". */
    public static JSONObject getModuleFlagValues(Long policyId, String moduleName) throws Exception
    {
        Long moduleId = getModuleId(moduleName);
        long bitValues = 0L;
        if (moduleId != null) {
            Criteria c = new Criteria(Column.getColumn(POLICY_MODULES_TABLE, "POLICY_ID"), policyId, QueryConstants.EQUAL)
                    .and(new Criteria(Column.getColumn(POLICY_MODULES_TABLE, "PC_MODULE_ID"), moduleId, QueryConstants.EQUAL));
            DataObject dObj = CommonUtil.getPersistence().get(POLICY_MODULES_TABLE, c);
            if (!dObj.isEmpty() && dObj.getFirstRow(POLICY_MODULES_TABLE).get("FLAG_BIT_VALS") != null) {
                bitValues = ((Number) dObj.getFirstRow(POLICY_MODULES_TABLE).get("FLAG_BIT_VALS")).longValue();
            }
        }
        return decode(moduleId, bitValues);
    }

    /** Each flag of the module, "1" when it is set in the given bit values, else "0". */
    public static JSONObject getModuleFlagValue(long bitValues, Long policyId, String moduleName) throws Exception
    {
        return decode(getModuleId(moduleName), bitValues);
    }

    private static JSONObject decode(Long moduleId, long bitValues) throws Exception
    {
        JSONObject flags = new JSONObject();
        if (moduleId == null) {
            return flags;
        }
        DataObject dObj = CommonUtil.getPersistence().get(MODULE_FLAGS_TABLE,
                new Criteria(Column.getColumn(MODULE_FLAGS_TABLE, "PC_MODULE_ID"), moduleId, QueryConstants.EQUAL));
        Iterator it = dObj.getRows(MODULE_FLAGS_TABLE);
        while (it.hasNext()) {
            Row r = (Row) it.next();
            long bit = 1L << ((Number) r.get("FLAG_BIT")).intValue();
            flags.put((String) r.get("FLAG_NAME"), (bitValues & bit) == bit ? "1" : "0");
        }
        return flags;
    }
}
