/*
 * Runs an administrator-configured custom script along one of two paths. In demo mode nothing
 * runs, and a null or empty command is ignored. When the stored parameter
 * CUSTOM_SCRIPT_SAFE_EXECUTION is "true", the raw command goes to CustomScriptCallable, which
 * checks it and substitutes macros per argument on a worker thread. Otherwise the macros in
 * keyPairValue are substituted into the whole command string, and the result is run through
 * RunCmd. Both paths only log their outcome; nothing is returned or thrown to the caller.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.sym.adsm.common.server.util.FormatUtil;
import com.adventnet.sym.adsm.common.server.util.RunCmd;
import com.calvodex.ads.fw.common.util.CommonUtil;
import com.calvodex.adssp.server.util.ADSSPPersUtil;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CustomScript
{
    private static Logger logger =  Logger.getLogger(CustomScript.class.getName());

    private static final String ERR_DISABLED_IN_DEMO = "Execution of custom script is disabled in online demo";
    private static final String ERR_SCRIPT_EXEC_FAILED = "Execution of the Custom Script failed.";
    private static final String SCRIPT_EXEC_SUCCESS = "Execution of the Custom Script was successful.";
    private static final String ERR_COMMAND_IS_EMPTY = "The Custom Script empty is empty";

    public static void runCustomScript(String command,Hashtable keyPairValue)
    {
        if(CommonUtil.isDemo())
        {
            logger.log(Level.INFO, ERR_DISABLED_IN_DEMO);
            return;
        }
        // The parameter is read on every call, so a change takes effect on the next run. A null
        // value, or any value other than "true" in any case, selects the path through RunCmd.
        String CUSTOM_SCRIPT_SAFE_EXECUTION = ADSSPPersUtil.getSyMParameter("CUSTOM_SCRIPT_SAFE_EXECUTION");

        if(command != null && !command.equals("")) {
            if(CUSTOM_SCRIPT_SAFE_EXECUTION != null && CUSTOM_SCRIPT_SAFE_EXECUTION.equalsIgnoreCase("true")) {
                runCustomScriptSafe(command, keyPairValue);
            }
            else {
                // Here macros are replaced in the whole string before it runs. In the other path
                // each argument is replaced separately after splitting, and then encoded, so a
                // substituted value cannot add new arguments there.
                command = FormatUtil.getNameFormats(null, command,null,null,keyPairValue,false);
                runCustomScriptUnsafe(command);
            }
        }
        else {
            return;
        }
    }

    /**
     * The calling thread blocks until the callable returns. A new single-thread executor is
     * created for each call.
     */
    public static void runCustomScriptSafe(String command, Hashtable keyPairValue) {
        try {
            ExecutorService executor = Executors.newSingleThreadExecutor();
            CustomScriptCallable customScriptCallable = new CustomScriptCallable(command, keyPairValue);
            Future<JSONObject> customScriptFuture = executor.submit(customScriptCallable);

            // Waits without a timeout until the script has finished.
            JSONObject result = customScriptFuture.get();
            // ERROR wins: if the script wrote to both stdout and stderr, the run is logged as
            // failed. Only the error text is logged, never the output.
            if(result.has("ERROR")) {
                logger.log(Level.INFO, ERR_SCRIPT_EXEC_FAILED);
                logger.log(Level.INFO, (String) result.get("ERROR"));
            }
            else if(result.has("OUTPUT")) {
                logger.log(Level.INFO, SCRIPT_EXEC_SUCCESS);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void runCustomScriptUnsafe(String command)
    {
        try
        {
            RunCmd runc = new RunCmd(command, 1000);
            runc.start();
            // Polls the finished flag every 100 ms, with no upper bound in this loop, so the
            // caller blocks until RunCmd reports completion.
            do
            {
                try
                {
                    Thread.sleep(100);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            } while(!runc.finished);
            // Only the command's stderr is logged as its status; its stdout is not.
            String status = runc.stderr.toString();
            logger.log(Level.INFO, "The Status : " + status);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
