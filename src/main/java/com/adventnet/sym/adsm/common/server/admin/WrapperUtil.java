/*
 * Checks and sets up the server's registration as a Windows service through its service wrapper.
 * getServiceName reads the service name from conf/wrapper.conf under the server home.
 * isInstalledAsService needs Windows and that name, then asks the system's sc tool about the
 * service. installAsService runs bin/wrapper.exe with -i from the bin folder and fails on a
 * nonzero exit.
 */
package com.adventnet.sym.adsm.common.server.admin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Running the server as a Windows service through its service wrapper (bin/wrapper.exe with
 * conf/wrapper.conf; the service name is wrapper.ntservice.name there). Other systems have no
 * such service.
 */
public class WrapperUtil
{
    private static final Logger LOGGER = Logger.getLogger(WrapperUtil.class.getName());

    private WrapperUtil()
    {
    }

    private static boolean isWindows()
    {
        // A missing os.name gives the empty string, which counts as not Windows.
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    private static String serverHome()
    {
        // Without server.home, paths resolve against ".." from the process's working directory.
        return System.getProperty("server.home", "..");
    }

    /** The service name configured for the wrapper, or null. */
    static String getServiceName()
    {
        File conf = new File(serverHome() + File.separator + "conf" + File.separator + "wrapper.conf");
        try (BufferedReader reader = new BufferedReader(new FileReader(conf)))
        {
            String line;
            while ((line = reader.readLine()) != null)
            {
                line = line.trim();
                if (line.startsWith("wrapper.ntservice.name"))
                {
                    // Takes the text after the first '=', so "wrapper.ntservice.name = Srv" gives
                    // "Srv".
                    return line.substring(line.indexOf('=') + 1).trim();
                }
            }
        }
        catch (IOException e)
        {
            // A missing or unreadable wrapper.conf is logged only at FINE and ends in null, so
            // callers see no service.
            LOGGER.log(Level.FINE, "No wrapper configuration", e);
        }
        return null;
    }

    /** Whether the server's service is registered with the system. */
    public static boolean isInstalledAsService()
    {
        String serviceName = getServiceName();
        if (!isWindows() || serviceName == null)
        {
            return false;
        }
        try
        {
            Process process = new ProcessBuilder("sc", "query", serviceName).redirectErrorStream(true).start();
            StringBuilder output = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
            {
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // The whole output is read before waitFor, so a full output pipe cannot leave
                    // sc blocked.
                    output.append(line).append('\n');
                }
            }
            // Both a zero exit and a SERVICE_NAME line in the output are needed to count the
            // service as registered.
            return process.waitFor() == 0 && output.indexOf("SERVICE_NAME") >= 0;
        }
        catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Unable to query service " + serviceName, e);
            return false;
        }
    }

    /** Registers the server as a service with the wrapper. */
    public static void installAsService() throws Exception
    {
        if (!isWindows())
        {
            throw new Exception("Services are installed only on Windows");
        }
        String bin = serverHome() + File.separator + "bin";
        // The relative conf path resolves against bin, the working directory that directory()
        // sets.
        Process process = new ProcessBuilder(bin + File.separator + "wrapper.exe", "-i", ".." + File.separator + "conf" + File.separator + "wrapper.conf")
            .directory(new File(bin)).redirectErrorStream(true).start();
        int exit = process.waitFor();
        if (exit != 0)
        {
            throw new Exception("The service wrapper ended with " + exit);
        }
    }
}
