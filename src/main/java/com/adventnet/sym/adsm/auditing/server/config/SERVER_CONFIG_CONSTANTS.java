package com.adventnet.sym.adsm.auditing.server.config;

public class SERVER_CONFIG_CONSTANTS {
}
