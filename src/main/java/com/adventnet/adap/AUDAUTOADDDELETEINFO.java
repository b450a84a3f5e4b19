/*
 * Names the AudAutoAddDeleteInfo table and its 28 columns as string constants, each followed by an
 * int index counting from 1 in declaration order. Most columns come in MS and WS variants laid out
 * as parallel blocks. Within each block, a WS index is a fixed offset from its MS twin. The class
 * has only a private constructor and serves as a static holder.
 */
package com.adventnet.adap;

public final class AUDAUTOADDDELETEINFO
{
    private AUDAUTOADDDELETEINFO()
    {
    }

    public final static String TABLE ="AudAutoAddDeleteInfo";
    public final static String UNIQUE_ID ="UNIQUE_ID";
    public final static int UNIQUE_ID_IDX =1;
    public final static String DOMAIN_NAME ="DOMAIN_NAME";
    public final static int DOMAIN_NAME_IDX =2;
    /**
     * The MS add block spans indexes 3 to 6, and the WS add block repeats the same four columns at
     * 7 to 10. Each WS index is therefore its MS index plus 4; for example, AUTO_ADD_MS is 3 and
     * AUTO_ADD_WS is 7.
     */
    public final static String AUTO_ADD_MS ="AUTO_ADD_MS";
    public final static int AUTO_ADD_MS_IDX =3;
    public final static String OBJECT_CLASS_ADD_MS ="OBJECT_CLASS_ADD_MS";
    public final static int OBJECT_CLASS_ADD_MS_IDX =4;
    public final static String OBJECT_GUID_ADD_MS ="OBJECT_GUID_ADD_MS";
    public final static int OBJECT_GUID_ADD_MS_IDX =5;
    public final static String AUDIT_POLICY_CONFIGURE_MS ="AUDIT_POLICY_CONFIGURE_MS";
    public final static int AUDIT_POLICY_CONFIGURE_MS_IDX =6;
    public final static String AUTO_ADD_WS ="AUTO_ADD_WS";
    public final static int AUTO_ADD_WS_IDX =7;
    public final static String OBJECT_CLASS_ADD_WS ="OBJECT_CLASS_ADD_WS";
    public final static int OBJECT_CLASS_ADD_WS_IDX =8;
    public final static String OBJECT_GUID_ADD_WS ="OBJECT_GUID_ADD_WS";
    public final static int OBJECT_GUID_ADD_WS_IDX =9;
    public final static String AUDIT_POLICY_CONFIGURE_WS ="AUDIT_POLICY_CONFIGURE_WS";
    public final static int AUDIT_POLICY_CONFIGURE_WS_IDX =10;
    /**
     * The remove blocks hold six columns each, MS at 11 to 16 and WS at 17 to 22, which gives an
     * offset of 6. For example, OBJECT_GUID_REMOVE_MS at 13 pairs with OBJECT_GUID_REMOVE_WS at
     * 19.
     */
    public final static String AUTO_REMOVE_MS ="AUTO_REMOVE_MS";
    public final static int AUTO_REMOVE_MS_IDX =11;
    public final static String OBJECT_CLASS_REMOVE_MS ="OBJECT_CLASS_REMOVE_MS";
    public final static int OBJECT_CLASS_REMOVE_MS_IDX =12;
    public final static String OBJECT_GUID_REMOVE_MS ="OBJECT_GUID_REMOVE_MS";
    public final static int OBJECT_GUID_REMOVE_MS_IDX =13;
    public final static String DELETED_AD_COMPUTERS_MS ="DELETED_AD_COMPUTERS_MS";
    public final static int DELETED_AD_COMPUTERS_MS_IDX =14;
    public final static String DISABLED_AD_COMPUTERS_MS ="DISABLED_AD_COMPUTERS_MS";
    public final static int DISABLED_AD_COMPUTERS_MS_IDX =15;
    public final static String IS_DELETE_CONFIG_MS ="IS_DELETE_CONFIG_MS";
    public final static int IS_DELETE_CONFIG_MS_IDX =16;
    public final static String AUTO_REMOVE_WS ="AUTO_REMOVE_WS";
    public final static int AUTO_REMOVE_WS_IDX =17;
    public final static String OBJECT_CLASS_REMOVE_WS ="OBJECT_CLASS_REMOVE_WS";
    public final static int OBJECT_CLASS_REMOVE_WS_IDX =18;
    public final static String OBJECT_GUID_REMOVE_WS ="OBJECT_GUID_REMOVE_WS";
    public final static int OBJECT_GUID_REMOVE_WS_IDX =19;
    public final static String DELETED_AD_COMPUTERS_WS ="DELETED_AD_COMPUTERS_WS";
    public final static int DELETED_AD_COMPUTERS_WS_IDX =20;
    public final static String DISABLED_AD_COMPUTERS_WS ="DISABLED_AD_COMPUTERS_WS";
    public final static int DISABLED_AD_COMPUTERS_WS_IDX =21;
    public final static String IS_DELETE_CONFIG_WS ="IS_DELETE_CONFIG_WS";
    public final static int IS_DELETE_CONFIG_WS_IDX =22;
    /**
     * Indexes 23 to 26 have no MS or WS split and are named with SHARES, FS or SACL instead.
     */
    public final static String AUTO_ADD_SHARES ="AUTO_ADD_SHARES";
    public final static int AUTO_ADD_SHARES_IDX =23;
    public final static String OBJECT_GUID_FS ="OBJECT_GUID_FS";
    public final static int OBJECT_GUID_FS_IDX =24;
    public final static String SACL_CONFIGURE ="SACL_CONFIGURE";
    public final static int SACL_CONFIGURE_IDX =25;
    public final static String AUTO_REMOVE_SHARES ="AUTO_REMOVE_SHARES";
    public final static int AUTO_REMOVE_SHARES_IDX =26;
    /**
     * The agent install pair breaks the block layout. Its MS and WS columns sit next to each other
     * at 27 and 28, and 28 is the last index in the table.
     */
    public final static String AUTO_INSTALL_AGENT_MS ="AUTO_INSTALL_AGENT_MS";
    public final static int AUTO_INSTALL_AGENT_MS_IDX =27;
    public final static String AUTO_INSTALL_AGENT_WS ="AUTO_INSTALL_AGENT_WS";
	public final static int AUTO_INSTALL_AGENT_WS_IDX =28;
    
}
