/* Stand-in for the framework class com.me.devicemanagement.framework.server.util.SyMUtil: the server's persistence,
   its parameters (table SystemParams, PARAM_NAME / PARAM_VALUE), the users' parameters (table UserParams, USER_ID /
   PARAM_NAME / PARAM_VALUE) and facts about this server. */
package com.me.devicemanagement.framework.server.util;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.net.InetAddress;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyMUtil {

    private static final Logger LOGGER = Logger.getLogger(SyMUtil.class.getName());
    private static final SyMUtil INSTANCE = new SyMUtil();
    private static final ThreadLocal<UserTransaction> TRANSACTION = ThreadLocal.withInitial(UserTransaction::new);

    public static SyMUtil getInstance() {
        return INSTANCE;
    }

    public static Persistence getPersistence() {
        try {
            return (Persistence) BeanUtil.lookup("Persistence");
        } catch (Exception e) {
            throw new IllegalStateException("Persistence is not available", e);
        }
    }

    public static Persistence getPersistenceLite() throws Exception {
        return (Persistence) BeanUtil.lookup("PersistenceLite");
    }

    /** The unit of work of this thread. The data layer commits each statement as it runs, so the unit only marks it. */
    public static UserTransaction getUserTransaction() {
        return TRANSACTION.get();
    }

    public static String getSyMParameter(String name) {
        return param("SystemParams", null, name);
    }

    public static void updateSyMParameter(String name, String value) {
        setParam("SystemParams", null, name, value);
    }

    public static void deleteSyMParameter(String name) {
        try {
            DataAccess.delete(new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), name, 0));
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Parameter " + name + " not deleted", e);
        }
    }

    public static void updateServerParameter(String name, String value) {
        setParam("SystemParams", null, name, value);
    }

    public static String getUserParameter(Long userId, String name) {
        return param("UserParams", userId, name);
    }

    public static void updateUserParameter(Long userId, String name, String value) {
        setParam("UserParams", userId, name, value);
    }

    private static Criteria criteria(String table, Long userId, String name) {
        Criteria c = new Criteria(Column.getColumn(table, "PARAM_NAME"), name, 0);
        return userId == null ? c : c.and(new Criteria(Column.getColumn(table, "USER_ID"), userId, 0));
    }

    private static String param(String table, Long userId, String name) {
        try {
            DataObject dobj = DataAccess.get(table, criteria(table, userId, name));
            return dobj.isEmpty() ? null : (String) dobj.getFirstValue(table, "PARAM_VALUE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Parameter " + name + " not read", e);
            return null;
        }
    }

    private static void setParam(String table, Long userId, String name, String value) {
        try {
            DataObject dobj = DataAccess.get(table, criteria(table, userId, name));
            if (dobj.isEmpty()) {
                dobj = new WritableDataObject();
                Row row = new Row(table);
                if (userId != null) {
                    row.set("USER_ID", userId);
                }
                row.set("PARAM_NAME", name);
                row.set("PARAM_VALUE", value);
                dobj.addRow(row);
                DataAccess.add(dobj);
            } else {
                Row row = dobj.getFirstRow(table);
                row.set("PARAM_VALUE", value);
                dobj.updateRow(row);
                DataAccess.update(dobj);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Parameter " + name + " not stored", e);
        }
    }

    public static long getCurrentTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static String getInstallationDir() {
        return new File(System.getProperty("server.home", ".")).getAbsolutePath();
    }

    /** Name and address of this server (SERVER_NAME, SERVER_FQDN, SERVER_IP). */
    public static Properties getDCServerInfo() {
        Properties p = new Properties();
        try {
            InetAddress local = InetAddress.getLocalHost();
            p.setProperty("SERVER_NAME", local.getHostName());
            p.setProperty("SERVER_FQDN", local.getCanonicalHostName());
            p.setProperty("SERVER_IP", local.getHostAddress());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Server name not known", e);
        }
        return p;
    }

    /** This server is a standalone one, neither a probe nor a summary server. */
    public static boolean isProbeServer() {
        return false;
    }

    public static boolean isSummaryServer() {
        return false;
    }

    /** USER_ID of the user signed in on this thread; null when nobody is. */
    public Long getLoggedInUserID() {
        Credential c = AuthUtil.getUserCredential();
        return c == null ? null : c.getUserId();
    }

    /** See getUserTransaction. */
    public static class UserTransaction {
        private boolean active;
        private int timeoutSeconds;

        public void begin() {
            active = true;
        }

        public void commit() {
            active = false;
        }

        public void rollback() {
            if (active) {
                LOGGER.warning("Statements of the unit are already committed; rollback ends the unit only");
            }
            active = false;
        }

        public void setTransactionTimeout(int seconds) {
            timeoutSeconds = seconds;
        }
    }
}
