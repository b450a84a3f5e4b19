/*
 * Holds back most pages until the ADSMDomainConfiguration table has at least one row, reading the
 * row count on every request. A fixed set of login, logout, error and launcher paths always
 * passes. Signed-in users may also reach setup pages such as home.do and inputDC.do, and once a
 * row exists every path passes. Denied requests are dispatched to the page named by the forward
 * init parameter, with methodToCall=save merged into their parameters, and a request for that page
 * itself always passes.
 */
package com.adventnet.sym.common.filter;

import com.adventnet.authentication.Credential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.iam.security.IAMSecurityException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.adssp.server.exception.ADSSPException;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class DomainConfigFilter implements Filter
{
  private static Logger logger = Logger.getLogger(DomainConfigFilter.class.getName());
  /**
   * Built from the first denied request's forward page and reused for all later denied requests.
   */
  private RequestDispatcher root = null;
  private FilterConfig config = null;
  /**
   * isForwardPath reads this on every request that is not already allowed, so the forward init
   * parameter must be set.
   */
  private String forward = null;

  public void destroy()
  {
    this.root = null;
  }

  public void init(FilterConfig filterConfig)
  {
    this.config = filterConfig;
    this.forward = filterConfig.getInitParameter("forward");
  }

  @Override
  public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse,FilterChain filterChain) throws IOException, ServletException
  {
    logger.log(Level.FINE, "DomainConfigFilter :: doFilter");
    String context = "";
    String path = "";
    try
    {
      // Reads every row of the table; only the count is used.
      DataObject dataObject = CommonUtil.getPersistence(new boolean[0]).get("ADSMDomainConfiguration", (Row) null);
      int size = dataObject.size("ADSMDomainConfiguration");
      context = ((HttpServletRequest)servletRequest).getContextPath();
      path = ((HttpServletRequest)servletRequest).getServletPath();
      boolean allow = false;
      Credential cred = AuthUtil.getUserCredential();
      String forwardPage = null;
      // These paths pass regardless of credential or row count.
      if (path.equals("/login.do") || path.equals("/logout.do") || path.equals("/errorPage.do") || path.equals("/authorization.do") || path.equals("/RestAPIResponse.do") || path.equals("/JumpToAction.do") || path.equals("/SSOutAction.do") || path.equals("/AppsHome.do") || path.equals("/AppsPane.do"))
      {
        allow = true;
      }
      else if (cred != null)
      {
        logger.log(Level.FINE, "DomainConfigFilter :: Credential Not Null");
        // For signed-in users, any path passes once a domain row exists.
        if ((path.equals("/home.do")) || (path.equals("/inputDC.do")) || (path.equals("/checkURL.do")) || (path.equals("/errorPage.do")) || (path.equals("/authorization.do")) || (path.equals("/instantFeedback.do")) || (path.equals("/upgradeLicense.do")) || (size > 0))
        {
          allow = true;
        }
        else if (size <= 0)
        {
          forwardPage = this.forward;

          logger.log(Level.INFO, "No Domain is discoved yet:: FORWARD URL " + forwardPage);
        }
      }
      else if (size > 0)
      {
        allow = true;
      }
      else {
        forwardPage = this.forward;
      }if ((allow) || (isForwardPath(path)))
      {
        // A request for the forward target passes even with no domain rows, so the setup page
        // stays reachable.
        filterChain.doFilter(servletRequest, servletResponse);
        return;
      }

      logger.log(Level.INFO, "Not an Authorized URL :: " + path + ":: Forwarding To :: " + forwardPage);
      Map<String,String[]> extraParams = new TreeMap<String,String[]>();

      // The wrapper lets methodToCall=save replace any request parameter of the same name.
      extraParams.put("methodToCall", new String[] { "save" });
      HttpServletRequest newReq = new CustomRequestWrapper((HttpServletRequest)servletRequest, 
        extraParams);
      if (this.root == null)
      {
        this.root = this.config.getServletContext().getRequestDispatcher(forwardPage);
      }
      if (servletResponse.isCommitted())
      {
        // A committed response gets the target included with the original request, so the extra
        // parameter is absent there.
        this.root.include(servletRequest, servletResponse);
      }
      else
      {
        this.root.forward(newReq, servletResponse);
      }
    }
    catch (IAMSecurityException ex) {
      throw ex;
    }
    catch (ADSSPException ex) {
      throw ex;
    }
    catch (Exception e) {
      logger.log(Level.SEVERE, e.getMessage());
      throw new ServletException(e);
    }
  }

  /**
   * Compares the servlet path with the forward init parameter minus any query string; for example,
   * forward /setup.do?step=1 matches path /setup.do.
   */
  private boolean isForwardPath(String path)
  {
    String forwardPath = this.forward;
    int queryIndex = forwardPath.indexOf('?');
    if (queryIndex >= 0)
    {
      forwardPath = forwardPath.substring(0, queryIndex);
    }
    return forwardPath.equals(path);
  }

  /**
   * Adds fixed parameters to a request: original parameters are merged first and the extra ones
   * second, so extra values win on duplicate names, and the TreeMap keeps names sorted.
   */
  class CustomRequestWrapper extends HttpServletRequestWrapper {
    private final Map<String,String[]> modifiableParameters;
    private Map<String,String[]> allParameters = null;

    public CustomRequestWrapper(HttpServletRequest request, Map<String,String[]> additionalParams) {
      super(request);
      this.modifiableParameters = new TreeMap<String,String[]>();
      this.modifiableParameters.putAll(additionalParams);
    }

    @Override
    public String getParameter(String name)
    {
      // Returns the first value from the merged map and asks the wrapped request only when the
      // name is absent.
      String[] strings = (String[])getParameterMap().get(name);
      if (strings != null)
      {
        return strings[0];
      }

      return super.getParameter(name);
    }

    @Override
    public Map<String,String[]> getParameterMap()
    {
      // The merged map is built on first use and cached, so later changes to the wrapped request's
      // parameters are not seen.
      if (this.allParameters == null) {
        this.allParameters = new TreeMap<String,String[]>();
        this.allParameters.putAll(super.getParameterMap());
        this.allParameters.putAll(this.modifiableParameters);
      }
      // Callers get a read-only view of the cached map.
      return Collections.unmodifiableMap(this.allParameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
      return Collections.enumeration(getParameterMap().keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
      return (String[])getParameterMap().get(name);
    }
  }
}
