/*
 * Wraps an AlertProcessingQueue stored under server.dir/alertdata/raw with file prefix ev and adds
 * a blocking consumer side: add enqueues a row and wakes one thread waiting on Lock, and remove
 * waits for such a wake-up when the queue is empty.
 */
package com.adventnet.sym.adsm.auditing.server.alert.queue;

import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;

import java.io.File;

public class AlertQueueRegister {
	
	private String storingDir = System.getProperty("server.dir")+File.separator+"alertdata"+File.separator+"raw";
	public int alertQueueSize = Integer.parseInt(ADSMPersUtil.getAlertParameter("ALERT_QUEUE_SIZE"));
	private AlertProcessingQueue aq = new AlertProcessingQueue(storingDir,"ev",alertQueueSize);	
	private Object Lock = new Object(); 
	private int waitingThreads = 0 ; 
    
	public void add(Row obj) {	
		// For AUDFileAuditInfo rows with EVENT_NUMBER 4670, a PRIVILEGES_USED value over 64000
		// characters is cut to 63897 characters plus three dots, 63900 in total.
		if(obj.getTableName().equalsIgnoreCase("AUDFileAuditInfo") && ((Integer)obj.get("EVENT_NUMBER")).equals(4670)){
			String privilegesUsed = (String)obj.get("PRIVILEGES_USED");
			if(privilegesUsed != null && privilegesUsed.length() > 64000){
				String newString = privilegesUsed.substring(0, 63897);
				newString = newString + "...";
				obj.set("PRIVILEGES_USED",newString);
			}
		}
		aq.add(obj);	
		synchronized(this.Lock){			
				this.Lock.notify();
			}
			 			
	}
	public Row remove(){
		Row obj = aq.get();
		if(obj != null){	
			 return obj ;
		}
		// Waits once; after a notify or an interrupt, whose flag is cleared, it polls again and
		// may still return null.
		synchronized(this.Lock){
			try{
				++waitingThreads;
				this.Lock.wait();
			}catch(InterruptedException e){
				Thread.interrupted();
			}
			--waitingThreads;
		}
		if(obj==null){
			obj = aq.get();
		}
	
		return obj;
	}
}
