package com.adventnet.sym.adsm.common.server.objects;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A directory report run (the class named in the report's ADSMReports row): it reads the objects
 * under the containers and stores them under a report generation.
 */
public interface ObjectUpdateTask
{
    /** Takes the report's ADSMReports row (tables, report id, name). */
    void init(Row reportRow);

    /**
     * Reads the objects under each container (DN, mapped to its domain in dnDomainNameMap), with
     * the LDAP query and search base when given; allMembers reads nested members too.
     */
    void executeTask(ArrayList<String> containerList, Hashtable<String, String> dnDomainNameMap, ArrayList<Hashtable<String, String>> inputParams,
        String query, String baseDn, boolean allMembers);

    Long getGenerationId();

    /** True once the run has finished or was stopped. */
    boolean isCompleted();

    /** Stops the run after the objects read so far. */
    void setQueryCompleted();
}
