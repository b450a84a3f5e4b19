/*
 * Turns SoM computer and domain events into JSON messages posted to the "som-cg-listener-data"
 * queue, so custom-group work runs later on the queue's consumer rather than inside the event
 * callback. Each handler builds a JSONObject payload and wraps it in DCQueueData. That entry
 * carries the current time, a type code (101, 103, 108 or 113) that tells the handlers' messages
 * apart, and a file name of the form customerID-resourceID-postTime.txt. Every handler catches and
 * logs its exceptions instead of rethrowing, so a failure never reaches the event source.
 */
package com.me.dc.customgroup.core;

import com.adventnet.sym.server.admin.AbstractSoMListenerImpl;
import com.me.devicemanagement.framework.server.admin.SoMEvent;
import com.me.devicemanagement.framework.server.queue.DCQueue;
import com.me.devicemanagement.framework.server.queue.DCQueueData;
import com.me.devicemanagement.framework.server.queue.DCQueueHandler;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CustomGroupSoMListener extends AbstractSoMListenerImpl {
	private static Logger cgLogger = Logger.getLogger("CustomGroupLogger");

	/**
	 * All deleted resource IDs go out together in one queue entry under "deletedResources", in
	 * array order, rather than one entry per event.
	 */
	public void computersDeleted(SoMEvent somEventArr[]) {
		try {
			int arraySize = somEventArr.length;
			if (arraySize > 0) {
				Long deleteResourceArray[] = new Long[arraySize];
				JSONObject qData = new JSONObject();
				for (int i = 0; i < arraySize; i++) {
					SoMEvent somEvt = somEventArr[i];
					Long resourceId = somEvt.resourceID;
					deleteResourceArray[i] = resourceId;
				}
				qData.put("deletedResources", deleteResourceArray);
				// The file name is built from the first event only; for example, customer 2,
				// resource 901 posted at 1234 ms gives "2-901-1234.txt".
				SoMEvent soMEvent = somEventArr[0];
				Long postedTime = System.currentTimeMillis();
				String qFileName = soMEvent.customerID + "-" + soMEvent.resourceID + "-" + postedTime + ".txt";
				DCQueue mQueue = DCQueueHandler.getQueue("som-cg-listener-data");
				DCQueueData queueData = new DCQueueData();
				queueData.postTime = postedTime;
				queueData.queueData = qData.toString();
				queueData.queueDataType = 101;
				queueData.fileName = qFileName;
				mQueue.addToQueue(queueData);
			} else {
				cgLogger.log(Level.WARNING, "SoMEvent is empty...");
			}
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception in CustomGroupSoMListener - on computersDeleted", e);
		}

	}

	/**
	 * Unlike computersDeleted, this posts one queue entry per domain event, each carrying the
	 * resource ID plus the domain's NetBIOS name and customer ID inside resource_props.
	 */
	public void domainsDeleted(SoMEvent somEventArr[]) {
		try {
			int arraySize = somEventArr.length;
			if (arraySize > 0) {
				for (SoMEvent soMEvent : somEventArr) {
					Properties resProps = soMEvent.resourceProperties;
					// The customer ID is read from the event's resource properties and unboxed, so
					// a missing CUSTOMER_ID throws. Because the try wraps the whole loop, any
					// exception stops the loop and later events in the array are not queued.
					long customerID = (Long)resProps.get("CUSTOMER_ID");
					JSONObject qData = new JSONObject();
					qData.put("resource_Id", soMEvent.resourceID);
					Properties qProps = new Properties();
					qProps.put("DOMAIN_NETBIOS_NAME", resProps.get("DOMAIN_NETBIOS_NAME"));
					qProps.put("customer_Id", customerID);
					qData.put("resource_props", qProps);
					Long postedTime = System.currentTimeMillis();
					String qFileName = soMEvent.customerID + "-" + soMEvent.resourceID + "-" + postedTime + ".txt";
					DCQueue mQueue = DCQueueHandler.getQueue("som-cg-listener-data");
					DCQueueData queueData = new DCQueueData();
					queueData.postTime = postedTime;
					queueData.queueData = qData.toString();
					queueData.queueDataType = 103;
					queueData.fileName = qFileName;
					mQueue.addToQueue(queueData);
				}
			} else {
				cgLogger.log(Level.WARNING, "SoMEvent is empty...");
			}
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception in CustomGroupSoMListener - on domainsDeleted", e);
		}

	}

	public void computersNotManaged(SoMEvent somEventArr[]) {
	}

	/**
	 * Posts one entry per event; the payload holds the customer ID at top level and the domain
	 * name and duplicated ID inside resource_props.
	 */
	public void computerDuplicated(SoMEvent somEventArr[]) {
		try {
			int arraySize = somEventArr.length;
			if (arraySize > 0) {
				for (SoMEvent soMEvent : somEventArr) {
					Long customerID = soMEvent.customerID;
					Properties resProps = soMEvent.resourceProperties;
					// Falls back to the CUSTOMER_ID property when the event field is null; the
					// file name below still uses the event's own customerID field.
					if (customerID == null) {
						customerID = (Long)resProps.get("CUSTOMER_ID");
					}
					JSONObject qData = new JSONObject();
					qData.put("resource_Id", soMEvent.resourceID);
					qData.put("customer_Id", customerID);
					Properties qProps = new Properties();
					// The value is read from the "DomainName" property but stored under
					// DOMAIN_NETBIOS_NAME, the same key that domainsDeleted uses.
					qProps.put("DOMAIN_NETBIOS_NAME", resProps.get("DomainName"));
					qProps.put("DuplicatedId", resProps.get("DuplicatedId"));
					qData.put("resource_props", qProps);
					Long postedTime = System.currentTimeMillis();
					String qFileName = soMEvent.customerID + "-" + soMEvent.resourceID + "-" + postedTime + ".txt";
					DCQueue mQueue = DCQueueHandler.getQueue("som-cg-listener-data");
					DCQueueData queueData = new DCQueueData();
					queueData.postTime = postedTime;
					queueData.queueData = qData.toString();
					queueData.queueDataType = 108;
					queueData.fileName = qFileName;
					mQueue.addToQueue(queueData);
				}
			} else {
				cgLogger.logp(Level.WARNING, CustomGroupSoMListener.class.getName(), "computerDuplicated",
						"SoMEvent is empty...");
			}
		} catch (Exception e) {
			cgLogger.logp(Level.WARNING, CustomGroupSoMListener.class.getName(), "computerDuplicated",
					"Exception in CustomGroupSoMListener - on computerDuplicated", e);
		}
	}

	/**
	 * Queues only renames whose DomainChanged property is true, with just the resource ID as
	 * payload. An empty array is ignored silently, without the warning the other handlers log.
	 */
	public void computerRenamed(SoMEvent somEventArr[]) {
		try {
			int eventArraySize = somEventArr.length;
			if (eventArraySize > 0) {
				for (SoMEvent soMEvent : somEventArr) {
					Long memberResourceId = soMEvent.resourceID;
					Properties resourceProperties = soMEvent.resourceProperties;
					boolean isDomainChanged = (Boolean) resourceProperties.get("DomainChanged");
					if (isDomainChanged) {
						JSONObject qData = new JSONObject();
						qData.put("resource_Id", memberResourceId);
						Long postedTime = System.currentTimeMillis();
						String qFileName = soMEvent.customerID + "-" + soMEvent.resourceID + "-" + postedTime + ".txt";
						DCQueue mQueue = DCQueueHandler.getQueue("som-cg-listener-data");
						DCQueueData queueData = new DCQueueData();
						queueData.postTime = postedTime;
						queueData.queueData = qData.toString();
						queueData.queueDataType = 113;
						queueData.fileName = qFileName;
						mQueue.addToQueue(queueData);
					}
				}
			}

		} catch (Exception e) {
			cgLogger.logp(Level.WARNING, CustomGroupSoMListener.class.getName(), "computerRenamed",
					"Exception in CustomGroupSoMListener - on computerRenamed", e);
		}
	}
}
