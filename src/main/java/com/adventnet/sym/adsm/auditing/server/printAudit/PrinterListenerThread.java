/*
 * Keeps at most one registered print listener per server, keyed by the lower-cased machine and
 * domain names in the static RUNNING map. The constructor registers the new thread, flags and
 * interrupts any thread it replaces, and starts itself. run loops on the native wait, which
 * returns within 60 seconds so the stopped flag is rechecked, and passes each notification, filled
 * with domain, machine and GUID defaults, to EventDataAdapter. On exit a thread removes only its
 * own registration, so a replacement keeps the key.
 */
package com.adventnet.sym.adsm.auditing.server.printAudit;

import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.common.server.DomainHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Print auditing in listener mode: a thread per print server waits, through the native library,
 * for the server's print notifications and hands each one to the event pipeline. Creating the
 * object starts the thread; restart ends it and starts a new one.
 */
public class PrinterListenerThread extends Thread {

    private static final Logger LOGGER = Logger.getLogger("EventLogger");
    /**
     * Shared by constructors, run's cleanup and the static lookups on different threads, hence a
     * ConcurrentHashMap.
     */
    private static final Map<String, PrinterListenerThread> RUNNING = new ConcurrentHashMap<>();

    private final String machineName;
    private final String domainName;
    private final String objectGuid;
    /**
     * volatile so a stop set by the replacing thread is seen by this thread's loop.
     */
    private volatile boolean stopped;

    public PrinterListenerThread(String machineName, String domainName, String objectGuid) {
        super("PrinterListener-" + machineName);
        this.machineName = machineName;
        this.domainName = domainName;
        this.objectGuid = objectGuid;
        setDaemon(true);
        // put returns the thread it replaced; its flag ends its loop once its current wait
        // returns.
        PrinterListenerThread previous = RUNNING.put(key(machineName, domainName), this);
        if (previous != null) {
            previous.stopped = true;
            previous.interrupt();
        }
        start();
    }

    /** Waits up to the timeout for the server's next print notification; null when none came. */
    private static native HashMap<String, Object> WaitForPrintNotification(Properties domainDetails, String machineName, int timeoutSecs);

    @Override
    public void run() {
        try {
            Properties domainDetails = DomainHandler.getConfiguredValues(domainName, 1L);
            while (!stopped) {
                HashMap<String, Object> event = WaitForPrintNotification(domainDetails, machineName, 60);
                // Rechecked so a notification that arrives after replacement is not passed on by
                // the old thread.
                if (event != null && !stopped) {
                    // putIfAbsent keeps any value the native layer already set; the machine name
                    // goes under DomainController.
                    event.putIfAbsent("DomainName", domainName);
                    event.putIfAbsent("DomainController", machineName);
                    event.putIfAbsent("ObjectGuid", objectGuid);
                    EventDataAdapter.notify(event);
                }
            }
        } catch (UnsatisfiedLinkError e) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch to
            // record a status message.
            PrinterEventUtil.updateStatusMessage("Print listener needs the native library: " + e.getMessage(), domainName, machineName);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Print listener of " + machineName + " stopped", e);
            PrinterEventUtil.updateStatusMessage(e.getMessage(), domainName, machineName);
        } finally {
            // The two-argument remove deletes the entry only while it still maps to this thread.
            RUNNING.remove(key(machineName, domainName), this);
        }
    }

    public static boolean getRunningStatus(String machineName, String domainName) {
        PrinterListenerThread thread = RUNNING.get(key(machineName, domainName));
        // A registered thread that has already ended counts as not running.
        return thread != null && thread.isAlive();
    }

    public static void restart(String machineName, String domainName) {
        PrinterListenerThread thread = RUNNING.get(key(machineName, domainName));
        // The constructor replaces the registered thread; its GUID is carried over, or null when
        // none was registered.
        new PrinterListenerThread(machineName, domainName, thread == null ? null : thread.objectGuid);
    }

    private static String key(String machineName, String domainName) {
        // E.g. "PS1" in "Corp.local" gives ps1_corp.local, so case differences share one entry.
        return (machineName + "_" + domainName).toLowerCase();
    }
}
