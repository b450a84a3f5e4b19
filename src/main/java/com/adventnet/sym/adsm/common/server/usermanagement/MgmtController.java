/*
 * Keeps one StatusUpdater per generation id in a concurrent map behind the single instance. The
 * code that registers a job's updater and the callers asking for its progress therefore reach the
 * same object.
 */
package com.adventnet.sym.adsm.common.server.usermanagement;

import com.adventnet.sym.adsm.common.server.reports.StatusUpdater;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The running management jobs' progress, by generation id.
 */
public class MgmtController {

    private static final MgmtController INSTANCE = new MgmtController();

    private final ConcurrentHashMap<Long, StatusUpdater> statusUpdators = new ConcurrentHashMap<>();

    public static MgmtController getInstance() {
        return INSTANCE;
    }

    /**
     * A second put with the same id replaces the earlier updater.
     */
    public void addStatusUpdator(Long generationId, StatusUpdater statusUpdater) {
        statusUpdators.put(generationId, statusUpdater);
    }

    /**
     * Returns null for an id that was never added.
     */
    public StatusUpdater getStatusUpdator(Long generationId) {
        return statusUpdators.get(generationId);
    }
}
