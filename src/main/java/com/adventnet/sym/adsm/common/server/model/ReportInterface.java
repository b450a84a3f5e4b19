package com.adventnet.sym.adsm.common.server.model;

import java.util.HashMap;

/**
 * Gives the graph query of a report view; the class is loaded by name.
 */
public interface ReportInterface
{
    HashMap getReportGraphSQLString(Long cvId, HashMap inputParamsMap, String searchCriteria);
}
