/*
 * Struts action that writes a JSON object mapping report ids to counts for one report category in
 * a domain. It finds the default layout, its tab and the container for the category, then reads
 * that container's stored duration and chart type. From these it builds a parameter object and
 * creates the container's data provider by reflection. It then renames each key of the provider's
 * REPORT_COUNTS into an upper-case id. The result is written straight to the response, and the
 * action returns no forward.
 */
package com.adventnet.sym.adsm.common.webclient.api.reports;

import com.calvodex.adssp.server.domain.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.SelfServiceHandler;
import com.calvodex.ads.fw.layout.ComponentDataProvider;
import com.calvodex.ads.fw.layout.Container;
import com.calvodex.ads.fw.layout.ContainerOptions;
import com.calvodex.ads.fw.layout.LayoutBean;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;
import org.json.JSONObject;

public class GetReportDataModel extends DispatchAction{

	Logger out = Logger.getLogger("ADSLogger");

	public ActionForward unspecified(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)  throws Exception{

		out.log(Level.INFO,"GetReportDataModel is called");
		JSONObject reportCounts = new JSONObject();
		String domainName = request.getParameter("domainName");
		String reportCategory = request.getParameter("reportCategory");

		// A missing domainName falls back to the default domain; a missing reportCategory falls
		// back to "userreports".
		if(domainName == null){
			domainName = DomainHandler.getDefaultDomain();
		}
		if(reportCategory == null){
			reportCategory = "userreports";
		}

		LayoutBean layout = new LayoutBean(request);
		JSONObject layoutDetails = layout.getLayout(1L,"adssp.home.layout.name.default_layout");
		long layoutId = layoutDetails.getLong("LAYOUT_ID");
		// The layout tag is fixed at 1 and used both to look up the tab and as the provider's
		// layoutTagId.
		long layoutTagId = 1; 
		long tabId = layout.getTabId(layoutTagId, layoutId);
		long cId;
		// Matching is case-insensitive, and any category other than audit or enrollment reports,
		// including unknown ones, selects the user reports container.
		if(reportCategory.equalsIgnoreCase("auditreports")){
			cId = Container.getContainerId("adssp.home.layout.container_name.audit_reports", layoutId);
		}else if(reportCategory.equalsIgnoreCase("enrollmentreports")){
			cId = Container.getContainerId("adssp.home.layout.container_name.enrollment_reports", layoutId);
		}else{
			cId = Container.getContainerId("adssp.home.layout.container_name.user_reports", layoutId);
		}

		ContainerOptions conOptHandler = new ContainerOptions();          	
		JSONObject containerDetails = conOptHandler.getDataModel(cId);
		JSONObject containerDuration = (JSONObject)containerDetails.get("DURATION");
		// A non-empty DURATION object is replaced by its entry "1", which must exist or
		// getJSONObject throws; an empty one stays empty, so the "duration" parameter below
		// becomes -1.
		if(containerDuration.length() >= 1){
			containerDuration = containerDuration.getJSONObject("1");
		}
		JSONObject containerType = (JSONObject)containerDetails.get("TYPE");
		if(containerType.length()>= 1){
			containerType = containerType.getJSONObject("1");
		}
		// Data is always requested as the "admin" user of that authentication and with the fixed
		// "en_US" locale, whatever the caller's own locale.
		Long adminUserId = SelfServiceHandler.getUserId("admin","ADSelfService Plus Authentication");
		JSONObject params = new JSONObject();
		if(containerDuration.has("DURATION")){
			params.put("duration",containerDuration.get("DURATION"));
		}else{
			params.put("duration",-1);
		}
		params.put("layoutTagId",layoutTagId);
		params.put("userId",adminUserId);
		params.put("locale","en_US");
		params.put("tabId",tabId);
		params.put("domainName",domainName);
		if(containerType.has("TYPE")){
			params.put("type",containerType.get("TYPE"));
		}else{
			params.put("type","Bar");
		}
		params.put("containerId",cId);

		JSONObject containerComponent = new LayoutBean(request).getContainerComponent(cId);
		params.put("componentId",containerComponent.getLong("COMPONENT_ID"));

		// The component must name, in DATA_PROVIDER_CLASS, a class with a public no-argument
		// constructor that implements ComponentDataProvider; with no name, Class.forName gets null
		// and throws.
		String dataProvider = containerComponent.optString("DATA_PROVIDER_CLASS",null);

		//instantiate the container's data provider class via reflection
		Class classToInvoke = Class.forName(dataProvider);
		ComponentDataProvider componentDataProvider = (ComponentDataProvider) classToInvoke.newInstance();

		JSONObject dataModel = componentDataProvider.getDataModel(request,params);
		JSONObject reportDetails = dataModel.getJSONObject("GRAPH_DATA").getJSONObject("REPORT_COUNTS");

		Iterator it = reportDetails.keys();
		while(it.hasNext()){
			String pName = it.next().toString();
			// For example "Locked Out-Users" becomes "LOCKED_OUT_USERS"; two names that map to the
			// same id leave only the one put last.
			String reportID = pName.replaceAll(" ","_").replaceAll("-","_");
			reportID = reportID.toUpperCase();
			reportCounts.put(reportID,reportDetails.get(pName));
		}

		response.getWriter().write(reportCounts.toString());

		// Returning null tells Struts not to forward, since the body is already written.
		return null;
	}
}
