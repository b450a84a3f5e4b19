package com.adventnet.me.opmanager.service.tpiservice.service;

/**
 * A service of the help-desk integration. The data access objects serve only callers that are one.
 */
public interface TPIService {
}
