package com.adventnet.sym.adsm.common.server.dataengine;

/**
 * The program's report view plug-in for an Elastic node (DE.plugins): reports read the same repositories as on an
 * XNode, so the XNode report actions serve it.
 */
public class ElasticReportViewActions extends XNodeReportViewActions {
}
