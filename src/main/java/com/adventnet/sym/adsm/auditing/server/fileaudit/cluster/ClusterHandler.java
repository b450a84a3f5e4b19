package com.adventnet.sym.adsm.auditing.server.fileaudit.cluster;

public class ClusterHandler {
}
