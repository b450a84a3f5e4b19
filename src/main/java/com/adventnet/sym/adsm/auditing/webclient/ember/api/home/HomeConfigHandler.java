/*
 * Serves the JSON endpoints behind the home dashboards. The dashboard call picks a layout from the
 * tab id and checks the session's access map. It then walks the layout's tabs to build either
 * cached chart data or summary report tables. Charts are read from stored JSON rows keyed by graph
 * option, duration and domain, then packed into rows whose widths add up to at most 100. Summary
 * data come from a three-table join, grouped two categories per row. Other endpoints start the
 * graph refresh, rerun summary reports, save the summary mail address, list favourite reports and
 * page through the rows under a chart, sharing one singleton and the static refresh-running flag
 * of GraphSchedulerTask.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.home;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.reports.AUDSummaryReports;
import com.adventnet.sym.adsm.auditing.server.reports.AuditDEReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.AuditReportAPI;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.report.ReportHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.serveraudit.ServerConfigHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.APIUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.DomainDetailsAPI;
import com.adventnet.sym.adsm.common.server.TabList;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.model.GraphGenerator;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.server.util.GraphUtil;
import com.adventnet.sym.adsm.common.server.util.MailServerUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.sym.adsm.common.server.wengine.GraphSchedulerTask;
import com.adventnet.taskengine.internal.SchedulerBean;
import com.calvodex.ads.fw.layout.LayoutBean;
import com.calvodex.ads.fw.reports.favourites.MyFavRepHandler;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.DRQuery;
import com.calvodex.dataengine.controller.view.DEParams;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton whose only state is the table names below; every request reads its input from the
 * JSONString request parameter and writes JSON through JsonResponse.
 */
@SuppressWarnings({"unchecked","unused","rawtypes"})
public class HomeConfigHandler
{

	// Declared volatile so that the double-checked locking in getInstance lets other threads see a
	// fully constructed object once the reference is non-null.
	private static volatile HomeConfigHandler instance = null;
	// Table names used only by getSummaryReports: summary results, the report-to-category mapping
	// and the categories, joined on their id columns.
	private static String resultantTableName = "AUDSummaryReports";
	private static String mappingTableName = "AUDSummaryReportMapping";
	private static String categoryTableName = "AUDSummaryReportCategories";
	// Lazily creates the single instance; the unsynchronized first check keeps the common path
	// free of locking.
	public static HomeConfigHandler getInstance()
	{
		if(instance==null)
		{
			synchronized (HomeConfigHandler.class) {
				// Checked again under the lock so two threads that both passed the first check do
				// not each construct an instance.
				if(instance==null)
				{
					instance = new HomeConfigHandler();
				}
			}
		}
		return instance;
	}

	// Making the default constructor as private to enforce this class to
	// singleton.
	private HomeConfigHandler()
	{
	}

	// Wraps the favourites list under the key "myReports"; on any exception the trace is printed
	// and no response body is written.
	public void getMyReports(HttpServletRequest request , HttpServletResponse response)throws Exception
	{
		try
		{
			JSONObject returnListMap = new JSONObject();
			JSONArray myReports = this.getHomeMyReports(request , response);
			returnListMap.put("myReports", myReports);
			JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Adds the two duration choices offered for home charts to the parameters that getDashBoard
	// later returns; each value holds two numbers joined by ";;;", paired by index with its
	// localized label.
	private void getChartInputList(JSONObject homeInputParams , AdventNetResourceBundle rb)throws Exception
	{
		JSONArray chartInputs = new JSONArray();

		// The name and value arrays are parallel and must keep the same length, since the loop
		// indexes both by the length of the names array.
		String[] chartInputNames = new String[]{rb.getString("adap.ReportGraphs.oneday_twoday") , rb.getString("adap.ReportGraphs.oneday_oneweek")};
		String[] chartInputValues = new String[]{"1;;;2" , "1;;;7"};
		for(int i=0; i<chartInputNames.length; i++)
		{
			JSONObject obj = new JSONObject();
			obj.put("name", chartInputNames[i]);
			obj.put("value", chartInputValues[i]);
			chartInputs.put(obj);
		}
		// Mutates the caller's object rather than returning a new one; getDashBoard relies on this
		// when it puts homeInputParams into the response.
		homeInputParams.put("chartInputList" , chartInputs);
	}

	// Builds the whole dashboard response: choose the layout and required access from tabId, check
	// access, load the user's layout and its tabs, fill chart and summary sections, then add
	// schedule details. Any failure is only printed, so the client gets no body.
	public void getDashBoard(HttpServletRequest request,HttpServletResponse response)
	{
		HashMap<String, Object> returnListMap = new HashMap<String , Object>();
		try
		{
			AdventNetResourceBundle rb =ResourceBundleMgr.getInstance().getBundle(request);
			JSONObject homeReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject homeInputParams= null;
			homeInputParams = homeReqData.getJSONObject("homeInputParams");
			String domainName = homeReqData.optString("domainName");

			String layoutName = null;
			int tabId = homeInputParams.getInt("tabId");
			// Tab ids not handled by the switch keep this default access id, and layoutName stays
			// null.
			Long requiredAccessId = 2001L;
			
			// Maps the requested tab to a layout key and the access id checked below; for example
			// tabId 3 selects the file audit layout and access id 102.
			switch (tabId) {
			case 101:
				layoutName = "admp.home.layout.name.default_layout";
				requiredAccessId = 101L;
				break;
			case 3:
				layoutName = "admp.home.layout.name.file_audit_layout";
				requiredAccessId = 102L;
				break;
			case 9:
				layoutName = "adap.home.layout.name.azure_ad_layout";
				requiredAccessId = 110L;
				break;
			case 4:
				layoutName = "adap.home.layout.name.endpoint_layout";
				requiredAccessId = 107L;
				break;
			default:
				break;
			}

			//Authorization
			HttpSession session = request.getSession();
			// The session's authorization object holds the user's granted accesses as map keys; a
			// missing attribute ends in the outer catch with nothing written.
			ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
			HashMap<Long,Integer> actionAccesses = authObject.getAccesses();
			// The required id is first mapped through getUVHValues; only the mapped value is
			// looked up in the user's access map.
			Long userAccessId = (Long)DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:"+requiredAccessId);
			if(!actionAccesses.containsKey(userAccessId))
			{
				// The error is sent first and the exception then stops every later step; the catch
				// below only prints it, so no JSON follows the error.
				response.sendError(response.SC_UNAUTHORIZED);
				throw new Exception("ACCESS DENIED");
			}

			// Get Layout 
			Credential userCredential = AuthUtil.getUserCredential();
			Long userId = userCredential.getUserId();
			// The layout is looked up per user and layout name; its LAYOUT_ID is what the tab
			// lookup needs.
			JSONObject layoutDataModel = new LayoutBean(request).getLayout(userId, layoutName);
			Long layoutId = layoutDataModel.getLong("LAYOUT_ID");

			// Tab Details 
			JSONObject tabDataModel = new LayoutBean(request).getTabs(layoutId);
			// The tabs object is keyed by priority as the strings "1" to "n", so the loop expects
			// consecutive keys; a gap makes getJSONObject throw and ends the request in the catch.
			for (int priorityId=1; priorityId<=tabDataModel.length(); priorityId++)
			{
				JSONObject tabProps = tabDataModel.getJSONObject(Integer.toString(priorityId));
				Long dashBoardTabId = tabProps.getLong("TAB_ID");

				// Dashboard-type tabs produce the chart grid and summary-type tabs the summary
				// block; if a layout held two tabs of one kind, the later one would overwrite the
				// earlier key in returnListMap.
				if (dashBoardTabId.equals(TabList.HOME_DASHBOARD) ||
						dashBoardTabId.equals(TabList.FILE_AUDIT_DASHBOARD) ||
						dashBoardTabId.equals(TabList.AZURE_AD_DASHBOARD) ||
						dashBoardTabId.equals(TabList.SERVER_AUDIT_DASHBOARD))
				{
					ArrayList<ArrayList<JSONObject>> homeChartList =  this.getGraphicalData(request,homeInputParams , dashBoardTabId , domainName );
					returnListMap.put("homeChartList", homeChartList);
				}
				else if(dashBoardTabId.equals(TabList.HOME_SUMMARY) ||
						dashBoardTabId.equals(TabList.FILE_AUDIT_SUMMARY) ||
						dashBoardTabId.equals(TabList.AZURE_AD_SUMMARY) ||
						dashBoardTabId.equals(TabList.SERVER_AUDIT_SUMMARY) )
				{
					JSONObject summaryMap = this.getHomeSummaryData(homeInputParams , domainName , rb);
					returnListMap.put("summaryData", summaryMap);
				}
			}
			// Chart choices are added after the tab loop but still before homeInputParams is
			// placed in the response.
			this.getChartInputList(homeInputParams , rb);
			String lastScheduleRunAt = null;
			// The last run time comes from the Task_Input row of the schedule whose id
			// getUVHValues returns; it stays null when there is no row or no start time.
			Criteria criteria = new Criteria(Column.getColumn("Task_Input", "SCHEDULE_ID"), DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@3480"), 0);
			DataObject d = CommonUtil.getPersistence().get("Task_Input", criteria);
			if(!(d.isEmpty()))
			{
				Row r = d.getFirstRow("Task_Input"); 
				if(r.get("EXECUTION_START_TIME")!=null)
				{
					Date date = (Date) r.get("EXECUTION_START_TIME");
					lastScheduleRunAt = TimeUtil.getSimpleDateFormat(date);
				}
			}
			homeInputParams.put("lastScheduleRunAt", lastScheduleRunAt);
			// The next-run field holds a localized tooltip text, not a time.
			homeInputParams.put("nextScheduleRunAt" , rb.getString("adap.home_graph_run_now_tool_tip"));
			homeInputParams.put("isHomeGraphRefreshRunning", GraphSchedulerTask.isHomeGraphRefreshRunning);
			// The refresh rate is parsed as an int; a non-numeric stored value throws
			// NumberFormatException and the request ends in the catch.
			homeInputParams.put("HomeGraphRefreshRate", Integer.parseInt(ADSMPersUtil.getDashboardParameter("HOME_GRAPH_REFRESH_RATE")));
			returnListMap.put("homeInputParams" , homeInputParams);
			// The map is copied before conversion to a JSON string by APIUtil.
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String , Object>(returnListMap)));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}



	// Builds the chart grid for one dashboard tab: each container in the tab gives a component,
	// each component a graph model, and each model two graphs whose data are read from
	// AUDHomeGraphsData. The charts are then split into rows by width. On failure the rows built
	// so far are returned.
	@SuppressWarnings("unchecked")
	private ArrayList<ArrayList<JSONObject>> getGraphicalData(HttpServletRequest request,JSONObject homeInputParams, Long dashBoardTabId , String domainName)
	{
		ArrayList<ArrayList<JSONObject>> homeChartList = new ArrayList<ArrayList<JSONObject>>();
		try
		{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			Long tabId = homeInputParams.getLong("tabId");
			// The right pane is shown only for tabId 1; the check runs before 101 is remapped, so
			// tab 101 gets showRightPane false.
			if (tabId.longValue() == 1) {
				homeInputParams.put("showRightPane", true);
				homeInputParams.put("bodyPaneClass", "right-pane-active");
			} else {
				homeInputParams.put("showRightPane", false);
			}
			if(tabId.longValue() == 101)
			{
				tabId = 1L;
			}

			// Tab Container 
			String key = null;
			// Container keys are sorted as strings, so the order is lexical: "10" comes before
			// "2".
			JSONObject tabContainersDataModel = new LayoutBean(request).getTabContainers(dashBoardTabId);
			List<String> list = new ArrayList();
			for (Iterator<?> iterator = tabContainersDataModel.keys(); iterator.hasNext();)
			{
				list.add((String) iterator.next());
			}
			Collections.sort(list);

			ArrayList<JSONObject> chartList = new ArrayList<JSONObject>();
			for (Iterator<?> iterator=list.iterator(); iterator.hasNext();) {
				key = (String)iterator.next();

				JSONObject tabContainerDataModel = tabContainersDataModel.getJSONObject(key);
				Long conId = tabContainerDataModel.getLong("CONTAINER_ID");
				int width = tabContainerDataModel.getInt("WIDTH");
				JSONObject componentDataModel = new LayoutBean(request).getContainerComponent(conId);
				Long componentId = componentDataModel.getLong("COMPONENT_ID");

				// An empty graph model means the component has no home graph, and no chart is
				// added for that container.
				HashMap<String, Object> detailsMap = GraphUtil.getHomeGraphModel(rb,componentId);
				if (!detailsMap.isEmpty())
				{
					// Bubble maps are shown here as 3D vertical bars with a COUNT y-label.
					if (detailsMap.get("GRAPH_TYPE").equals("bubblemap"))
					{
						detailsMap.put("GRAPH_TYPE", "verticalbar3d");
						detailsMap.put("YLABEL", "COUNT");
					}
					JSONObject reportObj = null;
					Long graphOptId = (Long)detailsMap.get("GRAPH_OPT_ID");
					JSONObject chartMap = new JSONObject();
					// Two passes: i = 0 fills firstGraph with FIRST_GRAPH_DURATION, i = 1 fills
					// secondGraph with SECOND_GRAPH_DURATION.
					for(int i=0;i<2;i++)
					{
						Long days = 1L;
						reportObj = new JSONObject();
						JSONObject graphData = new JSONObject();
						if (i == 0) {
							// graphData is stored in chartMap before it is filled; the later puts
							// still appear because the JSON object holds the same reference.
							chartMap.put("firstGraph", graphData);
							days = (Long)detailsMap.get("FIRST_GRAPH_DURATION");
						} else {

							chartMap.put("secondGraph", graphData);
							days = (Long)detailsMap.get("SECOND_GRAPH_DURATION");
						}
						// Stored chart JSON is matched on graph option, duration in days and
						// domain; at most the first matching row is used.
						Criteria optIdCrit = new Criteria(Column.getColumn("AUDHomeGraphsData", "GRAPH_OPT_ID"), graphOptId, 0);
						optIdCrit = optIdCrit.and(new Criteria(Column.getColumn("AUDHomeGraphsData", "DAYS"), days, 0));
						optIdCrit = optIdCrit.and(new Criteria(Column.getColumn("AUDHomeGraphsData", "DOMAIN_NAME"), domainName, 0));
						DataObject dataObj = CommonUtil.getPersistence().get("AUDHomeGraphsData", optIdCrit);
						// isEmpty starts as "load" and becomes true when no row exists or
						// JSON_VALUE is null or blank; it stays "load" when data are found.
						graphData.put("isEmpty", "load");
						if (dataObj.isEmpty())
						{
							reportObj = new JSONObject();
							graphData.put("isEmpty", true);
						}
						else
						{
							Row graphRow = dataObj.getFirstRow("AUDHomeGraphsData");
							if ((dataObj.isEmpty()) || (graphRow.get("JSON_VALUE") == null) || (graphRow.get("JSON_VALUE").toString().equals("")))
							{ 
								reportObj = new JSONObject();
								graphData.put("isEmpty", true);
							}
							else
							{
								reportObj = new JSONObject((String)graphRow.get("JSON_VALUE"));
							}
						}
						// The parsed stored JSON goes under graphDataValue, while graphData and
						// chartObject start empty for the client to fill.
						graphData.put("chartObject", new JSONObject(new HashMap()));
						graphData.put("graphDataValue", reportObj);
						reportObj = new JSONObject();
						graphData.put("graphData", reportObj);
						graphData.put("xlabel", detailsMap.get("XLABEL"));
						graphData.put("ylabel", detailsMap.get("YLABEL"));
						// Titles longer than 28 characters are cut to 28 and given "...", so a
						// 30-character title becomes 31 characters; the full title stays in
						// graphTitle.
						if(detailsMap.get("GRAPH_TITLE").toString().length() > 28)
						{
							graphData.put("graphTitleTrimTxt", detailsMap.get("GRAPH_TITLE").toString().substring(0,28)+"...");
						}
						else
						{
							graphData.put("graphTitleTrimTxt", detailsMap.get("GRAPH_TITLE"));
						}
						graphData.put("graphTitle", detailsMap.get("GRAPH_TITLE"));
						graphData.put("graphOptId", detailsMap.get("GRAPH_OPT_ID"));
						graphData.put("chartType", detailsMap.get("GRAPH_TYPE"));
						graphData.put("cvId", detailsMap.get("CV_ID"));
						graphData.put("days", days);
						// Ids combine option id and days, e.g. option 5 with 7 days gives
						// "graphId_5_7_day"; the class and loader ids leave out the days, so both
						// graphs of a chart share them.
						graphData.put("graphId", "graphId_" + detailsMap.get("GRAPH_OPT_ID") + "_" + days +"_day");
						graphData.put("graphName", "graphName_" + detailsMap.get("GRAPH_OPT_ID") + "_" + days +"_day");
						graphData.put("graphClassId", "graphClass_" + detailsMap.get("GRAPH_OPT_ID") +"_day");
						graphData.put("chartLoaderId", "chartLoader_" + detailsMap.get("GRAPH_OPT_ID") +"_day");
						graphData.put("isHomeGraph" , true);
						graphData.put("height", 250);
						graphData.put("conId", conId);
						graphData.put("isDEChart", DE.deLegacyViewHandler().isDEView((Long)detailsMap.get("CV_ID")));
						graphData.put("width", width);
						// getSortColumn is static; it returns null when no table view config
						// exists for the view id.
						graphData.put("sortColumn", this.getSortColumn((Long)detailsMap.get("CV_ID")));
					}
					chartList.add(chartMap);
				}
			}
			// Charts are packed in order into rows whose firstGraph widths sum to at most 100:
			// widths 50, 50, 60, 40 give rows [50, 50] and [60, 40]. With no charts the result is
			// one empty row.
			int chartCount = chartList.size();
			int currentWidth = 0;
			ArrayList<JSONObject> homeChartSubList = new ArrayList<JSONObject>();
			for(int k =0 ; k<chartCount ; k++)
			{	
				int temp = chartList.get(k).getJSONObject("firstGraph").getInt("width");
				if(currentWidth + temp <= 100)
				{
					currentWidth+=temp;
					homeChartSubList.add(chartList.get(k));
				}
				else
				{
					homeChartList.add(homeChartSubList);
					currentWidth = temp;
					homeChartSubList = new ArrayList<JSONObject>();
					homeChartSubList.add(chartList.get(k));
				}
			}
			homeChartList.add(homeChartSubList);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return homeChartList;
	}

	// Reads SORTCOLUMN from the first AUDTableViewConfig row for the view id; returns null when
	// there is no row, and only a DataAccessException is caught here.
	public static String getSortColumn(Long cvId) {
		DataObject dobj = null;
		Row r;
		String sortCol = null;
		try {
			dobj = DataObjectUtill.getDataObject("AUDTableViewConfig", "CV_ID", cvId, 0);
			if (!(dobj.isEmpty())) {
				r = dobj.getFirstRow("AUDTableViewConfig");
				sortCol = r.get("SORTCOLUMN").toString();
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
		return sortCol;
	}

	// Reports the static refresh flag so the client can poll until a refresh finishes.
	public void getIsHomeGraphRefreshRunning(HttpServletRequest request , HttpServletResponse response)throws Exception
	{
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("isHomeGraphRefreshRunning", GraphSchedulerTask.isHomeGraphRefreshRunning);
		JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
	}

	// Starts a home graph refresh when none is marked running: it finds the GraphSchedulerTask
	// task and its schedule, then either runs the update on a new thread or moves the scheduled
	// instance forward. The reply always carries the updating message and the current flag.
	public void runHomeGraphUpdateScheduler(HttpServletRequest request , HttpServletResponse response)throws Exception
	{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		Connection conn = null;
		String msgType = "info";
		String msgTxt = null;
		try
		{
			if (!GraphSchedulerTask.isHomeGraphRefreshRunning)
			{
				// The flag is set before the task lookup so later requests see a refresh as
				// running; this method clears it only on failure, in the catch.
				GraphSchedulerTask.isHomeGraphRefreshRunning = true;

				SchedulerBean scheduler = new SchedulerBean();
				SelectQuery query = new SelectQueryImpl(Table.getTable("TASK_INPUT"));
				query.addSelectColumn(Column.getColumn("TASK_INPUT", "INSTANCE_ID"));
				query.addSelectColumn(Column.getColumn("SCHEDULED_TASK", "ADMIN_STATUS"));
				query.addSelectColumn(Column.getColumn("SCHEDULED_TASK", "SCHEDULE_ID"));
				query.addSelectColumn(Column.getColumn("SCHEDULED_TASK", "TASK_ID"));
				query.addJoin(new Join("TASK_INPUT", "TASKENGINE_TASK", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2));
				query.addJoin(new Join("TASK_INPUT", "SCHEDULED_TASK", new String[] { "TASK_ID" }, new String[] { "TASK_ID" }, 2));
				Criteria criteria = new Criteria(Column.getColumn("TASKENGINE_TASK", "TASK_NAME"), "GraphSchedulerTask", 0);
				query.setCriteria(criteria);
				RelationalAPI relApi = RelationalAPI.getInstance();
				// The connection is only closed in the finally block; the task rows are read
				// through the persistence layer instead.
				conn = relApi.getConnection();
				relApi.getSelectSQL(query);
				DataObject taskData = CommonUtil.getPersistence().get(query);
				// Only the first TASK_INPUT and SCHEDULED_TASK rows of the joined result are used.
				Row taskRow = taskData.getFirstRow("TASK_INPUT");
				Row scheduledRow = taskData.getFirstRow("SCHEDULED_TASK");
				Integer adminStatus = (Integer)scheduledRow.get("ADMIN_STATUS");
				// The ADMIN_STATUS value decides between running the update at once and preponing
				// the scheduled instance.
				if (adminStatus.intValue() == 4)
				{
					// Runs the update on its own thread so the request returns without waiting for
					// it.
					Thread thread = new Thread()
					{
						public void run()
						{
							GraphUtil.runHomeGraphUpdate();
						}
					};
					thread.start();
				}
				else
				{
					// Moves the existing scheduled instance forward by its INSTANCE_ID instead of
					// running the update here.
					scheduler.preponeTask((Long)taskRow.get("INSTANCE_ID"));
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Cleared on failure so a later request can try again; without this the flag would
			// stay set.
			GraphSchedulerTask.isHomeGraphRefreshRunning = false;
		}
		finally
		{
			try
			{
				if (conn != null) {
					conn.close();
				}
			}
			catch (SQLException se)
			{
				se.printStackTrace();
			}
		}
		// The same updating message is returned whether a refresh started, was already running, or
		// failed.
		msgTxt = (String)rb.handleGetObject("adap.updating_home_graph");
		JSONObject returnListMap = new JSONObject();
		returnListMap.put("msgTxt", msgTxt);
		returnListMap.put("msgType", msgType);
		returnListMap.put("isHomeGraphRefreshRunning", GraphSchedulerTask.isHomeGraphRefreshRunning);
		JsonResponse.getInstance().sendResponse(response, returnListMap.toString());
	}

	// Lists favourite reports for the home page: entries are kept only if the user has the
	// MY_REPORTS action, the entry's PRODUCT_ID is 3 and its domain matches the user's delegated
	// domain or that domain is "All Domains". Each entry gets a route from its selectedTab.
	public JSONArray getHomeMyReports(HttpServletRequest request , HttpServletResponse response)throws Exception
	{
		JSONArray myReports = new JSONArray();
		HttpSession session = request.getSession();
		JSONObject jsonObj = MyFavRepHandler.getDataSource();
		ArrayList<JSONObject> list = (ArrayList<JSONObject>)jsonObj.get("repObj");
		ADAPAuthObject authObject = (ADAPAuthObject) session.getAttribute("ADAP_AUTH_OBJ");
		ArrayList<Long> userActions = authObject.getUserActins();
		// An empty favourites list or a missing MY_REPORTS action returns an empty array.
		if((list.size() > 0) && userActions.contains(TDConstants.MY_REPORTS))
		{
			HashMap<String, Object> details = authObject.getLoginUserDetails();
			String delegetedDomain = (String) details.get("DELEGATED_DOMAIN");
			for(int i=0 ; i<list.size() ; i++)
			{
				JSONObject reportObj = list.get(i);
				int productId = reportObj.getInt("PRODUCT_ID");
				if(productId == 3)
				{
					JSONObject params = (JSONObject)reportObj.get("param");
					String domainName = params.optString("domainName");
					// The domain comes from the favourite's own parameters; a missing domainName
					// reads as the empty string and matches only when the delegated domain is "All
					// Domains".
					if(delegetedDomain.equals("All Domains") || delegetedDomain.equals(domainName))
					{
						JSONObject myReport = new JSONObject();
						myReport.put("reportName", reportObj.optString("DISPLAY_NAME"));
						// modelId and favRepId carry the same favourite id.
						myReport.put("modelId", params.getLong("favRepId"));
						myReport.put("favRepId", params.getLong("favRepId"));
						// Any selectedTab other than reports, threats, fileAudit or azuread routes
						// to the server audit favourite page.
						if(params.optString("selectedTab").equals("reports"))myReport.put("routeName", "reports.audit.favreport");
						else if(params.optString("selectedTab").equals("threats"))myReport.put("routeName", "reports.threats.favreport");
						else if(params.optString("selectedTab").equals("fileAudit"))myReport.put("routeName", "fileaudit.audit.favreport");
						else if(params.optString("selectedTab").equals("azuread"))myReport.put("routeName", "azuread.audit.favreport");
						else myReport.put("routeName", "serveraudit.favreport");
						myReports.put(myReport);
					}
				}
			}
		}
		return myReports;
	}

	// Builds the summary block: report category type from tabId, the report list, the time window,
	// mail and schedule details, and whether to show the list or an empty-table message. On
	// failure a partial or empty map is returned.
	private JSONObject getHomeSummaryData(JSONObject homeInputParams , String domainName , AdventNetResourceBundle rb)throws Exception
	{
		JSONObject summaryMap  = new JSONObject();
		try
		{
			int tabId = homeInputParams.getInt("tabId");
			int reportCategoryType = 1; //Audit Analysis 
			// Tab ids 1, 3, 9 and 4 map to category types 1 to 4; any other tab keeps type 1.
			switch(tabId)
			{
			case 1 :reportCategoryType = 1;break; // Audit Analysis
			case 3 :reportCategoryType = 2;break; //FileAudit Analysis
			case 9 :reportCategoryType = 3;break; //Azure Config Reports
			case 4 :reportCategoryType = 4;break; //Server Audit Analysis
			}
			JSONArray list = this.getSummaryReports(reportCategoryType , null , domainName , rb);
			JSONObject summaryInputParams = new JSONObject();
			String timeInterval = (String)AUDSummaryReports.getParameter("TIME_INTERVAL");
			String timeStr=rb.getString("adap.AudSelectElementAttr.Yesterday");
			HashMap<String , Long> timeMap = TimeUtil.getTimePeriod(timeInterval);
			String fromTime;
			String toTime;
			long startDate;
			long endDate;
			// For "twfourhours" the window is the 86400 seconds before LAST_SCHEDULE_AT: a last
			// run at 1000000 gives start 913600 and end 1000000. Times are in seconds and
			// multiplied by 1000 for Date.
			if(timeInterval.equals("twfourhours"))
			{
				timeStr = rb.getString("adap.AudSelectElementAttr.Last_24_Hours");
				startDate = (Long)AUDSummaryReports.getParameter("LAST_SCHEDULE_AT") - 86400; //last_schedule_at - 1 day
				endDate = (Long)AUDSummaryReports.getParameter("LAST_SCHEDULE_AT"); //last schedule at time
				fromTime = TimeUtil.getSimpleDateFormat(new Date(startDate * 1000));
				toTime = TimeUtil.getSimpleDateFormat(new Date(endDate * 1000));
			}
			else
			{
				// Any other interval takes FROM and TO from TimeUtil and keeps the Yesterday
				// label.
				startDate = timeMap.get("FROM");
				endDate = timeMap.get("TO");
				fromTime = TimeUtil.getSimpleDateFormat(new Date(startDate * 1000));
				toTime = TimeUtil.getSimpleDateFormat(new Date(endDate * 1000));
			}
			summaryInputParams.put("timeIntervalString", timeStr);
			summaryInputParams.put("timeInterval", timeInterval);
			summaryInputParams.put("fromTime", fromTime);
			summaryInputParams.put("toTime", toTime);
			summaryInputParams.put("startDate", startDate);
			summaryInputParams.put("endDate", endDate);
			boolean mailConficCheck = MailServerUtil.mailServerConfig();
			summaryInputParams.put("isMailServerConfigured", mailConficCheck);
			Long time = (Long)AUDSummaryReports.getParameter("LAST_SCHEDULE_AT");
			String lastScheduleTime=" - ";
			// A last run time of zero or less is shown as " - ".
			if(time>0)
				lastScheduleTime = TimeUtil.getSimpleDateFormat(new Date(time*1000));
			// The next run time is shown as a time of day in "HH:mm:ss a" form.
			String timeOfNextSchedule = new SimpleDateFormat("HH:mm:ss a").format(AUDSummaryReports.getScheduleTime());
			String configureMail = rb.getString("adap.SummaryView.configure_mail_tooltip") + " " + timeOfNextSchedule;
			summaryInputParams.put("lastScheduleRunAt", lastScheduleTime);
			summaryInputParams.put("configureMail", configureMail);
			summaryInputParams.put("nextScheduleRunAt" , rb.getString("adap.summary_graph_run_now_tool_tip") + " " + timeOfNextSchedule);
			// The list is kept only when it is non-empty and either the interval is "twfourhours"
			// or it is "Yesterday" with a last run after the window's end; otherwise it is cleared
			// and the empty-table message depends on RUNNING_STATUS.
			if ((list.length() > 0) && (((time > ((Long)timeMap.get("TO")).longValue()) && (timeInterval.equals("Yesterday"))) || (timeInterval.equals("twfourhours"))))
			{
				summaryInputParams.put("summaryMailConfigured", false);
			}
			else
			{
				list = new JSONArray();
				summaryInputParams.put("type", "emptyTable");
				int isSummaryRunning = (Integer)AUDSummaryReports.getParameter("RUNNING_STATUS");	
				if (isSummaryRunning != 0)
				{
					summaryInputParams.put("boldMessage", rb.getString("adap.HomeGraphAction.Please_wait_for_a_while"));
				}
				else
				{		       
					summaryInputParams.put("boldMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
				}
			}

			String summaryMailId = (String)AUDSummaryReports.getParameter("MAIL_ADDRESS");
			// A stored address of "no" marks mail as not configured; this overwrites the
			// summaryMailConfigured value set above.
			if (!summaryMailId.equals("no")){
				summaryInputParams.put("summaryMailConfigured", true);
				summaryInputParams.put("summaryMailId", summaryMailId);
			}
			else
			{
				summaryInputParams.put("summaryMailConfigured", false);
			}
			summaryMap.put("summaryInputParams", summaryInputParams);
			summaryMap.put("summaryDataList", list);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return summaryMap;
	}



	// Reads enabled summary reports joined with their results and categories, sorted by category
	// id, and nests them: outer array of rows, each holding up to two category objects, each
	// category holding its report entries. Errors return what was built so far.
	@SuppressWarnings("unchecked")
	private JSONArray getSummaryReports(int reportCategoryType , Long summaryCategoryId , String domainName , AdventNetResourceBundle rb)
	{
		JSONArray mainList = new JSONArray();
		try
		{
			SelectQuery query = new SelectQueryImpl(Table.getTable(mappingTableName));
			Join leftJoin = new Join(Table.getTable(mappingTableName),Table.getTable(resultantTableName), new String[]{"SUMMARY_REPORT_ID"},new String[]{"SUMMARY_REPORT_ID"}, 2);
			query.addJoin(leftJoin);
			Join cateJoin = new Join(Table.getTable(mappingTableName),Table.getTable(categoryTableName), new String[]{"SUMMARY_CATEGORY_ID"},new String[]{"SUMMARY_CATEGORY_ID"}, 2);
			query.addJoin(cateJoin);
			// The comparator code is chosen by whether the value is null, so a null domain or
			// category id does not use the same comparison as a given one.
			int domainQC = domainName!=null?0:1;
			int sumCatIdQC = summaryCategoryId!=null?0:1;
			Criteria criteria = new Criteria(Column.getColumn(resultantTableName, "DOMAIN_NAME"), domainName, domainQC);
			criteria = criteria.and(new Criteria(Column.getColumn(mappingTableName, "IS_ENABLED"), true, 0));
			criteria = criteria.and(new Criteria(Column.getColumn(mappingTableName, "SUMMARY_CATEGORY_ID"), summaryCategoryId, sumCatIdQC));
			// A category type of 0 adds no report type filter.
			if(reportCategoryType!=0)
			{
				criteria = criteria.and(new Criteria(Column.getColumn(mappingTableName, "REPORT_CATEGORY_TYPE"), reportCategoryType, 0));
			}
			query.setCriteria(criteria);
			query.addSelectColumn(Column.getColumn(resultantTableName, "*"));
			query.addSelectColumn(Column.getColumn(mappingTableName, "*"));
			query.addSelectColumn(Column.getColumn(categoryTableName, "*"));
			query.addSortColumn(new SortColumn(Column.getColumn(mappingTableName, "SUMMARY_CATEGORY_ID"), true));
			DataObject dObj = CommonUtil.getPersistence().get(query);
			if(!dObj.isEmpty())
			{
			  // This criterion selects the category rows of the result to iterate; the
			  // per-category report rows are filtered by crit1 below.
			  Criteria crit = new Criteria(Column.getColumn(mappingTableName, "SUMMARY_CATEGORY_ID"), null, 1);
			  
			  int count = 0;
			  int height = 0;
			  JSONArray catList = null;
			  for(Iterator iterator = dObj.getRows(categoryTableName, crit); iterator.hasNext();)
			  {
			    // Categories are grouped two per row: for A, B, C the result is [[A, B], [C]],
			    // with height classes r1_0, r1_0 and r1_1.
			    if (count == 0)
			    {
			      catList = new JSONArray();
			      mainList.put(catList);
			    }
			    count++;
			    Row categoryRow =  (Row)iterator.next();
			    summaryCategoryId = (Long)categoryRow.get("SUMMARY_CATEGORY_ID");
			    Criteria crit1 = new Criteria(Column.getColumn(mappingTableName, "SUMMARY_CATEGORY_ID"), summaryCategoryId, 0);
			    
			    JSONArray reportList = new JSONArray();
			    JSONObject catMap = new JSONObject();
			    catMap.put("categoryName", rb.getString(((String)categoryRow.get("SUMMARY_CATEGORY_NAME"))));
			    // Category ids 1 to 9 get fixed icon classes and anything else the settings icon;
			    // only id 1 is marked isLogon.
			    if (summaryCategoryId.longValue() == 1L)
			    {
			      catMap.put("iconClass", "icn-lock");
			      catMap.put("isLogon", true);
			    }
			    else if (summaryCategoryId.longValue() == 2L)
			    {
			      catMap.put("iconClass", "icn-settings");
			    }
			    else if (summaryCategoryId.longValue() == 3L)
			    {
			      catMap.put("iconClass", "icn-group");
			    }
			    else if (summaryCategoryId.longValue() == 4L)
			    {
			      catMap.put("iconClass", "icn-computer");
			    }
			    else if (summaryCategoryId.longValue() == 5L)
			    {
			      catMap.put("iconClass", "icn-ou");
			    }
			    else if (summaryCategoryId.longValue() == 6L)
			    {
			      catMap.put("iconClass", "icn-gpo");
			    }
			    else if (summaryCategoryId.longValue() == 7L)
			    {
			      catMap.put("iconClass", "icn-domain");
			    }
			    else if (summaryCategoryId.longValue() == 8L)
			    {
			      catMap.put("iconClass", "icn-lock");
			    }
			    else if (summaryCategoryId.longValue() == 9L)
			    {
			      catMap.put("iconClass", "icn-lock");
			    }
			    else
			    {
			      catMap.put("iconClass", "icn-settings");
			    }
			    // isMultipleRow ends as the flag of the category's last report, and only that
			    // value decides whether the category is marked multi-row.
			    Boolean isMultipleRow = Boolean.valueOf(false);
			    for (Iterator iter = dObj.getRows(mappingTableName, crit1); iter.hasNext();)
			    {
			      Row row1 = (Row)iter.next();
			      Long summaryReportId = (Long)row1.get("SUMMARY_REPORT_ID");
			      isMultipleRow = (Boolean)row1.get("IS_MULTI_LINE_OUTPUT");
			      // Result rows are matched on report id and domain; the domain here is always
			      // compared with the value given, even when it is null.
			      Criteria crit2 = new Criteria(Column.getColumn(resultantTableName, "SUMMARY_REPORT_ID"), summaryReportId, 0);
			      crit2 = crit2.and(new Criteria(Column.getColumn(resultantTableName, "DOMAIN_NAME"), domainName, 0));
			      JSONObject reportMap = new JSONObject();
			      // Multi-line reports list every matching result row as a name and count pair;
			      // REMARKS equal to Success or Failure, in English or the localized form and
			      // ignoring case, get icon classes.
			      if (isMultipleRow.booleanValue())
			      {
			    	JSONArray list1 = new JSONArray();
			        for (Iterator iter1 = dObj.getRows(resultantTableName, crit2); iter1.hasNext();)
			        {
			          Row row2 = (Row)iter1.next();
			          if (row2!=null)
			          {
			            JSONObject dataMap = new JSONObject();
			            dataMap.put("dataName", row2.get("REMARKS"));
			            dataMap.put("dataValue", row2.get("SUMMARY_RESULT_COUNT"));
			            if ((row2.get("REMARKS").toString().equalsIgnoreCase("Success")) || (row2.get("REMARKS").toString().equalsIgnoreCase(rb.getString("adap.DefaultCategoryListener.Success"))))
			            {
			              dataMap.put("dataIconClass", "success");
			              dataMap.put("dataSymbolClass", "status-failure");
			            } else if ((row2.get("REMARKS").toString().equalsIgnoreCase("Failure")) || (row2.get("REMARKS").toString().equalsIgnoreCase(rb.getString("adap.DefaultCategoryListener.Failure"))))
			            {
			              dataMap.put("dataIconClass", "failure");
			              dataMap.put("dataSymbolClass", "status-failure");
			            }
			            list1.put(dataMap);
			          }
			        }
			        
			        reportMap.put("dataList", list1);
			        reportMap.put("isDataList", true);
			        reportMap.put("reportName", rb.getString((String)row1.get("SUMMARY_REPORT_NAME")));
			        // Report id 1 is regrouped into pairs: five items give [[1, 2], [3, 4], [5]],
			        // and an empty list gives an empty array.
			        if (summaryReportId.longValue() == 1L)
			        {
			          JSONArray sectionArray = new JSONArray();
			          JSONArray splitArray = new JSONArray();
			          for (int k = 1; k <= list1.length(); k++)
			          {
			            splitArray.put(list1.get(k-1));
			            if (k % 2 == 0)
			            {
			              sectionArray.put(splitArray);
			              splitArray = new JSONArray();
			            }
			            else if (k == list1.length())
			            {
			              sectionArray.put(splitArray);
			            }
			          }
			          reportMap.put("isLogonActivity", true);
			          reportMap.put("dataList", sectionArray);
			        }
			      }
			      else
			      {
			    	// Single-line reports take the first matching result row; with no row the
			    	// entry carries only isDataList false.
			    	Row row2 = dObj.getRow(resultantTableName, crit2);
			        if (row2!=null)
			        {
			          reportMap.put("reportName", row2.get("REMARKS"));
			          reportMap.put("reportValue", row2.get("SUMMARY_RESULT_COUNT"));
			          // The route follows the category type: 2 file audit, 3 Azure AD, 4 server
			          // audit, anything else audit reports.
			          switch (reportCategoryType)
			          {
			          case 2: 
			            reportMap.put("routeName", "fileaudit.audit.report");
			            break;
			          case 3: 
			            reportMap.put("routeName", "azuread.audit.report");
			            break;
			          case 4: 
			            reportMap.put("routeName", "serveraudit.report");
			            break;
			          default: 
			            reportMap.put("routeName", "reports.audit.report");
			          }
			          reportMap.put("modelId", row1.get("AUDIT_REPORT_ID"));
			        }
			        reportMap.put("isDataList", false);
			      }
			      reportList.put(reportMap);
			    }
			    if (isMultipleRow.booleanValue())
			    {
			      catMap.put("isMultipleRow", isMultipleRow);
			    }
			    catMap.put("reportList", reportList);
			    catMap.put("divHeightClass", "r1_" + height);
			    if (count == 2)
			    {
			      count = 0;
			      height++;
			    }
			    catList.put(catMap);
			  }
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return mainList;
	}

	// Regenerates one home chart live: reads graph option, days and domain from the request,
	// builds the chart with a graph generator created by reflection, and returns it with the
	// container id so the client can place it.
	public void refreshHomeGraph(HttpServletRequest request,HttpServletResponse response)
	{
		try
		{
			JSONObject chartReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject chartInputParams = chartReqData.getJSONObject("chartInputParams");
			JSONObject chartData = chartInputParams.getJSONObject("chartData");
			String domainName = chartReqData.optString("domainName");
			Long graphOptId = chartData.getLong("graphOptId");
			Long duration = chartData.getLong("days");
			// newInstance needs a public no-argument constructor; a missing class or constructor
			// throws and the request ends in the catch with nothing written.
			Class<?> classToInvoke = Class.forName("com.adventnet.sym.adsm.common.webclient.graphs.schedule.DefaultGraphGenerator");
			GraphGenerator generator =  (GraphGenerator)classToInvoke.newInstance();
			HashMap<String, Object> graphDataMap	=generator.generateHighCharts(graphOptId, domainName, duration, new ArrayList());
			graphDataMap.put("conId", chartData.getLong("conId"));
			HashMap<String, Object> returnListMap = new HashMap<String , Object>();
			returnListMap.put("chartData", graphDataMap);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String , Object>(returnListMap)));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Reruns summary reports on demand when RUNNING_STATUS is 0, records an audit entry either
	// way, and returns the rebuilt list. Timing fields and the empty-table check are refreshed
	// only when this call started the run; otherwise the client's summaryInputParams come back
	// with the already-running message.
	public void refreshSummaryReports(HttpServletRequest request , HttpServletResponse response)throws Exception
	{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		try
		{
			String message = rb.getString("adap.HomeGraphAction.Please_wait_for_a_while");
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject homeInputParams= null;
			homeInputParams = reportReqData.getJSONObject("homeInputParams");
			JSONObject summaryInputParams = reportReqData.getJSONObject("summaryInputParams");
			String domainName = reportReqData.optString("domainName");
			int isSummaryRunning = (Integer)AUDSummaryReports.getParameter("RUNNING_STATUS");	
			
			if (isSummaryRunning == 0) {
			  // Old data are truncated before the reports are filled, so the new results are not
			  // mixed with earlier ones.
			  AUDSummaryReports.truncateOldData();
			  String interval = "twfourhours";
			  AUDSummaryReports.fillSummaryReports(interval);
			  AUDSummaryReports.setTimeToSay();
			  
			  TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), Integer.valueOf(4), "Admin", rb.getString("adap.HomeGraphAction.audit_entry.Manually_Summary_Reports_runnow"), Integer.valueOf(8), Integer.valueOf(8), "adap.ADAPUserAuditSeverities.audit_name.manually_summary_run", "-"}));
			} else {
			  message = rb.getString("adap.HomeGraphAction.Summary_reports_is_already_running");
			  
			  summaryInputParams.put("boldMessage", message);
			  
			  TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), Integer.valueOf(4), "Admin", message, Integer.valueOf(8), Integer.valueOf(8), "adap.ADAPUserAuditSeverities.audit_name.manually_summary_run", "-"}));
			}
			
			int reportCategoryType = 1; //Audit Analysis 
			int tabId = homeInputParams.getInt("tabId");
			// Tab ids 3, 9 and 4 map to category types 2, 3 and 4; every other tab, including 1,
			// keeps type 1.
			switch(tabId)
			{
			case 3 :reportCategoryType = 2;break; //FileAudit Analysis
			case 9 :reportCategoryType = 3;break; //Azure Config Reports
			case 4 :reportCategoryType = 4;break; //Server Audit Analysis
			}
			JSONArray list = this.getSummaryReports(reportCategoryType, null, domainName, rb);
			if(isSummaryRunning == 0)
			{
				// Unlike getHomeSummaryData, the window here always comes from
				// TimeUtil.getTimePeriod, even for "twfourhours".
				String timeInterval = (String)AUDSummaryReports.getParameter("TIME_INTERVAL");
				HashMap<String , Long> timeMap = TimeUtil.getTimePeriod(timeInterval);
				long startDate = timeMap.get("FROM");
				long endDate = timeMap.get("TO");
				String fromTime = TimeUtil.getSimpleDateFormat(new Date(startDate * 1000));
				String toTime = TimeUtil.getSimpleDateFormat(new Date(endDate * 1000));
				String timeStr=rb.getString("adap.AudSelectElementAttr.Yesterday");
				if(timeInterval.equals("twfourhours"))
				{
					timeStr = rb.getString("adap.AudSelectElementAttr.Last_24_Hours");
				}
				summaryInputParams.put("timeInterval", timeInterval);
				summaryInputParams.put("timeIntervalString", timeStr);
				summaryInputParams.put("fromTime", fromTime);
				summaryInputParams.put("toTime", toTime);
				summaryInputParams.put("startDate", startDate);
				summaryInputParams.put("endDate", endDate);
				boolean mailConficCheck = MailServerUtil.mailServerConfig();
				summaryInputParams.put("isMailServerConfigured", mailConficCheck);
				Long time = (Long)AUDSummaryReports.getParameter("LAST_SCHEDULE_AT");
				String lastScheduleTime=" - ";
				if(time>0)
					lastScheduleTime = TimeUtil.getSimpleDateFormat(new Date(time*1000));
				String timeOfNextSchedule = new SimpleDateFormat("HH:mm:ss a").format(AUDSummaryReports.getScheduleTime());
				String configureMail = rb.getString("adap.SummaryView.configure_mail_tooltip") + " " + timeOfNextSchedule;
				summaryInputParams.put("lastScheduleRunAt", lastScheduleTime);
				summaryInputParams.put("configureMail", configureMail);
				summaryInputParams.put("nextScheduleRunAt" , rb.getString("adap.summary_graph_run_now_tool_tip") + " " + timeOfNextSchedule);
				// The list is cleared when it is empty, or when the interval is not "twfourhours"
				// and is not "Yesterday" with a last run after the window's end.
				if ((list.length() <= 0) || ((time <= ((Long)timeMap.get("TO")).longValue()) || (!(timeInterval.equals("Yesterday")))) && (!(timeInterval.equals("twfourhours"))))
				{
					list = new JSONArray();
					summaryInputParams.put("type", "emptyTable");
					summaryInputParams.put("boldMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
				}
			}
			HashMap<String , Object> returnListMap = new HashMap<String , Object>();
			returnListMap.put("summaryList", list);
			returnListMap.put("domainName", domainName);
			returnListMap.put("summaryInputParams", summaryInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String , Object>(returnListMap)));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			// Failures are recorded as an audit entry with the exception message; no response body
			// is written.
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), Integer.valueOf(4), "Admin", rb.getString("adap.HomeGraphAction.audit_entry.Problem_starting_summary_now"), Integer.valueOf(8), Integer.valueOf(8), "adap.ADAPUserAuditSeverities.audit_name.manually_summary_run", ex.getMessage()}));
		}
	}

	// Pages through the rows behind one chart. Data-engine views build DEParams with a time window
	// from the duration, OR-joined domain names, extra object filters and a search text. Other
	// views call AuditReportAPI for a count and rows. Both paths add table ids and empty-table
	// messages to the input parameters.
	public void homeGraphData(HttpServletRequest request , HttpServletResponse response)
	{
		try
		{
			AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
			ArrayList<HashMap<String , Object>> columnList = new ArrayList<HashMap<String , Object>>();
			ArrayList reportsList = new ArrayList();
			HashMap<String , Object> reportInputMap = new HashMap<String , Object>();
			JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
			JSONObject reportInputParams = null;
			reportInputParams = reportReqData.getJSONObject("inputParams");
			String domainName = reportReqData.optString("domainName");

			Long graphOptId = reportInputParams.getLong("graphOptId");			
			Long noofday=reportInputParams.getLong("duration");
			Long cvId = reportReqData.getLong("cvId");
			reportInputParams.put("cvId",cvId);
			String chartType = reportInputParams.optString("graphType");
			String inputElement = reportInputParams.optString("title");
			String searchCrit = null;
			boolean visible = true;
			// Sorting defaults to TIME_GENERATED descending when the client sends none.
			String sortColumn = reportInputParams.optString("sortColumn", "TIME_GENERATED");
			String sortOrder = reportInputParams.optString("sortOrder", "DESC");
			columnList = ReportUtil.getInstance().getVisibleColumnList(cvId, visible, true, false, sortColumn, sortOrder, rb);

			ServerConfigHandler.getInstance().getRangeList(reportInputParams);

			Integer range = 25;
			request.setAttribute("range", range);
			reportInputMap.put("cvID",cvId);
			reportInputMap.put("graphOptId",graphOptId);
			reportInputMap.put("domainName",domainName);
			reportInputMap.put("inputElement",inputElement);
			reportInputMap.put("graphType",chartType);
			int count =0;
			if(DE.deLegacyViewHandler().isDEView(cvId))
			{
				DEParams deParams = new DEParams ();
				deParams.viw.element_id = cvId;
				// Page size and start row are parsed from strings; a missing value reads as the
				// empty string and makes parseInt throw, ending the request in the catch.
				deParams.viw.rtable.page_size = Integer.parseInt(reportInputParams.optString("rangeValue"));
				deParams.viw.rtable.row_from = Integer.parseInt(reportInputParams.optString("startValue"));
				Long toTime = System.currentTimeMillis()/1000;
				// The window ends now, in epoch seconds, and starts from TimeUtil.getFromTime for
				// the given number of days.
				deParams.viw.from_time = TimeUtil.getFromTime(noofday, toTime);
				deParams.viw.to_time = System.currentTimeMillis()/1000;
				deParams.viw.domain_name = (DE.drGeneralQueryParser().parseCommaToLogicalOperator(domainName, "OR",true,true));
				deParams.viw.domain_dns_name = (DE.drGeneralQueryParser().parseCommaToLogicalOperator(DomainDetailsAPI.getDomainDNSName(domainName), "OR",true,true));
				deParams.viw.domain_flat_name = (DE.drGeneralQueryParser().parseCommaToLogicalOperator(DomainDetailsAPI.getDomainFlatName(domainName, true), "OR",true,true));
				deParams.viw.query.sort_col_list.add(sortColumn);
				deParams.viw.query.sort_col_order.add(sortOrder);
				searchCrit = ReportHandler.getInstance().getDESearchCriteria(reportInputParams, columnList);

				if(AuditReportAPI.getInstance().isInputNeeded(graphOptId))
				{
					HashMap inputParamsMap = new HashMap();
					inputParamsMap = AuditReportAPI.getInstance().getInputMap(graphOptId, inputParamsMap,null);
					// objectNameNE is used before objectName; allObjectSelected then replaces both
					// name filters with "*".
					if(inputParamsMap.containsKey("objectNameNE"))
					{
						deParams.viw.extra_params.put("OBJECT_NAMES", (DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectNameNE"), "OR",true,true)));
					}
					else if(inputParamsMap.containsKey("objectName"))
					{
						deParams.viw.extra_params.put("OBJECT_NAMES", (DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectName"), "OR",true,true)));
					}
					if(inputParamsMap.containsKey("objectDNSName"))
					{
						deParams.viw.extra_params.put("OBJECT_DNS_NAMES", (DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("objectDNSName"), "OR",true,true)));
					}
					if(inputParamsMap.containsKey("allObjectSelected"))
					{
						deParams.viw.extra_params.put("OBJECT_NAMES", "*");
						deParams.viw.extra_params.put("OBJECT_DNS_NAMES", "*");
					}
					if(inputParamsMap.containsKey("objectClass"))
					{
						deParams.viw.extra_params.put("OBJECT_CLASS", (String)inputParamsMap.get("objectClass"));
					}
					if(inputParamsMap.containsKey("client_mc_name"))
					{
						deParams.viw.extra_params.put("CLIENT_MC_NAMES", (DE.drGeneralQueryParser().parseCommaToLogicalOperator((String)inputParamsMap.get("client_mc_name"), "OR",true,true)));
					}
				}

				JSONObject timeSeriesMap = new JSONObject();
				timeSeriesMap.put("startDate", deParams.viw.from_time);
				timeSeriesMap.put("endDate", deParams.viw.to_time);
				String crit = AuditDEReportAPI.getInstance().getXColumnValue(cvId , graphOptId , inputElement, timeSeriesMap);

				// A title of "-" replaces the x-column criterion with a match on "*" for the field
				// named before the first colon.
				if(inputElement.equalsIgnoreCase("-"))
				{
					crit = DRQuery.buildSingleQueryClauseStr((crit.substring(0,crit.indexOf(":"))), "*", 2, false, false);
				}
				if( searchCrit !=null)
				{
					if(crit!=null)
					{
						crit += " AND "+searchCrit;
					}
					else
					{
						crit = searchCrit;
					}
				}
				// If the criterion starts with TIME_GENERATED, the number after '[' up to the
				// first space is read as a start time; for "TIME_GENERATED:[1500 ..." that is
				// 1500, and it widens the window only if earlier than from_time.
				if (crit.startsWith("TIME_GENERATED"))
				{
					String fromTimeString = crit.substring(crit.indexOf('[')+1, crit.indexOf(' '));
					Long fromTime = Long.parseLong(fromTimeString);
					if (fromTime<deParams.viw.from_time)
					{
						deParams.viw.from_time = fromTime;
					}
				}
				deParams.viw.query.search_text = crit;
				HashMap<String, Object> resultMap = DE.reportViewActions().getQueryResult(deParams, columnList);
				reportsList = (ArrayList)resultMap.get("rowsList");
				count = (Integer)resultMap.get("totalHits");

			}
			else
			{
				// Other views sanitize the title before it is used in criteria.
				inputElement = CommonUtil.sanitizeInputUsingCrit(reportInputParams.optString("title"),false, false, true); //sanitize the title
				searchCrit = ReportHandler.getInstance().getSearchCriteria(reportInputParams, columnList,true);

				if( (chartType.equalsIgnoreCase("verticalbar3d")) || (chartType.equalsIgnoreCase("stackedverticalbar3d")))
				{
					String xColumnValue = AuditDEReportAPI.getInstance().getXColumnValue(cvId , graphOptId , inputElement,null);
					// For the two 3D vertical bar types the x-column criterion is ANDed onto the
					// search; without a search it becomes the whole criterion.
					if( searchCrit !=null && xColumnValue!=null)
					{
						searchCrit += " AND "+xColumnValue;
					}
					else
					{
						searchCrit = xColumnValue;
					}
				}
				// Stacked chart types fetch rows even when the count is zero; other types fetch
				// only when the count is positive.
				if( (chartType.equalsIgnoreCase("stackedhorizontalbar")) || (chartType.equalsIgnoreCase("stackedverticalbar")) ||
						(chartType.equalsIgnoreCase("stackedhorizontalbar3d")) || (chartType.equalsIgnoreCase("stackedverticalbar3d")))
				{
					count = AuditReportAPI.getInstance().getGraphUnderlyingDataCount(cvId, graphOptId, domainName, inputElement,noofday,chartType,searchCrit);
					reportsList = AuditReportAPI.getInstance().getGraphUnderlyingData(cvId,graphOptId,domainName,inputElement,Integer.parseInt(reportInputParams.optString("startValue")),Integer.parseInt(reportInputParams.optString("rangeValue")),noofday,chartType,count,true,searchCrit,sortColumn,sortOrder);
				}
				else
				{
					count = AuditReportAPI.getInstance().getGraphUnderlyingDataCount(cvId, graphOptId, domainName, inputElement,noofday,chartType,searchCrit);

					if(count>0)
					{
						reportsList = AuditReportAPI.getInstance().getGraphUnderlyingData(cvId,graphOptId,domainName,inputElement,Integer.parseInt(reportInputParams.optString("startValue")),Integer.parseInt(reportInputParams.optString("rangeValue")),noofday,chartType,count,true,searchCrit,sortColumn,sortOrder);
					}
				}
			}
			// A zero count adds the no-data and troubleshoot messages shown in place of the table.
			if(count == 0)
			{
				reportInputParams.put("emptyTableMessage", rb.getString("adap.ChartUtil.No_Data_Available"));
				reportInputParams.put("emptyTableMessage2",rb.getString("adap.Reports.ReportResultRows.Click_here_to_TroubleShoot"));
				reportInputParams.put("emptyTableAction","emptyTableAction");
			}
			request.setAttribute("count",count);
			reportInputParams.put("totalCount", count);
			// Table and tab ids are built from the view id, e.g. 42 gives "objectTabTable_42" and
			// "#tabId_42".
			reportInputParams.put("tableName", "objectTabTable_" + cvId);
			reportInputParams.put("tabId", "tabId_" + cvId);
			reportInputParams.put("tabIdh", "#tabId_" + cvId);
			reportInputParams.put("tabName", "tabName_" + cvId);
			reportInputParams.put("showSearch", true);
			reportInputParams.put("showSearchMethod", "searchAction");
			if (searchCrit!=null)
			{
				reportInputParams.put("isSearch", true);		
				reportInputParams.put("searchCriteria", searchCrit);
			}
			HashMap<String , Object> returnListMap = new HashMap<String , Object>();
			returnListMap.put("reportData", reportsList);
			returnListMap.put("reportColumnList", columnList);
			returnListMap.put("inputParams", reportInputParams);
			JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String , Object>(returnListMap)));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Saves the summary mail address and records a success or failure audit entry; the reply
	// carries a localized message and a boolean result.
	public void addOrUpdateMailAddress(HttpServletRequest request, HttpServletResponse response)throws Exception
	{
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);
		String msgTxt = rb.getString("adap_Home.successfully_added_updated_mail_address");
		Boolean msgType = true;
		// The request JSON is parsed outside the try, so a malformed request throws to the caller
		// without an audit entry or reply.
		JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
		JSONObject reportInputParams = null;
		reportInputParams = reportReqData.getJSONObject("inputParams");
		String summaryMailId = reportInputParams.optString("summaryMailId");
		try
		{
			// getHomeSummaryData reads a stored value of "no" as not configured, so that value
			// clears the mail setting.
			AUDSummaryReports.updateParameter("MAIL_ADDRESS", summaryMailId);
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), Integer.valueOf(4), "Admin", rb.handleGetObject("adap.HomeGraphAction.Summary_email_updation_successfully", new String[] { summaryMailId }), Integer.valueOf(8), Integer.valueOf(8), "adap.ADAPUserAuditSeverities.audit_name.update_summary_mail", "-"}));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			msgType = false;
			msgTxt = rb.getString("adap_Home.error_while_updating_mail_address");
			TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS, new Object[]{request.getSession().getAttribute("CREDENTIAL"), Integer.valueOf(4), "Admin", rb.handleGetObject("adap.HomeGraphAction.Summary_email_updation_failed", new String[] { summaryMailId }), Integer.valueOf(8), Integer.valueOf(8), "adap.ADAPUserAuditSeverities.audit_name.update_summary_mail", "Reason : " + ex.getMessage()}));
		}
		HashMap<String , Object> returnListMap = new HashMap<String , Object>();
		returnListMap.put("msgTxt", msgTxt);
		returnListMap.put("msgType", msgType);
		JsonResponse.getInstance().sendResponse(response, APIUtil.getInstance().mapToJSONString(new HashMap<String , Object>(returnListMap)));		
	}
	
}
