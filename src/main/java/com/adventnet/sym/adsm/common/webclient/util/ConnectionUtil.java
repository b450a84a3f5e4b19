/*
 * Reads and writes the server's connection settings for a web settings page: web server port, SSL
 * on or off and its port, session expiry, the concurrent-login rule, and open sessions.
 * setBeanProps fills a form bean from the stored values. updateSSL later compares the submitted
 * form with the stored state to decide whether to switch SSL on or off or to move it to a new
 * port. Outcomes are reported as request attributes that hold "0" on success, or a message key or
 * exception text otherwise. Several methods catch every exception and only print its stack trace,
 * so a failure there shows up only as a missing or unchanged attribute.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.security.server.ServerConfig;
import com.adventnet.sym.adsm.start.util.SDInstallUtil;
import com.calvodex.ads.fw.authentication.smartcard.SmartCardHandler;
import com.calvodex.ads.fw.ssl.SSLHandler;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.DynaActionForm;

public class ConnectionUtil {
    
    private static Logger logger = Logger.getLogger(ConnectionUtil.class.getName());
    
    /**
     * Enables both output and input so a caller can write a request body and then read the
     * response.
     */
    private static HttpURLConnection openConnection(String urlStr) throws Exception{
    	URL urlObj = new URL(urlStr);
        HttpURLConnection connection = (HttpURLConnection)urlObj.openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        return connection;
    }
    /**
     * Does nothing when given null.
     */
    private static void closeConnection(HttpURLConnection connection){
    	if (connection != null){
    		connection.disconnect();
    		connection = null;
    	}
    }
    
    /**
     * Maps a port-change result code to a status value: 0 gives "0", 1 gives the port-in-use
     * message key and 3 gives the out-of-range key. Any other code, for example 2, gives an empty
     * string.
     */
    public static String getExtendedError(int result){
        if (result==0){
            return "0";
        } else if (result==1){
            return "adssp.admin.general.connection.port_already_use";
        } else if (result==3){
            return "adssp.admin.general.connection.port_out_of_range";
        }
        return "";
    }

    /**
     * The steps run in order: the current session's idle limit changes first, then the value is
     * stored in minutes, then ServerConfig is told. If the store step throws, the current session
     * already has the new limit, but SessionExpiryStatus holds the exception message.
     */
    public static void updateSessionExpiry(int timeOut, HttpServletRequest request){
        // The session API takes seconds while the setting is kept in minutes, so 30 becomes 1800.
        int timeInSec = timeOut*60;
        try{
        	request.getSession().setMaxInactiveInterval(timeInSec);
            ADSMPersUtil.updateSyMParameter("SESSION_EXPIRY_TIME", String.valueOf(timeOut));
            request.setAttribute("SessionExpiryStatus", "0");
            ServerConfig.setSessionTime(timeOut);
            
        }catch(Exception ex){
            String message = ex.getMessage();
            request.setAttribute("SessionExpiryStatus", message);
            logger.log(Level.WARNING, "adssp.admin.general.connection.exception_session_expiry", (Throwable)ex);
        }        
    }
    
    public static void updateSSL(DynaActionForm personaliseForm, HttpServletRequest request) {
        try {
            boolean enableSSLCurrent = ADSMPersUtil.checkSSLEnabled();
            boolean enableSSLNew = (Boolean) personaliseForm.get("enableSSL");
            int currentSSLPort = SDInstallUtil.getSSLPort();
            
            // When the request carries a "mdmSSL" attribute, the enable/disable branch runs even
            // if the SSL state is unchanged.
            boolean isMDMRedirect = request.getAttribute("mdmSSL") != null;
            
            // There are three outcomes: a changed or forced state is applied, both-enabled only
            // checks the port, and both-disabled does nothing and sets no SSLStatus.
            if (enableSSLCurrent != enableSSLNew || isMDMRedirect) {
                int newSSLPort;
                if (enableSSLNew) {
                    // The form values are cast and unboxed, so a missing value throws here and is
                    // swallowed by the catch below, leaving SSLStatus unset.
                    newSSLPort = (Integer) personaliseForm.get("SSLPortNo");
                    ADSMPersUtil.updateSyMParameter("SSL", Boolean.valueOf(enableSSLNew).toString());
                    ADSMPersUtil.enableSSLPort(newSSLPort);
                    logger.log(Level.INFO, "SSL Enabled with PORT " + newSSLPort);
                    if(SmartCardHandler.isSmartCardEnabled()) {
                    	SSLHandler.setClientAuthValue("want");
                    }
                } else {
                    ADSMPersUtil.updateSyMParameter("SSL", "false");
                    ADSMPersUtil.disableSSLPort();
                    logger.log(Level.INFO, "SSL Disabled ");
                }
                request.setAttribute("SSLStatus", "0");
            } else if (enableSSLCurrent && enableSSLNew) {
                int newSSLPort = (Integer) personaliseForm.get("SSLPortNo");
                // An unchanged port sets no SSLStatus attribute. A changed one stores the code
                // from changeSSLPort, translated by getExtendedError.
                if (currentSSLPort != newSSLPort) {
                    logger.log(Level.INFO, "Changing SSL port to: " + newSSLPort + "from:" + currentSSLPort);
                    int result = SDInstallUtil.changeSSLPort(newSSLPort);
                    request.setAttribute("SSLStatus", getExtendedError(result));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Fills the settings form from stored values so that updateSSL can later compare the submitted
     * form with the current state.
     */
    public static void setBeanProps(DynaActionForm bean) {
        try {
            
            bean.set("PORT_NUMBER", new Integer(SDInstallUtil.getWebServerPort()));
            bean.set("enableLDAPSSL", ADSMPersUtil.getSyMParameter("LdapSSL"));
            
            boolean enableSSL = ADSMPersUtil.checkSSLEnabled();
            logger.log(Level.INFO, "EnableSSL:"+enableSSL);
            bean.set("enableSSL",enableSSL);
            
            // A stored SSL port of -1 is treated as none. The form then gets the SSL port that
            // SDInstallUtil derives from the web server port.
            Integer sslPort = new Integer(SDInstallUtil.getSSLPort());
            if(sslPort.intValue() != -1) {
            	bean.set("SSLPortNo",sslPort);
            }
            else if(sslPort.intValue() == -1){
  			  sslPort = new Integer(SDInstallUtil.getSSLPortForWebServerPort(SDInstallUtil.getWebServerPort()));	
            	bean.set("SSLPortNo",sslPort);
            }
            
            logger.log(Level.INFO, "SSLPortNo:"+sslPort);
            
        } catch (Exception e){
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null if anything fails. Because of the catch, a request with no authenticated
     * principal ends here as null and is not thrown.
     */
    public static Row getUserAccountRow(HttpServletRequest request) {
    	Row userSettingsRow = null;
    	try {
	    	String loginName = request.getUserPrincipal().getName();
	    	String serviceName = ADSMPersUtil.getServiceName(loginName);
	    	
	    	
	    	// The account id is fixed at 1 for every login. loginName and serviceName are only
	    	// logged, and the id is also exposed to the page as ACC_ID.
	    	Long accountId=1L;
	    	
	    	request.setAttribute("ACC_ID", accountId);
	    	
	    	logger.log(Level.INFO, "getUserAccountRow ::: loginName :: "+loginName+ " serviceName :: "+serviceName+" accountId :: "+accountId);
	    	
	    	userSettingsRow = ADSMPersUtil.getUserAccountSettings(accountId);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return userSettingsRow;
    }
    
    public static void updateConcurrentLogin(boolean status) {
    	ADSMPersUtil.updateSyMParameter("DENY_CONCURRENT_LOGIN", status ? "true" : "false");
    }
    
    /**
     * No criteria are set on the query, so the update targets every row of AaaAccSession and marks
     * every recorded session CLOSED.
     */
    public static void closeAllSession() {
    	try {
    		UpdateQuery updateQuery = new UpdateQueryImpl("AaaAccSession");
    		updateQuery.setUpdateColumn("STATUS", "CLOSED");
    		CommonUtil.getPersistence().update(updateQuery);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    }
}
