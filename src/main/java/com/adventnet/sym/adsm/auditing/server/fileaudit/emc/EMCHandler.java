package com.adventnet.sym.adsm.auditing.server.fileaudit.emc;

public class EMCHandler {
}
