package com.adventnet.me.opmanager.service.tpiservice.exception;

/** A failure talking to an integrated help-desk product. */
public class TPIException extends Exception {

	public TPIException(String message) {
		super(message);
	}

	public TPIException(String message, Throwable cause) {
		super(message, cause);
	}
}
