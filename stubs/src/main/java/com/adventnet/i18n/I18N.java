/* Stand-in for the framework class com.adventnet.i18n.I18N: written from its callers in this tree. */
package com.adventnet.i18n;

public class I18N {
}
