/*
 * Runs file and shell commands on a remote non-Windows machine through a supplied SSH connector,
 * and handles text and certificate files for an agent install. Each wrapper builds a command
 * string from a fixed prefix and a path, runs it remotely, logs whether the returned errorCode is
 * zero and hands the connector's Properties back unchanged. The regex helpers work on text read
 * back this way. generateDomainJSONPath writes a local JSON file, and pushAdditionalFiles copies
 * the server and customer root certificates to the remote side.
 */
package com.adventnet.sym.nonwinaccess;

import com.adventnet.sym.server.admin.SoMCoreUtil;
import com.me.devicemanagement.framework.server.certificate.CertificateConstants;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.devicemanagement.framework.server.util.DCMetaDataUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NonWinAccessUtil {

	/**
	 * Looked up by name, so any class using "AgentInstallerLogger" writes to the same log.
	 */
	private Logger logger = Logger.getLogger("AgentInstallerLogger");

	/**
	 * Set once in the constructor and used by every remote operation; this class never opens or
	 * closes the connection itself.
	 */
	SSHConnectorService sshConnector;
	/**
	 * Each prefix ends with a space and the path is appended without quoting, so a path with
	 * spaces reaches the shell as several arguments.
	 */
	static String lsCommand = "ls ";
	static String catCommand = "cat ";
	static String rmCommand = "rm -f ";
	static String rmDirCommand = "rm -fr ";
	static String chmodXCommand = "chmod +x ";
	static String cpCommand = "cp -fr ";
	static String runRelativePathCommand = "./";

	public NonWinAccessUtil(SSHConnectorService sshConnector) {
		this.sshConnector = sshConnector;
	}

	public Properties listAgentContent(String path) {
		String commandToExecute = lsCommand + path;
		// The returned Properties must hold "errorCode" as an Integer, since it is cast and
		// unboxed below; "commandOutput" is only logged, and callers read it from the same object.
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine(commandToExecute, 80);
		if ((Integer) commandExecutionStatus.get("errorCode") != 0) {
			logger.log(Level.INFO, "Unable to list contents of : {0} Error Code : {1}", new Object[]{path, (Integer) commandExecutionStatus.get("errorCode")});
		} else {
			logger.log(Level.INFO, "List Content : {0}", commandExecutionStatus.get("commandOutput"));
		}
		return commandExecutionStatus;
	}

	public Properties readAgentFile(String filePath) {
		String commandToExecute = catCommand + filePath;
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine(commandToExecute, 80);
		if ((Integer) commandExecutionStatus.get("errorCode") != 0) {
			logger.log(Level.INFO, () -> ("Unable to read the file : " + filePath + " Error Code : " + (Integer) commandExecutionStatus.get("errorCode")));
		} else {
			logger.log(Level.INFO, "File Content : {0}", commandExecutionStatus.get("commandOutput"));
		}
		return commandExecutionStatus;
	}

	public Properties removeAgentFile(String filePath) {
		String commandToExecute = rmCommand + filePath;
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine(commandToExecute, 80);
		if ((Integer) commandExecutionStatus.get("errorCode") != 0) {
			logger.log(Level.INFO, () -> ("Unable to remove the file : " + filePath + " Error Code : " + (Integer) commandExecutionStatus.get("errorCode")));
		} else {
			logger.log(Level.INFO, "Remove File Output : {0}", commandExecutionStatus.get("commandOutput"));
		}
		return commandExecutionStatus;
	}

	/**
	 * Uses "rm -fr", so unlike removeAgentFile it deletes directories recursively; the log text
	 * still says "file".
	 */
	public Properties removeAgentDirectory(String filePath) {
		String commandToExecute = rmDirCommand + filePath;
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine(commandToExecute, 80);
		if ((Integer) commandExecutionStatus.get("errorCode") != 0) {
			logger.log(Level.INFO, () -> ("Unable to remove the file : " + filePath + " Error Code : " + (Integer) commandExecutionStatus.get("errorCode")));
		} else {
			logger.log(Level.INFO, "Remove File Output : {0}", commandExecutionStatus.get("commandOutput"));
		}
		return commandExecutionStatus;
	}

	public Properties giveExecutablePermissionToAgentFile(String filePath) {
		String commandToExecute = chmodXCommand + filePath;
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine(commandToExecute, 80);
		if ((Integer) commandExecutionStatus.get("errorCode") != 0) {
			logger.log(Level.INFO, () -> ("Unable to change permission of file : " + filePath + " Error Code : " + (Integer) commandExecutionStatus.get("errorCode")));
		} else {
			logger.log(Level.INFO, "Chmod File Output : {0}", commandExecutionStatus.get("commandOutput"));
		}
		return commandExecutionStatus;
	}

	public Properties runAgentFile(String filePathOrCommand, int commandOrFile) {
		String commandToExecute;
		// A commandOrFile of 0 sends the string as a raw command. Otherwise an absolute path such
		// as "/tmp/setup.sh" runs as given, and a relative one such as "setup.sh" with 1 becomes
		// "./setup.sh", resolved against the remote session's working directory.
		if (commandOrFile == 0 || filePathOrCommand.startsWith("/")) //command or absolute file path
		{
			commandToExecute = filePathOrCommand;
		} else {
			commandToExecute = runRelativePathCommand + filePathOrCommand;
		}
		// Passes 300 instead of the 80 used by the other commands, giving the connector a larger
		// value for running an installer.
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine(commandToExecute, 300);
		if ((Integer) commandExecutionStatus.get("errorCode") != 0) {
			logger.log(Level.INFO, () -> ("Unable to run the file : " + filePathOrCommand + " Error Code : " + (Integer) commandExecutionStatus.get("errorCode")));
		} else {
			logger.log(Level.INFO, "Run Output : {0}", commandExecutionStatus.get("commandOutput"));
		}
		return commandExecutionStatus;
	}

	public Properties copyFile(String srcPath, String destPath) {
		// Source and destination are joined with one space after "cp -fr", so this copies
		// directories too and overwrites existing targets.
		String commandToExecute = cpCommand + srcPath + " " + destPath;
		Properties commandExecutionStatus = sshConnector.executeCommandAtRemoteMachine(commandToExecute, 80);
		if ((Integer) commandExecutionStatus.get("errorCode") != 0) {
			logger.log(Level.INFO, () -> ("Unable to copy file from Source to Destination : " + srcPath + " -> " + destPath + " Error Code : " + (Integer) commandExecutionStatus.get("errorCode")));
		} else {
			logger.log(Level.INFO, "Cp File Output : {0}", commandExecutionStatus.get("commandOutput"));
		}
		return commandExecutionStatus;
	}

	/**
	 * Copies a local file to the remote machine rather than running a shell command;
	 * pushAdditionalFiles treats a return of 1 as failure.
	 */
	public int copyFileToAgent(String localFilePath, String remoteFilePath) {
		return sshConnector.copyFileToRemoteMachine(localFilePath, remoteFilePath);
	}

	public String getPatternMatch(String wholeContent, String patternToMatch) {
		String matchedContent = "";
		logger.log(Level.INFO, "Pattern : {0}", patternToMatch);
		// Compilation happens outside the try, so an invalid pattern throws PatternSyntaxException
		// to the caller instead of returning "".
		Pattern pattern = Pattern.compile(patternToMatch);
		Matcher matcher = pattern.matcher(wholeContent);
		try {
			// If nothing matches, group(1) throws IllegalStateException, and a pattern without a
			// first group throws IndexOutOfBoundsException. Both are caught and the method returns
			// "", so callers cannot tell no match from an empty capture.
			matcher.find();
			matchedContent = matcher.group(1);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception at getPatternMatch : ", e);
		}
		return matchedContent;
	}

	public String replacePatternMatch(String wholeContent, String patternToMatch, String contentToReplace) {
		String replacedContent = "";
		logger.log(Level.INFO, "Pattern : {0}", patternToMatch);
		Pattern pattern = Pattern.compile(patternToMatch);
		Matcher matcher = pattern.matcher(wholeContent);
		try {
			// The replacement string is read with group references, so "$1" inserts the first
			// capture. A bad reference throws, and the method then returns "" rather than the
			// original text.
			replacedContent = matcher.replaceAll(contentToReplace);
		} catch (Exception e) {
			logger.log(Level.INFO, "Exception at replacePatternMatch : ", e);
		}
		return replacedContent;
	}

	/*
	    * Writes the domain details to a temporary json file and returns the path of that file, or null on failure.
	 */
	public String generateDomainJSONPath(String nameSpace) {
		try {
			// The file name is the current time in milliseconds, so two calls in the same
			// millisecond get the same path.
			String serverTempFolder = DCMetaDataUtil.getInstance().getClientDataParentDir() + File.separator + "server-data-temp" + File.separator + System.currentTimeMillis() + ".json";
			JSONObject domainJSON = new JSONObject();
			domainJSON.put("DomainName", nameSpace);
			domainJSON.put("ADDomainName", SoMCoreUtil.getInstance().getADDomainName(nameSpace));
			// toString(4) pretty-prints with an indent of four, and getBytes uses the platform
			// default charset.
			ApiFactoryProvider.getFileAccessAPI().writeFile(serverTempFolder, domainJSON.toString(4).getBytes());
			return serverTempFolder;
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception in generating the domain json path", ex);
		}
		return null;
	}

	public int pushAdditionalFiles(Long customerId) {
		logger.log(Level.INFO, "Pushing Additional Files");
		// Resolved before the try, so an exception here escapes the method instead of being
		// logged.
		String customerRootCertificatePath = CertificateConstants.getCxRootCertClientDataPath(customerId, false);
		String serverRootCertificatePath = null;
		int errorStatus = 0;
		try {
			serverRootCertificatePath = ApiFactoryProvider.getUtilAccessAPI().getRootCertificatePath();
			// A blank or null server certificate path skips only the server copy; the customer
			// certificate is still pushed.
			if (serverRootCertificatePath != null && !serverRootCertificatePath.trim().equalsIgnoreCase("")) {
				serverRootCertificatePath = ApiFactoryProvider.getFileAccessAPI().getCanonicalPath(serverRootCertificatePath);
				errorStatus = copyFileToAgent(serverRootCertificatePath, "DMRootCA-Server.crt");
				if (errorStatus == 1) {
					logger.log(Level.WARNING, "Copying failed for {0}", serverRootCertificatePath);
					logger.log(Level.INFO, "Is serverRootCertificatePath Present? {0}", Files.exists(Paths.get(serverRootCertificatePath)));
					// A failed copy is reported as 60011 rather than the raw 1.
					errorStatus = 60011;
				}
			} else {
				logger.log(Level.WARNING, "File path is null for {0}", serverRootCertificatePath);
			}
			customerRootCertificatePath = ApiFactoryProvider.getFileAccessAPI().getCanonicalPath(customerRootCertificatePath);
			// This assignment replaces whatever the server copy left in errorStatus, so the result
			// reflects the customer certificate copy. If an exception occurs, the value set before
			// it is returned.
			errorStatus = copyFileToAgent(customerRootCertificatePath, "DMRootCA.crt");
			if (errorStatus == 1) {
				logger.log(Level.WARNING, "Copying failed for {0}", customerRootCertificatePath);
				logger.log(Level.INFO, "Is customerRootCertificatePath Present? {0}", Files.exists((Paths.get(customerRootCertificatePath))));
				errorStatus = 60011;
			}

		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception while pushing additional files ", e);
		}

		return errorStatus;
	}

}
