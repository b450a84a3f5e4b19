/*
 * A singleton that handles ticketing-tool configuration requests. It reads a JSON "request"
 * parameter and branches on its OPERATION field, calling TicketDBDataProvider to fill a
 * ResponseBuilder and return a status code. Once the JSON has been parsed or has failed to parse,
 * it also writes an audit entry through TDHandler. It then writes the JSON response in the
 * client's locale.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.alerts.ticket;

import com.adventnet.sym.adsm.auditing.server.alert.client.ticket.TicketDBDataProvider;
import com.adventnet.sym.adsm.auditing.server.reports.ReportUtil;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDConstants;
import com.adventnet.sym.adsm.common.server.admin.delegation.TDHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.common.client.request.handler.ClientRequestHandler;
import com.calvodex.ads.fw.common.response.BaseStatusCode;
import com.calvodex.ads.fw.common.response.ResponseBuilder;
import com.calvodex.ads.fw.common.response.ResponseType;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketManagementActionsHandler {

	/**
	 * The field is volatile so that the double-checked locking in getInstance never hands out a
	 * partly constructed instance.
	 */
	private volatile static TicketManagementActionsHandler instance = null;
	public static TicketManagementActionsHandler getInstance(){
		if(instance == null)
		{
			synchronized (TicketManagementActionsHandler.class) {
				// The second check under the lock stops two threads that both saw null from each
				// creating an instance.
				if(instance==null){
					instance = new TicketManagementActionsHandler();
				}
			}
		}
		return instance;
	}
	public void getIncidentConfig(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ClientRequestHandler requestHandler = new ClientRequestHandler(req, resp);
		requestHandler.setContentType(ResponseType.APPLICATIONJSON);
		String request = requestHandler.getRequestParameter("request");
		ResponseBuilder responseBuilder = new ResponseBuilder();
		AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(req);
		// audit action, access and event type codes
		int actionId = 8 ;
		int accessType = 8 ;
		int eventType = 8 ;
		String auditMsgKey = "adap.ticketing_tool_user_audit_info_msg_viewed";
		// The defaults of 8 stay in the audit entry unless a branch below overrides them.
		if (request != null) {
			try {
				JSONObject reqJsonObject = new JSONObject(request);
				String operation = reqJsonObject.optString("OPERATION",null);
				// This stays the status when OPERATION is absent, is unrecognised, or is
				// REFRESH_TICKET_TOOL, because that branch changes only the audit message.
				int statusCode = 7427;
				if("GET_CONFIGURATION".equals(operation))
				{
					accessType = 4;
					actionId = 4 ;
					statusCode = TicketDBDataProvider.getConfiguration(responseBuilder);
				}
				else if("DELETE_CONFIGURATION".equals(operation))
				{
					accessType = 16 ;
					auditMsgKey = "adap.ticketing_tool_user_audit_info_msg_deleted" ;
					statusCode = TicketDBDataProvider.updateAlertParams(responseBuilder,"none",rb);
				}
				else if("SAVE_SYSTEM_PARAMS".equals(operation))
				{
					auditMsgKey = "adap.ticketing_tool_user_audit_info_msg_saved" ;
					accessType = 512 ;
					statusCode = TicketDBDataProvider.updateAlertParams(responseBuilder,"true",rb);
				}
				else  if("ENABLE_CONFIGURATION".equals(operation))
				{
					auditMsgKey = "adap.ticketing_tool_user_audit_info_msg_disabled" ;
					statusCode = TicketDBDataProvider.updateAlertParams(responseBuilder,"false",rb);
				}
				else  if("DISABLE_CONFIGURATION".equals(operation))
				{
					auditMsgKey = "adap.ticketing_tool_user_audit_info_msg_enabled" ;
					statusCode = TicketDBDataProvider.updateAlertParams(responseBuilder,"true",rb);
				}
				else  if("REFRESH_TICKET_TOOL".equals(operation)){
					auditMsgKey = "adap.ticketing_tool_user_audit_info_msg_refresh" ;
				}
				// The numeric code from the branch is mapped to a BaseStatusCode here, once for
				// every recognised or unrecognised operation.
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(statusCode));
			} catch (JSONException e) {
				// When parsing fails, the audit records event type 16, and the exception message
				// replaces the message key. The finally block then looks that text up with
				// rb.getString, and any exception there is caught and printed.
				eventType = 16;
				auditMsgKey = e.getMessage();
				e.printStackTrace();
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
			} catch (Exception e) {
				e.printStackTrace();
				// Other failures, such as an exception thrown by TicketDBDataProvider, keep
				// whatever audit values were set before the failure.
				responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7429));
			}
			finally {
				// Every request that has a "request" parameter is audited, whatever its outcome. A
				// failing audit is only printed and does not stop the response.
				try{
					// The value array is passed alongside TDConstants.AUDIT_COLUMNS, so its order
					// is positional and must follow those columns.
					TDHandler.addAuditEntries(ReportUtil.formMap(TDConstants.AUDIT_COLUMNS,
						new Object[]{req.getSession().getAttribute("CREDENTIAL"), actionId,
						"Admin", rb.handleGetObject("adap.ticketing_tool_user_audit_info_msg",
							new String[]{rb.getString(auditMsgKey)}),accessType,eventType
							, "adap.ticketing_tool_user_audit_info_msg.severity", "-"}));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// With no "request" parameter, the status is 7427 and no audit entry is written.
			responseBuilder.setStatus(BaseStatusCode.getBaseStatusCode(7427));
		}
		// The response is written on every path, with its status message resolved for the
		// request's locale.
		requestHandler.writeResponse(responseBuilder.resolveStatusMsg(requestHandler.getLocale()).getResponse());
	}
}
