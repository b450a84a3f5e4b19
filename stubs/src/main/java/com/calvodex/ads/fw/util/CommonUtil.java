// Stands in for the directory products' common helpers (com.calvodex.ads.fw.util.CommonUtil): the data layer's
// persistences, the product's details from <server.home>/conf/product.conf, the product's parameters (rows of
// ADSProductParams: PRODUCT_ID, PARAM_NAME, PARAM_VALUE), the integrated products (rows of ADSProducts), users
// (AaaLogin/AaaUser) and the writing of plain and JSON answers.
package com.calvodex.ads.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class CommonUtil {

    private static final Logger LOGGER = Logger.getLogger(CommonUtil.class.getName());
    private static final String APPLICATION_DOMAIN = "ADAuditPlus Authentication";

    public static Persistence getPersistence(boolean... dbSync) {
        return lookup(dbSync.length > 0 && dbSync[0] ? "DBSyncPersistence" : "Persistence");
    }

    public static Persistence getPersistenceLite() {
        return lookup("PersistenceLite");
    }

    public static Persistence getCachedPersistence() {
        return lookup("CachedPersistence");
    }

    private static Persistence lookup(String name) {
        try {
            return (Persistence) BeanUtil.lookup(name);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Persistence " + name + " not found", e);
            return null;
        }
    }

    public static boolean isWindows() {
        return System.getProperty("os.name", "").toLowerCase().startsWith("windows");
    }

    /** The product's settings file, <server.home>/conf/product.conf, as properties (empty when absent). */
    public static Properties getProductDetails() {
        Properties properties = new Properties();
        File file = productConf();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "product.conf not read", e);
            }
        }
        return properties;
    }

    /** Writes the given values into the properties file, keeping its other values. */
    public static void updateProperties(String fileName, JSONObject values) {
        Properties properties = new Properties();
        File file = new File(fileName);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, fileName + " not read", e);
            }
        }
        for (String key : values.keySet()) {
            properties.setProperty(key, String.valueOf(values.get(key)));
        }
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, fileName + " not written", e);
        }
    }

    private static File productConf() {
        return new File(System.getProperty("server.home", "."), "conf" + File.separator + "product.conf");
    }

    public static String getProductName() {
        return getProductDetails().getProperty("product.name");
    }

    public static String getBuildNumber() {
        return getProductDetails().getProperty("product.build_number");
    }

    /** The domain name of the product's own accounts (those that are not directory accounts). */
    public static String getApplicationDomainName() {
        return getProductDetails().getProperty("product.application_domain", APPLICATION_DOMAIN);
    }

    public static boolean isDemo() {
        return Boolean.parseBoolean(getProductDetails().getProperty("product.demo", "false"));
    }

    /** This product's id: the ADSProducts row of its name. */
    public static Long getProductId() {
        return productId(new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), getProductName(), 0));
    }

    public static Long getProductId(String productName) {
        return productId(new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), productName, 0));
    }

    public static Long getProductIdByTagName(String tagName) {
        return productId(new Criteria(Column.getColumn("ADSProducts", "TAG_NAME"), tagName, 0));
    }

    private static Long productId(Criteria criteria) {
        try {
            DataObject dataObject = DataAccess.get("ADSProducts", criteria);
            return dataObject.isEmpty() ? null : ((Number) dataObject.getFirstValue("ADSProducts", "PRODUCT_ID")).longValue();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Product id not read", e);
            return null;
        }
    }

    /** Whether another product is integrated with this one (a row of ADSProducts beside this product's). */
    public static boolean isProductIntegrated() {
        try {
            DataObject dataObject = DataAccess.get("ADSProducts", new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), getProductName(), 1));
            return !dataObject.isEmpty();
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Integrated products not read", e);
            return false;
        }
    }

    public static boolean isProductIntegrated(String productName) {
        return productId(new Criteria(Column.getColumn("ADSProducts", "PRODUCT_NAME"), productName, 0)) != null;
    }

    /** The integrated product that this one takes its licence from (product parameter PARENT_APP_NAME), or null. */
    public static String getParentAppName() {
        return getProductParamValue("PARENT_APP_NAME");
    }

    public static String getProductParamValue(String paramName) {
        try {
            Criteria criteria = new Criteria(Column.getColumn("ADSProductParams", "PARAM_NAME"), paramName, 0);
            Long productId = getProductId();
            if (productId != null) {
                criteria = criteria.and(new Criteria(Column.getColumn("ADSProductParams", "PRODUCT_ID"), productId, 0));
            }
            DataObject dataObject = DataAccess.get("ADSProductParams", criteria);
            return dataObject.isEmpty() ? null : (String) dataObject.getFirstValue("ADSProductParams", "PARAM_VALUE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Product parameter " + paramName + " not read", e);
            return null;
        }
    }

    public static void setProductParamValue(String productId, String paramName, String paramValue) {
        try {
            Long id = Long.valueOf(productId);
            Criteria criteria = new Criteria(Column.getColumn("ADSProductParams", "PARAM_NAME"), paramName, 0)
                    .and(new Criteria(Column.getColumn("ADSProductParams", "PRODUCT_ID"), id, 0));
            DataObject dataObject = DataAccess.get("ADSProductParams", criteria);
            if (dataObject.isEmpty()) {
                Row row = new Row("ADSProductParams");
                row.set("PRODUCT_ID", id);
                row.set("PARAM_NAME", paramName);
                row.set("PARAM_VALUE", paramValue);
                DataObject added = new WritableDataObject();
                added.addRow(row);
                DataAccess.add(added);
            } else {
                Row row = dataObject.getFirstRow("ADSProductParams");
                row.set("PARAM_VALUE", paramValue);
                dataObject.updateRow(row);
                DataAccess.update(dataObject);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Product parameter " + paramName + " not written", e);
        }
    }

    /** The directory attributes a user may sign in with (product parameter LOGIN_ATTRIBUTES, comma separated). */
    public static ArrayList getLoginAttributes() {
        String value = getProductParamValue("LOGIN_ATTRIBUTES");
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        ArrayList<String> attributes = new ArrayList<>();
        for (String attribute : Arrays.asList(value.split(","))) {
            if (!attribute.trim().isEmpty()) {
                attributes.add(attribute.trim());
            }
        }
        return attributes;
    }

    public static Long getUserId(String userName, String domainName) {
        Row login = loginRow(new Criteria(Column.getColumn("AaaLogin", "NAME"), userName, 0, false)
                .and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, 0, false)));
        return login == null ? null : (Long) login.get("USER_ID");
    }

    public static Long getLoginId(Long userId, String domainName) {
        Criteria criteria = new Criteria(Column.getColumn("AaaLogin", "USER_ID"), userId, 0);
        if (domainName != null) {
            criteria = criteria.and(new Criteria(Column.getColumn("AaaLogin", "DOMAINNAME"), domainName, 0, false));
        }
        Row login = loginRow(criteria);
        return login == null ? null : (Long) login.get("LOGIN_ID");
    }

    /** The user of the login: LOGIN_ID, LOGIN_NAME, DOMAIN_NAME, USER_ID and the AaaUser columns (FIRST_NAME ...). */
    public static Properties getUserDetails(Long loginId) {
        Properties details = new Properties();
        Row login = loginRow(new Criteria(Column.getColumn("AaaLogin", "LOGIN_ID"), loginId, 0));
        if (login == null) {
            return details;
        }
        details.put("LOGIN_ID", loginId);
        details.put("LOGIN_NAME", login.get("NAME"));
        if (login.get("DOMAINNAME") != null) {
            details.put("DOMAIN_NAME", login.get("DOMAINNAME"));
        }
        details.put("USER_ID", login.get("USER_ID"));
        try {
            DataObject user = DataAccess.get("AaaUser", new Criteria(Column.getColumn("AaaUser", "USER_ID"), login.get("USER_ID"), 0));
            if (!user.isEmpty()) {
                Row row = user.getFirstRow("AaaUser");
                for (String column : row.getColumns()) {
                    if (row.get(column) != null) {
                        details.put(column, row.get(column));
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "User of login " + loginId + " not read", e);
        }
        return details;
    }

    private static Row loginRow(Criteria criteria) {
        try {
            DataObject dataObject = DataAccess.get("AaaLogin", criteria);
            return dataObject.isEmpty() ? null : dataObject.getFirstRow("AaaLogin");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Login not read", e);
            return null;
        }
    }

    public static String getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(name)) {
                    return cookie.getValue();
                }
            }
        }
        return null;
    }

    public static void setResponseText(HttpServletResponse response, String text) throws IOException {
        response.setContentType("text/plain");
        response.setCharacterEncoding("UTF-8");
        PrintWriter writer = response.getWriter();
        writer.write(text);
        writer.flush();
    }

    public static void setResponseJSON(HttpServletResponse response, Object json) throws IOException {
        response.setContentType("application/json");
        response.setCharacterEncoding("UTF-8");
        PrintWriter writer = response.getWriter();
        writer.write(String.valueOf(json));
        writer.flush();
    }
}
