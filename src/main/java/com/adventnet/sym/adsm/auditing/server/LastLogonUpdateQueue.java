package com.adventnet.sym.adsm.auditing.server;

public class LastLogonUpdateQueue {
}
