package com.adventnet.sym.adsm.common.server.impersonation;

/**
 * Work that runs as the account of a domain: ADHandler.impersonateAndCalldoAction logs on with
 * the domain's credentials and calls doAction.
 */
public interface Impersonatable
{
    void doAction() throws Exception;

    String getDomainName();
}
