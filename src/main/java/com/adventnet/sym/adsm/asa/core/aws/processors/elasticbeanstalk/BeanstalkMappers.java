/*
 * Holds the four mapper names used by the Elastic Beanstalk processors, and ConfigSettingProcessor
 * looks up both CONFIG_SETTINGS and CONFIG_OPTIONSETTINGS.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticbeanstalk;

public class BeanstalkMappers {

    public static final String APPLICATIONS = "AwsBeanstalkApplicationsMapper";

    public static final String ENVIRONMENTS = "AwsBeanstalkEnvironmentsMapper";

    public static final String CONFIG_SETTINGS = "AwsBeanstalkEnvConfMapper";

    public static final String CONFIG_OPTIONSETTINGS = "AwsBeanstalkEnvConfOptMapper";

}
