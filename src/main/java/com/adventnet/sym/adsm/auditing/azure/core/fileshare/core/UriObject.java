/*
 * Splits a backslash path into a share name, taken between the first two backslashes found from
 * index 2, and an object location, which is everything after them.
 */
package com.adventnet.sym.adsm.auditing.azure.core.fileshare.core;

class UriObject{
    private final String shareName;
    private final String objectLocation;
    public String getShareName() {
        return shareName;
    }
    public String getObjectLocation() {
        return objectLocation;
    }
    public UriObject(String uri){
        int idx1 = uri.indexOf('\\',2);
        int idx2 = uri.indexOf('\\', idx1+1);
        // For \\host\share\dir\f the share is "share" and the location is "dir\f".
        shareName = uri.substring(idx1+1, idx2);
        objectLocation = uri.substring(idx2+1);
    }
}
