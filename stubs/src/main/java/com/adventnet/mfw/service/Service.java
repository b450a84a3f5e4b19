/* Stand-in for the framework interface com.adventnet.mfw.service.Service: a server module that the host creates,
   starts, stops and destroys. */
package com.adventnet.mfw.service;

import com.adventnet.persistence.DataObject;

public interface Service {

    void create(DataObject serviceDO) throws Exception;

    void start() throws Exception;

    void stop() throws Exception;

    void destroy() throws Exception;
}
