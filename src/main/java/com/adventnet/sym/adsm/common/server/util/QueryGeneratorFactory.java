package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.sym.adsm.common.server.reports.AuditQueryGenerator;

/**
 * Gives the query generator of the self-service audit trail.
 */
public class QueryGeneratorFactory
{
    public AuditQueryGenerator getInstance()
    {
        return new AuditQueryGenerator();
    }
}
