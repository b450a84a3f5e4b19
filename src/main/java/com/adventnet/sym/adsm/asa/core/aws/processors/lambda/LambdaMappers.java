/*
 * Holds the mapper names used by the Lambda processors; each one is passed to
 * DBMapper.Manager.getMapper when its processor class initializes.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.lambda;

public class LambdaMappers {

    public static final String FUNCTION = "AwsLambdaFunctionMapper";
    public static final String FUNCTION_URL = "AwsLambdaFunctionUrlMapper";
    public static final String FUNCTION_POLICY = "AwsLambdaFunctionPolicyMapper";
}
