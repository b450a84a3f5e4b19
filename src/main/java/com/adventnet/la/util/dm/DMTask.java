/*
 * Runs one configured task as the scheduler's Runnable: first its pre-processes, then, if they all
 * succeed, its main and post processes. Each step is carried out by the DMProcessHandlerInterface
 * instance that its DMProcessConfig supplies. The task group must be attached with setTaskGroup
 * before run, because run reads the group's "tx" property. When that property is "task", each
 * process gets its own connection with auto-commit off, committed on success and rolled back on
 * failure. Exceptions from the process steps are logged inside executeTask rather than thrown out
 * of run.
 */
package com.adventnet.la.util.dm;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMTask implements Runnable{
    private static final Logger LOGGER = Logger.getLogger(DMTask.class.getName());
    private static Logger logger = Logger.getLogger(DMTask.class.getName());
        
        /**
         * Per-thread flag: handleProcesses only logs when it holds TRUE, and executeTask clears it
         * for the running thread at the end.
         */
        public ThreadLocal abort=new ThreadLocal(); 
    /**
     * Set by run when the group's tx property is "task", ignoring case; run never sets it back to
     * false.
     */
    boolean task_tx=false;
        public DMTask(){
            }
        DMTaskConfig taskConfig=null;
	
	public void setConfig(DMTaskConfig taskConfig){
		this.taskConfig = taskConfig;
	}
	public DMTaskConfig getTaskConfig(){
		return this.taskConfig;
	}

	DMTaskGroup taskGroup=null;

	public void setTaskGroup(DMTaskGroup tg){
		taskGroup= tg;
	}

	public DMTaskGroup getTaskGroup(){
		return taskGroup;
	}
	/**
	 * Synchronized on the task, so overlapping calls on the same instance run one at a time.
	 * Renames the current thread to the task name when one is set, and logs the elapsed
	 * milliseconds.
	 */
	public synchronized void  run(){
                long intime=System.currentTimeMillis();
		logger.log(Level.INFO,"Executing Task [{0}]",taskConfig.getName());        
		String tx_type=taskGroup.getProperty("tx");
                LOGGER.log(Level.FINER,"Tx type:{0}",tx_type);
                if("task".equalsIgnoreCase(tx_type))
                        task_tx=true;
                if(taskConfig.getName()!=null)
                                Thread.currentThread().setName(taskConfig.getName());
		executeTask();
		logger.log(Level.INFO,"Time taken for executing task [{0}] is [{1}]",new Object[]{taskConfig.getName(),new Long(System.currentTimeMillis()-intime)});
	}	

	/**
	 * Order is pre-processes, then main processes unless parameter disabledTask is the string
	 * "true", then post-processes. If a main or post step throws after the pre-processes returned
	 * true, the finally block runs the post-processes once more as a fallback. If the
	 * pre-processes throw, flag stays false and no post step runs.
	 */
	public void executeTask(){
		Vector processes=null;
		boolean post_executed=false;
		boolean flag=false;
		try{	
                        processes=taskConfig.getPreProcesses();
			logger.log(Level.FINE,"Executing pre process for task[{0}]",taskConfig.getName());
			flag=handleProcesses(processes);	
			if(flag){
				String disabledTask=(String)taskConfig.getParameter("disabledTask");
				if(!"true".equals(disabledTask)){
					logger.log(Level.FINE,"Executing process for task[{0}]",taskConfig.getName());
					processes=taskConfig.getProcesses();
					handleProcesses(processes);	
				}
				logger.log(Level.FINE,"Executing post process for task[{0}]",taskConfig.getName());
				processes=taskConfig.getPostProcesses();
				handleProcesses(processes);	
				post_executed=true;
			}	
			else {
				LOGGER.log(Level.FINER,"Pre process failed for:{0}",taskConfig.getName());	
			}	
		}catch(Exception ex){
            LOGGER.log(Level.FINER," Error occured while executing task :: ");   
            // CountException is logged without a stack trace; any other exception prints one.
            if(ex instanceof CountException){
                LOGGER.log(Level.FINER,"Exception creator Hence skipping task");
            }
            else{
                ex.printStackTrace();
            }
		}finally{
			if(flag && !post_executed){
				try{
					logger.log(Level.FINE,"Executing falback post process for task[{0}]",taskConfig.getName());
					processes=taskConfig.getPostProcesses();
					handleProcesses(processes);
				}catch(Exception e){
					System.err.println("problem executing fallback post process for task...");
					e.printStackTrace();
				}
			}
		}
            // Clears the abort flag for this thread so a later run on the same thread starts with
            // it unset.
            abort.set(null);
		
	}
	/**
	 * Runs the steps in vector order and returns false if any step had no handler, but still
	 * continues to the next step. A step that throws is rolled back when task_tx is set and the
	 * exception is rethrown, so the remaining steps are skipped.
	 */
	protected boolean handleProcesses(Vector processes)throws Exception{	
            if(abort.get()!=null)
            {
                if(((Boolean)abort.get()).booleanValue())
                    LOGGER.log(Level.FINER,"Aborting processes {0}",processes);
                
            }
		boolean flag=true;
		for(int i=0;i<processes.size();i++){
			DMProcessConfig processConf=(DMProcessConfig)processes.elementAt(i);
			DMProcessHandlerInterface handler=processConf.getProcessHandlerInstance();
			if(handler!=null){
				// The handler receives this step's config and this task just before it executes.
				handler.setConfig(processConf,taskConfig,this);	
                            Connection con=null;
                            Statement stmt=null;
                            try{
                                // Without task-level transactions the handler gets a null
                                // statement.
                                if(task_tx)
                                {
                                    RelationalAPI rapi= RelationalAPI.getInstance();
                                    con=rapi.getConnection();
                                    con.setAutoCommit(false);
                                    stmt=con.createStatement();
                                }
				handler.executeProcess(stmt);
                                if(task_tx)
                                    con.commit();
                            }catch(Exception ex){
                                    LOGGER.log(Level.FINER," Error occured while executing process :: ");   
                                    flag=false;
                                    if(ex instanceof CountException){
                                        LOGGER.log(Level.INFO,"Splitter Message is :: {0} ",ex.toString());
                                    } else{
                                        ex.printStackTrace();
                                    }
                                    if(task_tx && con!=null)
                                        con.rollback();
                                    throw ex;	
                                
                            }
                            finally{
                                // Closed whether the step succeeded or failed; in
                                // non-transactional mode both stay null and nothing is closed.
                                if(con!=null)
                                con.close();
                                if(stmt!=null)
                                stmt.close();
                            }
			}	
			else{
				LOGGER.log(Level.FINER," Handler is null ");   
				flag=false;
			}
		}	
		return flag;	
	
	}
	/**
	 * Clears the calling thread's interrupted status when the group scheduler's thread reports an
	 * interruption.
	 */
	private void clearInterruption() {
		Thread mythread=getTaskGroup().scheduler.getThread();
		if(mythread!=null && mythread.isInterrupted())
		{
			logger.log(Level.WARNING,"Thread was interrupted while running task [{0}]",taskConfig.getName());
			Thread.interrupted();//clears the interruption
			logger.log(Level.WARNING,"Interruption cleared on task [{0}]",taskConfig.getName());
		}
	}
}
