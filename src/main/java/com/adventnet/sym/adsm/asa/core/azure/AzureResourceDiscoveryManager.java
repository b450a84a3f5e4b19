/*
 * Runs every Azure discoverer class registered with DiscovererManager against one subscription.
 * Each class is instantiated reflectively with the shared AzureApiSource, then given the account
 * id, subscription id, context and the DataQueue to feed. Discovery runs either one class after
 * another on the caller's thread, or as one task per class on a BoundedExecutorService.
 */
package com.adventnet.sym.adsm.asa.core.azure;

import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.asa.core.BoundedExecutorService;
import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.DiscovererManager;
import com.adventnet.sym.adsm.asa.core.azure.discoverers.AzureResourceDiscoverer;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureResourceDiscoveryManager {
  private static final Logger LOGGER = LoggerFactory.getLogger(
      AzureResourceDiscoveryManager.class);
  private final DataQueue dataQueue;
  private final AzureApiSource apiSource;
  private final AzureDiscovererContext context;
  private final List<Class<?>> discovererClasses;

  public AzureResourceDiscoveryManager(AzureDiscovererContext context, AzureApiSource apiSource,
      DataQueue dataQueue) {
    this.context = context;
    this.apiSource = apiSource;
    this.dataQueue = dataQueue;
    // Fetched once here and reused by both startDiscovery forms.
    this.discovererClasses = DiscovererManager.getDiscovererClasses(AsaCloudProvider.AZURE);
  }

  public void startDiscovery() {
    String subscriptionId = this.context.getClientContext().getSubscriptionId();
    LOGGER.info("Discovering resources for Azure subscription {}", subscriptionId);
    // Sequential: an exception from one discoverer leaves forEach, so the classes after it are not
    // run.
    this.discovererClasses.forEach(this::invokeDiscoverClass);
    LOGGER.info("Finished discovering resources for Azure subscription {}", subscriptionId);
  }

  public void startDiscovery(BoundedExecutorService executorService) {
    String subscriptionId = this.context.getClientContext().getSubscriptionId();
    LOGGER.info("Discovering resources for Azure subscription {}", subscriptionId);
    this.discovererClasses.forEach(clazz -> {
      // One task per class; each task builds its own discoverer instance.
      executorService.executeTask(() -> {
        this.invokeDiscoverClass(clazz);
      });

    });
    // Logged once every class has been handed to executeTask; the tasks themselves may still be
    // running.
    LOGGER.info("Finished discovering resources for Azure subscription {}", subscriptionId);
  }

  private void invokeDiscoverClass(Class<?> clazz) {
    // using constructor with single parameter
    long accountId = this.context.getClientContext().getAccountId();
    String subscriptionId = this.context.getClientContext().getSubscriptionId();
    try {
      // Needs a constructor taking exactly one AzureApiSource. A class that does not implement
      // AzureResourceDiscoverer fails here with a ClassCastException, which is not caught.
      AzureResourceDiscoverer discoverer =
          (AzureResourceDiscoverer) clazz.getDeclaredConstructor(AzureApiSource.class).newInstance(this.apiSource);
      discoverer.discoverResources(accountId, subscriptionId, this.context, this.dataQueue);
    } catch (final NoSuchMethodException e) {
      // Reflection failures are rethrown unchecked, with the class named in the
      // missing-constructor case.
      throw new RuntimeException("Missing AzureApiSource argument taking constructor for class ." + clazz, e);
    } catch (final InvocationTargetException | InstantiationException | IllegalAccessException e) {
      throw new RuntimeException("Error while creating an azure discoverer instance.", e);
    }
  }
}
