package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

/** A module that the relationship database scheduler collects relationships from. */
public interface RDBSchedulerInterface {

	void setService(TPIService service);

	TPIService getService();

	/** The module's relationships, converted for the relationship database. */
	Object collectRelationships();
}
