package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.ProcessBuilderUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

/**
 * Reads a Windows host over WMI by running one of the WMI scripts (server home "scripts" folder)
 * with the Windows script host: cscript //NoLogo script host user password query [args...]. The
 * system property am.wmi.scripthost names another script host.
 */
public class WMIDataCollector
{
    static final long TIMEOUT_SECONDS = 120;

    /**
     * "Output": what the script printed; "ErrorMsg": why it failed (the script could not run, timed
     * out, wrote to its error stream, or printed a line starting with "Error").
     */
    public Properties getData(String host, String username, String password, String wmiQuery, Vector args, String script)
    {
        Properties result = new Properties();
        List<Object> arguments = new ArrayList<Object>();
        arguments.add(new File(new File(NmsUtil.AIM_ROOT, "scripts"), script).getPath());//No I18N
        arguments.add(host);
        arguments.add(username == null ? "" : username);
        arguments.add(password == null ? "" : password);
        arguments.add(wmiQuery == null ? "" : wmiQuery);
        if (args != null)
        {
            arguments.addAll(args);
        }
        ProcessBuilderUtil process = new ProcessBuilderUtil(System.getProperty("am.wmi.scripthost", "cscript //NoLogo"),//No I18N
                 arguments, null, TIMEOUT_SECONDS);
        boolean ended = process.runProcess();
        String out = process.getOutputBuff() == null ? "" : process.getOutputBuff().toString().trim();
        String err = process.getErrorBuff() == null ? "" : process.getErrorBuff().toString().trim();
        String errorMsg = null;
        if (!ended || process.getErrorMsg() != null)
        {
            errorMsg = process.getErrorMsg();
        }
        else if (!err.isEmpty())
        {
            errorMsg = err;
        }
        else
        {
            for (String line : out.split("\r?\n"))
            {
                if (line.trim().startsWith("Error"))//No I18N
                {
                    errorMsg = line.trim();
                    break;
                }
            }
        }
        if (errorMsg != null)
        {
            AMLog.debug("WMIDataCollector : " + script + " on " + host + " failed : " + errorMsg);//No I18N
            result.setProperty("ErrorMsg", errorMsg);
        }
        else
        {
            result.setProperty("Output", out);
        }
        return result;
    }
}
