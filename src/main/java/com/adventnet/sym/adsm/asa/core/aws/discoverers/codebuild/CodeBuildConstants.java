/*
 * Holds the CodeBuild request values: action names, the signing service name, an endpoint template
 * with a region placeholder, and the target prefix.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.codebuild;

public class CodeBuildConstants {

    public static enum Actions {
        ListProjects,
        BatchGetProjects;
    }

    public static final String SERVICE_SIGNING_NAME = "codebuild";
    public static final String ENDPOINT = "https://codebuild.${REGION}.amazonaws.com";
    public static final String APIVERSION = "CodeBuild_20161006";
}
