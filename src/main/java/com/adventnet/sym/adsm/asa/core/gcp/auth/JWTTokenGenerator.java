package com.adventnet.sym.adsm.asa.core.gcp.auth;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import com.adventnet.sym.adsm.asa.core.gcp.views.GCPConstants;

import org.json.JSONObject;

/**
 * Builds the signed JWT assertion of the OAuth 2.0 JWT-bearer grant for a service account: the
 * service account's e-mail as issuer, the cloud-platform scope, the token endpoint as audience, one
 * hour of validity, signed RS256 with the account's PKCS#8 private key (PEM text).
 */
public class JWTTokenGenerator {

    private static final String TOKEN_AUDIENCE = GCPConstants.TOKEN_API;
    private static final String SCOPE = "https://www.googleapis.com/auth/cloud-platform";
    private static final long VALIDITY_SECS = 3600;

    protected String generateJWT(String clientEmail, String privateKeyPem) {
        try {
            Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
            JSONObject header = new JSONObject().put("alg", "RS256").put("typ", "JWT");
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject()
                    .put("iss", clientEmail)
                    .put("scope", SCOPE)
                    .put("aud", TOKEN_AUDIENCE)
                    .put("iat", now)
                    .put("exp", now + VALIDITY_SECS);
            String signingInput = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                    + encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(readPrivateKey(privateKeyPem));
            signature.update(signingInput.getBytes(StandardCharsets.UTF_8));
            return signingInput + "." + encoder.encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalArgumentException("Unable to sign the JWT assertion for " + clientEmail, e);
        }
    }

    private static PrivateKey readPrivateKey(String pem) throws Exception {
        String base64 = pem.replace("\\n", "\n")
                .replace("-----BEGIN PRIVATE KEY-----", "")
                .replace("-----END PRIVATE KEY-----", "")
                .replaceAll("\\s", "");
        byte[] der = Base64.getDecoder().decode(base64);
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }
}
