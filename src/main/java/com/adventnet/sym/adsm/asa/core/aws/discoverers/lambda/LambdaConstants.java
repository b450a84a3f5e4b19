/*
 * Shared Lambda settings: the signing name, the endpoint template whose ${REGION} and ${METHOD}
 * the discoverers fill in, and action names sent through name() as the Action query parameter.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.lambda;

public class LambdaConstants {

    public static final String SERVICE_SIGNING_NAME = "lambda";
    public static final String API_VERSION = "2015-03-31";
    public static final String ENDPOINT = "https://lambda.${REGION}.amazonaws.com/${METHOD}";

    public enum Actions {
        ListFunctions,
        GetPolicy,
        ListTags,
        ListFunctionUrlConfig
    }
}
