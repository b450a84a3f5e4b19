/*
 * Dispatches agent jobs to a shared fixed-size thread pool. The instance method maps a job type
 * and the target computer's platform to a Windows or macOS task object. It then hands that task to
 * the static runJob, which wraps it in AgentWorkerThread and queues it on the executor built once
 * in the static initializer. Pool size comes from the AGENT_JOB_THREAD_COUNT system parameter, and
 * every caller shares those worker threads.
 */
package com.adventnet.sym.adsm.auditing.server.agent.job;

import com.adventnet.sym.adsm.auditing.server.agent.AgentUtil;
import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentInstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.install.AgentReinstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.macos.install.MacOsAgentInstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.macos.install.MacOsAgentUninstallTask;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentServiceStartTask;
import com.adventnet.sym.adsm.auditing.server.agent.service.AgentServiceStopTask;
import com.adventnet.sym.adsm.auditing.server.agent.sync.AgentSyncTask;
import com.adventnet.sym.adsm.auditing.server.agent.uninstall.AgentUninstallTask;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentJobFactory {

	/**
	 * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
	 * initialization makes that creation happen once even with concurrent callers.
	 */
	private static class SingletonHolder {
		public static final AgentJobFactory INSTANCE = new AgentJobFactory();
	}

	public static AgentJobFactory getInstance() {
		return SingletonHolder.INSTANCE;
	}

	private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

	private static Logger agentLogger = Logger.getLogger("AgentLogger");
	private static final String THREAD_NAME_PATTERN = "%s-%d";
	private static final String NAME_PREFIX = "AgentTaskProcessing";

	private static int agentJobThreads = 10; // Default value

	static BlockingQueue<Runnable> blockingQueue;
	static Executor executor;

	static {
		// Replaces the default of 10; if the parameter is not a decimal integer, Integer.valueOf
		// throws, class initialization of this factory fails and no job can be run.
		agentJobThreads = Integer.valueOf(AgentUtil.getAgentSystemParams("AGENT_JOB_THREAD_COUNT"));
		blockingQueue = new ArrayBlockingQueue<Runnable>(200);
		// Executors.newFixedThreadPool returns a ThreadPoolExecutor with an unbounded queue, so
		// jobs beyond the thread count wait instead of being rejected, and the casts in the static
		// runJob hold.
		executor = Executors.newFixedThreadPool(agentJobThreads, new ThreadFactory() {
			private final AtomicInteger counter = new AtomicInteger();

			public Thread newThread(Runnable r) {
				// The counter starts at 0 and increments before use, so threads are named
				// AgentTaskProcessing-1, AgentTaskProcessing-2 and so on.
				String threadName = String.format(THREAD_NAME_PATTERN, NAME_PREFIX,counter.incrementAndGet());
				return new Thread(r, threadName);
			}
		});
	}

	private AgentJobFactory() {
	}

	public void runJob(AgentJobType agentJobType, ComputerAgent serverAgent) {
		AgentJobMgr jobMgr = null;
		// On non-Windows agents, START_SERVICE, STOP_SERVICE and SYNC_ALL_CONFIG build no task, so
		// jobMgr stays null and the call does nothing.
		switch (agentJobType) {
			case INSTALL:
				if (serverAgent.getIsWindows()) {
					jobMgr = new AgentInstallTask(serverAgent);
				} else {
					// The action name is set on the agent before the macOS task is constructed
					// from it.
					serverAgent.setActionName("Install");
					jobMgr = new MacOsAgentInstallTask(serverAgent);
				}
				break;
			case UNINSTALL:
				if (serverAgent.getIsWindows()) {
					jobMgr = new AgentUninstallTask(serverAgent);
				} else {
					serverAgent.setActionName("Uninstall");
					jobMgr = new MacOsAgentUninstallTask(serverAgent);
				}
				break;
			case START_SERVICE:
				if (serverAgent.getIsWindows()) {
					jobMgr = new AgentServiceStartTask(serverAgent);
				}
				break;
			case STOP_SERVICE:
				if (serverAgent.getIsWindows()) {
					jobMgr = new AgentServiceStopTask(serverAgent);
				}
				break;
			case SYNC_ALL_CONFIG:
				if (serverAgent.getIsWindows()) {
					jobMgr = new AgentSyncTask(serverAgent);
				}
				break;
			case RE_INSTALL_UPGRADE:
				if (serverAgent.getIsWindows()) {
					jobMgr = new AgentReinstallTask(serverAgent);
				} else {
					// Upgrade on macOS reuses the install task and differs only by this action
					// name.
					serverAgent.setActionName("Upgrade");
					jobMgr = new MacOsAgentInstallTask(serverAgent);
				}
				break;
			default:
				break;
		}
		if (jobMgr != null) {
			runJob(jobMgr);
		}
	}

	public static void runJob(AgentJobMgr agentJobMgr) {
		// Pool statistics are logged at FINE only; getQueue prints the workers still waiting.
		agentLogger.log(Level.FINE, "Active Thread Count: " + ((ThreadPoolExecutor) executor).getActiveCount());
		agentLogger.log(Level.FINE, "Completed Thread Count: " + ((ThreadPoolExecutor) executor).getCompletedTaskCount());
		agentLogger.log(Level.FINE, "Thread Pool Queue: " + ((ThreadPoolExecutor) executor).getQueue());
		Runnable worker = new AgentWorkerThread(agentJobMgr);
		// Returns at once; the job runs later on a pool thread and its outcome is not passed back
		// to this caller.
		executor.execute(worker);
	}

}
