/*
 * Static access to framework services. The Persistence getters delegate to CommonUtil on every
 * call. Scheduler, Persistence-NT and TableViewManager are looked up by bean name through BeanUtil
 * and cached in static fields. A failed lookup is printed and returns null, and because the field
 * stays null the lookup is tried again on the next call.
 */
package com.adventnet.la.util;

import com.adventnet.customview.CustomViewManager;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.Scheduler;

public class PersistenceDBUtil {

    private static CustomViewManager customViewManager = null;
    private static Scheduler scheduler = null;
    private static Persistence persistenceNT = null;

    public static Persistence getPersistence() {
        return com.calvodex.ads.fw.util.CommonUtil.getPersistence();
    }

    /**
     * The varargs array is passed through unchanged, so calling with no argument reaches the same
     * varargs overload in CommonUtil.
     */
    public static Persistence getPersistence(boolean... isLite) {
        return com.calvodex.ads.fw.util.CommonUtil.getPersistence(isLite);
    }

    public static Persistence getPersistenceNT() {
        if (persistenceNT == null) {
            try {
                persistenceNT = (Persistence) BeanUtil.lookup("Persistence-NT");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return persistenceNT;
    }

    public static Scheduler getScheduler() {
        if (scheduler == null) {
            try {
                scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return scheduler;
    }

    /**
     * Same as getPersistence(true), using the lite flag.
     */
    public static Persistence getPersistenceLite() {
        boolean goLite = true;
        return com.calvodex.ads.fw.util.CommonUtil.getPersistence(goLite);
    }

    public static CustomViewManager getCustomViewManager() {

        if (customViewManager != null) {
            return customViewManager;
        }

        try {
            customViewManager = (CustomViewManager) BeanUtil.lookup("TableViewManager");
        } catch (Exception me) {
            me.printStackTrace();
        }
        return customViewManager;
    }
}
