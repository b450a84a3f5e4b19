/*
 * Reads and updates the ticket-tool integration settings and returns them to the client as JSON
 * through a ResponseBuilder. getConfiguration loads the selected tool joined with its
 * configuration, trims the server host name, and adds the IS_TICKET_TOOL_CONFIGURE alert
 * parameter. updateAlertParams stores a new value for that same parameter and then calls
 * AlertTicket to pick it up. getSelectQuery builds the join that both the configuration read and
 * the per-tool lookup use. The integer results are status codes: 0 on success, otherwise the error
 * codes named in the inline comments.
 */
package com.adventnet.sym.adsm.auditing.server.alert.client.ticket;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.alert.AlertParamsHandler;
import com.adventnet.sym.adsm.auditing.server.alert.actions.ticket.AlertTicket;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.ads.fw.common.response.ResponseBuilder;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class TicketDBDataProvider {

	/**
	 * Fills responseBuilder only on success and returns 0. It returns 7427 when either joined
	 * table has no rows, and 7426 on any exception. Only the first ADSIncidentToolConfiguration
	 * row and the first ADSIncidentManagementCenter row are read.
	 */
	public static int getConfiguration( ResponseBuilder responseBuilder ) {

		JSONObject returnObject = new JSONObject();
		SelectQuery query = getSelectQuery();
		// No criteria is set, so every configured tool and its linked configuration rows are
		// fetched.
		query.setCriteria( null );
		
		try{
			
			DataObject obj = CommonUtil.getPersistence().get(query);
			if(obj == null || obj.isEmpty() || !obj.containsTable("ADSIncidentManagementCenter") || !obj.containsTable("ADSIncidentToolConfiguration"))
			{
				return 7427;//no record hence return error
			}
			try
			{
				Iterator itr = obj.getRows("ADSIncidentToolConfiguration");
				Row toolRow = obj.getFirstRow("ADSIncidentManagementCenter");
				if ( itr.hasNext() ) {

					Row r = (Row) itr.next();
					
					String serverName =(String)r.get("SERVER_NAME");
					// Keeps the host label before the first dot of a name that ends in com. For
					// example, "srv1.example.com" becomes "srv1". A name with no match, such as
					// "localhost", is kept whole.
					String regex = "(.*?)\\..*?\\.?com";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(serverName);
					if ( matcher.find() ){
						serverName = matcher.group(1);
					}
					returnObject.put("INCIDENT_SELECTED", (String)toolRow.get("TOOL_NAME"));
					returnObject.put("SELECTED_SERVER", serverName);
					returnObject.put("SELECTED_LABEL", (String)toolRow.get("TOOL_DISPLAY_KEY"));
				}
				
				// Added even when there are no configuration rows, so the client always learns
				// whether ticketing is enabled.
				String paramValue = AlertParamsHandler.getAlertParameter("IS_TICKET_TOOL_CONFIGURE");
				returnObject.put("CONFIG_ENABLE", paramValue);
				
				responseBuilder.setResponse(returnObject);
				
				return 0;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return 7426;//some error
			}	
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 7426;//some error
		}
		
	}
	
	/**
	 * Joins ADSIncidentManagementCenter to ADSIncidentToolVsConfig on TOOL_ID, and that table to
	 * ADSIncidentToolConfiguration on CONFIG_ID. All columns of all three tables are selected.
	 * Callers add their own criteria.
	 */
	private static SelectQuery getSelectQuery()
	{
		SelectQuery query = new SelectQueryImpl( Table.getTable( "ADSIncidentManagementCenter" ) );
		query.addSelectColumn( Column.getColumn("ADSIncidentManagementCenter", "*") );
		query.addSelectColumn( Column.getColumn("ADSIncidentToolVsConfig", "*") );
		query.addSelectColumn( Column.getColumn("ADSIncidentToolConfiguration", "*") );
		query.addJoin( new Join( "ADSIncidentManagementCenter" , "ADSIncidentToolVsConfig" , new String[] { "TOOL_ID" } , new String[] { "TOOL_ID" } ,2));
		query.addJoin( new Join( "ADSIncidentToolVsConfig" , "ADSIncidentToolConfiguration" , new String[] { "CONFIG_ID" } , new String[] { "CONFIG_ID" } ,2));
		return query;
	}
	
	/**
	 * Returns the CONFIG_ID of the first configuration row linked to the tool whose TOOL_NAME
	 * matches selectedTool. Returns null when no such row exists.
	 */
	private static Long getProductIDForTool(String selectedTool) throws Exception {
		Long productID = null;
		
		SelectQuery toolQuery = getSelectQuery();
		toolQuery.setCriteria(new Criteria(Column.getColumn("ADSIncidentManagementCenter", "TOOL_NAME"), selectedTool, 0));
		DataObject toolObject = CommonUtil.getPersistence().get(toolQuery);
		if(toolObject != null && !toolObject.isEmpty() && toolObject.containsTable("ADSIncidentToolConfiguration")){
			productID = (Long) toolObject.getFirstValue("ADSIncidentToolConfiguration", "CONFIG_ID");
		}
		
		return productID;
	}

	/**
	 * Always returns 0. The value "true" or "false" (any case) only picks the message. "none" also
	 * deletes the stored configuration row and is then saved as "false". Any other value is saved
	 * unchanged with no message.
	 */
	public static int updateAlertParams(ResponseBuilder responseBuilder, String value, AdventNetResourceBundle rb) {

		JSONObject returnObject = new JSONObject();
		try {
			returnObject.put("ACTION_STR", value);
			if(value != null && value.equalsIgnoreCase("true")){
				returnObject.put("MESSAGE_STR", rb.getString("adap.NetlogonLogAction.Successfully_enabled"));
			}
			else if(value != null && value.equalsIgnoreCase("false")){
				returnObject.put("MESSAGE_STR", rb.getString("adap.admin.service_aduit.successfully_disabled"));
			}
			else if(value != null && value.equalsIgnoreCase("none")){
				SelectQuery query = new SelectQueryImpl( Table.getTable( "ADSIncidentToolConfiguration" ) );
				query.addSelectColumn( Column.getColumn("ADSIncidentToolConfiguration", "*") );
				query.setCriteria( null ); 
				DataObject obj = CommonUtil.getPersistence().get(query);
				// getRow returns a single row, so only the first configuration row is deleted.
				CommonUtil.getPersistenceLite().delete(obj.getRow("ADSIncidentToolConfiguration"));
				returnObject.put("MESSAGE_STR", rb.getString("adap.MSHandler.Successfully_deleted"));
				value = "false";
			}
			
			AlertParamsHandler.setAlertParameter("IS_TICKET_TOOL_CONFIGURE",value,true);
			// Runs after the parameter is saved so that AlertTicket reads the new value.
			AlertTicket.getInstance().setParamValue();
			
			responseBuilder.setResponse(returnObject);
		} catch (Exception e) {
			returnObject.put("MESSAGE_STR", e.getMessage());
			e.printStackTrace();
		}
		
		return 0;
	}
}
