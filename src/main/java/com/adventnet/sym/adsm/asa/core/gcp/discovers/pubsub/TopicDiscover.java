/*
 * Lists Pub/Sub topics for a project and fetches each topic's IAM policy right after queuing the
 * topic. Topic pages start from a request run through the shared executor, while each policy
 * request runs synchronously on the calling thread and hands its pages to addIamPolicyToQueue. A
 * failed response at either level is reported through discoveryFailed and ends the whole
 * discovery, so later topics and pages are skipped.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.pubsub;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopicDiscover implements GCPResourceDiscover {
    private GCPApiResource apiResource;

    public TopicDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("PubSub Topic Discover started :: ProjectId ::: " + projectId);
        try {
            String apiurl = apiResource.getAPI(projectId, GCPApi.PUBSUBTOPICS);
            Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiurl, context.getHttpClient(), context.getAuthPolicy(), "GET"));
            GCPPagedResponse response = res.get();
            do {
                if (response.isFailure()) {
                    discoveryFailed(response);
                    return;
                }
                JSONObject topicData = response.getValue();
                if (topicData.has("topics")) {
                    final Long accountId = context.getClientContext().getAccountId();
                    JSONArray topicsArray = topicData.getJSONArray("topics");
                    for (int j = 0; j < topicsArray.length(); j++) {
                        JSONObject topic = topicsArray.getJSONObject(j);
                        topic.put("kind", "pubsub#topic");
                        topic.put("projectId", projectId);
                        // Derives a dotted id from the full topic name, so "projects/p1/topics/t1"
                        // becomes "projects.p1.topics.t1". getString throws if "name" is missing.
                        topic.put("id", topic.getString("name").replace("/","."));
                        topic.put("accountUID", accountId);
                        topic.put("region","global");
                        topic.put("CLOUD_TYPE", "gcp");
                        queue.add(topic);

                        // Reads "name" again after the puts; it is unchanged, because only "id"
                        // received the dotted form.
                        String topicName= topic.getString("name");

                        // No project id is passed; the topic name followed by ":getIamPolicy" is
                        // passed as the value for the "projects/{project}/topics/" token.
                        String topicPermissionapiurl = apiResource.getAPI(null,"projects/{project}/topics/", topicName + ":getIamPolicy", GCPApi.PUBSUBTOPICS);
                        GCPDiscoverResourceTask task = new GCPDiscoverResourceTask(topicPermissionapiurl, context.getHttpClient(), context.getAuthPolicy(), "GET");

                        GCPPagedResponse response1 = task.call();

                        do {
                            if (response1.isFailure()) {
                                discoveryFailed(response1);
                                // Returning exits discoverResources, not just this topic, so no
                                // later topic or policy is discovered.
                                return;
                            }
                            // Each policy page becomes its own queued record, and all of them
                            // share the same topic name.
                            addIamPolicyToQueue(projectId, topicName, queue, response1, accountId);
                        }while((response1 = response1.nextPage())!=null);

                    }
                }
            } while ((response = response.nextPage()) != null);
            LOGGER.info("PubSub Topic Discover completed :: ProjectId ::: " + projectId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//adding topic name with projectId and updating CLOUD_TYPE
    public void addIamPolicyToQueue(String projectId, String topicName, DataQueue queue, GCPPagedResponse permissionResponseData, long accountId) {
        // Tags the policy page's JSON in place and queues it; selfLink and topicId both hold the
        // topic name, which links the policy to its topic record. The caller's Long account id is
        // unboxed into the long parameter, so a null id throws NullPointerException, and the
        // caller's catch prints it.
        JSONObject permissionJson = permissionResponseData.getValue();
        permissionJson.put("projectId", projectId);
        permissionJson.put("kind", "service#policy");
        permissionJson.put("selfLink",topicName);
        permissionJson.put("accountUID", accountId);
        permissionJson.put("topicId", topicName);
        permissionJson.put("CLOUD_TYPE", "gcp");
        queue.add(permissionJson);
    }

}
