/*
 * Names each thread it creates with the prefix and a counter, starting at 1. The counter is shared
 * by every thread of this factory, and AtomicInteger keeps the numbers unique when threads are
 * created concurrently.
 */
package com.adventnet.sym.adsm.auditing.server.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "<prefix>-1", "<prefix>-2", ...
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String prefix;
    private final AtomicInteger counter = new AtomicInteger();

    public NamedThreadFactory(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, prefix + "-" + counter.incrementAndGet());
    }
}
