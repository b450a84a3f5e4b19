package com.adventnet.sym.adsm.auditing.server.eventcollection;

public class CustomThreadFactory {
}
