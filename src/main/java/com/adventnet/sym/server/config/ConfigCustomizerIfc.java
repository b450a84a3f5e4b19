/*
 * Contract that takes a list of collection data and returns the customized list, or throws
 * SyMException.
 */
package com.adventnet.sym.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;

public interface ConfigCustomizerIfc {

    public List customizeCollectionData(List collData) throws SyMException;
    
}
