/*
 * Turns domain and computer events into work items on the som-ad-listener-data queue. Each handler
 * walks the event array and builds a JSON payload around each event's resource id. It takes the
 * customer id from the resource properties when the event has none, names the item
 * customer-resource-time, and posts it with its own type code: 103 for deleted domains, 107 for
 * updated non-AD domains, 100 for added computers. A null event array is ignored, and any
 * exception is logged and ends processing of the rest of the array.
 */
package com.adventnet.sym.server.admin;

import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.logger.SyMLogger;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SoMAdSyncListener extends AbstractSoMListenerImpl {

    private static Logger somLogger = Logger.getLogger("SoMLogger");
    @Override
    public void domainsDeleted(SoMEvent[] somevent) {
        if (somevent == null)
            return;
        try {
            for (SoMEvent so : somevent) {
                Long resourceId = so.resourceID;
                Properties resProps = so.resourceProperties;
                if (resProps == null) {
                    SyMLogger.warning(somLogger, "SoMAdSyncListener", "domainsDeleted", "SoMEvent.resourceProperties is set as null for resourceId: {0} for the somevent: {1}", new Object[] {resourceId,so});
                    // Returns from the whole method, so events after this one in the array are not
                    // queued.
                    return;
                }
                Long customerID = so.customerID;
                // The event's own customer id takes precedence; the CUSTOMER_ID resource property
                // is used only as the fallback.
                if(customerID == null){
                    customerID = (Long) resProps.get("CUSTOMER_ID");
                }
                Properties qProps = new Properties();
                qProps.put("DOMAIN_NETBIOS_NAME", resProps.get("DOMAIN_NETBIOS_NAME"));
                qProps.put("customerId", customerID);
                
                JSONObject qData = new JSONObject();
                qData.put("resource_Id", resourceId);
                qData.put("customer_Id", customerID);
                qData.put("resource_props", qProps);
                
                //Form fileName
                Long postedTime = System.currentTimeMillis();
                // Example: customer 1 and resource 42 give 1-42-<millis>.txt, using the same time
                // as postTime.
                String qFileName=customerID + "-" + so.resourceID + "-" + postedTime+".txt";

                // queueData is an object of type DCQueueData
                DCQueue queue = DCQueueHandler.getQueue("som-ad-listener-data");
                DCQueueData queueData = new DCQueueData();
                queueData.postTime = postedTime;
                queueData.queueData = qData.toString();
                queueData.queueDataType = 103;
                queueData.fileName = qFileName;
                
                //add
                queue.addToQueue(queueData);
            }
        } catch (Exception e) {
            somLogger.log(Level.WARNING, "Exception in SoMAdSyncListener:domainsDeleted ",e);
        }

    }

    @Override
    public void domainsUpdated(SoMEvent[] somevent) {
        if (somevent == null)
            return;
        try {
            for (SoMEvent so : somevent) {
                Long resourceId = so.resourceID;
                Properties resProps = so.resourceProperties;
                if (resProps == null) {
                    SyMLogger.warning(somLogger, "SoMAdSyncListener", "domainsUpdated", "SoMEvent.resourceProperties is set as null for resourceId: {0} for the somevent: {1}", new Object[] {resourceId,so});
                    return;
                }
                String isADDomain = resProps.getProperty("IS_AD_DOMAIN");
                if(isADDomain != null && isADDomain.equals("false")){
                	Long customerID = so.customerID;
                	if(customerID == null){
                		customerID = (Long)resProps.get("CUSTOMER_ID");
                	}
                	// Unlike domainsDeleted, resource_props here holds only the domain NetBIOS
                	// name, and the customer id is sent only at the top level.
                	Properties qProps = new Properties();
                	qProps.put("DOMAIN_NETBIOS_NAME", resProps.get("DOMAIN_NETBIOS_NAME"));

                	JSONObject qData = new JSONObject();
                	qData.put("resource_Id", resourceId);
                	qData.put("customer_Id", customerID);
                	qData.put("resource_props", qProps);

                	//Form fileName
                	Long postedTime = System.currentTimeMillis();
                	String qFileName=customerID + "-" + so.resourceID + "-" + postedTime+".txt";

                	// queueData is an object of type DCQueueData
                	DCQueue queue = DCQueueHandler.getQueue("som-ad-listener-data");
                	DCQueueData queueData = new DCQueueData();
                	queueData.postTime = postedTime;
                	queueData.queueData = qData.toString();
                	queueData.queueDataType = 107;
                	queueData.fileName = qFileName;
                	//add
                	queue.addToQueue(queueData);
                }                
            }
        } catch (Exception e) {
            somLogger.log(Level.WARNING, "Exception in SoMAdSyncListener:domainsUpdated ", e);

        }

    }

    @Override
    public void computersAdded(SoMEvent[] somevent) {
        if (somevent == null)
            return;
        try {
            for (SoMEvent so : somevent) {
                //queue data
                Long customerID = so.customerID;
                Properties resProps = so.resourceProperties;                
                if(customerID == null){
                    customerID = (Long)resProps.get("CUSTOMER_ID");
                }
                
                JSONObject qData = new JSONObject();
                qData.put("resource_Id", so.resourceID);
                
                //Form fileName
                Long postedTime = System.currentTimeMillis();
                String qFileName=customerID + "-" + so.resourceID + "-" + postedTime+".txt";

                // queueData is an object of type DCQueueData
                DCQueue queue = DCQueueHandler.getQueue("som-ad-listener-data");
                DCQueueData queueData = new DCQueueData();
                queueData.postTime = postedTime;
                queueData.queueData = qData.toString();
                queueData.queueDataType = 100;
                queueData.fileName = qFileName;

                //add
                queue.addToQueue(queueData);
                
            }
        } catch (Exception e) {
            somLogger.log(Level.WARNING, "Exception in SoMAdSyncListener:computersAdded ", e);
        }
    }
}
