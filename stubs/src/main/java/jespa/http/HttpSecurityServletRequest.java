// Stand-in for jespa.http.HttpSecurityServletRequest of the Jespa NTLM library (no registry serves
// it): a request signed in through an HttpSecurityService, carrying the service's principal.
package jespa.http;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class HttpSecurityServletRequest extends HttpServletRequestWrapper
{
    private final HttpSecurityService service;
    private final Object securityProvider;
    private final Principal principal;

    public HttpSecurityServletRequest(HttpServletRequest request, HttpSecurityService service, Object securityProvider)
    {
        super(request);
        this.service = service;
        this.securityProvider = securityProvider;
        this.principal = request.getUserPrincipal();
    }

    public HttpSecurityService getSecurityService()
    {
        return service;
    }

    public Object getSecurityProvider()
    {
        return securityProvider;
    }

    @Override
    public Principal getUserPrincipal()
    {
        return principal;
    }
}
