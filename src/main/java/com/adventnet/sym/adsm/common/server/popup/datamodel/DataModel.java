package com.adventnet.sym.adsm.common.server.popup.datamodel;

/**
 * What a popup data source fills: the table model, and the tree, add/remove and search models of the other fills.
 */
public interface DataModel {
}
