/*
 * Base class for the Azure resource processors. Its only job is to give each subclass a logger.
 */
package com.adventnet.sym.adsm.asa.core.azure.processors;

import com.adventnet.sym.adsm.asa.core.ResourceProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AzureResourceProcessor implements ResourceProcessor {

    protected final Logger baseLogger;

    public AzureResourceProcessor() {
        // getClass() returns the runtime subclass, so each processor logs under its own class name
        // rather than this base class.
        baseLogger = LoggerFactory.getLogger(getClass());
    }

}
