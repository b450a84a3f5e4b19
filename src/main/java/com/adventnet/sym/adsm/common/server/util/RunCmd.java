package com.adventnet.sym.adsm.common.server.util;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs one command line through the system's shell on its own thread. finished turns true when
 * the command has ended or was stopped after the time allowed; stdout and stderr then hold what
 * it wrote.
 */
public class RunCmd extends Thread
{
    private static Logger logger = Logger.getLogger(RunCmd.class.getName());
    private final String command;
    private final long timeoutSeconds;
    public volatile boolean finished = false;
    public final StringBuffer stdout = new StringBuffer();
    public final StringBuffer stderr = new StringBuffer();

    /** timeoutSeconds: how long the command may run before it is stopped. */
    public RunCmd(String command, long timeoutSeconds)
    {
        this.command = command;
        this.timeoutSeconds = timeoutSeconds;
        setDaemon(true);
    }

    public void run()
    {
        try {
            boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows"); // NO I18N
            ProcessBuilder builder = windows ? new ProcessBuilder("cmd", "/c", command) : new ProcessBuilder("sh", "-c", command); // NO I18N
            Process process = builder.start();
            Thread err = drain(process.getErrorStream(), stderr);
            Thread out = drain(process.getInputStream(), stdout);
            if (!process.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                stderr.append("Command stopped after ").append(timeoutSeconds).append(" seconds"); // NO I18N
            }
            err.join();
            out.join();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Command failed: " + command, e);
            stderr.append(e.getMessage());
        } finally {
            finished = true;
        }
    }

    private static Thread drain(InputStream in, StringBuffer to)
    {
        Thread t = new Thread(() -> {
            try {
                to.append(new String(in.readAllBytes()));
            } catch (Exception e) {
                to.append(e.getMessage());
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}
