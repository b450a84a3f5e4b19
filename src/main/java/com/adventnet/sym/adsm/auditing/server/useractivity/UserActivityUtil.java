package com.adventnet.sym.adsm.auditing.server.useractivity;

public class UserActivityUtil {
}
