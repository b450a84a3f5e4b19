/*
 * Handles GET requests in which another product reports an integration with this one. The escaped
 * product parameter is matched against two constants. The first needs an exact match plus an
 * appName equal to CommonUtil.getProductName(); addProductDetails then checks super-admin
 * credentials and stores connection settings through AdminHandler. The second matches ignoring
 * case and only persists a true integration flag through ADSMPersUtil. In every other case the
 * default upgrade message remains, and whatever message results is HTML-encoded and written as the
 * response body.
 */
package com.adventnet.sym.adsm.common.server.servlet;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.sym.adsm.common.server.admin.AdminHandler;
import com.adventnet.sym.adsm.common.server.admin.authentication.ADSSPProductAuthenticator;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.calvodex.ads.fw.authentication.ADSProductAuthenticator;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.util.StringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProductConfigServlet extends HttpServlet {

    public static final String                 ME_SERVICEDESK_PLUS  = "CalvoDex ServiceDesk Plus";
    public static final String SPICEWORKS = "Spiceworks";

    private static Logger logger = Logger.getLogger(ProductConfigServlet.class.getName());

    @Override
    public void doGet(HttpServletRequest request,
            HttpServletResponse response) throws ServletException, IOException {
        try {
            String productName = StringUtil.XSSEscape(request.getParameter("product"));
            // The default message includes the escaped product name and is returned whenever
            // neither branch replaces it.
            String message = "Unable to integrate with " + productName + ". Please upgrade " + productName + " and try again. Do keep us(support@product.example) posted if you still see the error message.";
            if(productName != null) {
                // This comparison is case-sensitive, while the second constant below is compared
                // ignoring case.
                if(productName.equals(ME_SERVICEDESK_PLUS)) {
                    String appName = request.getParameter("appName");
                    if (appName != null && appName.equals(CommonUtil.getProductName())) {
                        message = addProductDetails(request, productName, message);//No I18N
                    }
                }else  if(productName.equalsIgnoreCase(SPICEWORKS)){
                    ADSMPersUtil.updateSyMParameter("IS_SPICEWORKS_INTEGRATED", "true");
                    message= "Successfully Integrated";
                }
            }
            PrintWriter out = response.getWriter();
            response.setContentType("text/html");
            out.println(IAMEncoder.encodeHTML(message));
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns "Successfully Configured." once the settings are stored, and "Insufficient data."
     * when the protocol is neither http nor https. An exception, such as a non-numeric port, is
     * printed and the message is returned as it stood at that point.
     */
    private static String addProductDetails(HttpServletRequest request, String productName, String message) {
        try {
            String adminName = request.getParameter("USERNAME");
            String adminPassword = request.getParameter("PASSWORD");
            if (adminName == null) {
                message = "Successfully Configured.";
            }
            ADSProductAuthenticator authenticator = new ADSSPProductAuthenticator();
            if (authenticator.isProductSuperAdmin(adminName, adminPassword)) {
                Properties productSettings = new Properties();
                String protocol = request.getParameter("protocol");
                if (protocol.equals("http") || protocol.equals("https")) {
                    productSettings.put("PROTOCOL", protocol);//No I18N
                    // HOST is derived from the request by CommonUtil.getIPAddress, while
                    // HOST_PARAM keeps the host value the caller sent.
                    productSettings.put("HOST", StringUtil.XSSEscape(com.adventnet.sym.adsm.common.server.util.CommonUtil.getIPAddress(request)));//No I18N
                    productSettings.put("HOST_PARAM", StringUtil.XSSEscape(request.getParameter("host")));//No I18N
                    // PORT is stored as an Integer, so a port that cannot be parsed throws before
                    // anything is stored.
                    productSettings.put("PORT", Integer.valueOf(request.getParameter("port")));//No I18N
                    // An absent key is stored as an empty string because a Properties table cannot
                    // hold a null value.
                    if(request.getParameter("TECHNICIAN_KEY") == null){
                        productSettings.put("TECHNICIAN_KEY", "");//No I18N
                    }else{
                        productSettings.put("TECHNICIAN_KEY", StringUtil.XSSEscape(request.getParameter("TECHNICIAN_KEY")));//No I18N
                    }
                    // the technician key is kept out of the log
                    Properties loggedSettings = (Properties) productSettings.clone();
                    loggedSettings.remove("TECHNICIAN_KEY");
                    logger.log(Level.INFO, loggedSettings.toString());
                    AdminHandler.addProductDetails(productName, productSettings);
                    message = "Successfully Configured.";

                } else {
                    message = "Insufficient data.";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }
}
