/*
 * Serves a request on behalf of a user named in its parameters. It either returns a web resource
 * as Base64, or sets up that user's login and then forwards to a URL or runs a report-list or
 * compliance operation. execute resolves the user id, stopping with ERROR_CODE 00000008 when that
 * fails, stores an ADAPAuthObject and login id in the session, and sets a credential through
 * AuthUtil. For a forward, anonymous wrappers share a cookie list and map, so cookies set on the
 * response show up as parameters and cookies on the request. Exceptions are printed and execute
 * returns null.
 */
package com.adventnet.sym.adsm.common.webclient.api;

import com.adventnet.authentication.internal.WritableCredential;
import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.iam.security.SecurityRequestWrapper;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.LeftTreeHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.calvodex.ads.fw.i18n.I18NUtil;
import com.calvodex.ads.fw.util.CommonUtil;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetURIResponseAPI {

	Logger out = Logger.getLogger("ADSLogger");	
	private static volatile GetURIResponseAPI instance = null;

	public static GetURIResponseAPI getInstance() {
		if (instance == null) {
			synchronized (GetURIResponseAPI.class) {
				if (instance == null) {
					instance = new GetURIResponseAPI();
				}
			}
		}
		return instance;
	}
	
	public String execute(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {

			byte[] data = null;
			String url = request.getParameter("url");
			String operation = request.getParameter("operation");
			String isResource = request.getParameter("isResource");
			
			// index.html is mapped to /index.jsp and always forwarded, never served as a resource,
			// whatever isResource says.
			if(url != null && url.equalsIgnoreCase("index.html")){
				url = "/index.jsp";
				isResource = "false";
			}
			// Resource mode adds a leading slash, reads the whole servlet context resource and
			// writes the Base64 of its bytes straight to the output stream. A failure while
			// reading or writing is only printed.
			if (isResource != null && Boolean.parseBoolean(isResource)) {
				url = url.startsWith("/") ? url : "/" + url;
				try {
					data = IOUtils.toByteArray(request.getSession().getServletContext().getResourceAsStream(url));
					response.getOutputStream().write(Base64.encodeBase64(data));
				}catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
			String userName = request.getParameter("userName");
			String domainName = request.getParameter("domainName");
			String domainFlatName = request.getParameter("domainFlatName");
			String isProductUser = request.getParameter("isProductUser");
			// isProductUser true forces the built-in authentication domain name, overriding any
			// domainFlatName parameter.
			if("true".equalsIgnoreCase(isProductUser)){
				domainFlatName = "ADAuditPlus Authentication";
			}
			// Otherwise a missing flat name is looked up from the domain details of domainName.
			if(domainFlatName == null) {
				JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);
				domainFlatName  = domainDetails.optString("DOMAIN_FLAT_NAME");
			}
			String locale = request.getParameter("locale");
			// The locale is kept in the session as USER_LOCALE and is also used later to pick the
			// bundle for the report list.
			if (locale != null) {
				request.getSession().setAttribute("USER_LOCALE", I18NUtil.getLocale(locale));
			}
			Long userId = 0L;
			// If the user cannot be resolved, only the error code is written and no login
			// attributes or credential are set.
			try {
				userId = AuthUtil.getUserId(userName, domainFlatName);
			} catch (Exception e) {
				out.info("Unauthorized Technician login in FwDashboard");
				JSONObject responseData = new JSONObject();
				responseData.put("ERROR_CODE", "00000008");
				response.getWriter().write(responseData.toString());
				return null;

			}
			// Session attributes and the credential are set before branching, so they are in place
			// for the forward and for every operation.
			Long loginId = CommonUtil.getLoginId(userId, domainFlatName);
			ADAPAuthObject authObject = new ADAPAuthObject(loginId, userId);
			request.getSession().setAttribute("ADAP_AUTH_OBJ", authObject);
			request.getSession().setAttribute("ADAP_SESSION_LOGIN_ID", loginId);
			request.setCharacterEncoding("UTF-8");
			WritableCredential cred = new WritableCredential();
			cred.setUserId(userId);
			cred.setLoginId(loginId);
			cred.setLoginName(userName);
			cred.setDomainName(domainFlatName);
			AuthUtil.setUserCredential(AuthUtil.transform(cred));
			if (url != null) {
				// Cookies added while the forwarded request runs are kept in a list, for
				// getCookies, and in a name-to-value map, for getParameter.
				List<Cookie> cookies = new ArrayList<>();
				JSONObject cookieMap = new JSONObject();
				HttpServletResponseWrapper wrappedResponse = new HttpServletResponseWrapper(response) {
					@Override
					public void addCookie(Cookie cookie) {
						cookies.add(cookie);
						try {
							cookieMap.put(cookie.getName(), cookie.getValue());
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.addCookie(cookie);
					}

					@Override
					public void addHeader(String name, String value) {
						try {
							// A Set-Cookie header is also parsed into a Cookie from the text
							// before the first semicolon, split at =, so a=b; Path=/ gives name a
							// and value b. A value without = throws, is printed, and the header is
							// still added.
							if (name.equalsIgnoreCase("Set-Cookie")) {
								String[] cookieValues = value.split(";");
								String[] cookieNameValue = cookieValues[0].split("=");
								Cookie cookie = new Cookie(cookieNameValue[0], cookieNameValue[1]);
								cookies.add(cookie);
								cookieMap.put(cookie.getName(), cookie.getValue());
								super.addCookie(cookie);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.addHeader(name, value);
					}
				};
				HttpServletRequestWrapper wrappedRequest = new HttpServletRequestWrapper(request) {
				    @Override
				    public String getParameter(String name) {
				        // A captured cookie of the same name overrides the request parameter. The
				        // value is then Base64-decoded and kept decoded only if URL-safe
				        // re-encoding without padding gives back the same text: dGVzdA decodes to
				        // test and re-encodes to dGVzdA, so test is returned.
				        String[] values = getParameterMap().get(name);
				        String value = values != null ? values[0] : null;
				        try{
							if(cookieMap.has(name)){
								value = cookieMap.optString(name);
							}
							if(value != null){
								String decodedValue = new String(Base64.decodeBase64(value),"UTF-8");
				        		if(value.equals(Base64.encodeBase64URLSafeString(decodedValue.getBytes()))) {
				        			value = decodedValue;
				        		}
				        	}
						}catch(Exception e){
							e.printStackTrace();
						}
				        return value;
				    }
				    @Override
				    public String[] getParameterValues(String name) {
				        // Only a single value is exposed, since getParameter returns one string.
				        String parameter = getParameter(name);
				        return parameter == null ? null : new String[] { parameter };
				    }
				    @Override
				    public Cookie[] getCookies() {
				        try{
					    	// Request cookies take precedence; the captured cookies are used only
					    	// when the request has none, and an error yields null.
					    	Cookie[] result = super.getCookies();
					    	if(result != null){
					    		return result;
					    	}
					        return cookies.toArray(new Cookie[0]);
				        }catch(Exception ex){
				        	ex.printStackTrace();
				        }
				        return null;
				    }
				};
				try{
					// SecurityRequestWrapper's constructor is not public, so it is invoked reflectively
					Constructor secReqConstructor = SecurityRequestWrapper.class.getDeclaredConstructor(HttpServletRequest.class);
					secReqConstructor.setAccessible(true);
					SecurityRequestWrapper secRequestObject = (SecurityRequestWrapper)secReqConstructor.newInstance(wrappedRequest);
					// If the constructor cannot be reached or the CSRF cookie cannot be set, only
					// an info line is logged and the forward still goes ahead.
					SecurityUtil.setCSRFCookie(secRequestObject, wrappedResponse);
				}catch (Exception e) {
					out.log(Level.INFO, "Security Filter Not set");
				}
				// The dispatcher comes from the original request, but the wrappers are what the
				// target receives.
				request.getRequestDispatcher(url).forward(wrappedRequest, wrappedResponse);
				return null;
			}else if(operation!= null && operation.equalsIgnoreCase("getReportsList")){
				JSONArray reportsList = new JSONArray();
				AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle(I18NUtil.getLocale(locale));
				// Categories are appended to one array in this order, followed by the static tree
				// details, and then the whole array is rewritten by updateReportsList.
				LeftTreeHandler.getReportCategories(reportsList,null, 1,2,null,request,rb,false);
				LeftTreeHandler.getReportCategories(reportsList,null, 10,8,null,request,rb,false);
				LeftTreeHandler.getReportCategories(reportsList,null, 11,2,null,request,rb,false);				
				LeftTreeHandler.getInstance().getStaticLeftTreeDetails(request, reportsList, Integer.valueOf(1), false,rb);
				updateReportsList(reportsList);
				response.getWriter().write(reportsList.toString());
			}else if(operation != null && operation.equalsIgnoreCase("getComplianceData")){
				Log360ComplianceDataHandler.getReportData(request, response, loginId);
			}else if(operation!= null && operation.equalsIgnoreCase("exportComplianceData")){
				Log360ComplianceDataHandler.exportData(request, response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	} 
	
	/**
	 * Rewrites each node in place: NAME copies name, ROUTE is derived from routeName, and a node
	 * with a list has it moved to LIST and processed recursively, while a leaf gets REPORT_ID from
	 * modelId. A JSONException, such as a leaf without modelId, stops that level and is printed,
	 * leaving earlier nodes already changed.
	 */
	private static void updateReportsList(JSONArray reportsList){
		try {
			for (int i = 0; i < reportsList.length(); i++) {
			JSONObject report = reportsList.getJSONObject(i);
			report.put("NAME", report.optString("name"));
			if(report.has("routeName")){
				String reportRouteName=report.optString("routeName");
				// These two routes both map to reports/audit. Any other route drops .report and
				// turns .audit into /audit, so reports.logon.audit.report becomes
				// reports.logon/audit.
				if(reportRouteName.equals("reports.threats.report") || reportRouteName.equals("analytics.customreports.report")){
				    report.put("ROUTE", "reports/audit");
				}else{
					report.put("ROUTE", report.optString("routeName").replace(".report", "").replace(".audit", "/audit"));
				}
			}
			if (report.has("list")) {
				JSONArray list = (JSONArray) report.remove("list");
				report.put("LIST", list);
				updateReportsList(list);
			} else {
				report.put("REPORT_ID", report.get("modelId"));
			}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
