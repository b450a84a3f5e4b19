// Stands in for the self-service product's TOTP helpers (com.calvodex.adssp.server.mfa.util.TOTPUtil): RFC 6238 codes
// (HMAC-SHA1, 30-second steps, 6 digits unless the configuration says otherwise) over Base32 secrets; a user's secret is
// their row of the authenticator's enrollment table (LOGIN_ID, SECRET_KEY).
package com.calvodex.adssp.server.mfa.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.adssp.server.configuration.policy.AdvancedPolicyHandler;
import com.calvodex.adssp.server.i18n.ADSSPResourceBundle;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.apache.commons.codec.binary.Base32;
import org.json.JSONObject;

public class TOTPUtil {
    /** Drops spaces and dashes a user may type into a secret. */
    public static String parseSecretKey(String secret) {
        return secret == null ? "" : secret.replaceAll("[\\s-]", "");
    }

    /** A Base32 secret of at least 16 characters (80 bits). */
    public static boolean isValidSecretKey(String secret, Long verificationId) {
        String s = parseSecretKey(secret).toUpperCase();
        return s.length() >= 16 && s.matches("[A-Z2-7]+=*");
    }

    /** The code for a secret at a 30-second step. */
    static String code(byte[] key, long step, int digits, String algorithm) throws Exception {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
        int o = h[h.length - 1] & 0x0F;
        int bin = ((h[o] & 0x7F) << 24) | ((h[o + 1] & 0xFF) << 16) | ((h[o + 2] & 0xFF) << 8) | (h[o + 3] & 0xFF);
        String c = String.valueOf(bin % (int) Math.pow(10, digits));
        while (c.length() < digits) {
            c = "0" + c;
        }
        return c;
    }

    /**
     * Whether the code is the secret's code at the time (milliseconds; now when null) or within the configuration's
     * ALLOWED_DRIFT steps (default 1) of it. config may set DIGITS, PERIOD and ALGORITHM (HmacSHA1/256/512).
     */
    public static boolean verifyCode(String secret, String code, Long time, JSONObject config) throws Exception {
        if (secret == null || code == null || !code.trim().matches("\\d{6,8}")) {
            return false;
        }
        JSONObject c = config == null ? new JSONObject() : config;
        int digits = c.optInt("DIGITS", 6);
        int period = c.optInt("PERIOD", 30);
        int drift = c.optInt("ALLOWED_DRIFT", 1);
        String alg = c.optString("ALGORITHM", "HmacSHA1");
        byte[] key = new Base32().decode(parseSecretKey(secret).toUpperCase());
        long step = (time == null ? System.currentTimeMillis() : time) / 1000L / period;
        for (int d = -drift; d <= drift; d++) {
            if (java.security.MessageDigest.isEqual(code(key, step + d, digits, alg).getBytes(StandardCharsets.US_ASCII),
                    code.trim().getBytes(StandardCharsets.US_ASCII))) {
                return true;
            }
        }
        return false;
    }

    /** The account label shown in the app: the configured name, else user@domain. */
    public static String getAccountName(String accountName, String domainName, String logonName) {
        return accountName != null && !accountName.isEmpty() ? accountName : logonName + "@" + domainName;
    }

    /** A new secret and its otpauth URI for the user: {"SECRET_KEY", "OTP_AUTH_URI"}. */
    public static JSONObject getKey(String logonName, String domainName, JSONObject configDetails, ADSSPResourceBundle rb) {
        byte[] b = new byte[20];
        new SecureRandom().nextBytes(b);
        String secret = new Base32().encodeToString(b).replace("=", "");
        String issuer = configDetails == null ? "SelfService" : configDetails.optString("ISSUER_NAME", "SelfService");
        String account = getAccountName(configDetails == null ? null : configDetails.optString("ACCOUNT_NAME", null), domainName, logonName);
        String uri = "otpauth://totp/" + URLEncoder.encode(issuer + ":" + account, StandardCharsets.UTF_8).replace("+", "%20")
                + "?secret=" + secret + "&issuer=" + URLEncoder.encode(issuer, StandardCharsets.UTF_8).replace("+", "%20");
        return new JSONObject().put("SECRET_KEY", secret).put("OTP_AUTH_URI", uri);
    }

    /** The policy's settings for that TOTP authenticator (its row of SSPTOTPConfig). */
    public static JSONObject getConfigurationDetails(Long policyId, Long verificationId) throws Exception {
        JSONObject o = new JSONObject();
        DataObject d = DataAccess.get("SSPTOTPConfig", new Criteria(Column.getColumn("SSPTOTPConfig", "POLICY_ID"), policyId, 0)
                .and(new Criteria(Column.getColumn("SSPTOTPConfig", "VERIFICATION_ID"), verificationId, 0)));
        if (!d.isEmpty()) {
            Row r = d.getFirstRow("SSPTOTPConfig");
            for (String col : r.getColumns()) {
                o.put(col, r.get(col) == null ? JSONObject.NULL : r.get(col));
            }
        }
        return o;
    }

    /** Keeps the user's secret in the enrollment table, replacing an earlier one. */
    public static void addEnrollment(Long loginId, String secret, String table, Long verificationId) throws Exception {
        DataAccess.delete(table, new Criteria(Column.getColumn(table, "LOGIN_ID"), loginId, 0));
        Row r = new Row(table);
        r.set("LOGIN_ID", loginId);
        r.set("SECRET_KEY", parseSecretKey(secret).toUpperCase());
        r.set("ENROLLED_TIME", System.currentTimeMillis());
        DataObject d = new WritableDataObject();
        d.addRow(r);
        DataAccess.add(d);
    }

    /** Whether the policy's TOTP uses hardware tokens (HARDWARE_TOKEN of SSPSecurity set to 1). */
    public static Boolean isHardwareToken(Long policyId) throws Exception {
        return "1".equals(AdvancedPolicyHandler.getRequiredPCValue(policyId, "HARDWARE_TOKEN", "SSPSecurity"));
    }

    /** A hardware token's serial: 6 to 20 letters or digits. */
    public static boolean isValidHardwareSerialNumber(String serial) {
        return serial != null && serial.trim().matches("[A-Za-z0-9]{6,20}");
    }

    public static String getHardwareTokenSerialNumber(Long loginId) throws Exception {
        DataObject d = DataAccess.get("SSPHardwareToken", new Criteria(Column.getColumn("SSPHardwareToken", "LOGIN_ID"), loginId, 0));
        return d.isEmpty() ? null : (String) d.getFirstRow("SSPHardwareToken").get("SERIAL_NUMBER");
    }
}
