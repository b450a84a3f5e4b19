/*
 * Name keys for looking up the CodeBuild project and source mappers.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.codebuild;

public class CodeBuildMappers {

    public static final String CODEBUILD_PROJECT = "AwsCodebuildProjectsMapper";
    public static final String CODEBUILD_SOURCE = "AwsCodebuildSourceMapper";
}
