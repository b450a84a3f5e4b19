/*
 * Sets up an AD authenticator for API logins: init copies the credentials, the request and its
 * session (getSession creates one if needed) into inherited fields, flags the login as API
 * authentication that sets the session, and fixes the service name to System.
 */
package com.adventnet.sym.adsm.common.webclient.api.authentication;

import com.adventnet.sym.adsm.common.server.admin.authentication.ADMPADAuthenticator;

import javax.servlet.http.HttpServletRequest;

public class APIAuthenticator extends ADMPADAuthenticator{
	 
	    public void init(final String loginName, final String password, final String domainName, final HttpServletRequest request) {
	    	
		this.loginName = loginName;
		this.password = password;
		this.domainName = domainName;
		this.request = request;
		this.session = request.getSession();
		isAPIAuthentication=true;
		isSessionNeedToSet=true;
		serviceName="System";
	    }
	    
	    @Override
	    public String getLoginName() {
		return loginName;
	    }
	    
	 }
