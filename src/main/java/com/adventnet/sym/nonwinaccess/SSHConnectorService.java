package com.adventnet.sym.nonwinaccess;

import java.util.Properties;

/**
 * An open SSH session to a non-Windows computer, through which the agent is installed.
 */
public interface SSHConnectorService {

	/**
	 * Runs the command and waits at most timeoutSeconds. The answer holds "errorCode" (Integer,
	 * the exit status; 0 is success) and "commandOutput" (String).
	 */
	Properties executeCommandAtRemoteMachine(String command, int timeoutSeconds);

	/** Copies the local file to the remote path; 0 on success, else an error code. */
	int copyFileToRemoteMachine(String localFilePath, String remoteFilePath);
}
