/*
 * Builds the event parser map for an agent from AUDEventID rows, in a shape that depends on the
 * agent's build number. Builds from 7050 get a nested object keyed by provider name and then event
 * number. Older builds get a flat object keyed by event number only. Any failure is printed, and
 * the object built so far is returned.
 */
package com.adventnet.sym.adsm.auditing.server.agent.config;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;

import java.util.Iterator;

import org.json.JSONObject;

public class AgentParserConfiguration implements AgentSyncConfig {

	@Override
	public JSONObject getConfiguration(final ComputerAgent serverAgent){
		JSONObject parserObj=new JSONObject();
		 JSONObject eventParserObj = null;
		try
		 {
			 int buildNo = AgentSyncConfig.getAgentBuildNumber(serverAgent.getServerObjectGuid());
			 Criteria eventParser= DataObjectUtill.generateCriteria("AUDEventID", "EVENT_PARSER", "HuaweiEventParser", 13);
			 eventParser=eventParser.and(DataObjectUtill.generateCriteria("AUDEventID", "EVENT_PARSER", "IsilonParser", Integer.valueOf(13)));
			 // Builds below 7050 get two more parser criteria added to the query.
			 if(buildNo < 7050){
				 eventParser=eventParser.and(DataObjectUtill.generateCriteria("AUDEventID", "EVENT_PARSER", "StartShutdownEventParser", Integer.valueOf(13)));
				 eventParser=eventParser.and(DataObjectUtill.generateCriteria("AUDEventID", "EVENT_PARSER", "PrinterEventParser", Integer.valueOf(13)));
			 }
	         DataObject listObj =DataObjectUtill.getDataObjectFromCriteria("AUDEventID", eventParser);
	         Iterator it=listObj.getRows("AUDEventID");
	         Row rw=null;
	         while(it.hasNext()){
	        	 rw=(Row)it.next();
	        	 Long eventNumber=(Long)rw.get("EVENT_NUMBER");
	        	 String eventParser1=(String)rw.get("EVENT_PARSER");
	        	 String eventSource=(String)rw.get("PROVIDER_NAME");
	        	// Keeps only the text after the last dot, so "a.b.XParser" becomes "XParser"; with
	        	// no dot, lastIndexOf gives -1 and the whole string is kept.
	        	int index=eventParser1.lastIndexOf('.');
	        	eventParser1=eventParser1.substring(index + 1,eventParser1.length());
	        	if(buildNo >= 7050){
			      // Reuses the provider's existing inner object so several events from one
			      // provider accumulate under it.
			      if(parserObj.has(eventSource)){
			        eventParserObj = (JSONObject)parserObj.get(eventSource);
			      }else{
			    	  eventParserObj = new JSONObject();
			    	}
			      eventParserObj.put(eventNumber.toString(), eventParser1);
			      parserObj.put(eventSource, eventParserObj); 
	        	}else{
	        		// In the flat shape, a repeated event number from another provider overwrites
	        		// the earlier entry.
	        		parserObj.put(eventNumber.toString(), eventParser1);
	        	}
	         }
	         }catch(Exception ex){
	        	 ex.printStackTrace();
	         }
	      return parserObj;
	}

}
