// Stands in for the directory products' object factory (com.calvodex.ads.fw.util.ADSObjectBuilder): builds the product's
// implementations of the framework hooks, their class names read from product.conf (product.data_provider).
package com.calvodex.ads.fw.util;

public class ADSObjectBuilder {

    private static final ADSObjectBuilder INSTANCE = new ADSObjectBuilder();

    private ProductDataProvider productDataProvider;

    public static ADSObjectBuilder getInstance() {
        return INSTANCE;
    }

    public synchronized ProductDataProvider getProductDataProviderImpl() throws Exception {
        if (productDataProvider == null) {
            String className = CommonUtil.getProductDetails().getProperty("product.data_provider");
            productDataProvider = className == null ? new ProductDataProvider()
                    : (ProductDataProvider) Class.forName(className).getDeclaredConstructor().newInstance();
        }
        return productDataProvider;
    }
}
