/*
 * Base for the AWS processors, which each handle one resource JSON object, sharing a logger and a
 * helper that copies the account id into child objects.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors;

import com.adventnet.sym.adsm.asa.core.ResourceProcessor;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AwsResourceProcessor implements ResourceProcessor {

    /**
     * Named after the base class, so every subclass logs under this one logger name.
     */
    protected final Logger logger = LoggerFactory.getLogger(AwsResourceProcessor.class);

     /**
      * Throws if the parent has no accountUID readable as a long; any accountUID already in the
      * child is overwritten.
      */
     protected static void setAccountIdInChild(JSONObject parentObj, JSONObject childObj){
         childObj.put("accountUID", parentObj.getLong("accountUID"));
     }
}
