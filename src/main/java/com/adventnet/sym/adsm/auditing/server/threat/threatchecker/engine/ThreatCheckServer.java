/*
 * Holds the head of a Middleware chain: validateThreat runs check from the head with the event's
 * time as the starting time, and removeEvents runs removeFromCache to gather matched events into
 * threatData. setMiddleware must be called first; with no head set, both methods throw
 * NullPointerException.
 */
package com.adventnet.sym.adsm.auditing.server.threat.threatchecker.engine;

import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;

import java.util.ArrayList;
import java.util.HashMap;

public class ThreatCheckServer {
    private Middleware middleware;
 
    /**
     * Returns the schema's own schemaMap object, so later changes to the returned map also change
     * the schema.
     */
    public static HashMap<String, Object> fillEventData(DefaultSchema defaultSchema){
        return defaultSchema.schemaMap;
    }

    public Middleware getMiddleware() {
        return middleware;
    }
 
    public void setMiddleware(Middleware middleware) {
        this.middleware = middleware;
    }
 
    public boolean validateThreat(String domainName,String correlationKey, int timeGenerated) {
        if(middleware.check(domainName,correlationKey,timeGenerated)) {
        	return true;
        }
        return false;
    }

    /**
     * The result is whatever the head link returns; links add to threatData as they go, even when
     * the result is false.
     */
    public boolean removeEvents(ArrayList<HashMap<String, Object>> threatData, String domainName, String correlationKey) {
        if(middleware.removeFromCache(threatData, domainName, correlationKey)) {
        	return true;
        }
        return false;
    }

    
}
