/*
 * Singleton that receives audit events as an observer, queues those whose event code has a threat
 * mapping, and hands them to a pool of worker threads. Creating the instance starts the workers,
 * builds the queue and registers it with EventManager. Each worker then loops on process(), which
 * takes one event and runs the threat check on it.
 */
package com.adventnet.sym.adsm.auditing.server.threat.processing;

import com.adventnet.sym.adsm.auditing.server.EventManager;
import com.adventnet.sym.adsm.auditing.server.threat.queue.ThreatQueueRegister;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.logging.Logger;

public class ThreatProcessManager extends Observable implements Observer{
  private static volatile ThreatProcessManager threatProcessManager = null;
  private static ThreatQueueRegister threatQueue;
  private static Logger logger = Logger.getLogger(ThreatProcessManager.class.getName());
  private ThreatProcessManager(){
     int count = 10;
     try{
        // A missing or non-numeric parameter is caught and leaves the default of 10 threads.
        count = Integer.valueOf(ThreatCommonUtil.getSysParams("THREAT_JOB_THREAD_COUNT","10"));
     }catch(Exception e){
           ExceptionUtility.traceCaller(e,logger);
     }
     // Workers call getInstance() while the field is still null, so they block on the class lock
     // until construction and registration finish, by which time threatQueue has been assigned.
     for (int i = 0; i < count; i++) {
          (new ThreatProcessAction("Threat Processing Thread" + i)).start();
      }
      threatQueue=new ThreatQueueRegister();

  }
  public static ThreatProcessManager getInstance(){
    if (threatProcessManager == null) {
      synchronized (ThreatProcessManager.class) {
        if (threatProcessManager == null) {
          threatProcessManager = new ThreatProcessManager();
          EventManager.getInstance().register(threatProcessManager);
        }
      }
    }
    return threatProcessManager;
 }
  @Override
 public void update(Observable observable, Object object) {
     HashMap<String, Object> eventRowList = (HashMap)object;
     addEventRow(eventRowList);
 }
  public void register(Observer observer){
    this.addObserver(observer);
  }
    public void addEventRow(HashMap<String, Object> object) {
        try {
            // Events whose code has no group entry are dropped; a shallow clone is queued so later
            // changes to the caller's top-level map do not reach the queue.
            if (ThreatEventActionMapper.eventGroupMap.get(((Integer) object.get("EventCode")).longValue()) != null) {
                HashMap<String, Object> cloneTable = (HashMap<String, Object>) object.clone();
                threatQueue.add(cloneTable);
            }
        } catch (Exception ex) {
          ExceptionUtility.traceCaller(ex,logger);
        }
    }

    public void process() {
        try {
            // remove() can return null even after waiting, and the null check lets the worker
            // simply loop again.
            HashMap<String, Object> eventTable = (HashMap<String, Object>) threatQueue.remove();
            if (eventTable != null) {
                ThreatEventActionMapper.threatCheck(eventTable);
            }
        } catch (Exception e) {
          ExceptionUtility.traceCaller(e,logger);
        }
    }
}
