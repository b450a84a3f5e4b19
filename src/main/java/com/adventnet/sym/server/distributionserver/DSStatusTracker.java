package com.adventnet.sym.server.distributionserver;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Status tracker holding the branch ids whose distribution server installation is in progress.
 * 
 */
public class DSStatusTracker {

    /**
     * Built with new, so this is a private monitor object and never a shared cached Integer.
     */
    private final Integer dataAccessLock = new Integer(1);
    /**
     * A List allows duplicates. A branch added twice stays tracked until it is removed twice.
     */
    private List branchIds = new ArrayList(5); // Hold a list of branch ids whose installation is in progress
    private static DSStatusTracker statusTracker = null;
    private Logger logger = Logger.getLogger("AgentInstallerLogger");

    private DSStatusTracker() {
    }

    /**
     * Singleton implementation of DSStatusTracker
     */
    public static synchronized DSStatusTracker getInstance() {
        // The synchronized getInstance ensures only one tracker is ever created.
        if (statusTracker == null) {
            statusTracker = new DSStatusTracker();
        }
        return statusTracker;
    }

    /**
     * add tracker entry for the given branch
     *
     * @param branchId --> branch id whose installation is in progress
     * @param operation --> operation being tracked
     */
    public void addOrUpdateTrackerEntry(Long branchId, int operation) {
        try {
            logger.log(Level.INFO, "DSStatusTracker added for branch id: {0} operation: {1}. In progress DS Install {2}", new Object[]{branchId, operation, branchIds});
            // Adds without checking whether the branch is already present.
            synchronized (dataAccessLock) {
                branchIds.add(branchId);  
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while adding ds status tracker entry with userId: " + branchId + " operation: " + operation, ex);
        }
    }

    /**
     *Remove Tracker entry for the given branch
     * @param branchId --> branch id to be removed
     */
    public void removeTrackerEntry(long branchId) {
        logger.log(Level.INFO, "Installation in progress branch Ids..{0}", new Object[] {branchIds});
        logger.log(Level.INFO, "Going to remove ds status tracker entry for branchId: {0}", new Object[]{branchId});
        try {
            synchronized (dataAccessLock) {
                // The long is autoboxed to Long, so it matches the Long entries stored by
                // addOrUpdateTrackerEntry.
                if (branchIds.contains(branchId))
                {
                    // Long.valueOf selects remove(Object). A raw long would widen-match
                    // remove(int) and remove by index.
                    branchIds.remove(Long.valueOf(branchId));
                }
                else
                {
                    logger.log(Level.INFO, "Branch id {0} doesn''t exist in Tracker List {1}", new Object[] {branchId,branchIds});
                }
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while removing tracker entry for userId: " + branchId, ex);
        }
    }
    
    public boolean isDSInstallInProgress(long branchId)
    {
        return branchIds.contains(branchId);      
    }
    
    /**
     * Returns the tracked list itself, not a copy, so callers see later additions and removals.
     */
    public List getInProgressBranchIds()
    {
        logger.log(Level.INFO, "Installation in progress branch Ids {0}", branchIds.toString());
        return branchIds;
    }   
}
