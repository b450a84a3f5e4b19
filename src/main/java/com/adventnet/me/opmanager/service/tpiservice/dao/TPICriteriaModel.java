package com.adventnet.me.opmanager.service.tpiservice.dao;

/** One condition of a custom query of the help-desk integration's data access. */
public class TPICriteriaModel {
}
