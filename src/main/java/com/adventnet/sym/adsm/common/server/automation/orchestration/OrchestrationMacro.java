/*
 * Holds what one orchestration run knows: the details table, the target object's GUID, type,
 * domain and DN, the login, the resource bundle and the audit object id, all fixed at
 * construction. It also holds an audit table that stays open for additions.
 */
package com.adventnet.sym.adsm.common.server.automation.orchestration;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.Hashtable;

/**
 * What one run of an orchestration template knows about the object it runs on and the action
 * that started it; every block of the run reads it.
 */
public class OrchestrationMacro {

    private final Hashtable nameVsDetails;
    /**
     * Starts empty, or with ACTION_NAME when an action name is given. getAuditData returns this
     * same table, so whatever a caller puts in it is seen by every later reader of the macro.
     */
    private final Hashtable auditData = new Hashtable();
    private final String objectGuid;
    private final Long loginId;
    private final Integer objectType;
    private final String domainName;
    private final String distinguishedName;
    private final AdventNetResourceBundle rb;
    private final Long auditObjId;

    public OrchestrationMacro(Hashtable nameVsDetails, String actionName, String objectGuid, Long loginId, Integer objectType, String domainName,
            String distinguishedName, AdventNetResourceBundle rb, Long auditObjId) {
        this.nameVsDetails = nameVsDetails;
        // The check is needed because Hashtable throws on a null value.
        if (actionName != null) {
            auditData.put("ACTION_NAME", actionName);
        }
        this.objectGuid = objectGuid;
        this.loginId = loginId;
        this.objectType = objectType;
        this.domainName = domainName;
        this.distinguishedName = distinguishedName;
        this.rb = rb;
        this.auditObjId = auditObjId;
    }

    /**
     * Returns the table passed to the constructor, not a copy.
     */
    public Hashtable getNameVsDetails() {
        return nameVsDetails;
    }

    public Hashtable getAuditData() {
        return auditData;
    }

    public String getObjectGuid() {
        return objectGuid;
    }

    public Long getLoginId() {
        return loginId;
    }

    public Integer getObjectType() {
        return objectType;
    }

    public String getDomainName() {
        return domainName;
    }

    public String getDistinguishedName() {
        return distinguishedName;
    }

    public AdventNetResourceBundle getRb() {
        return rb;
    }

    public Long getAuditObjId() {
        return auditObjId;
    }
}
