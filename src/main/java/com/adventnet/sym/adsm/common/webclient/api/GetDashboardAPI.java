/*
 * Serves the web client's dashboard requests: it resolves the requesting user from request
 * parameters, loads that user's layout and tab, lists widgets, and turns one component's chart
 * data into JSON. loadContainers and getUnusedWidgetDetails both derive a user id from userName
 * plus a domain flat name, then take the lowest-priority tab of the user's layout. loadComponent
 * finds a component in one of three ways: directly, through its container, or through a mapping
 * key cached in UVHCOMPONENTPATTERN_CACHE. It passes the component id to getHighChartData, which
 * picks one of four chart builders by chart type. Most paths write JSON straight to the response
 * and return null; only loadContainers returns a forward name. Exceptions are caught and printed
 * or logged, so callers get partial or empty output rather than an error.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.TechnicianHandler;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.webclient.graphs.ADAPChartHandler;
import com.adventnet.sym.adsm.common.webclient.util.DashboardUtil;
import com.calvodex.ads.fw.common.layout.customization.WidgetOptions;
import com.calvodex.ads.fw.i18n.ADSResourceBundle;
import com.calvodex.ads.fw.i18n.I18N;
import com.calvodex.ads.fw.i18n.I18NUtil;
import com.calvodex.ads.fw.layout.Layout;
import com.calvodex.ads.fw.layout.LayoutBean;
import com.calvodex.ads.fw.layout.customization.TabsHandler;
import com.calvodex.ads.fw.taglib.LayoutTag;
import com.calvodex.ads.fw.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as a singleton through getInstance. The instance holds only the logger, while the
 * mapping-key cache below is static and shared by every caller.
 */
public class GetDashboardAPI {

	/**
	 * Maps a non-numeric MAPPING_KEY to its component id, so loadComponent resolves each such key
	 * through DashboardUtil only once. This class adds entries but never removes them, and
	 * getAllWidgets sends the whole map to the client.
	 */
	public static final HashMap<String, Long> UVHCOMPONENTPATTERN_CACHE =new HashMap<String, Long>();
	/**
	 * Declared volatile so that the double-checked lock in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private static volatile GetDashboardAPI instance = null;
	
	/**
	 * The outer null check skips the class lock once the instance exists. The inner check stops
	 * two threads that both saw null from each creating an instance.
	 */
	public static GetDashboardAPI getInstance() {
	       if (instance == null) {
	           synchronized (GetDashboardAPI.class) {
	               if (instance == null) {
	                   instance = new GetDashboardAPI();
	               }
	           }
	       }
	       return instance;
	   }
	/**
	 * Named logger used by loadComponent, getUnusedWidgetDetails and the chart builders. The other
	 * paths print stack traces instead.
	 */
	Logger out = Logger.getLogger("ADSLogger");
	/**
	 * Builds the left-hand containers of the user's dashboard. If params.isEmber is true, it
	 * writes the container JSON of the lowest-priority tab and returns null. Otherwise it prepares
	 * a LayoutTag on the request and returns the forward name: "lhsContainers", or
	 * "lhsContainersflat" for the flat layout. If an exception occurs, the forward name reached so
	 * far is still returned.
	 */
	public String loadContainers(HttpServletRequest request, HttpServletResponse response){
		String frwd ="lhsContainers";
		try{  			
		// params must hold a JSON object. If it is absent or malformed, this constructor throws,
		// and the method returns "lhsContainers" without setting anything on the request.
		JSONObject params = new JSONObject(request.getParameter("params"));
		LayoutBean layout = new LayoutBean();  					  
		String userName = request.getParameter("userName");
		String domainName = request.getParameter("domainName");
		String domainFlatName = request.getParameter("domainFlatName");
		String isProductUser = request.getParameter("isProductUser");
		// Product users are always resolved against one fixed authentication domain name. That
		// name overrides any domainFlatName sent with the request.
		if("true".equalsIgnoreCase(isProductUser)){
			domainFlatName = "ADAuditPlus Authentication";
		}
		// If no flat name is supplied, it is read from the details of domainName. optString
		// returns a default instead of throwing when DOMAIN_FLAT_NAME is absent.
		if(domainFlatName == null ){
			JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
			domainFlatName = domainDetails.optString("DOMAIN_FLAT_NAME");
		}
		Long userId = AuthUtil.getUserId(userName,domainFlatName);
		JSONObject layoutDataModel = layout.getLayout(userId,null);
		Long layoutId          = layoutDataModel.getLong("LAYOUT_ID");
		// Only the Ember branch uses this tab id. The other branch recomputes the tab from a
		// different data model.
		Long tabId = TabsHandler.getTabIdWithLowestPriority(
				layoutId);
		if(params.has("isEmber") && params.getBoolean("isEmber")){
			ADSResourceBundle rb = null;
			if(params.has("locale")){
				String locale = params.optString("locale");
				rb = I18N.getInstance().getBundle(I18NUtil.getLocale(locale));
			} else {
				rb = I18N.getInstance().getBundle(request);
			}
			JSONObject adsLHSContainers = layout.getTabContainerDetails(tabId, rb, false, request);
			JSONArray lhsContainersData = adsLHSContainers.getJSONArray("DATA");
			// DATA is an array of groups, and each group is an array of container objects. Every
			// container is sent with an empty MENUS array and IS_CUSTOMIZABLE set to false.
			for(int i=0; i<lhsContainersData.length(); i++){
				// Each group has its own try, so a failure inside one group stops only the rest of
				// that group. The other groups are still processed and written.
				try{
					JSONArray containers = lhsContainersData.getJSONArray(i);
					for(int j=0; j<containers.length(); j++){
						JSONObject containerData = containers.getJSONObject(j);
						containerData.put("MENUS", new JSONArray());
						containerData.put("IS_CUSTOMIZABLE", false);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			response.getWriter().write(adsLHSContainers.toString());
			// The response body has already been written at this point, so no forward name is
			// returned.
			return null;
		}
		// On the non-Ember path the tab is re-derived as the first tab of the layout from Layout's
		// data model, not the lowest-priority tab used above. It is stored in params so the layout
		// tag receives it.
		layoutDataModel = new Layout().getDataModel(userId, null);
		tabId          = new LayoutBean(request).getFirstTabId(layoutDataModel.getLong("LAYOUT_ID"));
		params.put("tabId", tabId);
		     
		LayoutTag layoutTag = new LayoutTag(); 		
		String menuPath ="/jsp/dashboard/Menu.jsp";
	    // Choosing the flat layout changes three things together: the forward name suffix, the
	    // tag's layout type and the menu JSP.
	    if(params.has("layoutType") && params.optString("layoutType").equals("flat")){
	    	frwd+="flat";
	    	layoutTag.setLayoutType("flat");
	    	menuPath = "/jsp/dashboard/flat/Menu.jsp";
	    }
		layoutTag.loadConfiguration(new boolean[0]);
		layoutTag.setContainerMenusSrc(menuPath);
		layoutTag.setUserId(userId);
		layoutTag.setResourceBundleBaseName("adap/ApplicationResources");
		layoutTag.setLhsContainersSrc("/jsp/dashboard/DashboardLHS.jsp");
		
		// The tag's unique id is copied into params before setParams, so the params the tag holds
		// include its own id.
		params.put("layoutTagId", layoutTag.getUniqueLayoutTagId()); 	 		 
		// These request attributes are left for the page reached through the returned forward
		// name. FORCE_LOAD_CONFIGURATION is set as the string "false", not a Boolean.
		request.setAttribute("FORCE_LOAD_CONFIGURATION","false");
		layoutTag.setParams(params);
		request.setAttribute("TAB_ID",tabId);
		request.setAttribute("IS_PRODUCT_USER",isProductUser);
		request.setAttribute("layoutTag", layoutTag);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return frwd;
	}
	 
	/**
	 * Writes, keyed by component id, the details of components in the requested module
	 * placeholder. The ADSModuleVsComponent rows are filtered by MODULE_PLACEHOLDER and by the
	 * component ids derived from USED_WIDGETS, using the comparator given to that criterion. Only
	 * components that also sit in a container on the user's lowest-priority tab are kept. Returns
	 * null in every case.
	 */
	public String getUnusedWidgetDetails(HttpServletRequest request, HttpServletResponse response){
		 try {
			  String userName = request.getParameter("userName");
			  String domainName = request.getParameter("domainName");
			  String domainFlatName = request.getParameter("domainFlatName");
			  String isProductUser = request.getParameter("isProductUser");
			  if("true".equalsIgnoreCase(isProductUser)){
				  domainFlatName = "ADAuditPlus Authentication";
			  }
			  if(domainFlatName == null ){
				  JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
				  domainFlatName = domainDetails.optString("DOMAIN_FLAT_NAME");
			  }
			  Long userId = AuthUtil.getUserId(userName,domainFlatName);	 
			  JSONArray containersList = new JSONArray();
		 	  JSONObject params = new JSONObject(request.getParameter("params"));
			  // USED_WIDGETS arrives as a JSON array string of container ids. Each id is replaced
			  // by its component id through getComponentId, so ["12","15"] becomes the components
			  // of containers 12 and 15. An id whose lookup fails becomes 0.
			  JSONArray usedWidgets = new JSONArray(params.optString("USED_WIDGETS"));
			  Long usedWidgetsList[] = new Long[usedWidgets.length()];
			  for(int i=0; i<usedWidgets.length(); i++){
				  usedWidgetsList[i] = getComponentId(usedWidgets.getLong(i));
			  }
			  LayoutBean layout = new LayoutBean();
			  JSONObject layoutDataModel = layout.getLayout(userId,null);
			  Long layoutId          = layoutDataModel.getLong("LAYOUT_ID");
			  Long tabId = TabsHandler.getTabIdWithLowestPriority(
					  layoutId);
			  ADSResourceBundle rb = null;
			  if(params.has("locale")){
				  String locale = params.optString("locale");
				  rb = I18N.getInstance().getBundle(I18NUtil.getLocale(locale));
			  } else {
				  rb = I18N.getInstance().getBundle(request);
			  }
			  Long productId = CommonUtil.getProductId();
			  JSONObject unUsedWidgets = new JSONObject();
			  // Collects the component placed in each container of the tab. Only the first
			  // ADSContainerVsComponent row of each container is taken. If one lookup throws, the
			  // outer catch ends the method and no response is written.
			  Criteria criteria = new Criteria(Column.getColumn("ADSTabVsContainer", "TAB_ID"), tabId, 0);
			  DataObject dataObject = CommonUtil.getPersistence(new boolean[0]).get("ADSTabVsContainer", criteria);
			  Iterator it = dataObject.getRows("ADSTabVsContainer", criteria);
			  while(it.hasNext()){
				  Row s =(Row)it.next();  
				  long conId=(long)s.get("CONTAINER_ID");
				  Criteria cri = new Criteria(Column.getColumn("ADSContainerVsComponent", "CONTAINER_ID"), conId, 0);
				  DataObject dataObj = CommonUtil.getPersistence(new boolean[0]).get("ADSContainerVsComponent", cri);
				  Row row = dataObj.getFirstRow("ADSContainerVsComponent");
				  long comId=(long)row.get("COMPONENT_ID");
				  containersList.put(comId);
			  }	
			  // MODULE_PLACEHOLDER is required. getLong throws when it is absent, which aborts the
			  // whole response.
			  Criteria c =new Criteria(Column.getColumn("ADSModuleVsComponent", "MODULE_PLACEHOLDER"),params.getLong("MODULE_PLACEHOLDER"),0);
			  c=c.and(new Criteria (Column.getColumn("ADSModuleVsComponent", "COMPONENT_ID"),usedWidgetsList,9));
			  DataObject dO = CommonUtil.getPersistence(new boolean[0]).get("ADSModuleVsComponent",c);
			  Iterator i = dO.getRows("ADSModuleVsComponent",c);
			  while(i.hasNext()){
			          // Each row has its own try, so a row whose translation or container lookup
			          // fails is logged with an empty message and left out. The other rows are
			          // still returned.
			          try {
						Row r=(Row)i.next();
						JSONObject widgetDetails = new JSONObject();
						JSONObject componentDetails = new JSONObject();
						componentDetails.put("COMPONENT_DISPLAY_NAME",rb.getString(String.valueOf(r.get("COMPONENT_DISPLAY_NAME"))));
						Long cmpId = (Long)r.get("COMPONENT_ID");
						componentDetails.put("COMPONENT_ID", cmpId);
						componentDetails.put("PRODUCT_ID", productId);
						Boolean isAvailable = false;
						// Linear scan over the tab's components. A row whose component is not on
						// the tab is left out of the output altogether.
						for(int j=0; j<containersList.length(); j++){
							if(cmpId.equals(containersList.getLong(j))){
								isAvailable = true;
								break;
							}
						}
						if(isAvailable){
							// This reverses the container-to-component lookup above. If several
							// containers hold the same component, the container from the first
							// mapping row is used, which may not be the one on this tab.
							long containerId = getContainerId(cmpId);
							Criteria cri = new Criteria(Column.getColumn("ADSLayoutContainers", "CONTAINER_ID"), containerId, 0);
							DataObject dataObj = CommonUtil.getPersistence(new boolean[0]).get("ADSLayoutContainers", cri);
							Row row = dataObj.getFirstRow("ADSLayoutContainers");
							JSONObject containerDetails = new JSONObject();
							List<String> columns = row.getColumns();
							// Copies every column of the container row. Only CONTAINER_NAME is
							// translated, because it is passed to the bundle as a resource key.
							for (String col : columns){
								if(!col.equals("CONTAINER_NAME")){ containerDetails.put(col, row.get(col)); }
								else containerDetails.put(col, rb.getString((String)row.get(col)));
							}
							containerDetails.put("PRODUCT_ID", productId);
							JSONObject conOptions = layout.getContainerOptions(containerId);
							widgetDetails.put("COMPONENTDETAILS", componentDetails);
							widgetDetails.put("CONTAINERDETAILS", containerDetails);
							widgetDetails.put("CONTAINEROPTIONS", conOptions);
							unUsedWidgets.put(String.valueOf(cmpId), widgetDetails);
						}
				  }catch (Exception exp) {
					  out.log(Level.INFO, "");
				  }
			  }
			  // The output has the shape {componentId: {COMPONENTDETAILS, CONTAINERDETAILS,
			  // CONTAINEROPTIONS}}. An empty object is written when no row qualifies.
			  CommonUtil.setResponseText(response, unUsedWidgets.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
			
	 /**
	  * Returns the container of the first ADSContainerVsComponent row for this component. Returns
	  * 0 when the lookup or the cast throws.
	  */
	 private long getContainerId(long componentId){
		 long containerId = 0;
		 try{
			 Criteria c = new Criteria(Column.getColumn("ADSContainerVsComponent", "COMPONENT_ID"), componentId, 0);
			 DataObject dataObj = CommonUtil.getPersistence(new boolean[0]).get("ADSContainerVsComponent", c);
			 Row r = dataObj.getFirstRow("ADSContainerVsComponent");
			 containerId = (Long)r.get("CONTAINER_ID");
		}catch(Exception e){
			e.printStackTrace();
		}
		return containerId;
	}
	 
	 /**
	  * The inverse of getContainerId. Returns the component of the container's first mapping row,
	  * or 0 on failure, and callers see that 0 as an ordinary id.
	  */
	 private static long getComponentId(long containerId){
		 long componentId = 0;
		 try{
			 Criteria crit = new Criteria(Column.getColumn("ADSContainerVsComponent", "CONTAINER_ID"), containerId, 0);
			 DataObject dataObj = CommonUtil.getPersistence(new boolean[0]).get("ADSContainerVsComponent", crit);
			 Row row = dataObj.getFirstRow("ADSContainerVsComponent");
			 componentId=(long)row.get("COMPONENT_ID");
		}catch(Exception e){
			e.printStackTrace();
		}
		return componentId;
	}
	 
	/**
	 * Handles only Ember requests: if isEmber is absent or false, nothing is written and null is
	 * returned. Framework dashboard requests name the component through MAPPING_KEY, after the
	 * technician's delegated domains are checked. Other requests name it through containerId. The
	 * component's chart data is then written, or a "service-unavailable" component if no component
	 * is found.
	 */
	public String loadComponent(HttpServletRequest request, HttpServletResponse response) {
		try{
			JSONObject responseobj = new JSONObject();
			String userName = request.getParameter("userName");
			JSONObject params = new JSONObject(request.getParameter("params"));
			
			ADSResourceBundle rb = null;
			if(params.has("locale")){
				String locale = params.optString("locale");
				rb = I18N.getInstance().getBundle(I18NUtil.getLocale(locale));
			} else {
				// Without a locale parameter, the bundle follows the client locale from
				// ResourceBundleMgr, not the request overload that the other methods use.
				rb = I18N.getInstance().getBundle(ResourceBundleMgr.getInstance().getClientLocale(request));
			}
			if(params.has("isEmber") && params.getBoolean("isEmber")){
				JSONObject containerComponent = new JSONObject();
				boolean isFwDashboardRequest = params.optBoolean("isFwDashboardRequest", Boolean.FALSE);
				if(isFwDashboardRequest) {
					String isProductUser = request.getParameter("isProductUser");
					// domainFlatName starts as null here, so for non-product users it is always
					// looked up from the domainName request parameter. The delegation check and
					// the chart use params.domainName instead.
					String domainFlatName = null;
					if("true".equalsIgnoreCase(isProductUser)){
						domainFlatName = "ADAuditPlus Authentication";
					}
					if(domainFlatName == null ){
						JSONObject domainDetails = DomainHandler.getDomainDetails(request.getParameter("domainName"));
						domainFlatName = domainDetails.optString("DOMAIN_FLAT_NAME");
					}
					
					try{
						  Long userId = AuthUtil.getUserId(userName,domainFlatName);	
						  // Access is allowed if the delegated domains contain either all-domains
						  // marker or the domainName from params. Otherwise a fixed error code is
						  // written and null returned.
						  if(!TechnicianHandler.getDelegatedDomain(userId).contains("All Domains") && !TechnicianHandler.getDelegatedDomain(userId).contains("adap.common.text.All_Domains") && !TechnicianHandler.getDelegatedDomain(userId).contains(params.optString("domainName"))){
			    			  out.info("Unauthorized Technician login in FwDashboard");
				    		  JSONObject responseData = new JSONObject();
				    		  responseData.put("ERROR_CODE", "00000004");
				    		  response.getWriter().write(responseData.toString());
				    		  return null;
			    		  }
					  }catch(Exception e){
						  out.info("Unauthorized Technician login in FwDashboard");
				    	  JSONObject responseData = new JSONObject();
				    	  responseData.put("ERROR_CODE", "00000004");
				    	  response.getWriter().write(responseData.toString());
			    		  return null;
					  }
					
					// A numeric key is used directly, so "42" gives component 42. Any other key is
					// resolved once through DashboardUtil and then served from the static cache.
					// If the resolved value is not numeric, Long.valueOf throws and nothing is
					// written.
					String mappingKey=params.optString("MAPPING_KEY");
					Long componentId;
					try {
						componentId=Long.parseLong(mappingKey);
					}catch (NumberFormatException e) {
						if(UVHCOMPONENTPATTERN_CACHE.containsKey(mappingKey)) {
							componentId=UVHCOMPONENTPATTERN_CACHE.get(mappingKey);
						}
						else {
							componentId=Long.valueOf(DashboardUtil.getMappedValueFromMappingKey(mappingKey));
							UVHCOMPONENTPATTERN_CACHE.put(mappingKey, componentId);
						}
					}
					containerComponent = new LayoutBean(request).getComponentDetails(componentId);
				} else {
					// A missing or non-numeric containerId makes parseLong throw. The request then
					// ends in the outer catch with no response body.
					Long conId = Long.parseLong(params.optString("containerId"));
					containerComponent = new LayoutBean(request).getContainerComponent(conId);
				}
				
				if(containerComponent.length() != 0){
					// If the looked-up details lack COMPONENT_ID, params must already contain
					// componentId. Otherwise the getLong call before charting throws.
					if(containerComponent.has("COMPONENT_ID")){
						params.put("componentId",containerComponent.getLong("COMPONENT_ID"));
					}		
					String domainName = params.optString("domainName");
					JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
					
					// Framework requests must name a configured domain and get a fixed error code
					// if they don't. Other requests continue with empty details and pass the
					// requested domainName on unchanged.
					if(isFwDashboardRequest) {
						if(domainDetails.isEmpty()) { 
							out.info("Domain not configured in FwDashboard");
							JSONObject responseData = new JSONObject();
							responseData.put("ERROR_CODE", "0000009");
							response.getWriter().write(responseData.toString());
							return null;
						}
					}
					// The domain's stored DOMAIN_NAME replaces the requested value when the
					// details contain it.
					if(domainDetails.has("DOMAIN_NAME")) {
						domainName = (String)domainDetails.get("DOMAIN_NAME");
					}
					
					// duration is required and is passed on as the number of days to chart.
					responseobj = getHighChartData(Long.valueOf(params.getLong("componentId")),domainName,Long.valueOf(params.getLong("duration")),rb,isFwDashboardRequest);
					
					// Framework requests get a raw table of ROWS and COLUMNS instead of the chart
					// configuration.
					if(isFwDashboardRequest) {
						JSONArray xRows = new JSONArray();
						JSONArray yRows = new JSONArray();
						JSONArray rows = new JSONArray();
						// rawDataColumns exists only because getHighChartData was called with
						// isFwDashboardRequest true. If that method failed before adding it,
						// getJSONArray throws here.
						JSONArray columns = responseobj.getJSONArray("rawDataColumns");
						JSONObject rawData = new JSONObject();
						// In the no-data case DATA is an HTML string, not an object, so ROWS stays
						// empty.
						if(responseobj.optJSONObject("DATA") != null) {
							// x values come from xAxis.categories when present. Pie charts, and
							// line or stacked charts without x labels, have no categories, so the
							// first series' data is used instead.
							boolean isXRowsAvailable = responseobj.getJSONObject("DATA").getJSONObject("xAxis").optJSONArray("categories") != null ? true : false;
							if(isXRowsAvailable) {
								xRows = responseobj.getJSONObject("DATA").getJSONObject("xAxis").getJSONArray("categories");
							} else {
								xRows = responseobj.getJSONObject("DATA").getJSONArray("series").getJSONObject(0).getJSONArray("data");
							}
							
							int seriesLen = responseobj.getJSONObject("DATA").getJSONArray("series").length();
							// With several series, each series becomes one row [allXValues,
							// seriesData, seriesName]. Two series A and B over [Mon,Tue] give
							// [[Mon,Tue],dataA,"A"] and [[Mon,Tue],dataB,"B"].
							if(seriesLen > 1) {
								for (int x=0;x<seriesLen;x++){
									JSONArray row=new JSONArray();
									row.put(xRows);
									row.put(responseobj.getJSONObject("DATA").getJSONArray("series").getJSONObject(x).getJSONArray("data"));
									row.put(responseobj.getJSONObject("DATA").getJSONArray("series").getJSONObject(x).optString("name"));
									rows.put(row);
								}
							} else {
								// With one series, each x gets one row. Points that are already
								// [x,y] arrays, as bar and pie builders produce, are copied as
								// they are, while scalar values are paired with their x.
								// Categories [Mon,Tue] with data [3,5] give [[Mon,3],[Tue,5]].
								yRows = responseobj.getJSONObject("DATA").getJSONArray("series").getJSONObject(0).getJSONArray("data");
								for(int x=0; x<xRows.length(); x++){
									JSONArray row = new JSONArray();
									if(yRows.get(x) instanceof JSONArray) {
										rows.put(yRows.get(x));
									} else {
										row.put(xRows.get(x));
										row.put(yRows.get(x));
										rows.put(row);
									}
								}
							}
						}
						rawData.put("ROWS", rows);
						rawData.put("COLUMNS", columns);
						CommonUtil.setResponseJSON(response, new JSONObject().put("RAW_DATA", rawData));
						return null;
					}
	                
	                // Non-framework requests receive the full chart object from getHighChartData.
	                response.getWriter().write(responseobj.toString());
	    			return null;
				}else{
					// No component was found, so a "service-unavailable" component is written with
					// a localized message, the product name and IS_CUSTOM set to true.
					JSONObject data = new JSONObject();
					data.put("COMPONENT_ERROR_MESSAGE", rb.getString("ads.home.layout.container.component_no_comp_avail"));
					data.put("PRODUCT_NAME", CommonUtil.getProductName());
					responseobj.put("NAME", "service-unavailable");
					responseobj.put("DATA", data);
					responseobj.put("IS_CUSTOM", true);
					response.getWriter().write(responseobj.toString());
					return null;
				}
			}
		}catch (Exception e) {
			// Logged with an empty message. Anything written before the failure stays in the
			// response.
			out.log(Level.INFO, "", e);
		}
		return null;
	}
	/**
	 * Same as the five-argument form with isFwDashboardRequest set to false.
	 */
	private JSONObject getHighChartData(Long graphOptId,String domainName,Long days,ADSResourceBundle rb) {
		return getHighChartData(graphOptId, domainName, days, rb, false);
	}
	
	/**
	 * Turns the ADAPChartHandler result map into a chart component, reading the keys charttype,
	 * isEmpty, graphData, xlabel and ylabel. On an exception it returns whatever was built so far,
	 * which may be an empty object.
	 */
	private JSONObject getHighChartData(Long graphOptId,String domainName,Long days,ADSResourceBundle rb,boolean isFwDashboardRequest) {
		JSONObject chartData = new JSONObject();
		try{
			ADAPChartHandler chartHandler = new ADAPChartHandler(graphOptId.toString(), domainName);
			HashMap<String, Object> graphDataMap = chartHandler.getHighChartData(days);
	
			String chartType = (String) graphDataMap.get("charttype");
			// The no-data case is checked first, so a missing charttype causes no error there. In
			// that case DATA is an HTML block with the localized no-data message.
			if(graphDataMap.get("isEmpty") != null && (Boolean) graphDataMap.get("isEmpty")){
				chartData.put("NAME", "html-component");
				chartData.put("DATA", "<div style='height:400px;'><p class='fwdash-no-data'><i class='no-data-icon'></i><span>"+rb.getString("adap.ChartUtil.No_Data_Available")+"</span></p></div>");
			}else{
				if (chartType.equals("verticalbar3d") || chartType.equals("horizontalbar3d")) {
					chartData = getBarChartData(graphDataMap,rb);
				} else if (chartType.equals("stackedhorizontalbar") ||  chartType.equals("stackedverticalbar") || chartType.equals("stackedverticalbar3d") || chartType.equals("stackedhorizontalbar3d")) {
					chartData = getStackedChartData(graphDataMap);
				} else if(chartType.equals("timeseries") || chartType.equals("line")) {
					chartData = getLineChartData(graphDataMap);			
				}else{
					// Any chart type not listed above, including an unknown one, is built as a pie
					// chart.
					chartData = getPieChartData(graphDataMap);
				}
			}
			// Column headers [xlabel, ylabel] are added only for framework requests. loadComponent
			// returns them as COLUMNS.
			if(isFwDashboardRequest) {
				JSONArray columns = new JSONArray();
				columns.put(graphDataMap.get("xlabel"));
				columns.put(graphDataMap.get("ylabel"));
				chartData.put("rawDataColumns", columns);
			}
		}
		catch(Exception e){
			out.log(Level.INFO, "", e);
		}
		return chartData;
	}
	
	/**
	 * Builds a single bar series named by the localized events key. Each point is [x, y], and the
	 * x values are also used as the axis categories. The chart is a column chart for verticalbar3d
	 * and a bar chart for horizontalbar3d.
	 */
	private JSONObject getBarChartData(HashMap<String, Object> graphData,ADSResourceBundle rb){

		JSONObject chartData = new JSONObject();
		JSONObject series = new JSONObject();
		try{
			int colWidth = 80;

			JSONObject plotOptions = new JSONObject();
			JSONObject yAxis = new JSONObject();
			JSONObject title = new JSONObject();
			JSONObject credits = new JSONObject();
			JSONObject chart = new JSONObject();
			JSONObject xAxis = new JSONObject();
			JSONObject toolTip= new JSONObject();
			
			title.put("text", graphData.get("ylabel"));
			title.put("align", "middle");
			yAxis.put("title", title);
			yAxis.put("allowDecimals",false);
			
			credits.put("enabled", false);
			
			chart.put("height", 240);
			String chartType = (String) graphData.get("charttype");
			if(chartType.equals("verticalbar3d")){
				chart.put("type", "column");
			}
			else if(chartType.equals("horizontalbar3d")){
				chart.put("type", "bar");
			}
			
			toolTip.put("useHTML", true);
			toolTip.put("headerFormat", "<span style=\"display:inline-block;overflow:hidden;text-overflow:ellipsis;white-space:nowrap;max-width:35em;font-size: 10px\">{point.key}</span><br>");
			
			JSONArray seriesArrayData = new JSONArray();
			JSONObject seriesJSONData = new JSONObject();
			JSONArray seriesJSONArray = new JSONArray();
			
			JSONObject graphJSONData =(JSONObject) graphData.get("graphData");
			JSONArray xList = graphJSONData.getJSONArray("xList");
			JSONArray yList = graphJSONData.getJSONArray("yList");
			
			for(int i=0; i<xList.length() ; i++){
				JSONArray seriesData = new JSONArray();
				seriesData.put(xList.get(i));
				seriesData.put(yList.get(i));
				seriesArrayData.put(seriesData);
			}
			// The 80 px budget is split across the points by integer division. With 4 points each
			// column is 20 px wide, and with 6 points it is 13.
			colWidth = colWidth/xList.length();
			xAxis.put("categories", xList);
			
			JSONObject dataLabels = new JSONObject();
			JSONObject plotBarData = new JSONObject();
			plotBarData.put("showInLegend", false);
			dataLabels.put("enabled", true);
			plotBarData.put("minPointLength", 5);
			plotBarData.put("dataLabels", dataLabels);
			// Widths below 15 are replaced by null, which org.json's put treats as removing the
			// key, so the chart library picks the width. With 6 points, 13 is below 15 and the key
			// is removed.
			plotBarData.put("pointWidth", colWidth < 15 ? null : colWidth);
			plotOptions.put("column", plotBarData);
			
			seriesJSONData.put("name", rb.getString("adap.common.text.events"));
			seriesJSONData.put("data", seriesArrayData);
			seriesJSONArray.put(seriesJSONData);
			
			series.put("series",seriesJSONArray);
			series.put("plotOptions", plotOptions);
			series.put("yAxis", yAxis);
			series.put("title", "");
			series.put("credits", credits);
			series.put("chart", chart);
			series.put("xAxis", xAxis);
			series.put("tooltip", toolTip);
			
			chartData.put("DATA", series);
			chartData.put("responseType", "JSON");
			chartData.put("NAME", "chart-component");
			
		}catch(Exception e){
			out.log(Level.INFO, " ", e);
		}
		return chartData;
	}
	
	/**
	 * Builds a stacked chart. yList already holds series objects and is used as the series array
	 * after zeros in each series are turned into nulls. Stacking is "normal", and the same
	 * data-label options are applied to both column and bar plots.
	 */
	private JSONObject getStackedChartData(HashMap<String, Object> graphData){

		JSONObject chartData = new JSONObject();
		JSONObject series = new JSONObject();
		try{
			int colWidth = 60;
			
			JSONObject plotOptions = new JSONObject();
			JSONObject yAxis = new JSONObject();
			JSONObject title = new JSONObject();
			JSONObject credits = new JSONObject();
			JSONObject chart = new JSONObject();
			JSONObject xAxis = new JSONObject();
			JSONObject toolTip= new JSONObject();
			
			title.put("text", graphData.get("ylabel"));
			title.put("align", "middle");
			yAxis.put("title", title);
			yAxis.put("allowDecimals",false);
			
			credits.put("enabled", false);
			chart.put("height", 240);
			
			String chartType = (String) graphData.get("charttype");
			if(chartType.equals("stackedverticalbar") || chartType.equals("stackedverticalbar3d")){
				chart.put("type", "column");
			}
			else if(chartType.equals("stackedhorizontalbar") || chartType.equals("stackedhorizontalbar3d")){
				chart.put("type", "bar");
			}
			 
			JSONObject graphJSONData =(JSONObject) graphData.get("graphData");
			JSONArray xList = graphJSONData.getJSONArray("xList");
			JSONArray yList = graphJSONData.getJSONArray("yList");
			
			// The series objects are changed in place, so the map returned by the chart handler
			// now holds the converted data too.
			for (int i = 0; i < yList.length(); i++) {
			    JSONObject seriesData = yList.getJSONObject(i);
			    JSONArray modifiedData = array0ToNullConvert(seriesData.getJSONArray("data"));
				seriesData.put("data",modifiedData);
			}
			
			// Categories are used when there are x labels; otherwise the axis falls back to the
			// category type.
			if(xList.length() != 0){
				xAxis.put("categories", xList);
			}else{
				xAxis.put("type", "category");
			}
			
			// The 60 px budget is split across the categories by integer division: 3 categories
			// give 20 px, while 5 give 12, which is below 15, so pointWidth is removed.
			colWidth = colWidth/xList.length();
			
			series.put("series",yList);
			JSONObject plotSeriesData = new JSONObject();
			
			plotSeriesData.put("stacking","normal");
			plotSeriesData.put("pointWidth", colWidth < 15 ? null : colWidth);
			plotOptions.put("series", plotSeriesData);
			
			JSONObject dataLabels = new JSONObject();
			JSONObject plotBarData = new JSONObject();
			
			dataLabels.put("enabled", true);
			plotBarData.put("minPointLength", 5);
			plotBarData.put("dataLabels", dataLabels);
			plotOptions.put("column", plotBarData);
			plotOptions.put("bar", plotBarData);
			
			series.put("plotOptions", plotOptions);
			series.put("yAxis", yAxis);
			series.put("title", "");
			series.put("credits", credits);
			series.put("chart", chart);
			series.put("xAxis", xAxis);
			series.put("tooltip", toolTip);
			series.put("isStackGraph", true);
			
			chartData.put("DATA", series);
			chartData.put("responseType", "JSON");
			chartData.put("NAME", "chart-component");
		}catch(Exception e){
			out.log(Level.INFO, " ", e);
		}
		return chartData;
	}
	
	/**
	 * Builds a line chart whose series array is yList passed through unchanged. The x axis uses
	 * categories when there are x labels, otherwise the category type.
	 */
	private JSONObject getLineChartData(HashMap<String, Object> graphData){
		
		JSONObject chartData = new JSONObject();
		JSONObject series = new JSONObject();
		try{
			
			JSONObject plotOptions = new JSONObject();
			JSONObject yAxis = new JSONObject();
			JSONObject title = new JSONObject();
			JSONObject credits = new JSONObject();
			JSONObject chart = new JSONObject();
			JSONObject xAxis = new JSONObject();
			JSONObject toolTip= new JSONObject();
			
			title.put("text", graphData.get("ylabel"));
			title.put("align", "middle");
			yAxis.put("title", title);
			yAxis.put("allowDecimals",false);
			
			credits.put("enabled", false);
			chart.put("height", 240);
			chart.put("type", "line");
			
			
			JSONObject graphJSONData =(JSONObject) graphData.get("graphData");
			JSONArray xList = graphJSONData.getJSONArray("xList");
			JSONArray yList = graphJSONData.getJSONArray("yList");
			
			if(xList.length() != 0){
				xAxis.put("categories", xList);
			}else{
				xAxis.put("type", "category");
			}
			
			series.put("series",yList);
			series.put("yAxis", yAxis);
			series.put("title", "");
			series.put("credits", credits);
			series.put("chart", chart);
			series.put("xAxis", xAxis);
			series.put("tooltip", toolTip);
			
			chartData.put("DATA", series);
			chartData.put("responseType", "JSON");
			chartData.put("NAME", "chart-component");
		}catch(Exception e){
			out.log(Level.INFO, " ", e);
		}
		return chartData;
	}
	
	/**
	 * Builds a pie chart with one series named by xlabel, whose points are [x, y] pairs. The pie
	 * is drawn at 75% size with data labels and a pointer cursor.
	 */
	private JSONObject getPieChartData(HashMap<String, Object> graphData){
		JSONObject chartData = new JSONObject();
		JSONObject series = new JSONObject();
		try{
			
			JSONObject plotOptions = new JSONObject();
			JSONObject yAxis = new JSONObject();
			JSONObject title = new JSONObject();
			JSONObject credits = new JSONObject();
			JSONObject chart = new JSONObject();
			JSONObject xAxis = new JSONObject();
			JSONObject toolTip= new JSONObject();
			
			title.put("text", graphData.get("ylabel"));
			title.put("align", "middle");
			yAxis.put("title", title);
			credits.put("enabled", false);
			chart.put("height", 240);
			chart.put("type", "pie");
			
			xAxis.put("type", "category");
			
			toolTip.put("useHTML", true);
			toolTip.put("headerFormat", "<span style=\"display:inline-block;overflow:hidden;text-overflow:ellipsis;white-space:nowrap;max-width:35em;font-size: 10px\">{point.key}</span><br>");
			
			JSONObject plotSeriesData = new JSONObject();
			JSONObject plotPieData = new JSONObject();
			JSONObject dataLables = new JSONObject();
			dataLables.put("enabled", true);
			plotSeriesData.put("cursor", "pointer");
			plotPieData.put("dataLabels", dataLables);
			plotPieData.put("size", "75%");
			
			plotOptions.put("series", plotSeriesData);
			plotOptions.put("pie", plotPieData);
			plotOptions.put("size", "100%");
			
			JSONArray seriesArrayData = new JSONArray();
			JSONObject seriesJSONData = new JSONObject();
			JSONArray seriesJSONArray = new JSONArray();
			
			JSONObject graphJSONData =(JSONObject) graphData.get("graphData");
		    JSONArray xList = graphJSONData.getJSONArray("xList");
		    JSONArray yList = graphJSONData.getJSONArray("yList");
			
		    // x and y lists are paired by index, and the loop runs over the length of xList.
		    for(int i=0; i<xList.length() ; i++){
		    	JSONArray seriesData = new JSONArray();
		    	seriesData.put(xList.get(i));
		    	seriesData.put(yList.get(i));
		    	seriesArrayData.put(seriesData);
			}
		    
		    seriesJSONData.put("name",graphData.get("xlabel"));
		    seriesJSONData.put("data",seriesArrayData);
		    seriesJSONArray.put(seriesJSONData);
			
			series.put("series",seriesJSONArray);
			series.put("plotOptions", plotOptions);
			series.put("yAxis", yAxis);
			series.put("title", "");
			series.put("credits", credits);
			series.put("chart", chart);
			series.put("xAxis", xAxis);
			series.put("tooltip", toolTip);
			
			chartData.put("DATA", series);
			chartData.put("responseType", "JSON");
			chartData.put("NAME", "chart-component");
			
		}catch(Exception e){
			out.log(Level.INFO, " ", e);
		}
		return chartData;
	}
	
	/**
	 * Returns a copy of the array with each zero replaced by a null entry, so [0,4,0,2] becomes
	 * [null,4,null,2]. If an element can't be read as an int, the loop stops and the entries
	 * converted so far are returned.
	 */
	private JSONArray array0ToNullConvert(JSONArray baseArray){
		JSONArray modifiedArray = new JSONArray();;
		try{
			for (int i=0; i < baseArray.length(); i++){
				if((baseArray.get(i).toString() == "0") || (baseArray.getInt(i) == 0)){
					modifiedArray.put((JSONArray)null);
				} 
				else 
				{
					modifiedArray.put(baseArray.get(i));
				}
			}
		}catch(Exception e){
			out.log(Level.INFO, " ", e);
		}
		return modifiedArray;
	}

	/**
	 * Maps the REQUIRED_MODULES keys to module names, fetches the widgets of those modules using
	 * the client-locale bundle, and lets DashboardUtil adjust LHS_COMPONENTS. REQUIRED_MODULES
	 * must be a JSON array, or the cast throws and nothing is written.
	 */
	public String getAllWidgets(HttpServletRequest request, HttpServletResponse response) {
		try {
			JSONArray allowedModuleKeys = (JSONArray) new JSONObject(request.getParameter("params")).get("REQUIRED_MODULES");
			Criteria customizableCriteria = new Criteria(Column.getColumn("ADSLayoutModules", "NAME"), DashboardUtil.getEquivalentModuleNames(allowedModuleKeys).toArray(), 8);
			ADSResourceBundle resourceBundle = I18N.getInstance().getBundle(ResourceBundleMgr.getInstance().getClientLocale(request));
			JSONObject widgetResponse = WidgetOptions.getWidgetsBasedOnCriteria(customizableCriteria, resourceBundle);
			JSONObject lhsComponents = (JSONObject) widgetResponse.get("LHS_COMPONENTS");
			DashboardUtil.modifyWidgetParams(lhsComponents);
			JSONObject responseObject = new JSONObject();
			responseObject.put("LHS_COMPONENTS", lhsComponents);
			// The JSONObject built from the map is a snapshot of the cache at this moment. Keys
			// resolved later by loadComponent are not included.
			responseObject.put("UVHCOMPONENT_CACHE", new JSONObject(UVHCOMPONENTPATTERN_CACHE));
			CommonUtil.setResponseJSON(response, responseObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
