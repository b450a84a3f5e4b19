/*
 * Routes REST requests to handler methods by URL path, using tables loaded once when the single
 * instance is built. For each row of ADAPRestApiMapping, a handler's getInstance() singleton and
 * its (request, response) method are resolved by reflection. Each entry is stored with its access
 * id, access type and click-tracking id in either apiMapping or agentAPIMapping. execute() checks
 * the session's ADAP_AUTH_OBJ before calling a handler; the agent and alert entry points make no
 * such check and invalidate the session afterwards. Each entry point returns a status-style code
 * such as 200, 401 or 404.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.authorization.AuthorizationHandler;
import com.adventnet.sym.adsm.auditing.webclient.ember.api.common.TabConfigHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADAPAuthObject;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;
import com.adventnet.sym.adsm.common.webclient.tracker.ADAPUrlClicksHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RestAPIHandler
{
    private static volatile RestAPIHandler instance;
    private static final Logger CLIENT_LOGGER;
    /**
     * Keyed by URL path with the "/api/json/" or "/api/xml/" prefix reduced to "/", for example
     * "/users/list"; read by execute and executeAlertRequest.
     */
    private Hashtable<String, Hashtable<String, Object>> apiMapping;
    /**
     * Holds rows whose TAB_NAME is "agentData"; read only by executeAgentRequest.
     */
    private Hashtable<String, Hashtable<String, Object>> agentAPIMapping;
    private HashMap<String, HashMap<String, HashMap<String, Object>>> adsApiMapping;
    private static final String CLASS_INSTANCE = "CLASS_INSTANCE";
    private static final String METHOD_INSTANCE = "METHOD_INSTANCE";
    private static final String GET_INSTANCE_METHOD = "getInstance";
    private static final String ACCESS_ID = "ACCESS_ID";
    private static final String ACCESS_TYPE = "ACCESS_TYPE";
    private static final String ME_TRACKER_FEATURE_ID = "ME_TRACKER_FEATURE_ID";
    private static final String ADS_API = "ADSPRODUCTAPIS";
    private static final String ADS_ACTION_MAP = "ADSAPIActionsMapping";
    
    /**
     * Returns the field itself, so callers see and share the live map.
     */
    public Map<String, HashMap<String, HashMap<String, Object>>> getAdsApiMapping() {
        return this.adsApiMapping;
    }
    
    /**
     * Cached Script_Mail system parameter; it is read on first use and then reused, with ""
     * standing in when the parameter is absent.
     */
    private static String script_mail;
    /**
     * Paths whose successful lookups are not logged on each access.
     */
    private static final List<String> LOG_EXCLUDE_URLPATHS;
    
    static {
        RestAPIHandler.instance = null;
        CLIENT_LOGGER = Logger.getLogger("ClientLogger");
        RestAPIHandler.script_mail = null;
        LOG_EXCLUDE_URLPATHS = Arrays.asList("/bgtask/get-bgtask-list");
    }
    
    public static RestAPIHandler getInstance() {
        if (RestAPIHandler.instance == null) {
            synchronized (RestAPIHandler.class) {
                if (RestAPIHandler.instance == null) {
                    RestAPIHandler.instance = new RestAPIHandler();
                }
            }
        }
        return RestAPIHandler.instance;
    }
    
    /**
     * Both loaders catch and log their own exceptions, so the instance is still created; a failure
     * leaves its map empty or partly filled.
     */
    private RestAPIHandler() {
        this.apiMapping = new Hashtable<String, Hashtable<String, Object>>();
        this.agentAPIMapping = new Hashtable<String, Hashtable<String, Object>>();
        this.adsApiMapping = new HashMap<String, HashMap<String, HashMap<String, Object>>>();
        try {
            this.initializeAPIMap();
            this.initializeADSAPIMap();
        }
        catch (final Exception ex) {
            RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while initialing RestAPI map", ex);
        }
    }
    
    /**
     * The catch sits outside the loop, so one bad row (unknown class, no public static
     * getInstance(), or no public method taking HttpServletRequest and HttpServletResponse) stops
     * loading of every row after it. A null ACCESS_ID becomes 0, which tells execute() to skip the
     * action-level check.
     */
    private void initializeAPIMap() {
        try {
            final DataObject dataObject = CommonUtil.getPersistence(new boolean[0]).get("ADAPRestApiMapping", (Row)null);
            final Iterator iterator = dataObject.getRows("ADAPRestApiMapping");
            while (iterator.hasNext()) {
                final Row row = (Row)iterator.next();
                final String urlPath = (String)row.get("URL_PATH");
                final String className = (String)row.get("CLASS_NAME");
                final String methodName = (String)row.get("METHOD_NAME");
                Long accessId = (Long)row.get("ACCESS_ID");
                if (accessId == null) {
                    accessId = 0L;
                }
                // Unlike ACCESS_ID, these are stored as read; execute() unboxes
                // ME_TRACKER_FEATURE_ID, so rows reached through it need a non-null value.
                final Long accessType = (Long)row.get("ACCESS_TYPE");
                final Long meTrackerFeatureId = (Long)row.get("ME_TRACKER_FEATURE_ID");
                final Class caller = Class.forName(className);
                Class[] argTypes = new Class[0];
                final Method getInstanceMethod = caller.getMethod("getInstance", (Class<?>[])argTypes);
                // getInstance is static, so the target argument is ignored and the returned object
                // becomes the receiver for every call to this path.
                final Object obj = getInstanceMethod.invoke(caller, new Object[0]);
                argTypes = new Class[] { HttpServletRequest.class, HttpServletResponse.class };
                final Method executionMethod = caller.getMethod(methodName, (Class<?>[])argTypes);
                final Hashtable<String, Object> mappingInfo = new Hashtable<String, Object>();
                mappingInfo.put("CLASS_INSTANCE", obj);
                mappingInfo.put("METHOD_INSTANCE", executionMethod);
                mappingInfo.put("ACCESS_ID", accessId);
                mappingInfo.put("ACCESS_TYPE", accessType);
                mappingInfo.put("ME_TRACKER_FEATURE_ID", meTrackerFeatureId);
                // A later row with the same URL path replaces the earlier one in its map.
                if (row.get("TAB_NAME").equals("agentData")) {
                    this.agentAPIMapping.put(urlPath, mappingInfo);
                }
                else {
                    this.apiMapping.put(urlPath, mappingInfo);
                }
            }
            RestAPIHandler.CLIENT_LOGGER.log(Level.INFO, "Rest API map initialized in RestAPIHandler");
        }
        catch (final Exception ex) {
            RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while initialing RestAPI map", ex);
        }
    }
    
    /**
     * Reads the action-mapping table joined to the product API table on API_ID, recording
     * ACTION_ID and ACCESS_TYPE under each row's MTCALL_VALUE for its API_URL.
     */
    private void initializeADSAPIMap() {
        Connection connection = null;
        DataSet dataSet = null;
        try {
            final SelectQueryImpl sq = new SelectQueryImpl(Table.getTable("ADSAPIActionsMapping"));
            final Join join = new Join(Table.getTable("ADSAPIActionsMapping"), Table.getTable("ADSPRODUCTAPIS"), new String[] { "API_ID" }, new String[] { "API_ID" }, 2);
            sq.addJoin(join);
            sq.addSelectColumn(Column.getColumn("ADSAPIActionsMapping", "*"));
            sq.addSelectColumn(Column.getColumn("ADSPRODUCTAPIS", "*"));
            final RelationalAPI relationalAPI = RelationalAPI.getInstance();
            connection = relationalAPI.getConnection();
            dataSet = relationalAPI.executeQuery(sq, connection);
            HashMap<String, HashMap<String, Object>> methodMap = new HashMap<String, HashMap<String, Object>>();
            while (dataSet.next()) {
                final String apiUrl = (String)dataSet.getAsString("API_URL");
                final String methodToCall = (String)dataSet.getAsString("MTCALL_VALUE");
                final Long actionId = (Long)dataSet.getAsLong("ACTION_ID");
                final Integer accessType = (int)dataSet.getInt("ACCESS_TYPE");
                final HashMap<String, Object> mappingInfo = new HashMap<String, Object>();
                mappingInfo.put("ACCESS_ID", actionId);
                mappingInfo.put("ACCESS_TYPE", accessType);
                methodMap.put(methodToCall, mappingInfo);
                this.adsApiMapping.put(apiUrl, methodMap);
            }
            RestAPIHandler.CLIENT_LOGGER.log(Level.INFO, "ADS Rest API map initialized in RestAPIHandler");
        }
        catch (final Exception ex) {
            RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while initialing ADS RestAPI map", ex);
        }
        finally {
            try {
                if (connection != null) {
                    connection.close();
                }
                if (dataSet != null) {
                    dataSet.close();
                }
            }
            catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * The URI up to "/api/agent/" is replaced by "/", so "/app/api/agent/sync/data" maps to
     * "/sync/data". No authorization is checked. After the handler runs, the session is marked and
     * invalidated, so no session is kept between agent calls; if the handler throws, the error is
     * only logged and the code stays 200.
     */
    public int executeAgentRequest(final HttpServletRequest request, final HttpServletResponse response) {
        int errCode = 200;
        final String urlPath = request.getRequestURI().replaceFirst(".*/api/(agent)/", "/");
        try {
            final HttpSession agentSession = request.getSession();
            final Hashtable<String, Object> mappingInfo = this.agentAPIMapping.get(urlPath);
            if (mappingInfo != null) {
                final Object obj = mappingInfo.get("CLASS_INSTANCE");
                final Method executionMethod = (Method)mappingInfo.get("METHOD_INSTANCE");
                executionMethod.invoke(obj, request, response);
            }
            else {
                RestAPIHandler.CLIENT_LOGGER.log(Level.INFO, "RestAPI unavailable for " + urlPath);
                // A 404 is still followed by session invalidation, because this branch does not
                // throw.
                errCode = 404;
            }
            agentSession.setAttribute("AgentRequest", (Object)Boolean.TRUE);
            agentSession.invalidate();
        }
        catch (final Exception ex) {
            // Denial messages are logged without a stack trace; other failures are logged in full.
            if (ex.getMessage() != null && ex.getMessage().contains("ACCESS DENIED")) {
                RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while executing RestAPI ", ex.getMessage());
            }
            else {
                RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while executing RestAPI ", ex);
            }
        }
        return errCode;
    }
    
    /**
     * The greedy ".*" strips up to the last "/api/json/" or "/api/xml/", so
     * "/app/api/json/users/list" looks up "/users/list". The checks run in order: URL-parameter
     * authorization, then action access, then access type, then the id-restricted action. Any of
     * them returning 401 throws and skips the handler.
     */
    public int execute(final HttpServletRequest request, final HttpServletResponse response) {
        int errCode = 200;
        final String urlPath = request.getRequestURI().replaceFirst(".*/api/(json|xml)/", "/");
        try {
            final Hashtable<String, Object> mappingInfo = this.apiMapping.get(urlPath);
            if (mappingInfo != null) {
                final Long requiredAccessId = (Long)mappingInfo.get("ACCESS_ID");
                final Long requiredAccessType = (Long)mappingInfo.get("ACCESS_TYPE");
                final HttpSession session = request.getSession();
                final ADAPAuthObject authObject = (ADAPAuthObject)session.getAttribute("ADAP_AUTH_OBJ");
                // The code from authorizeUrlParams becomes the return value unless a later check
                // overrides it.
                errCode = AuthorizationHandler.getInstance().authorizeUrlParams(request, authObject, requiredAccessType, urlPath);
                if (errCode == 401) {
                    throw new Exception("ACCESS DENIED for " + urlPath);
                }
                // An ACCESS_ID of 0 skips every action-level check; otherwise the session must
                // hold a non-null ADAP_AUTH_OBJ, whose getAccesses() is used here.
                if (requiredAccessId != 0L) {
                    final HashMap<Long, Integer> actionAccesses = authObject.getAccesses();
                    if (!actionAccesses.containsKey(requiredAccessId)) {
                        errCode = 401;
                        throw new Exception("ACCESS DENIED for " + urlPath);
                    }
                    final int userAccessType = actionAccesses.get(requiredAccessId);
                    // A required type of 32 demands that the user's type for this action is
                    // exactly 32; for example, a user holding type 1 gets 401.
                    if (requiredAccessType == 32L && userAccessType != 32) {
                        errCode = 401;
                        throw new Exception("ACCESS DENIED for " + urlPath);
                    }
                    final Long loginId = (Long) request.getSession().getAttribute("ADAP_SESSION_LOGIN_ID");
		    // The action id comes from a UVH lookup; when the required action equals it, only
		    // login id 1 is let through, and the session login id must be present.
		    final Long ticketActionId = (Long)DBObjectUtil.getUVHValues("ADAPUserRoleActions", "ADAPUserRoleActions:action_id:3068");
                    if (requiredAccessId.equals(ticketActionId) && !loginId.equals(1L)) {
                        errCode = 401;
                        throw new Exception("ACCESS DENIED for " + urlPath);
                    }
                    // readOnly is true only when the required type is 1 and the user's type is not
                    // 32: required 1 with user 1 gives true, and required 1 with user 32 gives
                    // false.
                    request.setAttribute("readOnly", requiredAccessType == 1L && userAccessType != 32);
                }
                final Object obj = mappingInfo.get("CLASS_INSTANCE");
                final Method executionMethod = (Method)mappingInfo.get("METHOD_INSTANCE");
                if (!RestAPIHandler.LOG_EXCLUDE_URLPATHS.contains(urlPath)) {
                    RestAPIHandler.CLIENT_LOGGER.log(Level.INFO, "Accessing URL: {0}, Class: {1}, Method : {2}", new String[] { urlPath, obj.getClass().getName(), executionMethod.getName() });
                }
                executionMethod.invoke(obj, request, response);
                // Clicks are recorded only after the handler returns normally; a feature id of 0
                // means no tracking.
                final Long meTrackerFeatureId = (Long)mappingInfo.get("ME_TRACKER_FEATURE_ID");
                if (meTrackerFeatureId != 0L) {
                    ADAPUrlClicksHandler.getInstance().updateEmberClientClicks(request, meTrackerFeatureId);
                }
            }
            else {
                RestAPIHandler.CLIENT_LOGGER.log(Level.INFO, "RestAPI unavailable for " + urlPath);
                errCode = 404;
            }
        }
        catch (final InvocationTargetException ex) {
            RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Invocation TargetException while executing RestAPI ", ex);
            final Throwable th = ex.getCause();
            if (th instanceof Error) {
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
            }
        }
        catch (final Exception ex) {
            if (ex.getMessage() != null && ex.getMessage().contains("ACCESS DENIED")) {
                RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while executing RestAPI ", ex.getMessage());
                // A denied license upgrade request is answered with an "ACCESS DENIED" message
                // body written through TabConfigHandler, and returns 200 rather than 401.
                if (urlPath.contains("license/upgrade") && errCode == 401) {
                    TabConfigHandler.getInstance();
                    TabConfigHandler.setMsg(response, "ACCESS DENIED", false);
                    errCode = 200;
                }
            }
            else {
                RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while executing RestAPI ", ex);
            }
        }
        return errCode;
    }
    
    /**
     * Looks up paths after "/api/alert/" in apiMapping, the same table execute() uses, but makes
     * no authorization checks. Handlers run only when Script_Mail equals "true" ignoring case;
     * otherwise the result is 404. The session is then invalidated as in the agent path.
     */
    public int executeAlertRequest(final HttpServletRequest request, final HttpServletResponse response) {
        int errCode = 200;
        final String urlPath = request.getRequestURI().replaceFirst(".*/api/(alert)/", "/");
        try {
            if (RestAPIHandler.script_mail == null) {
                RestAPIHandler.script_mail = CommonUtil.getSysParams("Script_Mail");
                // An absent parameter becomes "" so that equalsIgnoreCase below works and the
                // lookup is not repeated on later calls.
                if (RestAPIHandler.script_mail == null) {
                    RestAPIHandler.script_mail = "";
                }
            }
            final Hashtable<String, Object> mappingInfo = this.apiMapping.get(urlPath);
            if (mappingInfo != null && RestAPIHandler.script_mail.equalsIgnoreCase("true")) {
                final Object obj = mappingInfo.get("CLASS_INSTANCE");
                final Method executionMethod = (Method)mappingInfo.get("METHOD_INSTANCE");
                executionMethod.invoke(obj, request, response);
            }
            else {
                RestAPIHandler.CLIENT_LOGGER.log(Level.INFO, "RestAPI unavailable for " + urlPath);
                errCode = 404;
            }
            final HttpSession alertSession = request.getSession();
            alertSession.setAttribute("AlertRequest", (Object)Boolean.TRUE);
            alertSession.invalidate();
        }
        catch (final Exception ex) {
            if (ex.getMessage() != null && ex.getMessage().contains("ACCESS DENIED")) {
                RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while executing RestAPI ", ex.getMessage());
            }
            else {
                RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while executing RestAPI ", ex);
            }
        }
        return errCode;
    }

    /** 200 when the domain is one of the delegated domains (or nothing limits them), else 401. */
    public int checkDomainAccess(final String domainName, final ArrayList<String> delegatedDomains) {
        // A null list is passed on as a null array, and the handler's code is returned unchanged.
        return AuthorizationHandler.getInstance().checkDomainAccess(domainName, delegatedDomains == null ? null : delegatedDomains.toArray(new String[0]));
    }
    
    /** 200 when the cloud directory is delegated and the domain is a cloud domain, else 401. */
    public int checkCloudDomainAccess(final String domainName, final ArrayList<String> delegatedDomains) {
        try {
            // The resource bundle is passed to the handler, and any exception while checking turns
            // into 401.
            return AuthorizationHandler.getInstance().checkCloudDomainAccess(domainName, delegatedDomains == null ? null : delegatedDomains.toArray(new String[0]), ResourceBundleMgr.getInstance().getBundle());
        }
        catch (final Exception ex) {
            RestAPIHandler.CLIENT_LOGGER.log(Level.SEVERE, "Exception while checking the cloud domain access of " + domainName, ex);
            return 401;
        }
    }
}
