package com.adventnet.sym.adsm.auditing.server.monitor;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locks by key: threads that lock the same key run one at a time, other keys do not wait. An entry
 * lives only while some thread holds or waits for it.
 */
public class RLock<K> {

    public static final class LockEntry {
        private final Object key;
        private final ReentrantLock lock = new ReentrantLock();
        private int users;

        private LockEntry(Object key) {
            this.key = key;
        }
    }

    private final HashMap<K, LockEntry> entries = new HashMap<>();

    public LockEntry lock(K key) {
        LockEntry entry;
        synchronized (entries) {
            entry = entries.computeIfAbsent(key, LockEntry::new);
            entry.users++;
        }
        entry.lock.lock();
        return entry;
    }

    /** A null entry (a lock call that failed before it returned) is ignored. */
    @SuppressWarnings("unchecked")
    public void unLock(LockEntry entry) {
        if (entry == null) {
            return;
        }
        entry.lock.unlock();
        synchronized (entries) {
            if (--entry.users == 0) {
                entries.remove((K) entry.key);
            }
        }
    }
}
