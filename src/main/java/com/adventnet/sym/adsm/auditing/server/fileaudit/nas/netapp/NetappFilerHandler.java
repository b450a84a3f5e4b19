package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp;

public class NetappFilerHandler {
}
