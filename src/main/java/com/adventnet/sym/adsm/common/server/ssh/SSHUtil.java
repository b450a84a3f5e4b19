package com.adventnet.sym.adsm.common.server.ssh;

import com.sshtools.client.SshClient;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One SSH session to a host (port 22) for remote agent installs: commands and file copies.
 * A failed connection leaves its reason in connectionError (empty when connected).
 */
public class SSHUtil
{
    private static Logger logger = Logger.getLogger(SSHUtil.class.getName());
    public String connectionError = "";
    private SshClient ssh = null;

    public SSHUtil(String userName, String password, String host)
    {
        try {
            ssh = new SshClient(host, 22, userName, password == null ? new char[0] : password.toCharArray());
        } catch (Exception e) {
            logger.log(Level.WARNING, "SSH connection to " + host + " failed", e);
            connectionError = e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    public boolean isAuthenticated()
    {
        return ssh != null && ssh.isAuthenticated();
    }

    /** Runs the command; gives its output without the trailing line break. */
    public String executeCommand(String command) throws Exception
    {
        String output = ssh.executeCommand(command);
        return output == null ? "" : output.replaceAll("[\\r\\n]+$", "");
    }

    /** Copies the local file to the remote path (a file or a folder); false when it failed. */
    public boolean copyTo(String localPath, String remotePath)
    {
        try {
            ssh.putFile(new File(localPath), remotePath);
            return true;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Copy of " + localPath + " to " + remotePath + " failed", e);
        }
        return false;
    }

    public void exit()
    {
        if (ssh != null) {
            ssh.disconnect();
        }
    }
}
