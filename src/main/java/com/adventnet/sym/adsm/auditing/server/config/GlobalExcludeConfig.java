package com.adventnet.sym.adsm.auditing.server.config;

public class GlobalExcludeConfig {
}
