/*
 * Runs GCP discoverers against one discovery context and data queue. Either a single given
 * discoverer runs with no project id, or every discoverer class registered for GCP is created by
 * reflection around one shared GCPApiResource and run for a project id.
 */
package com.adventnet.sym.adsm.asa.core.gcp.views;

import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.DiscovererManager;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class GCPResourceDiscoveryManager {

  private final GCPDiscoverContext context;
  private final DataQueue dataQueue;
  private List<Class<?>> discoverClasses;

  public GCPResourceDiscoveryManager(GCPDiscoverContext context, DataQueue dataQueue) {
    this.context = context;
    this.dataQueue = dataQueue;
    // The class list is fetched once here and reused on every discoverResources call.
    this.discoverClasses = DiscovererManager.getDiscovererClasses(AsaCloudProvider.GCP);
  }

  public void discoverResources(String projectId) {
    GCPApiResource apiResource = new GCPApiResource();
    discoverClasses.forEach(clazz -> {
      try {
        // Each class needs an accessible constructor taking a GCPApiResource and must be a
        // GCPResourceDiscover. Reflection failures print a stack trace and the loop moves on to
        // the next class, while other exceptions propagate.
        GCPResourceDiscover discover = (GCPResourceDiscover) clazz.getDeclaredConstructor(GCPApiResource.class).newInstance(apiResource);
        discover.discoverResources(projectId,context,dataQueue);
      } catch (InstantiationException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (NoSuchMethodException e) {
        e.printStackTrace();
      }
    });
  }

  public void startDiscovery(String projectId) {
    discoverResources(projectId);
  }

  public void startDiscovery(GCPResourceDiscover discover){
    // A null project id is passed, as it is for project and organization discovery.
    discover.discoverResources(null,context,dataQueue);
  }

}
