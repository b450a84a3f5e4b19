/*
 * Never ignores credentials for URIs ending in .html; any other URI, including null, gets the
 * parent filter's decision.
 */
package com.adventnet.sym.common.filter;

import javax.servlet.http.HttpServletRequest;

public class AssociateCredential extends com.adventnet.authentication.filter.AssociateCredential{


    @Override
    protected boolean ignoreCredentialForRequest(HttpServletRequest hreq, String reqURI) {
    	if(reqURI != null && reqURI.endsWith(".html")) {
    		return false;
    	}
    	return super.ignoreCredentialForRequest(hreq, reqURI);
    }


}
