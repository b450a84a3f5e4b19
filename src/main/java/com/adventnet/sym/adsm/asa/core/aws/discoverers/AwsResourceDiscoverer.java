/*
 * Base for the AWS discoverers. It holds shared helpers that reshape response JSON in place so
 * that repeated elements can be read as arrays, stamp common fields on each resource, and turn
 * network failures into unchecked exceptions. Subclasses implement discoverResources, usually
 * normalizing a response with processJSONByPath before reading its arrays and then calling
 * addAwsParams on each resource.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parent class of all AWS Resource Discoverers, contains abstract method discoverResources() to be implemented by its child classes which does the discoverer's discovery.
 */
public abstract class AwsResourceDiscoverer {

   /**
    * The logger is bound to AwsResourceDiscoverer.class, so messages from every subclass are
    * logged under this parent's name.
    */
   protected final Logger logger = LoggerFactory.getLogger(AwsResourceDiscoverer.class);

    /**
     * Replaces the "tagSet" wrapper object with its inner "item" array. When tagSet or its item
     * array is missing, tagSet becomes an empty JSONArray instead.
     */
    protected static void extractAndSetTags(JSONObject o) {
        JSONObject tagSetObj = o.optJSONObject("tagSet");
        if (tagSetObj != null) {

            JSONArray tagSetItems = tagSetObj.optJSONArray("item");
            if (tagSetItems != null) {
                o.put("tagSet", tagSetItems);
            } else {
                o.put("tagSet", new JSONArray());
            }
        } else {
            o.put("tagSet", new JSONArray());
        }

    }


    /**
     * Each dotted path is split on "." and walked from the root. For example, "member.Tags.member"
     * becomes the nodes [member, Tags, member], and the value at the last node is wrapped into an
     * array if it is not one already.
     */
    public static void processJSONByPath(JSONObject json, List<String> keyPaths) {
        for (String path : keyPaths) {
            String[] pathNodes = path.split("\\.");
            handleArrayWithSingleValue(json, pathNodes, 0);
        }
    }

    /**
     * A JSONObject consumes the node at index, and a missing key quietly ends the walk. A
     * JSONArray does not consume a node; each element is visited with the same index, so arrays
     * along the path fan out. Any other value stops the walk. At the last node a non-array value v
     * is replaced by [v].
     */
    public static void handleArrayWithSingleValue(Object json, String[] pathNodes, int index) {
        if (json instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) json;
            String key = pathNodes[index];
            if (jsonObject.has(key)) {
                Object value = jsonObject.get(key);
                if (index == pathNodes.length - 1) {
                    if (!(value instanceof JSONArray)) {
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(value);
                        jsonObject.put(key, jsonArray);
                    }
                } else {
                    handleArrayWithSingleValue(value, pathNodes, index + 1);
                }
            }
        } else if (json instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) json;
            for (int i = 0; i < jsonArray.length(); i++) {
                handleArrayWithSingleValue(jsonArray.get(i), pathNodes, index);
            }
        }
    }


    /**
     * Adds some parameters of the resource. Specifies Cloud Type as AWS, Resource Type, Account UID etc.
     *
     * @param resource     Resource JSON object.
     * @param resourceType Type of resource.
     * @param accountUID   UID of account that the resource belongs to.
     */
    protected void addAwsParams(JSONObject resource, AwsResources resourceType, long accountUID) {

        // These keys overwrite any fields of the same name that are already on the resource.
        resource.put("CLOUD_TYPE", "aws");
        resource.put("awsResType", resourceType.name());
        resource.put("accountUID", accountUID);
    }

    public abstract void discoverResources(AwsDiscovererContext context, DataQueue queue);

    protected JSONObject emptyItemArray() {
        return new JSONObject().put("item", new JSONArray());
    }

    /**
     * Each named set that is present as an object but has no "item" array (absent or of another
     * type) is replaced by {"item": []}. Sets that are missing or not objects are left untouched.
     */
    protected void checkAndSetItemArrObj(JSONObject jsonObject, String[] setsToCheck) {
        for (String setName : setsToCheck) {
            if (null != jsonObject.optJSONObject(setName) && null == jsonObject.getJSONObject(setName).optJSONArray("item")) {
                jsonObject.put(setName, emptyItemArray());
            }
        }
    }

    /**
     * Only e and its direct cause are checked. When either one is an UnknownHostException or
     * SocketException, a RuntimeException is thrown that wraps the cause if the cause matched, or
     * e otherwise. For any other exception the method returns normally.
     */
    public static void handleForUnknownHostException(Exception e) {
        Throwable cause = e.getCause();

        if ((e instanceof UnknownHostException || cause instanceof UnknownHostException) ||
            (e instanceof SocketException || cause instanceof SocketException)) {

            throw new RuntimeException("Network error occurred",
                (cause instanceof UnknownHostException || cause instanceof SocketException) ? cause : e);
        }

    }

}
