// Stand-in for jespa.http.HttpSecurityService of the Jespa NTLM library (no registry serves it).
// Jespa checks NTLM sign-ins with a domain controller, which cannot be had here, so this service
// signs no one in: every request it filters is answered 401 with "WWW-Authenticate: NTLM".
package jespa.http;

import java.io.IOException;
import java.util.Properties;

import javax.servlet.FilterChain;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class HttpSecurityService
{
    private String name;
    private Properties properties;

    public void init(String name, ServletContext context, Properties properties) throws ServletException
    {
        this.name = name;
        this.properties = properties;
    }

    public String getName()
    {
        return name;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        HttpServletResponse res = (HttpServletResponse) response;
        res.setHeader("WWW-Authenticate", "NTLM");
        res.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }

    public void destroy()
    {
        properties = null;
    }
}
