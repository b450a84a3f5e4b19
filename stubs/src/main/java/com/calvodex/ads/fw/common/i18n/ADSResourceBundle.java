// Stands in for the directory products' message bundle (com.calvodex.ads.fw.common.i18n.ADSResourceBundle), the newer
// name of com.calvodex.ads.fw.i18n.ADSResourceBundle: the texts of one class path bundle in one language.
package com.calvodex.ads.fw.common.i18n;

import java.util.Locale;

public class ADSResourceBundle extends com.calvodex.ads.fw.i18n.ADSResourceBundle {

    public ADSResourceBundle(String baseName, Locale locale) {
        super(baseName, locale);
    }
}
