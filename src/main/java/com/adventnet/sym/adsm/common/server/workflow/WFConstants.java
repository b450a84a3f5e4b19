package com.adventnet.sym.adsm.common.server.workflow;

/**
 * Values of the workflow requests that the self-service portal raises with a workflow provider and
 * keeps in WFRequestDetails until the provider closes them.
 */
public interface WFConstants
{
	String REQUEST_STATUS_OPEN = "adssp.workflow.request_status.open";
}
