/* Stand-in for the framework class com.me.devicemanagement.framework.server.factory.ApiFactoryProvider: the server's
   services: files, certificates, the asynchronous scheduler (tasks run once on named thread pools, after their
   "schedulerTime"), the signed-in user, caches, mail and NAT settings. */
package com.me.devicemanagement.framework.server.factory;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.me.devicemanagement.framework.server.cache.CacheAccess;
import com.me.devicemanagement.framework.server.eventlog.EventConstant;
import com.me.devicemanagement.framework.server.scheduler.SchedulerExecutionInterface;
import com.me.devicemanagement.framework.server.util.SyMUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

public class ApiFactoryProvider {

    private static final FileAccessAPI FILES = new FileAccessAPI();
    private static final UtilAccessAPI UTIL = new UtilAccessAPI();
    private static final SchedulerAPI SCHEDULER = new SchedulerAPI();
    private static final AuthUtilAccessAPI AUTH = new AuthUtilAccessAPI();
    private static final CacheAccessAPI CACHE = new CacheAccessAPI();
    private static final MailSettingAPI MAIL = new MailSettingAPI();
    private static final ServerSettingsAPI SERVER = new ServerSettingsAPI();

    public static FileAccessAPI getFileAccessAPI() {
        return FILES;
    }

    public static UtilAccessAPI getUtilAccessAPI() {
        return UTIL;
    }

    public static SchedulerAPI getSchedulerAPI() {
        return SCHEDULER;
    }

    public static AuthUtilAccessAPI getAuthUtilAccessAPI() {
        return AUTH;
    }

    public static CacheAccessAPI getCacheAccessAPI() {
        return CACHE;
    }

    public static MailSettingAPI getMailSettingAPI() {
        return MAIL;
    }

    public static ServerSettingsAPI getServerSettingsAPI() {
        return SERVER;
    }

    /** Files of the server's disk. */
    public static class FileAccessAPI {
        public boolean isFileExists(String path) {
            return new File(path).exists();
        }

        public boolean createDirectory(String path) {
            return new File(path).mkdirs();
        }

        public boolean deleteFile(String path) {
            return new File(path).delete();
        }

        public boolean deleteDirectory(String path) throws Exception {
            File dir = new File(path);
            if (!dir.exists()) {
                return false;
            }
            try (Stream<java.nio.file.Path> walk = Files.walk(dir.toPath())) {
                walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
            return !dir.exists();
        }

        public void writeFile(String path, byte[] content) throws Exception {
            File f = new File(path);
            if (f.getParentFile() != null) {
                f.getParentFile().mkdirs();
            }
            Files.write(f.toPath(), content);
        }

        public InputStream readFile(String path) throws Exception {
            return new FileInputStream(path);
        }

        public byte[] readFileContentAsArray(String path) throws Exception {
            return Files.readAllBytes(new File(path).toPath());
        }

        public String getCanonicalPath(String path) throws Exception {
            return new File(path).getCanonicalPath();
        }
    }

    /** Facts about the installation. */
    public static class UtilAccessAPI {
        /** The root certificate of the server: server.home/conf/server.crt */
        public String getRootCertificatePath() {
            return SyMUtil.getInstallationDir() + File.separator + "conf" + File.separator + "server.crt";
        }
    }

    /** Runs tasks (SchedulerExecutionInterface) once, on named thread pools. */
    public static class SchedulerAPI {
        private static final Logger LOGGER = Logger.getLogger(SchedulerAPI.class.getName());
        private final Map<String, ScheduledThreadPoolExecutor> pools = new ConcurrentHashMap<String, ScheduledThreadPoolExecutor>();
        private final Map<String, Integer> states = new ConcurrentHashMap<String, Integer>();
        private final Map<Long, String> taskSchedulers = new ConcurrentHashMap<Long, String>();

        private ScheduledThreadPoolExecutor pool(String name) {
            return pools.computeIfAbsent(name == null ? "asynchThreadPool" : name, n -> {
                ScheduledThreadPoolExecutor e = new ScheduledThreadPoolExecutor(Integer.getInteger("dmscheduler.pool.threads", 4), r -> {
                    Thread t = new Thread(r, n);
                    t.setDaemon(true);
                    return t;
                });
                return e;
            });
        }

        /** Runs the class with the properties on the pool, at taskInfo's "schedulerTime" (epoch ms; now when absent). */
        public void executeAsynchronously(String className, HashMap taskInfo, Properties taskProps, String poolName) {
            Object at = taskInfo == null ? null : taskInfo.get("schedulerTime");
            long delay = at instanceof Number ? Math.max(0L, ((Number) at).longValue() - System.currentTimeMillis()) : 0L;
            pool(poolName).schedule(() -> {
                try {
                    SchedulerExecutionInterface task = (SchedulerExecutionInterface) Class.forName(className).getDeclaredConstructor().newInstance();
                    task.executeTask(taskProps);
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Task " + className + " failed", e);
                }
            }, delay, TimeUnit.MILLISECONDS);
        }

        /** Whether tasks wait on the pool. */
        public boolean isSchedulesWaiting(String poolName) {
            ScheduledThreadPoolExecutor e = pools.get(poolName);
            return e != null && !e.getQueue().isEmpty();
        }

        public void setSchedulerState(int state, String schedulerName) {
            states.put(schedulerName, state);
        }

        public void setSchedulerState(int state, Long schedulerClassId) {
            states.put(String.valueOf(schedulerClassId), state);
        }

        /** The scheduler a task belongs to; null when the task has none. */
        public Long getSchedulerClassIDForTask(Long taskId) {
            String s = taskSchedulers.get(taskId);
            return s == null ? null : Long.valueOf(s);
        }

        public void removeTask(Long taskId) {
            taskSchedulers.remove(taskId);
        }
    }

    /** The user signed in on this thread. */
    public static class AuthUtilAccessAPI {
        public Long getUserID() {
            Credential c = AuthUtil.getUserCredential();
            return c == null ? null : c.getUserId();
        }

        public String getLoginName() {
            Credential c = AuthUtil.getUserCredential();
            return c == null ? null : c.getLoginName();
        }

        public String getSystemUserName() {
            return EventConstant.DC_SYSTEM_USER;
        }
    }

    /** The server's caches by name; the type picks the cache kind (2: map). */
    public static class CacheAccessAPI {
        public Object getCache(String name, int type) {
            return CacheAccess.getMapImpl().OrgCache.key(type + ":" + name).get();
        }

        public void putCache(String name, Object value, int type) {
            CacheAccess.getMapImpl().OrgCache.key(type + ":" + name).set(value);
        }

        public CacheAccess.CacheImpl getIntegerImpl() {
            return CacheAccess.getIntegerImpl();
        }
    }

    /** Whether an outgoing mail server is set: the server's mail settings, by which its mails go out. */
    public static class MailSettingAPI {
        public boolean isMailServerConfigured() {
            return com.calvodex.ads.fw.mail.MailHandler.isMailConfigured();
        }
    }

    /** NAT settings of the server (server parameters NAT_ADDRESS, NAT_RDS_HTTPS_PORT). */
    public static class ServerSettingsAPI {
        public Properties getNATConfigurationProperties() {
            Properties p = new Properties();
            String address = SyMUtil.getSyMParameter("NAT_ADDRESS");
            if (address != null) {
                p.setProperty("NAT_ADDRESS", address);
            }
            String port = SyMUtil.getSyMParameter("NAT_RDS_HTTPS_PORT");
            if (port != null) {
                p.put("NAT_RDS_HTTPS_PORT", Integer.valueOf(port.trim()));
            }
            return p;
        }
    }
}
