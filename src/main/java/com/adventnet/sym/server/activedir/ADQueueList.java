package com.adventnet.sym.server.activedir;

import java.util.ArrayList;
import java.util.Map;

/**
 * One batch of AD objects read for a domain (each a map of attribute name to value), with where
 * the batch lies in the whole answer and which request (service) produced it.
 */
public class ADQueueList extends ArrayList<Map<Object, Object>> {

    private static final long serialVersionUID = 1L;

    public String domainNetBIOSName;
    public int containedResourceType;
    public boolean isFirstList;
    public boolean isLastList;
    /** The batch holds a group's members (member GUIDs) rather than the objects themselves. */
    public boolean isGroupMembersGUID;
    public int startIndex;
    public int endIndex;
    public int totalSize;
    public Long serviceId;

    @Override
    public String toString() {
        return "ADQueueList[domain=" + domainNetBIOSName + ", type=" + containedResourceType + ", first=" + isFirstList + ", last=" + isLastList
                + ", " + startIndex + "-" + endIndex + " of " + totalSize + ", service=" + serviceId + ", size=" + size() + "]";
    }
}
