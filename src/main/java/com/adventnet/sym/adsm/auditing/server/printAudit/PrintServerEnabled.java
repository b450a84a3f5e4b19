package com.adventnet.sym.adsm.auditing.server.printAudit;

public class PrintServerEnabled {
}
