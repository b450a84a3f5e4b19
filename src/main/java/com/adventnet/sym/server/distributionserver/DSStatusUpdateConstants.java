/*
 * Integer codes 1001 through 1010 that label kinds of distribution server status updates;
 * interface fields are implicitly public, static and final, so implementers can use them
 * unqualified.
 */
package com.adventnet.sym.server.distributionserver;

public interface DSStatusUpdateConstants {

    static final int DSAGENTSTATUS = 1001;
    static final int SYNCSTATUS = 1002;
    static final int ERRORSTATUS = 1003;
    static final int DSSERVICESTATUS = 1004;
    static final int DSLDAPSERVICESTATUS = 1005;
    static final int DSDOMAINDIFFSTATUS = 1006;
    static final int DSNETWORKDISCOVERYSTATUS = 1007;
    static final int DSNETWORKDEVICESCANSTATUS = 1008;
    static final int DSNETWORKDEVICEDEPLOYSTATUS = 1009;
    static final int DSNETWORKDEVICEDEPLOYINPROGRESSSTATUS = 1010;
    

}
