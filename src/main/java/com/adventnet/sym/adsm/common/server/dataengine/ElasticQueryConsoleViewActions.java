package com.adventnet.sym.adsm.common.server.dataengine;

import com.calvodex.dataengine.controller.actions.QueryConsoleViewActions;

/**
 * The program's data engine plug-in for the query console on an Elastic node (DE.plugins): the engine's own actions serve it as they are.
 */
public class ElasticQueryConsoleViewActions extends QueryConsoleViewActions {
}
