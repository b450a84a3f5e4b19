package com.adventnet.sym.adsm.start;

import com.adventnet.mfw.Starter;
import com.adventnet.persistence.ConfigurationParser;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Launcher of the self-service edition. It keeps the persistence configuration as the customer
 * left it before the start (customerConfigParser), for ADSMService to write back once the
 * start has settled, then starts the server.
 */
public class StartADSM
{
    private static Logger logger = Logger.getLogger(StartADSM.class.getName());

    /** The customer's persistence configuration read at launch; ADSMService releases it. */
    public static ConfigurationParser customerConfigParser = null;

    public static void main(String[] args) throws Exception
    {
        String home = System.getProperty("server.home", "server"); // NO I18N
        File conf = new File(home, "conf" + File.separator + "Persistence" + File.separator + "persistence-configurations.conf");
        if (conf.isFile()) {
            try {
                customerConfigParser = new ConfigurationParser(conf.getPath());
            } catch (Exception e) {
                logger.log(Level.WARNING, "Unable to read " + conf, e);
            }
        }
        Starter.main(args);
    }
}
