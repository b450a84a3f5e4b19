package com.adventnet.sym.adsm.auditing.server.aclindexer;

public class AclIndexUtility {
}
