/*
 * Stores a route table by mapping every route from routeSet.item, then the table itself. Both
 * routeSet and its item array are required: getJSONObject and getJSONArray throw a JSONException
 * when either is missing, before any route is mapped.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.vpc;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteTableProcessor extends AwsResourceProcessor {

	private static final DBMapper MAPPER = DBMapper.Manager.getMapper("AwsVpcRouteTableMapper");
	private static final DBMapper ROUTE_MAPPER = DBMapper.Manager.getMapper("AwsVpcRouteTableRouteMapper");
	
	@Override
	public void processResource(JSONObject resource) throws Exception {
		logger.debug("Started Processing: "+resource.getString("awsGenId"));
		
		JSONArray routeItems = resource.getJSONObject("routeSet").getJSONArray("item");
		for(Object route : routeItems) {
			setAccountIdInChild(resource, (JSONObject) route);
			// Routes are mapped before the table, so a failing route leaves the table unmapped.
			ROUTE_MAPPER.map(route);
		}
		
		MAPPER.map(resource);
		logger.debug("Finished Processing: "+resource.getString("awsGenId"));
	}

}
