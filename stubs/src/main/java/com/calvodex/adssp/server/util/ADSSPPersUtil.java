// Stands in for the self-service product's settings helper (com.calvodex.adssp.server.util.ADSSPPersUtil): the
// product's parameters live in the SystemParams table (PARAM_NAME, PARAM_VALUE), read and written through the
// data layer; the web server's key store password lives in its Server.xml.
package com.calvodex.adssp.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ADSSPPersUtil {

    private static final Logger LOGGER = Logger.getLogger(ADSSPPersUtil.class.getName());
    private static final Pattern KEYSTORE_PASS = Pattern.compile("keystorePass\\s*=\\s*\"([^\"]*)\"");

    public static String getSyMParameter(String name) {
        try {
            DataObject dobj = DataAccess.get("SystemParams", new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), name, 0));
            return dobj.isEmpty() ? null : (String) dobj.getFirstRow("SystemParams").get("PARAM_VALUE");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Unable to read parameter " + name, e);
            return null;
        }
    }

    /** The parameter as a boolean; an absent parameter is false. */
    public static boolean getSymParamInBool(String name) {
        return Boolean.parseBoolean(getSyMParameter(name));
    }

    public static void updateSyMParameter(String name, String value) throws Exception {
        DataObject dobj = DataAccess.get("SystemParams", new Criteria(Column.getColumn("SystemParams", "PARAM_NAME"), name, 0));
        if (dobj.isEmpty()) {
            Row r = new Row("SystemParams");
            r.set("PARAM_NAME", name);
            r.set("PARAM_VALUE", value);
            DataObject add = new WritableDataObject();
            add.addRow(r);
            DataAccess.add(add);
        } else {
            Row r = dobj.getFirstRow("SystemParams");
            r.set("PARAM_VALUE", value);
            dobj.updateRow(r);
            DataAccess.update(dobj);
        }
    }

    /** USER_DISCLAIMER_ENABLE_STATUS ("true"/"false") and USER_DISCLAIMER_MESSAGE. */
    public static JSONObject getUserDisclaimerSettings() {
        JSONObject o = new JSONObject();
        String status = getSyMParameter("USER_DISCLAIMER_ENABLE_STATUS");
        o.put("USER_DISCLAIMER_ENABLE_STATUS", status == null ? "false" : status);
        String msg = getSyMParameter("USER_DISCLAIMER_MESSAGE");
        o.put("USER_DISCLAIMER_MESSAGE", msg == null ? "" : msg);
        return o;
    }

    /** Whether sign-in errors may tell that a user does not exist; they may not unless set. */
    public static boolean isUserEnumerationEnabled() {
        return getSymParamInBool("USER_ENUMERATION_ENABLED");
    }

    public static boolean isUserEnumerationForced() {
        return getSymParamInBool("USER_ENUMERATION_FORCED");
    }

    /** The keystorePass of the connector in the web server's Server.xml at that path; null if none. */
    public static String getKeyStorePassword(String serverXmlPath) throws Exception {
        File f = serverXml(serverXmlPath);
        if (!f.isFile()) {
            return null;
        }
        Matcher m = KEYSTORE_PASS.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return m.find() ? m.group(1) : null;
    }

    public static void setKeyStorePassword(String serverXmlPath, String password) throws Exception {
        File f = serverXml(serverXmlPath);
        String xml = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        xml = KEYSTORE_PASS.matcher(xml).replaceAll(Matcher.quoteReplacement("keystorePass=\"" + password + "\""));
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The key store password as kept among the parameters (KEYSTORE_PASSWORD). */
    public static String getEncryptedKeyStorePassword() {
        return getSyMParameter("KEYSTORE_PASSWORD");
    }

    private static File serverXml(String path) {
        File f = new File(path.replace('\\', File.separatorChar));
        if (!f.isAbsolute()) {
            f = new File(System.getProperty("server.home", "server") + File.separator + "bin", f.getPath());
        }
        return f;
    }
}
