/*
 * Contract to delete a collection by id, failing with SyMException, and to modify
 * collection-repository entries for a list.
 */
package com.adventnet.sym.server.config;

import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.List;

public interface CollectionUtilAPI {
    
    public void deleteCollection(Long configId) throws SyMException;
    
    public void ModifyAndPopulateCollRepRelEntry(List collList, Long collRepId);

    
}
