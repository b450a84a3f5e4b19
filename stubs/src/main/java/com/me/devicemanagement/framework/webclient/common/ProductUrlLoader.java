/* Stand-in for the framework class com.me.devicemanagement.framework.webclient.common.ProductUrlLoader: the product's
   settings (productcode, buildnumber ...) from server.home/conf/product.conf. */
package com.me.devicemanagement.framework.webclient.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class ProductUrlLoader {

    private static ProductUrlLoader instance;
    private final Properties values = new Properties();

    public static synchronized ProductUrlLoader getInstance() throws Exception {
        if (instance == null) {
            ProductUrlLoader loader = new ProductUrlLoader();
            File conf = new File(System.getProperty("server.home", "."), "conf" + File.separator + "product.conf");
            if (conf.isFile()) {
                try (InputStream in = new FileInputStream(conf)) {
                    loader.values.load(in);
                }
            }
            instance = loader;
        }
        return instance;
    }

    public String getValue(String key) {
        return values.getProperty(key);
    }
}
