/*
 * Adds role name strings, three Long codes for kinds of user mapping, and two property key names
 * on top of the framework's user constants, which are inherited through the superclass.
 */
package com.adventnet.sym.server.authentication;

public class DCUserConstants extends com.me.devicemanagement.framework.server.authentication.DCUserConstants {

    public static final String CONFIGURATIONS_WRITE = "Configurations_Write";
    public static final String SECUSB_ENTERPRISE = "SecUSB_Epr";
    public static final String CONFIG_ENTERPRISE = "Config_Epr";
    public static final String TOOLS_RDS_READ = "Tool_RDS_Read";
    public static final String TOOLS_RDS_WRITE = "Tool_RDS_Write";
    public static final String TOOLS_RDS_ADMIN = "Tool_RDS_Admin";
    public static final String TOOLS_READ = "Tools_Read";
    public static final String TOOLS_WRITE = "Tools_Write";
    public static final String TOOLS_PM_READ = "Tools_PM_Read";
    public static final String PATCHMGMT_WRITE = "PatchMgmt_Write";
    public static final String VULNERABILITYMGMT_READ = "VulnerabilityMgmt_Read";
    
    /**
     * The codes 0, 1 and 2 are boxed Long objects, so compare them with equals rather than ==.
     */
    public static final Long ALL_MGD_USER = 0L;
    public static final Long CG_MAPPED_USER = 1L;
    public static final Long RO_MAPPED_USER = 2L;

    public static final String PROBE_SAML_PROPERTY = "probe.saml.status";

    public static final String PROBE_REVAMP_PROPERTY_NAME = "ProbeDefaultUserAndRoleRevampStatus";
    
}
