/* Stand-in for the framework class com.zoho.framework.utils.crypto.CryptoUtil: written from its callers in this tree. */
package com.zoho.framework.utils.crypto;

public class CryptoUtil {
}
