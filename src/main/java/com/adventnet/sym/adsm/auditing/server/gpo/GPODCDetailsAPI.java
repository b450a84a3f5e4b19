/*
 * Keeps an ordered list of domain controllers for each domain, ranked first by how many GPO
 * changes each source recorded and then padded with the domain's other DCs. The table is static
 * and is filled when getInstance first creates the singleton: the constructor runs the grouped
 * count query, then appends configured DCs not already ranked. Example: recorded counts DC1=7 and
 * DC2=3 with configured DCs DC2 and DC3 give [DC1, DC2, DC3].
 */
package com.adventnet.sym.adsm.auditing.server.gpo;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

public class GPODCDetailsAPI {
    private static final Logger EVENT_LOGGER = Logger.getLogger("EventLogger");

    /**
     * The holder class delays creation until the first call, and that first call is what fills the
     * table.
     */
    public static GPODCDetailsAPI getInstance() {
        return GPODCDetailsAPI.SingletonHolder.INSTANCE;
    }

    private static final class SingletonHolder {
        private static final GPODCDetailsAPI INSTANCE = new GPODCDetailsAPI();
    }

    private static final Hashtable<String, ArrayList<String>> PREF_DC_PROPETIES = new Hashtable<String, ArrayList<String>>();

    private GPODCDetailsAPI() {
        getPrefDCPropeties();
    }

    /**
     * Returns null for a domain with no list. The table is filled only after getInstance has run,
     * since calling this static method alone does not create the singleton.
     */
    public static ArrayList<String> getPrefDCPropeties(String domainName) {
        return PREF_DC_PROPETIES.get(domainName);
    }

    /**
     * The count-ranked sources are loaded first so that the membership check below keeps them
     * ahead of the plain DC names.
     */
    private void getPrefDCPropeties() {
        EVENT_LOGGER.info("prefDCPropeties 1: "+PREF_DC_PROPETIES);
        setPrefDCPropeties();
        try
        {
            // Append the domain's remaining DCs after the ones already ranked from recorded GPO changes
            for(String domainName: DomainDetailsAPI.getConfiguredDomainList()) {
                ArrayList<String> dcCountTable = PREF_DC_PROPETIES.getOrDefault(domainName, new ArrayList<String>());
                for(String dcName : DomainHandler.getDCNames(domainName))
                {
                    if(!dcCountTable.contains(dcName))
                    {
                        dcCountTable.add(dcName);
                    }
                }
                PREF_DC_PROPETIES.put(domainName, dcCountTable);
            }
            EVENT_LOGGER.info("prefDCPropeties 2: "+PREF_DC_PROPETIES);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Groups AUDGPOMgmt rows by primary domain and source, counts unique ids in each group, and
     * sorts by that count in descending order across all domains.
     */
    public void setPrefDCPropeties() {
        Column sourceColumn = Column.getColumn("AUDGPOMgmt", "SOURCE");
        Column domainColumn = Column.getColumn("AUDGPOMgmt", "PRIMARY_DOMAIN");
        Column uniqueIdCountColumn = Column.getColumn("AUDGPOMgmt", "UNIQUE_ID").count();
        GroupByColumn groupBySourceColumn = new GroupByColumn(sourceColumn, false);
        GroupByColumn groupByDomainColumn = new GroupByColumn(domainColumn, false);
        List<GroupByColumn> groupByColumnList = new ArrayList<GroupByColumn>();
        groupByColumnList.add(groupByDomainColumn);
        groupByColumnList.add(groupBySourceColumn);
        GroupByClause groupByClause = new GroupByClause(groupByColumnList);
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDGPOMgmt"));
        selectQuery.setGroupByClause(groupByClause);
        selectQuery.addSelectColumn(domainColumn);
        selectQuery.addSelectColumn(sourceColumn);
        selectQuery.addSelectColumn(uniqueIdCountColumn);
        selectQuery.addSortColumn(new SortColumn(uniqueIdCountColumn, false));

        DataSet dataSet = null;

        Connection connection = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            if (dataSet != null) {
                // Rows arrive highest count first, so appending keeps each domain's sources in
                // descending count order. Positions 1 and 2 are the domain and source columns, in
                // the order they were added. Sources are appended to any list the domain already
                // holds.
                while (dataSet.next()) {
                    String domainName = dataSet.getValue(1).toString();
                    ArrayList<String> dcCountTable = PREF_DC_PROPETIES.getOrDefault(domainName, new ArrayList<String>());
                    dcCountTable.add(dataSet.getValue(2).toString());
                    PREF_DC_PROPETIES.put(domainName, dcCountTable);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {if (dataSet != null) { dataSet.close(); }} catch (SQLException e) { e.printStackTrace(); }
            try {if (connection != null) { connection.close(); }} catch (SQLException e) { e.printStackTrace();  }
        }
    }
}
