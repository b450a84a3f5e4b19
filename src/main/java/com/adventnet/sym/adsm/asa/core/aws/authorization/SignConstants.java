/*
 * Holds shared header names, literals and the terminator string used when building and signing AWS
 * requests.
 */
package com.adventnet.sym.adsm.asa.core.aws.authorization;

public final class SignConstants {

    public static final String LINE_SEPARATOR = "\n";
    /**
     * Final input of the signing-key HMAC chain in AwsV4Signer and the last part of the credential
     * scope.
     */
    public static final String AWS4_TERMINATOR = "aws4_request";
    public static final String X_AMZ_DATE = "X-Amz-Date";
    public static final String X_AMZ_CONTENT_SHA256 = "X-Amz-Content-Sha256";
    public static final String AUTHORIZATION = "Authorization"; //No I18N
    public static final String HOST = "Host"; //No I18N
    public static final String X_AMZ_TARGET = "X-Amz-Target";
    public static final String APPLICATION_AMZ_JSON = "application/x-amz-json-1.1";
    public static final String X_AMZ_ACCOUNT_ID =  "x-amz-account-id";


}
