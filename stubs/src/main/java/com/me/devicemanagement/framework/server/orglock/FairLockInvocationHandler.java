/* Stand-in for the framework class com.me.devicemanagement.framework.server.orglock.FairLockInvocationHandler: runs
   work under a fair lock of the given name, one holder at a time, waiting threads served in order. */
package com.me.devicemanagement.framework.server.orglock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class FairLockInvocationHandler {

    private static final Map<Object, ReentrantLock> LOCKS = new ConcurrentHashMap<Object, ReentrantLock>();

    public static Object execute(Object lockName, FairLockImpAPI work) throws Exception {
        ReentrantLock lock = LOCKS.computeIfAbsent(lockName, n -> new ReentrantLock(true));
        lock.lock();
        try {
            return work.execute(lockName);
        } finally {
            lock.unlock();
        }
    }
}
