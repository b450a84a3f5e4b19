/*
 * Wraps the data engine controller as a framework service. The constructor initializes the engine,
 * registers this product's action, view and parser classes as plugins, builds the engine and keeps
 * the controller it produces. create(), destroy() and stop() forward to that controller. start()
 * stores the controller state in a static field that getServiceState() returns, runs the update
 * step only when the state is green, and then starts the dump threads whatever the state.
 */
package com.adventnet.sym.adsm.service;

import com.adventnet.mfw.service.Service;
import com.adventnet.persistence.DataObject;
import com.adventnet.sym.adsm.common.server.dataengine.AdapDEAdminActions;
import com.adventnet.sym.adsm.common.server.dataengine.AdapDELegacyViewHandler;
import com.adventnet.sym.adsm.common.server.dataengine.AdapDRGeneralQueryParser;
import com.adventnet.sym.adsm.common.server.dataengine.ElasticCtlrDataRepositoryActions;
import com.adventnet.sym.adsm.common.server.dataengine.ElasticQueryConsoleViewActions;
import com.adventnet.sym.adsm.common.server.dataengine.ElasticReportViewActions;
import com.adventnet.sym.adsm.common.server.dataengine.XNodeCtlrDataRepositoryActions;
import com.adventnet.sym.adsm.common.server.dataengine.XNodeQueryConsoleViewActions;
import com.adventnet.sym.adsm.common.server.dataengine.XNodeReportViewActions;
import com.adventnet.sym.adsm.common.server.dataengine.dumpdata.DumpFileToDE;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.DataEngineController;
import com.calvodex.dataengine.controller.engine.node.XNode;

import java.util.logging.Logger;

/**
 * Data Engine Controller Service
 */
public class DataEngineService implements Service {

    /**
     * Holds "red" until start() overwrites it with the controller's state, so getServiceState()
     * returns "red" before the first start.
     */
    private static String serviceState="red";
    private static final Logger LOGGER=Logger.getLogger("DataEngineLogger");
    public DataEngineController controller;
    private static boolean hasUpdated;

    public DataEngineService() throws Exception {
        LOGGER.info("-----------------------------------------------------------------------------------------");
        LOGGER.info("##########################        DataEngine-Controller        ##########################");
        LOGGER.info("-----------------------------------------------------------------------------------------");

        // Plugin classes are assigned between initialize() and build(), and the controller is read
        // only after build().
        DE.initialize();
        DE.plugins.deAdminActions = AdapDEAdminActions.class;
        DE.plugins.xnodeCtlrDataRepositoryActions = XNodeCtlrDataRepositoryActions.class;
        DE.plugins.elasticCtlrDataRepositoryActions = ElasticCtlrDataRepositoryActions.class;
        DE.plugins.xnodeReportViewActions = XNodeReportViewActions.class;
        DE.plugins.elasticReportViewActions = ElasticReportViewActions.class;
        DE.plugins.xnodeQueryConsoleViewActions = XNodeQueryConsoleViewActions.class;
        DE.plugins.elasticQueryConsoleViewActions = ElasticQueryConsoleViewActions.class;
        DE.plugins.deLegacyViewHandler = AdapDELegacyViewHandler.class;
        DE.plugins.drGeneralQueryParser = AdapDRGeneralQueryParser.class;

        DE.build();
        controller = DE.controller();
    }

    @Override
    public void create(DataObject dbObj) throws Exception {
        controller.create();
    }

    @Override
    public void destroy() throws Exception {
        controller.destroy();
    }

    @Override
    public void start() throws Exception {
        controller.start();
        serviceState=controller.getState();
        // Compared ignoring case, so GREEN also triggers the update.
        if(serviceState.equalsIgnoreCase("green")){
            DataEngineUpdate.getInstance().doStart();
        }
        // Called even when the state is not green, so the dump threads are started in every case.
        startDEDumpThreads();
    }

    @Override
    public void stop() throws Exception {
        controller.stop();
    }

    public static String getServiceState(){
        return serviceState;
    }

    // Starts the threads that dump audit data into the data engine
    public void startDEDumpThreads(){
        // Works on a separate thread so start() does not wait. Only the first node in the
        // controller's list is used, and it is cast to XNode. Its xnode_dr_add_data_thread_count
        // setting sets how many DumpFileToDE instances getInstance returns, and each one is
        // started. An empty node list or a first node that is not an XNode throws; the exception
        // is printed and no dump thread starts.
        new Thread(()->{
            try {
                XNode xnode = (XNode) controller.deNodes().nodes().get(0);
                DumpFileToDE[] dumpFileToDEThreads = DumpFileToDE.getInstance((Integer) xnode.getSettings().xnode_dr_add_data_thread_count.value());
                for (int i = 0; i < dumpFileToDEThreads.length; i++) {
                    dumpFileToDEThreads[i].start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }).start();
    }

}
