package com.adventnet.sym.adsm.auditing.server.fileaudit.hitachi;

public class HitachiNASHandler {
}
