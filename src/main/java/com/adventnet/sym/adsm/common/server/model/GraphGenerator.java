package com.adventnet.sym.adsm.common.server.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the data of a graph (GRAPH_OPT_ID) of a domain over the last days; the class is named
 * in the database and loaded by name.
 */
public interface GraphGenerator
{
    HashMap<String, Object> generateHighCharts(Long graphOptId, String domainName, Long days, ArrayList<HashMap<String, Object>> paramList) throws Exception;

    String generateGraph(Long graphOptId, String domainName, Long days, ArrayList<HashMap> paramList) throws Exception;
}
