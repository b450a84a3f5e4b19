/*
 * Worker thread that repeatedly asks the shared ThreatProcessManager to take and check one queued
 * event, until shutDown() sets the stop flag.
 */
package com.adventnet.sym.adsm.auditing.server.threat.processing;

import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.util.logging.Logger;

public class ThreatProcessAction extends Thread {
  private static Logger logger = Logger.getLogger(ThreatProcessAction.class.getName());
    private boolean shutDown = false;
    public ThreatProcessAction(String name){
      super(name);
    }

    @Override
    public void run(){
        // An exception reaching this catch ends the loop, so the thread stops after logging it.
        try {
            while (!shutDown) {
              checkAndProcess();
            }

        } catch (Exception e) {
          ExceptionUtility.traceCaller(e,logger);
        }
    }

    public void shutDown() {
        shutDown = true;
    }

    public void checkAndProcess(){
      ThreatProcessManager.getInstance().process();
    }
}
