/*
 * Pairs each session-monitor server action with a resource-bundle key and a numeric code, each
 * code a distinct power of two, and maps a code back to its key.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.clientutil.action;

public enum SMServerUpdateAction {
    ENABLE_SM("adap.sm.action_enable", 1),
    DISABLE_SM("adap.sm.action_disable", 2),
    DELETE_SM("adap.sm.action_delete", 4),
    MODIFY_TIME_PERIOD_SM("adap.sm.action_time_period", 8),
    ADD_SM_SERVER("adap.sm.action_add", 16),
    INSTALL_AGENT_SCHEDULED("adap.sm.action_add_agent_install_scheduled", 32);
    
    private String i18nString;
    private Integer value;
    
    private SMServerUpdateAction(String i18nString, Integer value){
        this.i18nString = i18nString;
        this.value = value;
    }
    
    @Override
    public String toString(){
        return this.i18nString;
    }
    
    public Integer toValue(){
        return this.value;
    }
    
    /**
     * Scans all constants, comparing by value with equals, so getI18nString(8) gives
     * "adap.sm.action_time_period", while an unknown code such as 3, or null, falls through to the
     * fallback key.
     */
    public static String getI18nString(Integer id){
        for(SMServerUpdateAction status : SMServerUpdateAction.values()){
            if(status.value.equals(id)){
                return status.i18nString;
            }
        }
        return "adap.agent.status.not_installed";
    }
}
