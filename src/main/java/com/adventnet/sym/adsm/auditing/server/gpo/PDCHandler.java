package com.adventnet.sym.adsm.auditing.server.gpo;

public class PDCHandler {
}
