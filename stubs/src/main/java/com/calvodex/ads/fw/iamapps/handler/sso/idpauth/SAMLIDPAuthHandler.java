// Stands in for the directory products' sign-in through a SAML identity provider
// (com.calvodex.ads.fw.iamapps.handler.sso.idpauth.SAMLIDPAuthHandler). The provider's settings (ISSUER_URL, LOGIN_URL,
// LOGOUT_URL, PUBLIC_KEY ...) are rows of ADSIAMIDPAuthConfigParams (AUTH_CONFIG_ID, PARAM_NAME, PARAM_VALUE). A sign-in
// sends the browser to the provider's LOGIN_URL with a SAML AuthnRequest (HTTP-Redirect binding: deflated, Base64,
// URL-encoded) and the relay state; the pending requests are kept in memory until they expire.
package com.calvodex.ads.fw.iamapps.handler.sso.idpauth;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

public class SAMLIDPAuthHandler {

    private static final Long DEFAULT_CONFIG_ID = 1L;
    private static final Map<String, JSONObject> PENDING = new ConcurrentHashMap<>();

    private static JSONObject settings(Long authConfigId) throws Exception {
        JSONObject settings = new JSONObject();
        DataObject dataObject = DataAccess.get("ADSIAMIDPAuthConfigParams",
                new Criteria(Column.getColumn("ADSIAMIDPAuthConfigParams", "AUTH_CONFIG_ID"), authConfigId == null ? DEFAULT_CONFIG_ID : authConfigId, 0));
        Iterator it = dataObject.getRows("ADSIAMIDPAuthConfigParams");
        while (it.hasNext()) {
            Row row = (Row) it.next();
            if (row.get("PARAM_VALUE") != null) {
                settings.put(String.valueOf(row.get("PARAM_NAME")), row.get("PARAM_VALUE"));
            }
        }
        return settings;
    }

    /** Whether a provider with a sign-in URL is configured. */
    public static boolean isSAMLEnabled() {
        try {
            return !settings(DEFAULT_CONFIG_ID).optString("LOGIN_URL").isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    /** Stores the provider's settings (under AUTH_CONFIG_ID when given, else the default), replacing the former ones. */
    public static Boolean saveSAMLIDPSettings(JSONObject details) throws Exception {
        if (details.optString("LOGIN_URL").isEmpty() || details.optString("ISSUER_URL").isEmpty()) {
            throw new IllegalArgumentException("The provider's ISSUER_URL and LOGIN_URL are needed");
        }
        Long configId = details.has("AUTH_CONFIG_ID") && !details.optString("AUTH_CONFIG_ID").isEmpty() ? Long.valueOf(details.getString("AUTH_CONFIG_ID")) : DEFAULT_CONFIG_ID;
        DataAccess.delete(new Criteria(Column.getColumn("ADSIAMIDPAuthConfigParams", "AUTH_CONFIG_ID"), configId, 0));
        DataObject dataObject = new WritableDataObject();
        for (String key : details.keySet()) {
            if (key.equals("AUTH_CONFIG_ID")) {
                continue;
            }
            Row row = new Row("ADSIAMIDPAuthConfigParams");
            row.set("AUTH_CONFIG_ID", configId);
            row.set("PARAM_NAME", key);
            row.set("PARAM_VALUE", String.valueOf(details.get(key)));
            dataObject.addRow(row);
        }
        DataAccess.add(dataObject);
        return true;
    }

    public static JSONObject getIDPLoginUrl(Long authModeBit, String accessUrl, String relayState) throws Exception {
        return getIDPLoginUrl(authModeBit, accessUrl, DEFAULT_CONFIG_ID, relayState);
    }

    /**
     * The redirect to the provider: IDP_SAML_REQUEST_ID, ISSUER_URL (this server, the request's issuer), IDP_LOGIN_URL
     * (the full redirect URL), SAML_REQUEST and RELAY_STATE.
     */
    public static JSONObject getIDPLoginUrl(Long authModeBit, String accessUrl, Long authConfigId, String relayState) throws Exception {
        JSONObject settings = settings(authConfigId);
        String loginUrl = settings.optString("LOGIN_URL");
        if (loginUrl.isEmpty()) {
            throw new IllegalStateException("No SAML identity provider is configured");
        }
        String requestId = "_" + UUID.randomUUID();
        String issuer = accessUrl;
        String xml = "<samlp:AuthnRequest xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                + " ID=\"" + requestId + "\" Version=\"2.0\" IssueInstant=\"" + Instant.now() + "\" Destination=\"" + loginUrl + "\""
                + " ProtocolBinding=\"urn:oasis:names:tc:SAML:2.0:bindings:HTTP-POST\" AssertionConsumerServiceURL=\"" + accessUrl + "\">"
                + "<saml:Issuer>" + issuer + "</saml:Issuer></samlp:AuthnRequest>";
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated, new Deflater(Deflater.DEFAULT_COMPRESSION, true))) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        String samlRequest = Base64.getEncoder().encodeToString(deflated.toByteArray());
        String url = loginUrl + (loginUrl.contains("?") ? "&" : "?") + "SAMLRequest=" + URLEncoder.encode(samlRequest, "UTF-8")
                + (relayState == null ? "" : "&RelayState=" + URLEncoder.encode(relayState, "UTF-8"));
        return new JSONObject().put("IDP_SAML_REQUEST_ID", requestId).put("ISSUER_URL", issuer).put("IDP_LOGIN_URL", url)
                .put("SAML_REQUEST", samlRequest).put("RELAY_STATE", relayState == null ? "" : relayState).put("AUTH_MODE", authModeBit);
    }

    /** Keeps a pending request's details (REQUEST_ID, EXPIRY_TIME ...) until it expires. */
    public static void setSAMLReqProps(JSONObject data) {
        long now = System.currentTimeMillis();
        PENDING.values().removeIf(pending -> pending.optLong("EXPIRY_TIME", Long.MAX_VALUE) < now);
        PENDING.put(data.optString("REQUEST_ID", UUID.randomUUID().toString()), data);
    }
}
