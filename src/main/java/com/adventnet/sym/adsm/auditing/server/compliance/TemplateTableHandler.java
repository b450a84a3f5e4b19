package com.adventnet.sym.adsm.auditing.server.compliance;

public class TemplateTableHandler {
}
