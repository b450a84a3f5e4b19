/*
 * Lists Cloud SQL instances for one project and, for each instance, also adds its database flags,
 * users and backup runs to the DataQueue as separate records. Each record is linked to its
 * instance through a "projects/{p}/instances/{name}" string, which the instance itself gets as
 * selfLink. Instance pages are fetched through the executor and followed with nextPage until it
 * returns null. For each instance, work runs in this order: queue the instance, map its flags,
 * fetch its users, fetch its backup runs. Failures in the user and backup-run fetches are caught
 * inside those methods, so they do not stop the instance loop.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.sql;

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

public class SQLDiscover implements GCPResourceDiscover
{
    private GCPApiResource apiResource;

    public SQLDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue)
    {
        LOGGER.info("SQL Discover started :: ProjectId ::: " + projectId);
        try {
            String apiUrl = apiResource.getAPI(projectId,GCPApi.SQL);
            Future<GCPPagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(),"GET"));

            GCPPagedResponse response = responseFuture.get();

            do
            {
                if(response.isFailure())
                {
                    discoveryFailed(response);
                    return;
                }

                // getValue holds one page of the instance list; a page with no items skips
                // straight to the next page.
                JSONObject SQLList = response.getValue();
                if (SQLList.has("items")) 
                {
                    JSONArray SQLArray = SQLList.getJSONArray("items");
                    Long accountId = context.getClientContext().getAccountId();
                    for (int index = 0; index < SQLArray.length(); index++)
                    {
                        JSONObject sql = SQLArray.getJSONObject(index);
                        String instanceName = sql.getString("name");
                        // The instance link is built from the project id and instance name, not
                        // taken from the API; for example project p1 and instance db1 give
                        // "projects/p1/instances/db1".
                        String selfLink = String.format("projects/%s/instances/%s", projectId, instanceName);
                        sql.put("accountUID", accountId);
                        sql.put("projectId", projectId);
                        sql.put("selfLink", selfLink);
                        sql.put("CLOUD_TYPE","gcp");
                        // The instance is queued before its child records, so each flag, user and
                        // backup run follows its parent in the queue.
                        queue.add(sql);
                        // settings is read with getJSONObject, which throws JSONException when it
                        // is missing; the outer catch then ends discovery for the whole project.
                        if(sql.getJSONObject("settings").has("databaseFlags"))
                        {
                            mapDatabaseFlags(projectId, selfLink, sql.getJSONObject("settings").getJSONArray("databaseFlags") , queue, accountId);
                        }                        
                        discoverUserList(projectId, instanceName, selfLink,context, queue, accountId );
                        discoverBackupRuns(projectId, instanceName, selfLink, context, queue, accountId);
                    }
                }
            }    
        while ( (response = response.nextPage()) != null);
        // Reached only after every page has been read without a failed response or an exception.
        discoverySuccess();
        LOGGER.info("SQL Discover completed :: ProjectId ::: "+ projectId);
        }
        catch(Exception e)
        {
            discoveryFailed(e);
        }
    }

    /**
     * Fetches the users of one instance with a single request, made by calling the task directly
     * on the current thread. Only the first page is read. Each user is queued with region
     * "global", linked to the instance by foreignLink, and given a selfLink such as
     * "projects/p1/instances/db1/user/admin".
     */
    public void discoverUserList(String projectId, String instance , String foreignLink, GCPDiscoverContext context , DataQueue queue, Long accountId)
    {
        try
        {
            String apiUrl = apiResource.getAPI(projectId, "{instance}", instance, GCPApi.SQL_USER);
            GCPPagedResponse response = new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(),"GET").call();

            if(response.isFailure())
            {
                // Failures here are reported under the "sql#user" kind and stop only this
                // instance's user list.
                discoveryFailed("sql#user",response);
                return;
            }

            JSONObject Userlist = response.getValue();
            if (Userlist.has("items"))
            {
                JSONArray UserArray = Userlist.getJSONArray("items");            

                for (int index = 0; index < UserArray.length(); index++) 
                {
                    JSONObject user = UserArray.getJSONObject(index);
                    user.put("accountUID", accountId);
                    user.put("region", "global");
                    user.put("foreignLink", foreignLink);
                    user.put("selfLink", foreignLink + "/" + "user" + "/" + user.getString("name"));
                    user.put("CLOUD_TYPE","gcp");
                    queue.add(user);
                }
            }
        }
        catch(Exception e)
        {
            discoveryFailed("sql#user",e);
        }
    }

    /**
     * Queues each database flag of an instance as its own record of kind "sql#databaseFlags". Its
     * selfLink is the instance link plus "/databaseFlags/" and the flag name, so flags stay unique
     * per instance. The flag objects inside the instance JSON are changed in place.
     */
    public void mapDatabaseFlags(String projectId, String foreignLink, JSONArray dbFlags, DataQueue queue, Long accountId) 
    {
        for (int index = 0; index < dbFlags.length(); index++) 
        {
            JSONObject flag = dbFlags.getJSONObject(index);
            flag.put("selfLink",foreignLink + "/"+ "databaseFlags" +"/"+ flag.getString("name"));
            flag.put("foreignLink",foreignLink);
            flag.put("projectId",projectId);
            flag.put("accountUID",accountId);
            flag.put("kind", "sql#databaseFlags");
            flag.put("CLOUD_TYPE","gcp");
            queue.add(flag);
        }
    }
    /**
     * Lists the backup runs of one instance through the executor and follows nextPage until it
     * returns null. Each run is linked to the given instance link and named "instance/id". An
     * exception is reported under "sql#backupRun", while a failed response is passed to
     * discoveryFailed without a kind; either one ends only this instance's backup-run listing.
     */
    private void discoverBackupRuns(String projectId, String instance, String foreignLink, GCPDiscoverContext context, DataQueue queue, Long accountId) {
        try {
            String apiUrl = apiResource.getAPI(projectId, "{instance}", instance, GCPApi.SQL_BACKUPRUN);
            Future<GCPPagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(),"GET"));

            GCPPagedResponse response = responseFuture.get();
            do {
                if(response.isFailure())
                {
                    discoveryFailed(response);
                    return;
                }

                JSONObject backupRunlist = response.getValue();
                if (backupRunlist.has("items")) {
                    JSONArray backupArray = backupRunlist.getJSONArray("items");
                    for(int index = 0; index < backupArray.length(); index++) {
                        JSONObject backup = backupArray.getJSONObject(index);
                        backup.put("foreignLink", foreignLink);
                        backup.put("projectId", projectId);
                        backup.put("accountUID", accountId);
                        backup.put("region", backup.getString("location"));
                        backup.put("name", backup.getString("instance") + "/" + backup.getString("id"));
                        backup.put("CLOUD_TYPE","gcp");
                        queue.add(backup);
                    }
                }
            } 
            while ((response = response.nextPage()) != null);
        } 
        catch(Exception e) {
            discoveryFailed("sql#backupRun",e);
        }
    }

}
