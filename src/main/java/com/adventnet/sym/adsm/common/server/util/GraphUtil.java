/*
 * Reads the home-page graph configuration from the home graphs table, joined to the graph options
 * table for titles and labels, and returns it as ordered maps, a JSON object or a detail map keyed
 * by column name. runHomeGraphUpdate takes the visible graph list and, for every configured
 * domain, has a generator draw each graph twice, once for each of its two stored durations. It
 * marks the run in a flag on the scheduler task while it works. Query failures are printed, and
 * each method returns whatever it had built so far.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDSummaryReports;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.GraphGenerator;
import com.adventnet.sym.adsm.common.server.wengine.GraphSchedulerTask;
import com.calvodex.ads.fw.api.RestAPIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.json.JSONObject;

public class GraphUtil
{
    /**
     * The shared resource bundle that turns the stored title keys into display text.
     */
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger reportLogger = Logger.getLogger("ReportLogger");
    
    /**
     * A positive graphType limits the result to visible graphs of that type. Zero or a negative
     * value adds no criteria, so every row comes back, hidden ones included. Rows are sorted by
     * PRIORITY_ID, and the LinkedHashMap keeps the order in which they arrive.
     */
    public static LinkedHashMap<Long,HashMap>  getHomeGraphList(int graphType)
    {
        LinkedHashMap<Long,HashMap> graphMap = new LinkedHashMap<Long,HashMap>();
        try
        {
            String homeGraphsTableName = "AUDHomeGraphs";
            String graphOptionsTableName = "AUDGraphOptions";
            String graphOptIdColumn = "GRAPH_OPT_ID";
            String prorityIdColumn = "PRIORITY_ID";
            
            Criteria criteria =null;
            
            if(graphType > 0)
            {
                criteria = new Criteria(Column.getColumn(homeGraphsTableName, "GRAPH_TYPE"), graphType, 0);
                criteria = criteria.and(new Criteria(Column.getColumn(homeGraphsTableName, "VISIBLE"), true, 0));
                
            }
            
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(homeGraphsTableName));
            Join join = new Join(homeGraphsTableName, graphOptionsTableName, new String[] {graphOptIdColumn}, new String[] {graphOptIdColumn}, 2);
            selectQuery.addJoin(join);

            selectQuery.addSelectColumn(Column.getColumn(homeGraphsTableName, graphOptIdColumn));
            selectQuery.addSelectColumn(Column.getColumn(homeGraphsTableName, "FIRST_GRAPH_DURATION"));
            selectQuery.addSelectColumn(Column.getColumn(homeGraphsTableName, "SECOND_GRAPH_DURATION"));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, graphOptIdColumn));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, "GRAPH_TITLE"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn(homeGraphsTableName, prorityIdColumn),true));
            
            if(criteria != null)
            {
                selectQuery.setCriteria(criteria);
            }
            
            DataObject homeGraphDataObject = CommonUtil.getPersistence().get(selectQuery);
            Iterator it = homeGraphDataObject.getRows(homeGraphsTableName);
            while(it.hasNext())
            {
                Row row = (Row)it.next();
                Long graphOptId = (Long) row.get(graphOptIdColumn);
                
                Criteria criteria2 = new Criteria(Column.getColumn(graphOptionsTableName, graphOptIdColumn),graphOptId,0);
                // The matching options row is taken from the same joined DataObject, so no second
                // query is made.
                Row graphOptRow = homeGraphDataObject.getRow(graphOptionsTableName, criteria2);
                
                HashMap detailsMap = new HashMap();
                detailsMap.put("GRAPH_TITLE", rb.getString((String) graphOptRow.get("GRAPH_TITLE")));

                detailsMap.put("FIRST_GRAPH_DURATION", (Long)row.get("FIRST_GRAPH_DURATION"));
                detailsMap.put("SECOND_GRAPH_DURATION", (Long)row.get("SECOND_GRAPH_DURATION"));
                
                // A graph id seen twice would replace its earlier entry.
                graphMap.put(graphOptId, detailsMap);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return graphMap;
    }
    
    
     /**
      * Unlike the overload above, only visible rows are read, with no join and no title, and the
      * map holds just the two durations.
      */
     public static LinkedHashMap<Long,HashMap>  getHomeGraphList()
    {
        LinkedHashMap<Long,HashMap> graphMap = new LinkedHashMap<Long,HashMap>();
        try
        {
            DataObject selectGraphDO = CommonUtil.getPersistence().get("AUDHomeGraphs",new Criteria(Column.getColumn("AUDHomeGraphs", "VISIBLE"), true, 0));
            Iterator it = selectGraphDO.getRows("AUDHomeGraphs");
            while(it.hasNext())
            {
                Row row = (Row)it.next();
                Long graphOptId = (Long) row.get("GRAPH_OPT_ID");
                HashMap detailsMap = new HashMap();
                detailsMap.put("FIRST_GRAPH_DURATION",(Long)row.get("FIRST_GRAPH_DURATION"));
                detailsMap.put("SECOND_GRAPH_DURATION",(Long)row.get("SECOND_GRAPH_DURATION"));
                graphMap.put(graphOptId, detailsMap);
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return graphMap;
    }
     
    /**
     * Returns null when no row has this id or when the query fails. Otherwise it holds every
     * column of the first matching row. A column whose value is null is left out, because
     * org.json's put removes a key when given null.
     */
    public static JSONObject getDataModel(Long graphOptId)
    {
        JSONObject graphDataModel = null;
        try
        {
            Criteria crit =new Criteria(Column.getColumn("AUDHomeGraphs", "GRAPH_OPT_ID"), graphOptId, 0);
            DataObject dO = CommonUtil.getPersistence().get("AUDHomeGraphs",crit);

            if(!dO.isEmpty())
            {
                graphDataModel = new JSONObject();
                Row graphRow = dO.getRow("AUDHomeGraphs");
                List<String> columns = graphRow.getColumns();
                for(String col : columns)
                {
                    graphDataModel.put(col, graphRow.get(col));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return graphDataModel;
    }
    
     /**
     * This method is used to get details of the home graph based on the id.
     */
    public static HashMap<String,Object> getHomeGraphModel(AdventNetResourceBundle rb,Long graphOptId)
    {
        HashMap<String,Object> detailsMap = new HashMap<String, Object>();
        try
        {
            String homeGraphsTableName = "AUDHomeGraphs";
            String graphOptionsTableName = "AUDGraphOptions";
            String graphOptIdColumn = "GRAPH_OPT_ID";
            String prorityIdColumn = "PRIORITY_ID";
            
            Criteria criteria=null;
            criteria = new Criteria(Column.getColumn(homeGraphsTableName, "GRAPH_OPT_ID"), graphOptId, 0);
            
            SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(homeGraphsTableName));
            Join join = new Join(homeGraphsTableName, graphOptionsTableName, new String[] {graphOptIdColumn}, new String[] {graphOptIdColumn}, 2);
            selectQuery.addJoin(join);
            
            selectQuery.addSelectColumn(Column.getColumn(homeGraphsTableName, graphOptIdColumn));
            selectQuery.addSelectColumn(Column.getColumn(homeGraphsTableName, "FIRST_GRAPH_DURATION"));
            selectQuery.addSelectColumn(Column.getColumn(homeGraphsTableName, "SECOND_GRAPH_DURATION"));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, graphOptIdColumn));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, "GRAPH_TITLE"));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, "XLABEL"));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, "YLABEL"));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, "GRAPH_TYPE"));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, "CV_ID"));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, "GRAPH_NAME"));
            selectQuery.addSelectColumn(Column.getColumn(graphOptionsTableName, "MCOLUMN"));
            
            selectQuery.addSortColumn(new SortColumn(Column.getColumn(homeGraphsTableName, prorityIdColumn),true));
            
            if(criteria != null)
            {
                selectQuery.setCriteria(criteria);
            }
            
            DataObject homeGraphDataObject = CommonUtil.getPersistence().get(selectQuery);
            Iterator it = homeGraphDataObject.getRows(homeGraphsTableName);
            while(it.hasNext())
            {
                Row row = (Row)it.next();
                
                Criteria criteria2 = new Criteria(Column.getColumn(graphOptionsTableName, graphOptIdColumn),graphOptId, 0);
                Row graphOptRow = homeGraphDataObject.getRow(graphOptionsTableName, criteria2);
                
                detailsMap.put("GRAPH_TITLE", rb.getString((String) graphOptRow.get("GRAPH_TITLE")));
                detailsMap.put("GRAPH_TYPE", (String) graphOptRow.get("GRAPH_TYPE"));
                detailsMap.put("XLABEL", rb.getString((String) graphOptRow.get("XLABEL")));
                detailsMap.put("YLABEL", rb.getString((String) graphOptRow.get("YLABEL")));
                detailsMap.put("GRAPH_OPT_ID", (Long) graphOptRow.get("GRAPH_OPT_ID"));
                detailsMap.put("GRAPH_NAME", (String) graphOptRow.get("GRAPH_NAME"));
                detailsMap.put("MCOLUMN", (String) graphOptRow.get("MCOLUMN"));
                detailsMap.put("CV_ID", (Long) graphOptRow.get("CV_ID"));
                detailsMap.put("FIRST_GRAPH_DURATION", (Long)row.get("FIRST_GRAPH_DURATION"));
                detailsMap.put("SECOND_GRAPH_DURATION", (Long)row.get("SECOND_GRAPH_DURATION"));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return detailsMap;
    }
    
    /**
     * When the first product name is integrated, its API URL is fetched only to see whether the
     * call throws, and a throw returns false. The URL itself is not kept. In all other cases the
     * result is the integration check for the second product name.
     */
    private static boolean isAD360Integrated()
	{
		try{
			if(com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated("CalvoDex ADManager Plus"))
			{
				RestAPIUtil.getAPIURL("CalvoDex ADManager Plus", "LOAD_DASHBOARD_CONTAINERS");
			}
		}
		catch (Exception e)
        {
            return false;
        }
		return com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated("CalvoDex AD360");
	}
    
    /**
     * The generator class is loaded by reflection, and the graph list is re-read for each domain.
     * Only the part of a domain entry before ";;;" is passed on. A failure inside one domain is
     * printed and the loop goes on to the next, so the flag is still cleared at the end.
     */
    public static void runHomeGraphUpdate()
	{
        GraphSchedulerTask.isHomeGraphRefreshRunning = true;
		ArrayList<String> domainList = AUDSummaryReports.getConfiguredDomainList();
		for(String domainName :domainList)
		{
			reportLogger.info( "Home Graph Updation for the domain :: " + domainName );
			try
			{
				Class classToInvoke = null;
				classToInvoke = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.schedule.DefaultGraphGenerator");
                LinkedHashMap<Long,HashMap> graphMap = GraphUtil.getHomeGraphList();
                GraphGenerator generator = (GraphGenerator) classToInvoke.newInstance();

                Set<Long> graphIDSet = graphMap.keySet();
                for(Long graphOptId : graphIDSet)
                {
                    HashMap detailsMap = graphMap.get(graphOptId);

                    Long firstGraphDuration = (Long) detailsMap.get("FIRST_GRAPH_DURATION");
                    // Each graph is drawn once for its first duration and once for its second,
                    // each call getting a fresh empty list.
                    generator.generateHighCharts(graphOptId,domainName.split(";;;")[0],firstGraphDuration,new ArrayList());

                    Long secondGraphDuration = (Long) detailsMap.get("SECOND_GRAPH_DURATION");
                    generator.generateHighCharts(graphOptId, domainName.split(";;;")[0], secondGraphDuration,new ArrayList());
                }
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
        GraphSchedulerTask.isHomeGraphRefreshRunning = false;
	}

}
