package com.me.apm.tpiservice;

/** A handler that the help-desk integration (TPI) reaches this module through. */
public interface TPIHandlerInterface {
}
