/* Stand-in for the framework class com.me.devicemanagement.framework.server.certificate.CertificateConstants: written from its callers in this tree. */
package com.me.devicemanagement.framework.server.certificate;

public class CertificateConstants {
}
