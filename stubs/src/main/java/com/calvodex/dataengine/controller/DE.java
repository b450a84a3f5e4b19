// Stands in for the data engine's entry point (com.calvodex.dataengine.controller.DE): initialize(), set the
// product's plug-in classes in DE.plugins, build(); then DE.DR(), DE.controller() ... answer the built parts.
// A plug-in class is used when it extends the part's base class; otherwise the base class serves.
package com.calvodex.dataengine.controller;

import com.calvodex.dataengine.controller.actions.DEAdminActions;
import com.calvodex.dataengine.controller.actions.QueryConsoleViewActions;
import com.calvodex.dataengine.controller.actions.ReportViewActions;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepositoryActions;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepositoryManager;
import com.calvodex.dataengine.controller.datarepository.DRGeneralQueryParser;
import com.calvodex.dataengine.controller.engine.node.DENode;
import com.calvodex.dataengine.controller.engine.node.DENodes;
import com.calvodex.dataengine.controller.engine.node.XNode;
import com.calvodex.dataengine.controller.view.DELegacyViewHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class DE {

    private static final Logger LOGGER = Logger.getLogger("DataEngineLogger");

    public static Plugins plugins = new Plugins();

    private static volatile CtlrDataRepositoryManager dr;
    private static volatile DEAdminActions admin;
    private static volatile DataEngineController controller;
    private static volatile DENodes nodes;
    private static volatile ReportViewActions reportViewActions;
    private static volatile QueryConsoleViewActions queryConsoleViewActions;
    private static volatile DELegacyViewHandler legacyViewHandler;
    private static volatile DRGeneralQueryParser queryParser;

    /** The classes a product plugs in; the node kind here is xnode, so the xnode classes are used. */
    public static class Plugins {
        public Class<?> deAdminActions;
        public Class<?> xnodeCtlrDataRepositoryActions;
        public Class<?> elasticCtlrDataRepositoryActions;
        public Class<?> xnodeReportViewActions;
        public Class<?> elasticReportViewActions;
        public Class<?> xnodeQueryConsoleViewActions;
        public Class<?> elasticQueryConsoleViewActions;
        public Class<?> deLegacyViewHandler;
        public Class<?> drGeneralQueryParser;
    }

    public static synchronized void initialize() {
        plugins = new Plugins();
        dr = null;
        controller = null;
    }

    public static synchronized void build() {
        CtlrDataRepositoryActions drActions = create(plugins.xnodeCtlrDataRepositoryActions, CtlrDataRepositoryActions.class);
        dr = new CtlrDataRepositoryManager(drActions);
        admin = create(plugins.deAdminActions, DEAdminActions.class);
        reportViewActions = create(plugins.xnodeReportViewActions, ReportViewActions.class);
        queryConsoleViewActions = create(plugins.xnodeQueryConsoleViewActions, QueryConsoleViewActions.class);
        legacyViewHandler = create(plugins.deLegacyViewHandler, DELegacyViewHandler.class);
        queryParser = create(plugins.drGeneralQueryParser, DRGeneralQueryParser.class);
        List<DENode> list = new ArrayList<>();
        list.add(new XNode(drActions));
        nodes = new DENodes(list);
        controller = new DataEngineController(nodes);
    }

    private static <T> T create(Class<?> plugin, Class<T> base) {
        Class<?> c = plugin != null && base.isAssignableFrom(plugin) ? plugin : base;
        if (plugin != null && c != plugin) {
            LOGGER.warning("Plug-in " + plugin.getName() + " is not a " + base.getName() + "; the base serves");
        }
        if (java.lang.reflect.Modifier.isAbstract(c.getModifiers())) {
            return null;
        }
        try {
            return base.cast(c.getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Unable to create " + c.getName(), e);
        }
    }

    private static void ensureBuilt() {
        if (controller == null) {
            synchronized (DE.class) {
                if (controller == null) {
                    build();
                }
            }
        }
    }

    public static CtlrDataRepositoryManager DR() {
        ensureBuilt();
        return dr;
    }

    public static DEAdminActions admin() {
        ensureBuilt();
        return admin;
    }

    public static DataEngineController controller() {
        ensureBuilt();
        return controller;
    }

    public static DENodes deNodes() {
        ensureBuilt();
        return nodes;
    }

    public static ReportViewActions reportViewActions() {
        ensureBuilt();
        if (reportViewActions == null) {
            throw new IllegalStateException("No report view actions plugged in");
        }
        return reportViewActions;
    }

    public static QueryConsoleViewActions queryConsoleViewActions() {
        ensureBuilt();
        return queryConsoleViewActions;
    }

    public static DELegacyViewHandler deLegacyViewHandler() {
        ensureBuilt();
        return legacyViewHandler;
    }

    public static DRGeneralQueryParser drGeneralQueryParser() {
        ensureBuilt();
        return queryParser;
    }
}
