package com.adventnet.sym.adsm.auditing.server.delegation;

import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The Group Policy objects through which the audit policy and object access auditing reach the
 * domain's file servers and workstations: one GPO per kind of computer, applied only to the
 * configured computers by its security filter. The GPO work runs on a domain controller through the
 * native library; whether each GPO is in place is kept per domain and machine type (system
 * parameter GPO_STATUS_&lt;domain&gt;_&lt;machine type&gt;).
 */
public final class GpoHandler {

    private static final Logger LOGGER = Logger.getLogger("ADAPLogger");

    public static final String gpoForFs = "ADAuditPlusFileServerPolicy";
    public static final String gpoForWs = "ADAuditPlusWorkstationPolicy";
    private static final String DEFAULT_GPO = "ADAuditPlusPolicy";

    private GpoHandler() {
    }

    /** Creates (if missing) the GPO, links it to the domain and sets its audit policy; 0 is success. */
    private static native int CreateAuditGPO(Properties domainDetails, String gpoName, long machineType);

    /** Adds (or with remove, takes out) the computers in the GPO's security filter; 0 is success. */
    private static native int SetGPOSecurityFilter(Properties domainDetails, String gpoName, String[] objectGuids, boolean remove);

    /** 1 when the GPO exists in the domain, 0 when not, negative on error. */
    private static native int GPOExists(Properties domainDetails, String gpoName);

    /** 1 when the GPO carries the product's audit policy, 0 when not, negative on error. */
    private static native int CheckGPOAuditPolicy(Properties domainDetails, String gpoName, long machineType);

    /** Whether GPOs are handled through the GPMC API (system parameter UseGPMCApi, default true). */
    public static Boolean isUseGPMCApi() {
        String value = ADSMPersUtil.getSyMParameter("UseGPMCApi");
        return value == null || Boolean.parseBoolean(value.trim());
    }

    private static String gpoName(long machineType) {
        if ((machineType & 4096L) != 0 || (machineType & 8192L) != 0) {
            return gpoForWs;
        }
        if (machineType == 4L || machineType == 8L) {
            return gpoForFs;
        }
        return DEFAULT_GPO;
    }

    public static Boolean getGpoStatus(String domainName, Long machineType) {
        return Boolean.parseBoolean(ADSMPersUtil.getSyMParameter(statusKey(domainName, machineType)));
    }

    public static Boolean getGpoStatus(String domainName, long machineType) {
        return getGpoStatus(domainName, Long.valueOf(machineType));
    }

    /** Records whether the domain's GPO for the machine type exists. */
    public static boolean checkGPOExist(String domainName, long machineType) {
        int result = call(domainName, machineType, details -> GPOExists(details, gpoName(machineType)));
        boolean exists = result == 1;
        ADSMPersUtil.updateSyMParameter(statusKey(domainName, machineType), String.valueOf(exists));
        return exists;
    }

    /** Whether the domain's GPO for the machine type still carries the audit policy. */
    public static boolean checkAuditPolicy(String domainName, long machineType) {
        int result = call(domainName, machineType, details -> CheckGPOAuditPolicy(details, gpoName(machineType), machineType));
        return result == 1;
    }

    /**
     * Creates the GPO for the machine type and puts the computers in its security filter; returns
     * the outcome's text ("" on success).
     */
    public static String createGpoAndApplySecurityFilter(String domainName, String gpoName, String[] objectGuids, long machineType) {
        String name = gpoName == null ? gpoName(machineType) : gpoName;
        int result = call(domainName, machineType, details -> {
            int created = CreateAuditGPO(details, name, machineType);
            return created != 0 ? created : SetGPOSecurityFilter(details, name, objectGuids, false);
        });
        ADSMPersUtil.updateSyMParameter(statusKey(domainName, machineType), String.valueOf(result == 0));
        return result == 0 ? "" : "Unable to configure the audit policy (error " + result + ")";
    }

    /** As createGpoAndApplySecurityFilter, on its own thread. */
    public static void createGpoApplySecurityFilterThread(String domainName, String gpoName, String[] objectGuids, long machineType) {
        Thread thread = new Thread(() -> {
            String status = createGpoAndApplySecurityFilter(domainName, gpoName, objectGuids, machineType);
            if (!status.isEmpty()) {
                LOGGER.log(Level.WARNING, "GPO for {0} in {1}: {2}", new Object[] {machineType, domainName, status});
            }
        }, "GpoConfiguration-" + domainName);
        thread.setDaemon(true);
        thread.start();
    }

    /** Takes the computers out of the GPO's security filter. */
    public static void removeSecurityFilter(String domainName, String gpoName, String[] objectGuids) {
        int result = call(domainName, 0L, details -> SetGPOSecurityFilter(details, gpoName, objectGuids, true));
        if (result != 0) {
            LOGGER.log(Level.WARNING, "Unable to remove {0} computers from {1} in {2} (error {3})",
                    new Object[] {objectGuids.length, gpoName, domainName, result});
        }
    }

    /** Creates the GPO again with its audit policy; returns the outcome's text. */
    public static String reConfigureGpo(String domainName, Long machineType) throws Exception {
        int result = call(domainName, machineType, details -> CreateAuditGPO(details, gpoName(machineType), machineType));
        ADSMPersUtil.updateSyMParameter(statusKey(domainName, machineType), String.valueOf(result == 0));
        if (result != 0) {
            throw new Exception("Unable to configure the audit policy (error " + result + ")");
        }
        return "Audit policy configured for " + domainName;
    }

    private interface NativeCall {
        int run(Properties domainDetails);
    }

    private static int call(String domainName, long machineType, NativeCall nativeCall) {
        try {
            return nativeCall.run(DomainHandler.getConfiguredValues(domainName, 1L));
        } catch (UnsatisfiedLinkError e) {
            LOGGER.log(Level.WARNING, "GPO operations need the native library, not loaded: {0}", e.getMessage());
            return -1;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "GPO operation failed for " + domainName, e);
            return -1;
        }
    }

    private static String statusKey(String domainName, long machineType) {
        return "GPO_STATUS_" + domainName + "_" + machineType;
    }
}
