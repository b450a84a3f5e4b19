package com.adventnet.sym.server.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The managed domains of the scope of management: which of them are Active Directory domains
 * (those with an AD_DOMAIN_NAME) and which are workgroups.
 */
public class SoMHandler {

    /** Name of the lock held while the ManagedComputer table is rewritten in bulk. */
    public static final String MANAGED_COMPUTER_TABLE_LOCK = "MANAGED_COMPUTER_TABLE_LOCK";

    private static final Logger LOGGER = Logger.getLogger("SoMLogger");
    private static final SoMHandler INSTANCE = new SoMHandler();

    private SoMHandler() {
    }

    public static SoMHandler getInstance() {
        return INSTANCE;
    }

    public boolean isADDomain(String domainNetBIOSName, Long customerID) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("Resource", "DOMAIN_NETBIOS_NAME"), domainNetBIOSName, 0, false)
                    .and(new Criteria(Column.getColumn("Resource", "CUSTOMER_ID"), customerID, 0));
            DataObject domainDO = SoMCoreUtil.getInstance().getManagedDomainDO(criteria);
            if (domainDO.isEmpty()) {
                return false;
            }
            String adDomainName = (String) domainDO.getFirstValue("ManagedDomain", "AD_DOMAIN_NAME");
            return adDomainName != null && !adDomainName.trim().isEmpty() && !adDomainName.equals("--");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Unable to read the managed domain " + domainNetBIOSName, ex);
            return false;
        }
    }
}
