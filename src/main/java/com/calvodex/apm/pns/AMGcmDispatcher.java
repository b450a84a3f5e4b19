/*
 * Sends one GCM push message to the Android registration tokens gathered at construction and logs
 * GCM's answer. The two-argument constructor copies each device's token into androidTargets. send
 * builds a message from the text and collapse key, hands it with every target to Sender with up to
 * 3 retries, and then inspects the per-device results. Exceptions raised while sending or reading
 * results are caught and printed, not passed on.
 */
package com.calvodex.apm.pns;

import com.adventnet.appmanager.logging.AMLog;
import com.google.android.gcm.server.Message;
import com.google.android.gcm.server.MulticastResult;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javapns.devices.Device;

public class AMGcmDispatcher {
	private String sender_ID = null;
	private List<String> androidTargets =  new ArrayList<String>();

	public AMGcmDispatcher(){
		this.sender_ID = "YOUR_GCM_API_KEY";
	}

	public AMGcmDispatcher(List<Device> androidDevices, String senderID) {
		this.sender_ID = senderID;
		for(Device device : androidDevices){
			androidTargets.add(device.getToken());
		}
	}

	protected void send(String userMessage, String collapseKey) throws IOException {

		String message = userMessage;
		Sender sender = new Sender(this.sender_ID);
		// Under GCM rules the time to live is in seconds, a newer message with the same collapse
		// key replaces an undelivered older one, and delayWhileIdle holds delivery until the
		// device is active.
		Message msg = new Message.Builder()
		.collapseKey(collapseKey)
		.timeToLive(45)
		.addData("messageType", "100")
		.delayWhileIdle(true)
		.addData("message", message)
		.build();

		try{
			// Sends to all targets, retrying up to 3 times
			MulticastResult mcResult = sender.send(msg, androidTargets, 3);
			List<Result> results = mcResult.getResults();
			if(results!=null){
				int canonicalRegId = mcResult.getCanonicalIds();
				AMLog.info("AMGcmDispatcher: successfully got the results..  CanonicalIds: " + canonicalRegId);
				// Results are examined one by one only when GCM reported at least one canonical
				// ID; with zero, per-device error codes are never read.
				if (canonicalRegId != 0){
					Result result;
					for (Iterator<Result> it = results.iterator(); it.hasNext();) {
						result = (Result)it.next();

						// A message ID means delivery succeeded; a canonical ID alongside it means
						// GCM knows the device by a newer token.
						if (result.getMessageId() != null) {
							if (result.getCanonicalRegistrationId() != null) {

								AMLog.debug("update canonical registration");

							} else {
								continue;
							}

						} else {
							if (result.getErrorCodeName() != null) {
								AMLog.debug("Error code received from GCM: " + result.getErrorCodeName());
								if (result.getErrorCodeName().matches("InvalidRegistration|NotRegistered")) {
									AMLog.debug("unregister the device with old canonical	");
								}
							}
						}
					}
				}

			} else{
				int error = mcResult.getFailure();
				AMLog.debug("AMGcmDispatcher: Broadcast failure: " + error);
			}

		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Uses the no-argument constructor, so the target list handed to send is empty.
	 */
	public static void main(String[] args) {

		AMGcmDispatcher amGCMDispatcher = new AMGcmDispatcher();
		try {
			amGCMDispatcher.send("Hello, This is a sample message....!", "AppManager");
		} catch (IOException e) {
			
			e.printStackTrace();
		}

	}

}
