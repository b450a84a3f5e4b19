/*
 * Lists Cloud SQL backup runs for one project and adds each run to the DataQueue, after adding an
 * instance link, project, account, region, name and cloud type. The first page is fetched on the
 * context's executor and awaited. Later pages come from nextPage until it returns null. A failed
 * page goes to discoveryFailed and ends the run early. discoverySuccess is reached only after
 * every page has been read, and an exception is reported through discoveryFailed instead.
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

public class SQLBackupRunDiscover implements GCPResourceDiscover{
    
    private GCPApiResource apiResource;

    public SQLBackupRunDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
        LOGGER.info("SQL BackupRun Discover started :: ProjectId ::: " + projectId);

        try {
            String apiUrl = apiResource.getAPI(projectId, GCPApi.SQL_BACKUPRUN);
            Future<GCPPagedResponse> responseFuture = context.getExecutorService()
                    .submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(), context.getAuthPolicy(),"GET"));

            // get() blocks and rethrows task failures as ExecutionException, which the catch below
            // reports.
            GCPPagedResponse response = responseFuture.get();

            do {
                if(response.isFailure())
                {
                    discoveryFailed(response);
                    return;
                }

                JSONObject backupRunlist = response.getValue();
                // The account id is read on every page, before the items check, so pages with no
                // items still cost this lookup.
                Long accountId = context.getClientContext().getAccountId();
                if (backupRunlist.has("items")) {
                    JSONArray backupArray = backupRunlist.getJSONArray("items");
                    for(int index = 0; index < backupArray.length(); index++) {
                        JSONObject backup = backupArray.getJSONObject(index);
                        // Links the backup run to its owning instance in the same
                        // "projects/{p}/instances/{i}" form that SQLDiscover uses as the instance
                        // selfLink.
                        backup.put("foreignLink", getSQLResourceId(backup.getString("selfLink")));
                        backup.put("projectId", projectId);
                        backup.put("accountUID", accountId);
                        // getString throws JSONException when location, instance or id is missing,
                        // which sends the whole run to the catch.
                        backup.put("region", backup.getString("location"));
                        // The name is built as instance and id, for example "db1/42", so runs of
                        // different instances stay apart.
                        backup.put("name", backup.getString("instance") + "/" + backup.getString("id"));
                        backup.put("CLOUD_TYPE","gcp");
                        queue.add(backup);
                    }
                }
            } while ( (response = response.nextPage()) != null);
            discoverySuccess();
            LOGGER.info("SQL BackupRun Discover completed :: ProjectId ::: " + projectId);
        }
        catch(Exception e) {
            discoveryFailed(e);
        }
    }

    /**
     * Strips the sqladmin v1 prefix and keeps path segments 0 and 2; for example
     * ".../projects/p1/instances/db1/backupRuns/42" gives "projects/p1/instances/db1".
     */
    private String getSQLResourceId(String selfLink) {
        selfLink = selfLink.replace("https://sqladmin.googleapis.com/v1/projects/", "");
        String[] words = selfLink.split("/");
        return String.format("projects/%s/instances/%s", words[0], words[2]);
    }
}
