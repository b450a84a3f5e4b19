package com.adventnet.sym.adsm.asa.core.aws.authorization;

import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

/**
 * Represents signer tasked with signing a HTTP request
 */
public interface AwsSigner {

    /**
     * Signs the specified request with the specified parameters
     * @param request the request to sign
     * @param signingParams the signing parameters to use
     * @throws NoSuchAlgorithmException if an error occurs during signing
     * @throws InvalidKeyException if an error occurs during signing
     */
    void sign(AwsHttpRequest request, AwsSigningParams signingParams) throws NoSuchAlgorithmException, InvalidKeyException;
}
