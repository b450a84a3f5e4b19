/*
 * Maps an Elastic Beanstalk configuration-settings JSON resource together with its option
 * settings. Each entry of OptionSettings.member is passed with the parent to setAccountIdInChild
 * and mapped with the option-settings mapper. Only after that loop is the parent mapped with the
 * config-settings mapper, so an exception from any entry leaves the parent unmapped.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.elasticbeanstalk;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigSettingProcessor extends AwsResourceProcessor {
    // Config Settings and Config Settings Options into same processor
    public static final DBMapper CONFIGSETTINGS_MAPPER = DBMapper.Manager.getMapper(BeanstalkMappers.CONFIG_SETTINGS);
    public static final DBMapper OPTIONSETTINGS_MAPPER = DBMapper.Manager.getMapper(BeanstalkMappers.CONFIG_OPTIONSETTINGS);

    @Override
    public void processResource(JSONObject resource) throws Exception {

        logger.debug("Started Processing: " + resource.getString("awsGenId"));

        JSONObject optionSettings = resource.optJSONObject("OptionSettings");
        // The loop runs only when OptionSettings is a non-empty object, and a missing, non-object
        // or empty value skips straight to mapping the parent.
        if (null != optionSettings && !optionSettings.isEmpty()){
            JSONArray optionSettingsSetMember = optionSettings.optJSONArray("member"); //No I18N
            Iterator<?> success= optionSettingsSetMember.iterator();
            while (success.hasNext())
            {
                // Each member entry must be a JSON object, because the cast throws
                // ClassCastException otherwise and stops processing before the parent is mapped.
                JSONObject optionSettingsMember = (JSONObject) success.next();
                setAccountIdInChild(resource, optionSettingsMember);

                OPTIONSETTINGS_MAPPER.map(optionSettingsMember);
            }
        }
        CONFIGSETTINGS_MAPPER.map(resource);
        logger.debug("Finished Processing: " + resource.getString("awsGenId"));
    }
}
