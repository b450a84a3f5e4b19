/*
 * Implements the customizer contract by passing each DataObject of the input list through
 * ConfigUtilCore.checkColonInDO and collecting the results, in input order, into a new list.
 */
package com.adventnet.sym.server.config;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.me.devicemanagement.framework.server.exception.SyMException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigValueCustomizer implements ConfigCustomizerIfc {

    String className = ConfigValueCustomizer.class.getName();
    Logger logger = Logger.getLogger(className);
    
    public ConfigValueCustomizer() {
        super();
    }

    @Override
    public List customizeCollectionData(List configDOList) throws SyMException {
        List returnList = new ArrayList();
        logger.log(Level.INFO, "Going to add :: to the strings containing atleast one colon...");
        try {
            Iterator doIter = configDOList.iterator();
            while (doIter.hasNext()) {
                DataObject dataObject = (DataObject) doIter.next();
                // A DataAccessException on one object is logged, and that object is still added
                // unchanged, so one failing entry neither drops nor stops the rest.
                try {
                    dataObject = ConfigUtilCore.checkColonInDO(dataObject);
                } catch (DataAccessException dx) {
                    logger.log(Level.WARNING, "Caught exception while processing DataObject =>"+dataObject ,dx);
                }
                returnList.add(dataObject);
            }
            return returnList;
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Caught exception while making colon correction in the DataObject.....", ex);
            throw new SyMException(1002, ex.getMessage(), ex.fillInStackTrace());
        }

    }
    
}
