package com.adventnet.appmanager.util;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.adventnet.appmanager.logging.AMLog;

/**
 * Runs an outside program with its arguments and a time limit (seconds), keeping what it writes to
 * its output and error streams.
 */
public class ProcessBuilderUtil
{
    private final List<String> command = new ArrayList<String>();
    private final File workingDir;
    private final long timeoutSeconds;
    private boolean addWindowsPath = false;
    private boolean directCommand = false;
    private Map<String, String> environment = null;
    private StringBuffer outputBuff = null;
    private StringBuffer errorBuff = null;
    private String errorMsg = null;

    /** The program (its own words split at blanks), its arguments, the folder to run in (null: the present one), the time limit. */
    public ProcessBuilderUtil(String program, List<?> args, File workingDir, long timeoutSeconds)
    {
        if (program != null)
        {
            command.addAll(Arrays.asList(program.trim().split("\\s+")));
        }
        if (args != null)
        {
            for (Object arg : args)
            {
                command.add(String.valueOf(arg));
            }
        }
        this.workingDir = workingDir;
        this.timeoutSeconds = timeoutSeconds;
    }

    /** On Windows, puts the system folder on the program's PATH. */
    public void setAddWindowsPath(boolean addWindowsPath)
    {
        this.addWindowsPath = addWindowsPath;
    }

    /** Variables added to the program's environment (null: none). */
    public void setEnvironment(Map<String, String> environment)
    {
        this.environment = environment;
    }

    /** Starts the program and leaves it running, without waiting for it or reading its output. */
    public void setDirectCommand(boolean directCommand)
    {
        this.directCommand = directCommand;
    }

    /** Runs the program; true when it ended within the time limit (whatever its exit code). */
    public boolean runProcess()
    {
        Process process = null;
        try
        {
            ProcessBuilder builder = new ProcessBuilder(command);
            if (workingDir != null)
            {
                builder.directory(workingDir);
            }
            if (environment != null)
            {
                builder.environment().putAll(environment);
            }
            if (addWindowsPath)
            {
                Map<String, String> env = builder.environment();
                String root = System.getenv("SystemRoot");//No I18N
                if (root != null)
                {
                    String pathKey = env.containsKey("Path") ? "Path" : "PATH";//No I18N
                    env.put(pathKey, root + File.separator + "System32" + File.pathSeparator + env.getOrDefault(pathKey, ""));//No I18N
                }
            }
            if (directCommand)
            {
                builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
                builder.redirectError(ProcessBuilder.Redirect.DISCARD);
            }
            process = builder.start();
            if (directCommand)
            {
                return true;
            }
            final Process running = process;
            final StringBuffer out = new StringBuffer();
            final StringBuffer err = new StringBuffer();
            Thread outReader = reader(running.getInputStream(), out);
            Thread errReader = reader(running.getErrorStream(), err);
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS))
            {
                process.destroyForcibly();
                errorMsg = "Process timed out after " + timeoutSeconds + " seconds";//No I18N
                outReader.join(1000);
                errReader.join(1000);
                outputBuff = out;
                errorBuff = err;
                return false;
            }
            outReader.join();
            errReader.join();
            outputBuff = out;
            errorBuff = err;
            return true;
        }
        catch (Exception e)
        {
            errorMsg = e.getMessage();
            AMLog.debug("ProcessBuilderUtil : " + command.get(0) + " : " + e.getMessage());//No I18N
            if (process != null)
            {
                process.destroyForcibly();
            }
            return false;
        }
    }

    private static Thread reader(final InputStream in, final StringBuffer target)
    {
        Thread thread = new Thread(() -> {
            try
            {
                target.append(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            catch (Exception e)
            {
                target.append(e.getMessage());
            }
        });
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    public StringBuffer getOutputBuff()
    {
        return outputBuff;
    }

    public StringBuffer getErrorBuff()
    {
        return errorBuff;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }
}
