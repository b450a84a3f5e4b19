/*
 * Checks, before a DataEngine node is used, that the node reports a build number starting with
 * COMPATIBLE_NODE_BUILD_NO. For a native node, it also checks that the node is installed under the
 * server's apps/dataengine-xnode directory. On either failure it logs the reason, shows an error
 * dialog unless running as a service, and throws.
 */
package com.adventnet.sym.adsm.common.server.dataengine;

import com.calvodex.ads.startup.util.StartupUtil;
import com.calvodex.dataengine.controller.actions.DEAdminActions;
import com.calvodex.dataengine.controller.engine.node.DENode;

import java.io.File;
import java.nio.file.Paths;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

/**
 * Node specific DataEngine admin actions.
 * This file overrides methods of {@link DEAdminActions}
 *
 */
public class AdapDEAdminActions extends DEAdminActions {
    private static final Logger LOGGER = Logger.getLogger("DataEngineLogger");
    
    /**
     * Matched as a prefix, so any build number beginning with these digits is accepted.
     */
    public static final String COMPATIBLE_NODE_BUILD_NO = "1301";

    public boolean isNodeCompatible(DENode deNode) throws Exception {
        JSONObject nodeInfo = deNode.admin().fetchNodeInfo();
        String actualNodeVer = nodeInfo.optString("xnode_version");
        // Takes the text from just after the first "(" up to, but not including, the last
        // character, so "x (1301042)" yields "1301042". Without a "(" it starts from index 0.
        String actualNodeBuildNo = actualNodeVer.substring(actualNodeVer.indexOf("(") + 1, actualNodeVer.length() - 1);
        if (actualNodeBuildNo.startsWith(COMPATIBLE_NODE_BUILD_NO)) {
            LOGGER.info("DE-NODE VERSION COMPATIBILITY check SUCCEEDED for Node '" + deNode.getNodeHost() + "'!  installed version - " + actualNodeVer);
            if (deNode.getLocation().equals("native")) {
                // Falls back to server.home when product.home is unset, and resolves the directory
                // to an absolute path before comparing.
                String serverDir = (System.getProperty("product.home") == null) ? System.getProperty("server.home") : System.getProperty("product.home");
                serverDir = new File(serverDir).getAbsolutePath();
                String serverXNodeDir = Paths.get(FilenameUtils.normalizeNoEndSeparator(serverDir)).resolve("apps").resolve("dataengine-xnode").toAbsolutePath().toString();
                String currentXNodeDir = nodeInfo.optString("xnode_installation_path");

                // Comparison uses normalized paths with the operating system's case rules, so
                // separator or case differences alone do not fail the check.
                if (!FilenameUtils.equalsNormalizedOnSystem(serverXNodeDir, currentXNodeDir)) {
                    String errMsg = "DE-NODE PATH COMPATIBILITY check FAILED for Node '" + deNode.getNodeHost() + "'!"
                            + " \n [serverDENodeDir : " + serverXNodeDir + "]"
                            + " \n [currentDENodeDir : " + currentXNodeDir + "]"
                            + " \n | Uninstall the existing '" + deNode.getServiceName() + "' service and start the product again!";
                    LOGGER.info(errMsg);
                    // The dialog is skipped when running as a service, where no user can see it;
                    // the exception is thrown either way.
                    if (!StartupUtil.isRunningAsService(System.getProperty("product.home"))) {
                        JOptionPane.showMessageDialog(null, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
                    }
                    throw new Exception(errMsg);
                }
                LOGGER.info("DE-NODE PATH COMPATIBILITY check SUCCEEDED for Node '" + deNode.getNodeHost() + "'!");
            }
        } else {
            String errMsg = "DE-NODE VERSION COMPATIBILITY check FAILED for Node '" + deNode.getNodeHost() + "'!"
                    + " \n [Expected Build No : " + COMPATIBLE_NODE_BUILD_NO + "]"
                    + " \n [Actual Version : " + actualNodeVer + "]"
                    + " \n | Uninstall the existing '" + deNode.getServiceName() + "' service and start the product again!";
            LOGGER.info(errMsg);
            if (!StartupUtil.isRunningAsService(System.getProperty("product.home"))) {
                JOptionPane.showMessageDialog(null, errMsg, "Error", JOptionPane.ERROR_MESSAGE);
            }
            throw new Exception(errMsg);
        }
        // Each failure path throws instead of returning, so this method never returns false.
        return true;
    }
}
