// Stands in for the directory products' agent installation settings (com.calvodex.ads.fw.agent.installation.InstallationUtil):
// the agents that the product installs are rows of ADSAgentDetails (AGENT_ID, AGENT_NAME, ...), read through the data layer.
package com.calvodex.ads.fw.agent.installation;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InstallationUtil {

    private static final Logger LOGGER = Logger.getLogger(InstallationUtil.class.getName());

    /** The agent's row as properties (values as text); empty when it is not known. */
    public static Properties getAgentDetails(String agentName) {
        Properties details = new Properties();
        try {
            DataObject dataObject = DataAccess.get("ADSAgentDetails", new Criteria(Column.getColumn("ADSAgentDetails", "AGENT_NAME"), agentName, 0));
            if (!dataObject.isEmpty()) {
                Row row = dataObject.getFirstRow("ADSAgentDetails");
                for (String column : row.getColumns()) {
                    Object value = row.get(column);
                    if (value != null) {
                        details.setProperty(column, String.valueOf(value));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Agent details of " + agentName + " not read", e);
        }
        return details;
    }
}
