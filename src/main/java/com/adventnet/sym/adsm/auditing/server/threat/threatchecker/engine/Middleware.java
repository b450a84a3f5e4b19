/*
 * Base for a chain of threat checks: each link holds a reference to the next, wired by link, and
 * subclasses decide in check and removeFromCache whether to hand control on through checkNext and
 * removeNext. A chain check succeeds only if every link forwards to the end, where the helpers
 * return true.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public abstract class Middleware {
    /**
     * Set only by link; null marks the last link in the chain.
     */
    private Middleware next;
 
    /**
     * Helper to link middlewares.
     */
    public static Middleware link(Middleware first, Middleware... chain) {
        // Each step points the current tail at the next argument and moves the tail forward; with
        // no chain arguments, first is returned unchanged.
        Middleware head = first;
        for (Middleware nextInChain: chain) {
            head.next = nextInChain;
            head = nextInChain;
        }
        return first;
    }

    public static Middleware link(ArrayList<Middleware> middlewareArrayList) {
        // The list must hold at least one middleware, since get(0) throws
        // IndexOutOfBoundsException on an empty list; list order becomes evaluation order.
        Middleware firstMiddleWare = middlewareArrayList.get(0);
        Middleware head = middlewareArrayList.get(0);

        for(int i =1 ; i < middlewareArrayList.size() ; i++) {
            Middleware nextMiddleWare = middlewareArrayList.get(i);
            head.next = nextMiddleWare;
            head = nextMiddleWare;
        }

        return firstMiddleWare;
    }
 
    /**
     * Subclasses will implement this method with concrete checks.
     */
    public abstract boolean check(String domainName,String correlationKey, int previousEventTime);
 
    public abstract boolean removeFromCache(ArrayList<HashMap<String,Object>> threatData, String domainName, String correlationKey);

    public abstract Set<String> getRequiredColumnsNeeded();

    /**
     * Runs check on the next object in chain or ends traversing if we're in
     * last object in chain.
     */
    protected boolean checkNext(String domainName,String correlationKey, int previousEventTime) {
        // Reaching the end means every earlier link accepted, so the whole chain reports true.
        if (next == null) {
            return true;
        }
        return next.check(domainName,correlationKey, previousEventTime);
    }

    protected boolean removeNext( ArrayList<HashMap<String,Object>> threatData, String domainName, String correlationKey) {
        if (next == null) {
            return true;
        }
        return next.removeFromCache(threatData, domainName, correlationKey);
    }

}
