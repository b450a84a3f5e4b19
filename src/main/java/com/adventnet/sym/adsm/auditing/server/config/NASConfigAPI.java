/*
 * Checks whether a configured server, looked up by its object GUID, is a Huawei NAS or an Amazon
 * FSx. It tests one machine-type flag against the MACHINE_TYPE_LONG of the server's
 * AUDComputerEventRead rows. Both public checks go through hasMachineType and keep no state.
 */
package com.adventnet.sym.adsm.auditing.server.config;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.util.Arrays;
import java.util.Iterator;

/**
 * What kind of NAS a configured server (AUDComputerEventRead, by OBJECT_GUID) is.
 */
public final class NASConfigAPI {

    /**
     * Single-bit flags (2^34 and 2^38), the same values the constants table lists as the enabled
     * flags of these kinds.
     */
    private static final long HUAWEI_NAS = 17179869184L;
    private static final long AMAZON_FSX = 274877906944L;

    private NASConfigAPI() {
    }

    public static boolean isConfiguredHuaweiNAS(String objectGuid) {
        return hasMachineType(objectGuid, HUAWEI_NAS);
    }

    public static boolean isConfiguredAmazonFSx(String objectGuid) {
        return hasMachineType(objectGuid, AMAZON_FSX);
    }

    private static boolean hasMachineType(String objectGuid, long machineType) {
        try {
            DataObject dataObject = CommonUtil.getPersistence().get("AUDComputerEventRead",
                    new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), objectGuid, 0));
            for (Iterator<?> it = dataObject.getRows("AUDComputerEventRead"); it.hasNext();) {
                Object type = ((Row) it.next()).get("MACHINE_TYPE_LONG");
                // A row with a null type is skipped, and the first row in which MachineTypeUtil
                // finds the flag returns true.
                if (type != null && MachineTypeUtil.checkMachineTypeExists(((Number) type).longValue(), Arrays.asList(machineType))) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any read or conversion failure counts as not configured, as does a result with no
            // rows.
            return false;
        }
        return false;
    }
}
