/* Stand-in for the framework class com.adventnet.iam.security.SecurityFilter: the servlet filter that hands each
   request on wrapped in a SecurityRequestWrapper. */
package com.adventnet.iam.security;

import java.io.IOException;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

public class SecurityFilter implements Filter {

    @Override
    public void init(FilterConfig config) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
        if (req instanceof HttpServletRequest && !(req instanceof SecurityRequestWrapper)) {
            req = new SecurityRequestWrapper((HttpServletRequest) req);
        }
        chain.doFilter(req, res);
    }

    @Override
    public void destroy() {
    }
}
