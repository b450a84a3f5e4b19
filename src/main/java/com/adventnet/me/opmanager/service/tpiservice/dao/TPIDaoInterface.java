package com.adventnet.me.opmanager.service.tpiservice.dao;

/** The data access that a module gives the help-desk integration to its relationship tables. */
public interface TPIDaoInterface {
}
