/*
 * Checked exception whose message is the localized "adap.azureadds.no_domain_found" text, filled
 * in with the domain name.
 */
package com.adventnet.sym.adsm.auditing.azure.core.adds.core;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

public class NoDomainFoundException extends Exception{
    public NoDomainFoundException(String domainName){
        super(new AdventNetResourceBundle().handleGetObject("adap.azureadds.no_domain_found", new String[]{domainName}));
    }
}
