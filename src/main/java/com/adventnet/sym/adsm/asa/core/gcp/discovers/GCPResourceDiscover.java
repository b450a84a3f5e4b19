/*
 * Defines the contract for GCP resource discoverers: discoverResources takes a project id, a
 * discovery context and a queue that found items are pushed onto. The default methods give every
 * implementation shared logging for success and failure, plus parsing of a zone name into a
 * region. Success messages use the class name cut from the class's string form, while failure
 * messages log the class, an optional resource type, the response error body and any throwable.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public interface GCPResourceDiscover {
  public static final Logger LOGGER = LoggerFactory.getLogger(GCPResourceDiscover.class);

  public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue dataQueue);

  public default void discoverySuccess() {
    // this.getClass() + "" yields text like "class a.b.Foo"; splitting on dots and keeping the
    // last piece leaves "Foo".
    String[] temp = (this.getClass() + "").split("[.]");
    LOGGER.info(temp[temp.length - 1] + " Completed.....");
  }
  public default void discoverySuccess(String type) {
    String[] temp = (this.getClass() + "").split("[.]");
    LOGGER.info(String.format("%s - %s Completed.....", type, temp[temp.length - 1]));
  }

  public default void discoveryFailed(GCPPagedResponse response) {
    // With no throwable the error is logged without a stack trace; otherwise SLF4J treats the
    // extra trailing argument as the exception and prints it.
    Throwable throwable = response.getThrowable();
    if (throwable == null) {
      LOGGER.error("{} - Discovery failed with message: {}.", this.getClass(), response.getErrorBody());
      return;
    }
    LOGGER.error("{} - Discovery failed with message: {}.", this.getClass(), response.getErrorBody(), throwable);
  }

  public default void discoveryFailed(String type, GCPPagedResponse response) {
    Throwable throwable = response.getThrowable();
    if (throwable == null) {
      LOGGER.error("{} - Discovering {} failed with message: {}.", this.getClass(), type, response.getErrorBody());
      return;
    }
    LOGGER.error("{} - Discovering {} failed with message: {}.", this.getClass(), type, response.getErrorBody(), throwable);
  }

  public default void discoveryFailed(Throwable throwable) {
    LOGGER.error("{} - Discovery failed.", this.getClass(), throwable);
  }

  public default void discoveryFailed(String type, Throwable throwable) {
    LOGGER.error("{} - Discovering {} failed.", this.getClass(), type, throwable);
  }

  // zone names lose their trailing "-x" suffix to give the region; other names keep their last path segment
  public default String getRegionFromZone(String zone){
    try {
      if(zone.startsWith("zone")){
        // For "zones/us-central1-a" the region runs from index 6 up to the last '-', giving
        // "us-central1".
        int indexOfRegion = zone.lastIndexOf('/')+1;
        int endIndexOfRegion = zone.lastIndexOf('-');
        return zone.substring(indexOfRegion, endIndexOfRegion);
      }else{
        // For "regions/us-east1" this keeps "us-east1"; a name with no '/' is returned whole.
        int indexOfRegion = zone.lastIndexOf('/')+1;
        return zone.substring(indexOfRegion);
      }
    }catch(Exception e){
      e.printStackTrace();
    }
    return "global";
  }
}
