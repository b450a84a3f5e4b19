/*
 * Wraps a ThreatProcessingQueue stored under server.dir/eventdata/threatdata/raw with a monitor so
 * consumers can sleep until an item is added.
 */
package com.adventnet.sym.adsm.auditing.server.threat.queue;

import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;

import java.io.File;
import java.util.Map;

public class ThreatQueueRegister {
  public int threatQueueSize = Integer.parseInt(ThreatCommonUtil.getSysParams("THREAT_QUEUE_SIZE","5000"));
  private String storingDir = String.join(File.separator,System.getProperty("server.dir"),"eventdata","threatdata","raw");
  private ThreatProcessingQueue tq;
  private Object lock = new Object();
  private int waitingThreads=0;
  public ThreatQueueRegister(){
      this.tq = new ThreatProcessingQueue(this.storingDir, "ev",threatQueueSize);
  }
  public void add(Map<String, Object> obj) {
    	tq.add(obj);
    	synchronized (lock) {
    		// notify() wakes at most one waiting consumer per added item.
    		lock.notify();
    	}
    }

    public  Map<String, Object> remove() {
      Map<String, Object> obj = tq.get();
        if (obj == null) {
            synchronized (lock) {
                try {
                    waitingThreads++;
                    // The wait happens once; after waking, the queue is polled again and may still
                    // return null, which callers must handle.
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.interrupted();
                }
                waitingThreads--;
            }
        }
        if (obj == null) {
            obj = tq.get();
        }
        return obj;
    }
}
