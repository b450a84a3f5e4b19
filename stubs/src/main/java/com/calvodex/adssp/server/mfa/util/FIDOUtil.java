// Stands in for the self-service product's WebAuthn helpers (com.calvodex.adssp.server.mfa.util.FIDOUtil): registration options,
// checking the browser's answer with webauthn4j (origin, relying party, challenge, signature), and keeping the credential.
package com.calvodex.adssp.server.mfa.util;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.adssp.server.mfa.authenticators.FIDOAuthenticator;
import com.calvodex.adssp.server.selfservice.enrollment.EnrollmentToken;
import com.webauthn4j.WebAuthnManager;
import com.webauthn4j.converter.AttestedCredentialDataConverter;
import com.webauthn4j.converter.util.ObjectConverter;
import com.webauthn4j.data.RegistrationData;
import com.webauthn4j.data.RegistrationParameters;
import com.webauthn4j.data.RegistrationRequest;
import com.webauthn4j.data.client.Origin;
import com.webauthn4j.data.client.challenge.DefaultChallenge;
import com.webauthn4j.server.ServerProperty;
import com.webauthn4j.util.Base64UrlUtil;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import org.json.JSONArray;
import org.json.JSONObject;

public class FIDOUtil {
    private static String b64(byte[] b) {
        return new String(Base64UrlUtil.encode(b), StandardCharsets.US_ASCII);
    }

    /**
     * The PublicKeyCredentialCreationOptions for the user (challenge and user id Base64url), with the relying party
     * from config's "rp" (else FIDOAuthenticator's) and the expected "origin" (https://<rp id> unless config has one).
     */
    public static JSONObject getFIDOEnrollmentParam(EnrollmentToken token, JSONObject config) throws Exception {
        byte[] challenge = new byte[32];
        new SecureRandom().nextBytes(challenge);
        JSONObject rp = config.optJSONObject("rp") != null ? config.getJSONObject("rp") : FIDOAuthenticator.getRelyingPartyData(null);
        String name = token.getLoginName() + "@" + token.getDomainName();
        int type = config.optInt("FIDO_TYPES", 2);
        JSONObject selection = new JSONObject().put("userVerification", "preferred");
        if (type == 0) {
            selection.put("authenticatorAttachment", "platform");
        } else if (type == 1) {
            selection.put("authenticatorAttachment", "cross-platform");
        }
        return new JSONObject().put("challenge", b64(challenge)).put("rp", rp)
                .put("user", new JSONObject().put("id", b64(ByteBuffer.allocate(8).putLong(token.getLoginId()).array()))
                        .put("name", name).put("displayName", token.getLoginName()))
                .put("pubKeyCredParams", new JSONArray().put(new JSONObject().put("type", "public-key").put("alg", -7))
                        .put(new JSONObject().put("type", "public-key").put("alg", -257)))
                .put("timeout", 120000).put("attestation", "none").put("authenticatorSelection", selection)
                .put("origin", config.optString("origin", "https://" + rp.getString("id")));
    }

    /** Checks the browser's answer ({"id", "response": {"attestationObject", "clientDataJSON"}}) against the options. */
    public static RegistrationData validateEnrollmentResponse(JSONObject answer, JSONObject options) throws Exception {
        JSONObject resp = answer.getJSONObject("response");
        RegistrationRequest request = new RegistrationRequest(Base64UrlUtil.decode(resp.getString("attestationObject")),
                Base64UrlUtil.decode(resp.getString("clientDataJSON")));
        ServerProperty server = new ServerProperty(new Origin(options.getString("origin")), options.getJSONObject("rp").getString("id"),
                new DefaultChallenge(Base64UrlUtil.decode(options.getString("challenge"))), null);
        WebAuthnManager manager = WebAuthnManager.createNonStrictWebAuthnManager();
        RegistrationData data = manager.parse(request);
        manager.validate(data, new RegistrationParameters(server, false, true));
        return data;
    }

    /** Keeps the checked credential for the login, named by request's CREDENTIAL_NAME. */
    public static void saveEnrollment(int fidoType, RegistrationData data, JSONObject options, JSONObject request, EnrollmentToken token)
            throws Exception {
        com.webauthn4j.data.attestation.authenticator.AttestedCredentialData acd =
                data.getAttestationObject().getAuthenticatorData().getAttestedCredentialData();
        Row r = new Row(FIDOAuthenticator.CREDENTIALS);
        r.set("LOGIN_ID", token.getLoginId());
        r.set("CREDENTIAL_ID", b64(acd.getCredentialId()));
        r.set("CREDENTIAL_NAME", request.optString("CREDENTIAL_NAME", "Passkey"));
        r.set("FIDO_TYPE", fidoType);
        r.set("ATTESTED_CREDENTIAL", b64(new AttestedCredentialDataConverter(new ObjectConverter()).convert(acd)));
        r.set("SIGN_COUNT", data.getAttestationObject().getAuthenticatorData().getSignCount());
        r.set("ENROLLED_TIME", System.currentTimeMillis());
        DataObject d = new WritableDataObject();
        d.addRow(r);
        DataAccess.add(d);
    }
}
