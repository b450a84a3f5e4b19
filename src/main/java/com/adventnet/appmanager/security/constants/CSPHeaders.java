/*
 * Builds the Content-Security-Policy header text for servlet responses, caches it, and writes it
 * onto responses. A static map from directive name to CSPDirectives starts with fixed base source
 * lists, and every build mutates that shared map. Unless the global flag
 * am.security.new.csp.disable is set, a build adds flag-gated domains, stored RUM domains and
 * per-directive global config values; it then always updates frame-ancestors and joins the
 * enforced directives into one string. setCSPHeader uses the cached string, built on first use,
 * while refreshCommonCSPPolicy rebuilds it, and validateAndPermitBlockedURI persists a newly seen
 * RUM domain before calling that refresh.
 */
package com.adventnet.appmanager.security.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.plugin.PluginUtil;
import com.calvodex.appmanager.plugin.RequestUtil;
import com.calvodex.appmanager.util.RUMUtil;

import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;

public class CSPHeaders {


    /**
     * Cached header text shared by every setCSPHeader call without an explicit policy; a null or
     * empty value makes the next getCommonCSPPolicy build it again.
     */
    private static String completeCSPPolicy;

    public static final String CSP_HEADER_NAME = "Content-Security-Policy";
    public static final String CSP_REPORT_ENDPOINT = "csp-endpoint";

    public static final String DEFAULT_SRC = "default-src";
    public static final String OBJECT_SRC = "object-src";
    public static final String WORKER_SRC = "worker-src";
    public static final String BASE_URI = "base-uri";
    public static final String MANIFEST_SRC = "manifest-src";
    public static final String CONNECT_SRC = "connect-src";
    public static final String SCRIPT_SRC = "script-src";
    public static final String IMG_SRC = "img-src";
    public static final String FONT_SRC = "font-src";
    public static final String STYLE_SRC = "style-src";
    public static final String MEDIA_SRC = "media-src";
    public static final String FRAME_SRC = "frame-src";
    public static final String UPGRADE_INSECURE_REQUESTS = "upgrade-insecure-requests";
    public static final String FRAME_ANCESTORS = "frame-ancestors";
    public static final String REPORT_URI = "report-uri";

    /**
     * Each domain list ends with a space because initBaseValues concatenates the lists with no
     * separator, so dropping a trailing space would fuse two origins into one token.
     */
    private static final String ME_DOMAINS = "https://www.vendor.example ";
    private static final String SALESIQ_DOMAINS = "https://salesiq.zohopublic.com https://salesiq.zohopublic.com.cn https://salesiq.zoho.com https://salesiq.zoho.com.cn https://us4-files.zohopublic.com https://us3-files.zohopublic.com ";
    private static final String ZOHO_PUBLIC_DOMAINS = "http://vts.zohopublic.com wss://vts.zohopublic.com ws://vts.zohopublic.com ws://vts.zohopublic.com.cn ";
    private static final String ZOHO_CDN_DOMAINS = "https://static.zohocdn.com https://css.zohocdn.com https://js.zohocdn.com https://js.zohostatic.com https://css.zohostatic.com https://js.zoho.com https://css.zoho.com ";
    private static final String ZOHO_MAP_DOMAINS = "https://maps.zoho.com ";
    private static final String OPENLAYERS_DOMAINS =  "http://openlayers.org https://www.openlayers.org ";
    private static final String OPENSTREET_DOMAINS = "https://a.tile.openstreetmap.org https://b.tile.openstreetmap.org https://c.tile.openstreetmap.org http://a.tile.openstreetmap.org http://b.tile.openstreetmap.org http://c.tile.openstreetmap.org ";


    /**
     * Keys naming the source of each value handed to addConditionalValue, so values from different
     * sources are passed under different keys.
     */
    public static final String DYNAMIC_VALUE_SALESIQ = "SalesIQ";
    public static final String DYNAMIC_VALUE_EMBED_WIDGET = "EmbedWidget";
    public static final String DYNAMIC_VALUE_RUM = "RUM";
    public static final String DYNAMIC_VALUE_GLOBAL_CONFIG = "GlobalConfig";
    public static final String DYNAMIC_VALUE_LOGOUT = "LogoutPage";
    public static final String DYNAMIC_VALUE_SECURITY_SETTINGS = "SecuritySettings";

    /**
     * Shared, mutable directive table read and changed by every build. Being a HashMap, the order
     * of directives in the emitted policy is its iteration order, not the order of initBaseValues.
     */
    private static Map<String, CSPDirectives> cspDirectives = new HashMap<>();

    /**
     * Directive names looked up as am.csp.header.<name> overrides in loadGlobalConfigValues.
     * upgrade-insecure-requests is listed here but has no entry in the directive map.
     */
    private static List<String> userConfigurableDirectives = new ArrayList<>();
    static {
        initBaseValues(cspDirectives);
        userConfigurableDirectives.add(DEFAULT_SRC);
        userConfigurableDirectives.add(SCRIPT_SRC);
        userConfigurableDirectives.add(IMG_SRC);
        userConfigurableDirectives.add(FONT_SRC);
        userConfigurableDirectives.add(STYLE_SRC);
        userConfigurableDirectives.add(CONNECT_SRC);
        userConfigurableDirectives.add(MEDIA_SRC);
        userConfigurableDirectives.add(BASE_URI);
        userConfigurableDirectives.add(OBJECT_SRC);
        userConfigurableDirectives.add(WORKER_SRC);
        userConfigurableDirectives.add(MANIFEST_SRC);
        userConfigurableDirectives.add(FRAME_SRC);
        userConfigurableDirectives.add(FRAME_ANCESTORS);
        userConfigurableDirectives.add(UPGRADE_INSECURE_REQUESTS);
        userConfigurableDirectives.add(REPORT_URI);
    }

    private static void initBaseValues(Map<String, CSPDirectives> cspDirectives) {
        // Every base value starts with a space because getCSPString appends the value directly
        // after the directive name with no separator.
        cspDirectives.put(DEFAULT_SRC, new CSPDirectives(" 'self'"));
        cspDirectives.put(OBJECT_SRC, new CSPDirectives(" 'self'"));
        cspDirectives.put(WORKER_SRC,  new CSPDirectives(" data: blob:"));
        cspDirectives.put(BASE_URI, new CSPDirectives(" 'self'"));
        cspDirectives.put(MANIFEST_SRC, new CSPDirectives(" 'self'"));
        cspDirectives.put(CONNECT_SRC, new CSPDirectives(" 'self' " + ZOHO_PUBLIC_DOMAINS + ZOHO_CDN_DOMAINS + ZOHO_MAP_DOMAINS));
        cspDirectives.put(SCRIPT_SRC, new CSPDirectives(" 'self' " + "'unsafe-inline' 'unsafe-eval' " + ZOHO_CDN_DOMAINS + OPENLAYERS_DOMAINS + ME_DOMAINS));
        cspDirectives.put(IMG_SRC, new CSPDirectives(" 'self' data: blob: " +OPENLAYERS_DOMAINS+ OPENSTREET_DOMAINS + ZOHO_CDN_DOMAINS + ME_DOMAINS));
        cspDirectives.put(FONT_SRC, new CSPDirectives(" 'self' " + ZOHO_CDN_DOMAINS));
        cspDirectives.put(STYLE_SRC, new CSPDirectives( " 'self' 'unsafe-inline' " + OPENLAYERS_DOMAINS + ZOHO_CDN_DOMAINS));
        cspDirectives.put(MEDIA_SRC, new CSPDirectives(" 'self'"));
        cspDirectives.put(FRAME_SRC, new CSPDirectives(" 'self' blob:"));
        cspDirectives.put(FRAME_ANCESTORS, new CSPDirectives(" 'self'"));
        cspDirectives.put(REPORT_URI, new CSPDirectives(" /api/v3/security/csp-report"));
    }

    public static void setCSPHeader(HttpServletRequest request, HttpServletResponse response) {
        // Uses the cached common policy and allows the extra upgrade-insecure-requests header.
        setCSPHeader(request,response,getCommonCSPPolicy(), true);
    }
    public static void setCSPHeader(HttpServletRequest request, HttpServletResponse response, String completeCSPPolicy, boolean addUpgradeInsecureRequests){

        try {
            // setHeader replaces any CSP header already on the response, while the upgrade
            // directive goes into a second header through addHeader; browsers enforce each CSP
            // header they receive.
            response.setHeader(CSP_HEADER_NAME, completeCSPPolicy);
            // The upgrade header is sent only when the new CSP is not disabled and the request
            // arrived over a secure channel.
            if (!DBUtil.getGlobalConfigValueasBoolean("am.security.new.csp.disable")) {
                if ((addUpgradeInsecureRequests && request.isSecure())) {
                    response.addHeader(CSP_HEADER_NAME, UPGRADE_INSECURE_REQUESTS + ";");
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike setCSPHeader, this appends to any existing CSP header instead of replacing it, and it
     * adds the upgrade header on every secure request without checking the disable flag.
     */
    public static void addCSPHeader(HttpServletRequest request, HttpServletResponse response, String completeCSPPolicy){
        try {
            response.addHeader(CSP_HEADER_NAME, completeCSPPolicy);
            if (request.isSecure()) {
                response.addHeader(CSP_HEADER_NAME, UPGRADE_INSECURE_REQUESTS + ";");
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Returns a new map holding a new CSPDirectives built from each entry, so adding or removing
     * keys in the copy leaves the shared table unchanged.
     */
    public static Map<String, CSPDirectives> getCSPConfigCopy() {
        Map<String, CSPDirectives> copy  = new HashMap<>();
        for (Map.Entry<String, CSPDirectives> entry : cspDirectives.entrySet()) {
            copy.put(entry.getKey(), new CSPDirectives(entry.getValue()));
        }
        return copy;
    }

    private static String getCommonCSPPolicy(){

        // An empty result also triggers a rebuild. When the disable flag is set and
        // frame-ancestors is not enforced, the build yields "", so each call rebuilds and logs
        // again.
        if (completeCSPPolicy == null || completeCSPPolicy.isEmpty()){
            completeCSPPolicy = buildCompleteCSPPolicy();
            AMLog.logCSPError("getCommonCSPPolicy() :: Complete CSP Policy: " + completeCSPPolicy);
        }
        return completeCSPPolicy;
    }

    /**
     * Rebuilds unconditionally; without this call the cached text would never reflect later config
     * changes.
     */
    public static void refreshCommonCSPPolicy(){
        completeCSPPolicy = buildCompleteCSPPolicy();
        AMLog.logCSPError("refreshCommonCSPPolicy() :: Complete CSP Policy: " + completeCSPPolicy);
    }

    private static String buildCompleteCSPPolicy() {
        // The disable flag is read again on each build, so toggling it takes effect at the next
        // refresh.
        return buildCompleteCSPPolicy(cspDirectives, DBUtil.getGlobalConfigValueasBoolean("am.security.new.csp.disable"));
    }

    private static String buildCompleteCSPPolicy(boolean excludeNewDirectives) {
        return buildCompleteCSPPolicy(cspDirectives, excludeNewDirectives);
    }
    /**
     * Mutates the map it is given. Dynamic sources are skipped when excluded, but frame-ancestors
     * is always updated because the excluded output consists of that directive alone.
     */
    private static String buildCompleteCSPPolicy(Map<String, CSPDirectives> cspDirectives, boolean excludeNewDirectives) {

        if (!excludeNewDirectives) {
            loadDynamicHeaders(cspDirectives);
        }
        addFrameAncestors(cspDirectives);
        return getCSPString(cspDirectives,excludeNewDirectives);
    }

    private static void addFrameAncestors(Map<String, CSPDirectives> cspDirectives) {
        try {
            // The header flag only decides whether frame-ancestors is emitted. The value is the
            // plugin domain list, a space, then the configured value; outside plugin mode the
            // domain list is "", leaving a leading space.
            boolean add_frame_ancestors = DBUtil.getGlobalConfigValueasBoolean("am.admin.security.Content-Security-Policy.header");
            String frameAncestorsDynamicValue = getOpManagerDomain() + " " + DBUtil.getGlobalConfigValue("am.admin.security.Content-Security-Policy.value");
            CSPDirectives frameAncestors = cspDirectives.get(CSPHeaders.FRAME_ANCESTORS);
            // Passed with true, so the value is offered regardless of the flag; enforcement is
            // then set separately on the next line.
            frameAncestors.addConditionalValue(DYNAMIC_VALUE_SECURITY_SETTINGS, frameAncestorsDynamicValue, true);
            frameAncestors.setEnforceDirective(add_frame_ancestors);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static String getCSPString(Map<String,CSPDirectives> cspDirectives, boolean excludeNewDirectives) {
        StringBuilder policyBuilder = new StringBuilder();

        if (excludeNewDirectives) {
            // Taken together, the two checks emit frame-ancestors only when the entry exists and
            // is enforced; every other directive is omitted in this mode.
            boolean enforceDirective = (cspDirectives.get(CSPHeaders.FRAME_ANCESTORS) == null) || cspDirectives.get(CSPHeaders.FRAME_ANCESTORS).isEnforceDirective();
            if (enforceDirective && cspDirectives.get(CSPHeaders.FRAME_ANCESTORS) != null) {
                policyBuilder.append(CSPHeaders.FRAME_ANCESTORS)
                        .append(cspDirectives.get(CSPHeaders.FRAME_ANCESTORS).getCompleteDirectiveValue())
                        .append(";");
            }
        } else {
            // Each enforced directive becomes name + value + ";" with no separator between
            // directives. For example, the value " 'self'" gives "default-src 'self';".
            for (Map.Entry<String, CSPDirectives> entry : cspDirectives.entrySet()) {
                String directiveName = entry.getKey();
                CSPDirectives directiveData = entry.getValue();

                boolean enforceDirective = directiveData.isEnforceDirective();
                if (enforceDirective) {
                    policyBuilder.append(directiveName)
                            .append(directiveData.getCompleteDirectiveValue())
                            .append(";");

                }

            }

        }
        return policyBuilder.toString();
    }

    private static void loadDynamicHeaders(Map<String,CSPDirectives> cspDirectives) {
        try {
            // A single try wraps all three steps: an exception from addSalesIqHeaders skips the
            // RUM and config steps, while the later two catch their own errors. addSalesIqHeaders
            // works on the static map, not on the map passed here.
            addSalesIqHeaders(DBUtil.getGlobalConfigValueasBoolean("SalesForceChatEnabled"));
            addRUMDomains(cspDirectives);
            loadGlobalConfigValues(cspDirectives);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private static void addRUMDomains(Map<String, CSPDirectives> cspDirectives) {
        try{

        String rumDomains = DBUtil.getGlobalConfigValue("am.csp.header.rum.domains");
        // A null or blank stored value adds nothing. The same domain text goes to both script-src
        // and connect-src, so scripts may load from those domains and connections may be opened to
        // them.
        if(rumDomains !=null && ! rumDomains.trim().isEmpty()){
            cspDirectives.get(SCRIPT_SRC).addConditionalValue(DYNAMIC_VALUE_RUM,rumDomains,true);
            cspDirectives.get(CONNECT_SRC).addConditionalValue(DYNAMIC_VALUE_RUM,rumDomains,true);
        }
    } catch(Exception e){
        e.printStackTrace();
    }
}

    private static void loadGlobalConfigValues(Map<String, CSPDirectives> cspDirectives) {
        try {
            for (String directive : userConfigurableDirectives) {
                // For example, the script-src entry is read from the key am.csp.header.script-src.
                String globalConfigValue = DBUtil.getGlobalConfigValue("am.csp.header." + directive);
                // The map check skips listed names without a base entry, which here is
                // upgrade-insecure-requests.
                if (globalConfigValue != null && !globalConfigValue.trim().isEmpty() && cspDirectives.get(directive) != null) {
                    cspDirectives.get(directive).addConditionalValue(DYNAMIC_VALUE_GLOBAL_CONFIG, globalConfigValue, true);
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }



    /**
     * Returns "" outside plugin mode or when the plugin check throws.
     */
    public static String getOpManagerDomain() {
        String opmUrlProps = "";
        try {
            if (PluginUtil.isPlugin()) {
                String protocol = RequestUtil.getProperty("OPM_PROTOCOL");
                String host = PluginUtil.getPluginHost();
                String port = RequestUtil.getProperty("WEBSERVER_PORT");
                 opmUrlProps = protocol + "://" + host + ":" + port;
                 // If the hostname lookup throws, opmUrlProps already holds the first URL, so that
                 // single URL is returned.
                 String localhostUrl = protocol + "://" + InetAddress.getLocalHost().getHostName() + ":" + port;
                 String urlWithIP =  protocol + "://localhost:" + port;
                 // These are substring checks that prevent duplicates, for example when the plugin
                 // host is already localhost.
                 if(!opmUrlProps.contains(localhostUrl)){
                     opmUrlProps += " " + localhostUrl;
                 }
                if(!opmUrlProps.contains(urlWithIP)){
                    opmUrlProps += " " + urlWithIP;
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        return opmUrlProps;
    }

    public static String getFrameAncestorsDefault() {
        // Starts from the frame-ancestors base value and appends the plugin domains only in plugin
        // mode. Catching Throwable ensures at least the base value is returned.
        String cspValue = cspDirectives.get(FRAME_ANCESTORS).getBaseValue();
        try {
            if (PluginUtil.isPlugin()) {
                cspValue = cspValue + " " + getOpManagerDomain();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return cspValue;
    }

    private static void addSalesIqHeaders(boolean salesIqEnabled) {


        // One global flag gates the same domain list on five directives. media-src also gets one
        // extra CDN origin, which joins cleanly because the list ends with a space.
        cspDirectives.get(CONNECT_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ,SALESIQ_DOMAINS,salesIqEnabled);
        cspDirectives.get(SCRIPT_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ,SALESIQ_DOMAINS,salesIqEnabled);
        cspDirectives.get(IMG_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ,SALESIQ_DOMAINS,salesIqEnabled);
        cspDirectives.get(FRAME_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ,SALESIQ_DOMAINS,salesIqEnabled);
        cspDirectives.get(MEDIA_SRC).addConditionalValue(DYNAMIC_VALUE_SALESIQ,SALESIQ_DOMAINS + "https://static.zohocdn.com",salesIqEnabled);


    }

    /**
     * Reduces each URL to its scheme, host and optional port, preserving input order.
     */
    public static List<String> extractDomains(List<String> urls) {
        List<String> domains = new ArrayList<>();
        for (String urlString : urls) {
            try {
                URL url = new URL(urlString);
                String protocol = url.getProtocol();
                String host = url.getHost();
                int port = url.getPort();
                String domain;
                if (port != -1) {
                    domain = protocol + "://" + host + ":" + port;
                } else {
                    domain = protocol + "://" + host;
                }
                domains.add(domain);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return domains;
    }

    // Allows a blocked RUMScript.js load from a configured RUM agent domain by adding that domain to the policy.
    public static boolean validateAndPermitBlockedURI(String blockedUri, String violatedDirective){

        try{

        // Acts only on violation reports for script elements whose blocked URI carries the RUM
        // script path with an appKey query.
        if(blockedUri != null && blockedUri.contains("/RUMScript.js?appKey=") && "script-src-elem".equals(violatedDirective)){
            AMLog.logCSPError("Blocked URI with RUMScript: " + blockedUri);
            List<String> configuredRUMDomains = RUMUtil.getRUMAgentDomains();
            // Both the URI and each configured domain are lowercased, so the prefix match ignores
            // case.
            blockedUri = blockedUri.toLowerCase();
            for(String domain : configuredRUMDomains){
                domain = domain.toLowerCase();
                if(blockedUri.startsWith(domain)){
                    AMLog.logCSPError("Error while loading RUMScript.js from Agent domain: " + domain);
                    // The stored list is re-read and extended under the class lock, so two
                    // concurrent reports cannot both read the old list and overwrite each other's
                    // addition.
                    synchronized (CSPHeaders.class) {
                    String configruredRUMDomains = DBUtil.getGlobalConfigValue("am.csp.header.rum.domains");
                    // The stored list is split on whitespace and matched token by token; a domain
                    // already present moves the loop on to the next configured domain.
                    if(configruredRUMDomains !=null && Arrays.asList(StringUtils.split(configruredRUMDomains)).contains(domain)){
                        continue;
                    }
                    if(StringUtils.isEmpty(configruredRUMDomains)){
                        configruredRUMDomains = domain;
                    } else {
                        configruredRUMDomains = configruredRUMDomains + " " + domain;
                    }
                    // The new list is persisted first and then pushed in full to script-src and
                    // connect-src. The refresh rebuilds from the database, which now includes the
                    // new domain.
                    DBUtil.insertOrUpdateGlobalConfigValue("am.csp.header.rum.domains",configruredRUMDomains);
                    cspDirectives.get(SCRIPT_SRC).addConditionalValue(DYNAMIC_VALUE_RUM,configruredRUMDomains,true);
                    cspDirectives.get(CONNECT_SRC).addConditionalValue(DYNAMIC_VALUE_RUM,configruredRUMDomains,true);
                    refreshCommonCSPPolicy();
                    AMLog.logCSPError("Added domain: " + domain + " to script-src directive in CSP header");
                    // Returns after the first domain is added, so any further matching domain
                    // waits for another report.
                    return true;
                    }
                }
            }

        }

    } catch(Exception e){
            AMLog.logCSPError("Error while validating and permitting blocked URI: " + blockedUri);
        e.printStackTrace();
    }

        // False means nothing was added, either because no guard matched, every match was already
        // stored, or an exception was caught.
        return false;
    }

}
