package com.adventnet.sym.adsm.auditing.server.serviceAuditing;

public class UserObject {
}
