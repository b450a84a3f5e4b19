/* Stand-in for the framework class com.adventnet.mfw.Starter: the launcher of the server. Here the build's class path
   already holds every library, so LoadJars has nothing to add; main does the host's part and no more: it sets the
   server home (with the host's bin folder), opens the data layer, starts the task engine, then creates and starts the
   program's services in order (the web service, which runs embedded Tomcat, last) and stops them at exit. The
   monitoring part (appmanager), when in the build, gets its start steps after the services and its stop time recorded
   at exit. */
package com.adventnet.mfw;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.taskengine.Scheduler;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Starter {

    private static final Logger LOGGER = Logger.getLogger(Starter.class.getName());

    /** The services of the main program, in start order. ADSMService and SSPWebService belong to the self-service edition. */
    public static final String[] SERVICES = {
        "com.adventnet.sym.adsm.service.ADAPService",
        "com.adventnet.sym.adsm.service.DataEngineService",
        "com.adventnet.la.util.dm.DataManagement",
        "com.adventnet.sym.adsm.service.ADAPWebService",
    };

    private static final List<Service> STARTED = new ArrayList<Service>();

    public static void LoadJars() {
        // the class path is set by the launcher (java -cp), so every jar is already loaded
    }

    public static void main(String[] args) throws Exception {
        startServer(args.length > 0 ? args : SERVICES);
        Runtime.getRuntime().addShutdownHook(new Thread(Starter::stopServer, "ServerShutdown"));
    }

    /** Starts the server with the named services; gives the names of those that could not start. */
    public static synchronized List<String> startServer(String... serviceClasses) throws Exception {
        String home = new File(System.getProperty("server.home", "server")).getAbsolutePath();
        System.setProperty("server.home", home);
        if (System.getProperty("server.dir") == null) {
            System.setProperty("server.dir", home);
        }
        // the host runs in the home's bin folder, where a crashed JVM leaves its hs_err_pid log (ADAPService looks there)
        new File(home, "bin").mkdirs();
        if (System.getProperty("product.home") == null) {
            System.setProperty("product.home", home);
        }
        // a JVM that ran out of heap last time left logs/memOut.txt: raise the heap in conf/wrapper.conf (native ADSMStarter)
        try {
            Class.forName("com.adventnet.start.MemoryConfg").getMethod("checkMemoryConfg").invoke(null);
        } catch (ClassNotFoundException | LinkageError e) {
            LOGGER.log(Level.INFO, "The heap check of the start is not available ({0})", e.toString());
        }
        PersistenceInitializer.initializeDB(home + File.separator + "conf");
        Scheduler.getInstance().start();
        List<String> failed = new ArrayList<String>();
        for (String name : serviceClasses) {
            Service service;
            try {
                service = (Service) Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException | LinkageError e) {
                if (!name.endsWith("WebService")) {
                    LOGGER.log(Level.SEVERE, "Service " + name + " could not start: it is not in the build (" + e + ")");
                    failed.add(name);
                    continue;
                }
                // the web server itself is the framework's: without the program's subclass it still serves the web application
                LOGGER.log(Level.SEVERE, "Service " + name + " is not in the build (" + e + "); the framework's web service runs in its place");
                failed.add(name);
                service = new com.adventnet.mfw.service.WebService();
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Service " + name + " could not start: it could not be created", e);
                failed.add(name);
                continue;
            }
            try {
                service.create(new WritableDataObject());
                service.start();
                STARTED.add(service);
                LOGGER.log(Level.INFO, "Service {0} started", service.getClass().getName());
            } catch (Throwable e) {
                LOGGER.log(Level.SEVERE, "Service " + name + " could not start", e);
                failed.add(name);
            }
        }
        startAppManager();
        return failed;
    }

    /** The monitoring part's start: service-pack fixes (they also record the last downtime), the SNMPv3 changes, partition upkeep, the
        enterprise resync of this server's role, the licence tracker and the agents' upload processing, then the flags that data collection waits for and its thread. */
    private static void startAppManager() {
        String am = "com.adventnet.appmanager.";
        try {
            Class<?> enterprise = Class.forName(am + "util.EnterpriseUtil");
            Class<?> fixes = Class.forName(am + "server.framework.AMServicePackFixes17");
            fixes.getMethod("fixIssues").invoke(fixes.getDeclaredConstructor().newInstance());
            Class<?> snmpV3 = Class.forName(am + "server.framework.SNMPV3RelatedModifications");
            snmpV3.getMethod("startSNMPV3RelatedChanges").invoke(snmpV3.getDeclaredConstructor().newInstance());
            Class.forName(am + "server.partitionframework.schedule.PartitionProcessScheduleHelper").getMethod("initPartitionProcess").invoke(null);
            if ((Boolean) enterprise.getMethod("isAdminServer").invoke(null)) {
                Class.forName(am + "server.framework.comm.EEResychSchedulerAdmin").getMethod("initiateEEScheduler").invoke(null);
            } else if ((Boolean) enterprise.getMethod("isManagedServer").invoke(null)) {
                Class.forName(am + "server.framework.comm.EnterpriseTableDataResychScheduler").getMethod("initiateEEScheduler").invoke(null);
            }
            Class<?> constants = Class.forName(am + "util.Constants");
            constants.getField("NMS_INITIALIZED").setBoolean(null, true);
            constants.getMethod("setEventListenerIntialised", boolean.class).invoke(null, true);
            constants.getField("confMonitorsSetupOver").setBoolean(null, true);
            Class.forName(am + "server.framework.AMServerFramework").getMethod("init").invoke(null);
            Thread collection = new Thread((Runnable) Class.forName(am + "server.framework.StartDataCollection").getDeclaredConstructor().newInstance(), "StartDataCollection");
            collection.setDaemon(true);
            collection.start();
        } catch (ClassNotFoundException | LinkageError e) {
            LOGGER.log(Level.INFO, "The monitoring part is not in the build ({0})", e.toString());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "The monitoring part could not start", e);
        }
    }

    /** Stops and destroys the started services, last first, then the task engine. */
    public static synchronized void stopServer() {
        List<Service> services = new ArrayList<Service>(STARTED);
        Collections.reverse(services);
        for (Service service : services) {
            try {
                service.stop();
                service.destroy();
            } catch (Throwable e) {
                LOGGER.log(Level.WARNING, "Service " + service.getClass().getName() + " did not stop cleanly", e);
            }
        }
        STARTED.clear();
        try {
            Class.forName("com.adventnet.appmanager.util.DBUtil").getMethod("insertOrUpdateGlobalConfigValue", String.class, String.class)
                    .invoke(null, "am.server.shutdown.time", String.valueOf(System.currentTimeMillis()));
        } catch (Exception | LinkageError e) {
            LOGGER.log(Level.INFO, "The stop time of the monitoring part is not recorded ({0})", e.toString());
        }
        Scheduler.getInstance().shutdown();
    }
}
