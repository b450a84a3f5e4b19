package com.adventnet.sym.adsm.auditing.server.alert;

public class AudColumnConfig {
}
