// Stands in for the directory products' integration hook (com.calvodex.ads.fw.integration.IntegrationChangeListener):
// told before and after this product's integration with others is changed or removed.
package com.calvodex.ads.fw.integration;

public interface IntegrationChangeListener {

    boolean preUpdate();

    void postUpdate();

    boolean preRemove();

    void postRemove();
}
