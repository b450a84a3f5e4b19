/*
 * Reads and sets the DNS resolver type kept by DNSResolver, answering each call with a JSON object
 * through JsonResponse. Setting the type also logs it and returns a localized confirmation built
 * from the type DNSResolver reports afterwards. It then records an audit entry through TDHandler.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.admin.runquery;

import com.adventnet.sym.adsm.auditing.server.DNSResolver;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class IpConfigHandler {

	/**
	 * Lazily created singleton guarded by double-checked locking; the endpoint methods are static
	 * and do not use it.
	 */
	private static volatile IpConfigHandler instance = null;
	private static Logger logger = Logger.getLogger(IpConfigHandler.class.getName());
	/**
	* To get the single instance of IpConfigHandler class
	*	
	*	@return IpConfigHandler
	*/
	public static IpConfigHandler getInstance()
	{
		if(instance==null)
		{
			synchronized (IpConfigHandler.class)
			{
				if(instance == null)
				{
					instance = new IpConfigHandler();    
				}
			}
		}
		return instance;
	}
	
	/**
	 * Replies with {"resolverType": ...}; the put after the catch runs even when the one inside
	 * the try threw.
	 */
	public static void getIpConfig(HttpServletRequest request, HttpServletResponse response){
		
		JSONObject ret = new JSONObject();
		ResourceBundleMgr.getInstance().getBundle(request);
		
		try {
			
			ret.put("resolverType", DNSResolver.getResolverType());
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		ret.put("resolverType", DNSResolver.getResolverType());
		
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
	
	public static void setIpConfig(HttpServletRequest request, HttpServletResponse response){
		
		JSONObject ret = new JSONObject();

		try{
			
	    	AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(request);

			String data = request.getParameter("data");
			JSONObject jo = new JSONObject(data);
			// The stored value is read back from DNSResolver below rather than echoed, so the
			// message shows the type it now holds, upper-cased.
			DNSResolver.setResolverType(jo.optString("type"));
			
			logger.log(Level.INFO, "Setting IP Resolver Type : "+jo.optString("type"));
			
			String type = DNSResolver.getResolverType();
			
			ret.put("message", rb.handleGetObject("adap.RunQuery.ipresolver_set", new String[]{ type.toUpperCase() }));
			
			
			// ReportUtil.formMap pairs TDConstants.AUDIT_COLUMNS with these values in order,
			// starting with the session credential. The description here uses the requested type
			// as sent, not the value read back.
			TDHandler.addAuditEntries(
					ReportUtil.formMap(
							TDConstants.AUDIT_COLUMNS,
							new Object[]{
									request.getSession().getAttribute("CREDENTIAL"),
									4,
									"Run Query",
									rb.handleGetObject("adap.RunQuery.ipresolver_set", new String[]{jo.optString("type")}),
									8,				
									8,				
									"adap.ADAPUserAuditSeverities.audit_name.data_updated",
									"-"
							}
							)
							);
		}catch(Exception e){
			e.printStackTrace();
		}
		JsonResponse.getInstance().sendResponse(response, ret.toString());
	}
}
