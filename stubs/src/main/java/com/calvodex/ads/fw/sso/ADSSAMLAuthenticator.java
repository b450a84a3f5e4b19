// Stands in for the directory products' SAML sign-in module base (com.calvodex.ads.fw.sso.ADSSAMLAuthenticator): a sign-in
// module whose authenticate() the product writes from the SAML answer kept in the session.
package com.calvodex.ads.fw.sso;

import com.calvodex.ads.fw.authentication.ADSAuthenticator;

public abstract class ADSSAMLAuthenticator extends ADSAuthenticator {
}
