/*
 * Runs the user work-hours crunch either on schedule through the task engine or on demand through
 * startRunNow. Both paths share one static UWHCrunchProcess and check its crunch status flag
 * first, skipping the work while it reports a run in progress. The scheduled path calls
 * crunchLogonData on the task's own thread. The manual path sets the flag itself, hands the crunch
 * to a new named thread and returns a localized message at once.
 */
package com.adventnet.sym.adsm.auditing.server.userworkhours;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.logging.Level;
import java.util.logging.Logger;

/* Scheduled task that crunches logon data into user work hours; also allows a manual run.
*/
public class UWHCrunchHandler implements Task {

    private final Logger logger = Logger.getLogger("EventLogger");
    private final AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    /**
     * Static, so scheduled and manual runs from every handler instance read and set the same
     * status flag.
     */
    private static UWHCrunchProcess uwhCrunchProcess = new UWHCrunchProcess();

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        try {
            logger.log(Level.INFO, "UserWorkHourCrunch start here :");
            Boolean crunchStatus = uwhCrunchProcess.getCrunchStatus();
            // When a crunch is already running, this run only logs and returns; nothing is queued
            // for later.
            if(crunchStatus){
                logger.log(Level.INFO, "UserWorkHourCrunch already running :");
                
            }
            else{
                uwhCrunchProcess.crunchLogonData();
            }

            logger.log(Level.INFO, "UserWorkHourCrunch end here :  ");            
        } catch (Exception ex) {
            logger.log(Level.INFO, "UserWorkHourCrunch Exception ");
            ex.printStackTrace();
        }
    }

    @Override
    public void stopTask() throws TaskExecutionException {
       
    }

    @Override
    public String toString() {
        return "SysLogReadTask";
    }
    
   /**
    * Synchronized so that two manual requests on the same handler cannot both see the flag clear
    * and both start threads. The message text comes from the rb parameter, not the field of the
    * same name.
    */
   public synchronized String startRunNow(AdventNetResourceBundle rb) {
       StringBuilder val = new StringBuilder();
       
        try {
            Boolean crunchStatus = uwhCrunchProcess.getCrunchStatus();
            if(crunchStatus){
               val.append(rb.getString("adap.Reports.Audit_Reports.User_Attendance_Crunch_Scheduler_already_running"));
            }
            else{
            // The flag is set before the thread starts, so a request arriving in the meantime sees
            // the crunch as running.
            uwhCrunchProcess.setCrunchStatus(true);
            class RunNowThread extends Thread {

                public RunNowThread() {
                    super("ManualUserAttendanceThread");
                }

                @Override
                public void run() {
                    try {
                        uwhCrunchProcess.crunchLogonData();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            RunNowThread runNowThread = new RunNowThread();
            // The crunch continues in the background. The returned message only confirms that it
            // was started, and any exception is printed on that thread.
            runNowThread.start();
                   val.append(rb.getString("adap.Reports.Audit_Reports.User_Attendance_Crunch_running"));

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
	return val.toString();
    }
    
}
