/*
 * Subclasses call initialize instead of init. It first runs the directory read of the base class
 * and tolerates its failure. It then resolves the tenant and the Microsoft 365 object id from the
 * domain's mapping. tenantId and o365UserObjectId are filled here for execute to use. initialize
 * throws unless an account row was found.
 */
package com.adventnet.sym.adsm.common.webclient.automation.orchestration.actions;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.LocalizedException;
import com.adventnet.sym.adsm.common.server.O365MgmtHandler;
import com.adventnet.sym.adsm.common.server.O365MgmtHandlerUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * A block acting on the Microsoft 365 account of the object: the tenant linked to the object's
 * domain (ADO365DomainMapping), and its O365Users row, the object itself (OBJECT_ID) or the account
 * synced from the AD user (IMMUTABLE_ID holding the user's mapped column).
 */
public abstract class IMM365BlockAction extends ADMPIMBlockAction {

    /**
     * Set only when the domain's mapping has a WAAD_DOMAIN_ID; it stays null otherwise.
     */
    protected String tenantId;
    protected String o365UserObjectId;

    protected void initialize(HashMap input, Properties status) throws LocalizedException {
        try {
            // init assigns domainName and objectGuid before it looks up the row and throws. Those
            // fields are therefore already set for the lookups below even when the exception is
            // caught.
            init(input, status, getClass().getName());
        } catch (LocalizedException e) {
            // An account only in Microsoft 365 has no directory row.
            sIMFLogger.info(e.getMessage());
        }
        try {
            // If the mapping or its WAAD_DOMAIN_ID is missing, no account is searched for, and the
            // final null check throws. A null mapping throws inside this try and ends the same
            // way.
            Hashtable mapping = O365MgmtHandlerUtil.getADO365MappingKeyPropsFromDomainName(domainName);
            Long waadDomainId = (Long) mapping.get("WAAD_DOMAIN_ID");
            if (waadDomainId != null) {
                tenantId = O365MgmtHandler.getWaadTenantId(waadDomainId);
                // The object's GUID is first matched as the account's OBJECT_ID.
                Criteria crit = new Criteria(Column.getColumn("O365Users", "OBJECT_ID"), objectGuid, 0);
                String column = (String) mapping.get("ATTRIB_COLUMN_NAME");
                if (column != null) {
                    DataObject user = CommonUtil.getPersistence().get("ADSMUserGeneralDetails",
                            new Criteria(Column.getColumn("ADSMUserGeneralDetails", "OBJECT_GUID"), objectGuid, 0));
                    // This is the value of the user's mapped column. It stays null when the user
                    // has no directory row, leaving only the OBJECT_ID match.
                    Object immutableId = user.isEmpty() ? null : user.getFirstValue("ADSMUserGeneralDetails", column);
                    if (immutableId != null) {
                        crit = crit.or(new Criteria(Column.getColumn("O365Users", "IMMUTABLE_ID"), immutableId.toString(), 0));
                    }
                }
                // Because the clauses are chained in this order, the criterion reads (OBJECT_ID =
                // guid OR IMMUTABLE_ID = value) AND O365_ACCOUNT_ID = the tenant's account. This
                // keeps matches inside the mapped tenant.
                crit = crit.and(new Criteria(Column.getColumn("O365Users", "O365_ACCOUNT_ID"), O365MgmtHandler.getOMPAccountIDFromWaadValue(waadDomainId), 0));
                DataObject users = CommonUtil.getPersistence().get("O365Users", crit);
                if (!users.isEmpty()) {
                    // If several rows match, the first one is taken.
                    o365UserObjectId = (String) users.getFirstValue("O365Users", "OBJECT_ID");
                }
            }
        } catch (Exception e) {
            // Any failure is only logged; the null check below turns it into the not-found error.
            sIMFLogger.warning("Unable to read the Microsoft 365 account of " + objectGuid + " - " + e.getMessage());
        }
        // Returning normally always means an account was found.
        if (o365UserObjectId == null) {
            throw new LocalizedException("admp.mgmt.gpo_mgmt.error_object_not_found");
        }
    }
}
