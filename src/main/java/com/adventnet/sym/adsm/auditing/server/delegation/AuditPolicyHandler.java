package com.adventnet.sym.adsm.auditing.server.delegation;

public class AuditPolicyHandler {
}
