// Stands in for com.calvodex.idmf.fw.iamapps.server.saml.SSOSAMLRequestHandler (outside code): only the members that the callers in src/main/java use.
package com.calvodex.idmf.fw.iamapps.server.saml;

public class SSOSAMLRequestHandler {
}
