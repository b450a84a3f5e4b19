package com.adventnet.sym.adsm.auditing.server.sessionmonitor.frames;

public class SMFramesWriterUtil {
}
