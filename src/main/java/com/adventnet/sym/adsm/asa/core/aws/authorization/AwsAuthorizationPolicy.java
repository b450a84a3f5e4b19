package com.adventnet.sym.adsm.asa.core.aws.authorization;

import com.adventnet.sym.adsm.asa.core.AsaConfigurations;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.amazonaws.auth.BasicAWSCredentials;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Represents a policy for authorization a request.
 */
public class AwsAuthorizationPolicy {

    private final AwsSigningParams signingParams;
    private final BasicAWSCredentials credential;

    /**
     * Constructs an instance of this class with the specified signing properties
     * @param serviceName the name of the signing service
     * @param region the name of the signing region
     * @param credential the credentials to be used for signing
     */
    public AwsAuthorizationPolicy(String serviceName, String region, BasicAWSCredentials credential) {
        // The credentials are only used to look up the shared signer on each authorize call.
        this.credential = credential;
        // The signing algorithm comes from configuration, so the same value goes into the string
        // to sign and the Authorization header.
        signingParams = new AwsSigningParams(serviceName, AsaConfigurations.getAwsSigningAlgorithm(), region);
    }

    /**
     * Authorizes the specified request with this policy
     * @param request the request to authorize
     * @throws AwsAuthorizationException if an error occurs during authorization
     */
    public void authorize(AwsHttpRequest request) throws AwsAuthorizationException {
        // The factory returns one signer per credential pair, so policies with equal credentials
        // share its signing-key cache.
        AwsSigner signer = SignerFactory.getInstance().getSigner(credential);
        try {
            // init runs on every call, before sign reads the signing date and scope from these
            // params.
            signingParams.init();
            signer.sign(request, signingParams);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            // The checked crypto exceptions are rethrown unchecked, keeping the cause.
            throw new AwsAuthorizationException("Failed to sign the request", e);
        }
    }
}
