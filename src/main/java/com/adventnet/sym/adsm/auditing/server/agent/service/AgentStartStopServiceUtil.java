/*
 * Static helpers that stop, start or delete Windows services on an agent's server through
 * ADHandler. Each one reads the server name, user, password and server domain name from the
 * ComputerAgent, makes one ADHandler call, logs a non-zero status at INFO and logs exceptions at
 * SEVERE. They return TRUE whatever happens, so callers cannot learn the outcome from the return
 * value.
 */
package com.adventnet.sym.adsm.auditing.server.agent.service;

import com.adventnet.sym.adsm.auditing.server.agent.ComputerAgent;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AgentStartStopServiceUtil {

    /**
     * Holder-class idiom: the instance is built on the first getInstance call.
     */
    private static class SingletonHolder {
		public static final AgentStartStopServiceUtil INSTANCE = new AgentStartStopServiceUtil();
	}

    public static AgentStartStopServiceUtil getInstance() {
		return SingletonHolder.INSTANCE;
	}
    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
    private static Logger logger = Logger.getLogger(AgentStartStopServiceUtil.class.getName());

	/**
	 * Starts the agent service; a non-zero ADHandler status is logged and otherwise ignored.
	 */
	public static boolean startService(ComputerAgent serverAgent){
		try{
			final String serverName = serverAgent.getServerName();
			String userName=null;
            String password=null;
			userName=serverAgent.getServerUserName();
			password = serverAgent.getServerPassword();
			final String domainName = serverAgent.getServerDomainName();
			int status = -1;
			// The domain comes from getServerDomainName, whereas agentServiceAction in
			// AgentStartStopService passes getUserDomainName.
			status = ADHandler.startService(serverName,userName,password,"CalvoDexADAuditPlus -AgentService",domainName);
			if(status != 0){
				logger.log(Level.INFO, "Error occure while stoping agent service is {0}", status);
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while doing stop and delete service =>",e);
		}
		// TRUE is returned even after an error status or an exception, including a
		// NullPointerException from a null agent.
		return Boolean.TRUE;
	}

    /**
     * Stops the agent service, with the same credential handling and error logging as
     * startService.
     */
    public static boolean stopService(ComputerAgent serverAgent){
		try{
			final String serverName = serverAgent.getServerName();
			String userName=null;
            String password=null;
			userName=serverAgent.getServerUserName();
			password = serverAgent.getServerPassword();
			final String domainName = serverAgent.getServerDomainName();
			int status = -1;
			status = ADHandler.stopService(serverName,userName,password,"CalvoDexADAuditPlus -AgentService",domainName);
			if(status != 0){
				logger.log(Level.INFO, "Error occure while stoping agent service is {0}", status);
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while doing stop and delete service =>",e);
		}
		return Boolean.TRUE;
    }
    
    /**
     * Removes the agent service from the server; the result is not checked, so a delete that fails
     * still returns TRUE.
     */
    public static boolean deleteService(ComputerAgent serverAgent){
		try{
			final String serverName = serverAgent.getServerName();
			String userName=null;
            String password=null;
			userName=serverAgent.getServerUserName();
			password = serverAgent.getServerPassword();
			final String domainName = serverAgent.getServerDomainName();
			int status = -1;
			status = ADHandler.deleteService(serverName,userName,password,"CalvoDexADAuditPlus -AgentService",domainName);
			if(status != 0){
				logger.log(Level.INFO, "Error occure while deleting agent service is {0}", status);
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while doing stop and delete service =>",e);
		}
		return Boolean.TRUE;
    }
    
    
    /**
     * Stops whatever service the caller names, rather than the fixed agent service name.
     */
    public static boolean stopAgentInstallerService(ComputerAgent serverAgent,String serviceName){
		try{
			final String serverName = serverAgent.getServerName();
			String userName=null;
            String password=null;
			userName=serverAgent.getServerUserName();
			password = serverAgent.getServerPassword();
			final String domainName = serverAgent.getServerDomainName();
			int status = -1;
			status = ADHandler.stopService(serverName,userName,password,serviceName,domainName);
			if(status != 0){
				logger.log(Level.INFO, "Error occure while stoping RemcomSVC service is {0}", status);
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while doing stop and delete RemComSvc service =>",e);
		}
		return Boolean.TRUE;
	}

	/**
	 * Deletes the service named "RemComSvc" on the agent's server.
	 */
	public static boolean deleteRemcomService(ComputerAgent serverAgent){
		try{
			final String serverName = serverAgent.getServerName();
			String userName=null;
            String password=null;
			userName=serverAgent.getServerUserName();
			password = serverAgent.getServerPassword();
			final String domainName = serverAgent.getServerDomainName();
			int status = -1;
			status = ADHandler.deleteService(serverName,userName,password,"RemComSvc",domainName);
			if(status != 0){
				logger.log(Level.INFO, "Error occure while deleting RemComSvc service is {0}", status);
			}
		}catch(Exception e){
			logger.log(Level.SEVERE,"Exception occured while doing stop and delete RemComSvc service =>",e);
		}
		return Boolean.TRUE;
    }

	
}
