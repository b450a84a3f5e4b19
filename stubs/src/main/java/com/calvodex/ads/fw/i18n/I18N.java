// Stands in for the directory products' bundle registry (com.calvodex.ads.fw.i18n.I18N): hands out the bundles of a
// base name (by default the product's, product.conf product.resource_bundle, else adap/ApplicationResources) per language.
package com.calvodex.ads.fw.i18n;

import com.calvodex.ads.fw.util.CommonUtil;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

public class I18N {

    private static final I18N INSTANCE = new I18N();
    private final Map<String, ADSResourceBundle> bundles = new ConcurrentHashMap<>();

    public static I18N getInstance() {
        return INSTANCE;
    }

    public ADSResourceBundle getBundle(String baseName, Locale locale) {
        Locale l = locale == null ? Locale.getDefault() : locale;
        return bundles.computeIfAbsent(baseName + "|" + l, k -> new ADSResourceBundle(baseName, l));
    }

    public ADSResourceBundle getBundle(Locale locale) {
        return getBundle(CommonUtil.getProductDetails().getProperty("product.resource_bundle", "adap/ApplicationResources"), locale);
    }

    public ADSResourceBundle getBundle(HttpServletRequest request) {
        return getBundle(I18NUtil.getLocale(request));
    }
}
