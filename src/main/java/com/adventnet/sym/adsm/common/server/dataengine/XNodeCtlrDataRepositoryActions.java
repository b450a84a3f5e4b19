package com.adventnet.sym.adsm.common.server.dataengine;

import com.calvodex.dataengine.controller.datarepository.CtlrDataRepositoryActions;

/**
 * The program's data engine plug-in for the XNode data repositories (DE.plugins): the engine's own actions serve it as they are.
 */
public class XNodeCtlrDataRepositoryActions extends CtlrDataRepositoryActions {
}
