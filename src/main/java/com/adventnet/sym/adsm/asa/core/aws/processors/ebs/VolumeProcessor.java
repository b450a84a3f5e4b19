/*
 * Stores an EBS volume together with its attachments. Each attachment found under
 * attachmentSet.item first gets fields from the parent volume and is then mapped with the
 * attachment mapper. The volume itself is mapped only after all its attachments.
 */
package com.adventnet.sym.adsm.asa.core.aws.processors.ebs;

import com.adventnet.sym.adsm.asa.core.aws.processors.AwsResourceProcessor;
import com.adventnet.sym.adsm.asa.core.aws.processors.ec2.Ec2Mappers;
import com.adventnet.sym.adsm.asa.orm.DBMapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolumeProcessor extends AwsResourceProcessor {
    private static final DBMapper VOL_MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.VOLUME);
    private static final DBMapper VOL_ATTACHMENT_MAPPER = DBMapper.Manager.getMapper(Ec2Mappers.VOLUME_ATTACHMENT);

    @Override
    public void processResource(JSONObject resource) throws Exception {
        logger.debug("Started Processing: "+resource.getString("awsGenId"));
        // attachmentSet is optional: optJSONObject returns null when it is absent, so a volume
        // with no attachments skips straight to the volume mapping.
        JSONObject attachmentSet = resource.optJSONObject("attachmentSet");
        if (null != attachmentSet) {
            // Once attachmentSet is present, item must be an array, since getJSONArray throws
            // otherwise; an empty array simply runs the loop zero times.
            JSONArray volumeAttachmentsList = attachmentSet.getJSONArray("item");
            for (Object volumeAttachment : volumeAttachmentsList) {
                logger.debug("Started Processing: "+ ((JSONObject) volumeAttachment).getString("awsGenId"));
                // Runs before the attachment mapper so that the child already holds what this
                // helper copies from the parent volume; every element is cast to JSONObject, so a
                // non-object item throws.
                setAccountIdInChild(resource, (JSONObject) volumeAttachment);
                VOL_ATTACHMENT_MAPPER.map(volumeAttachment);
                logger.debug("Finished Processing: "+ ((JSONObject) volumeAttachment).getString("awsGenId"));
            }
        }
        // Runs only after every attachment has mapped; an exception from any attachment leaves the
        // volume itself unmapped.
        VOL_MAPPER.map(resource);
        logger.debug("Finished Processing: "+resource.getString("awsGenId"));
    }
}
