// Stands in for the directory products' bundle registry (com.calvodex.ads.fw.common.i18n.I18N): bundles of a base name per language.
package com.calvodex.ads.fw.common.i18n;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
}
