/*
 * Gets the Shared VPC data of a project, but only when ProjectDiscover.hostProjects lists that
 * project as a host. The whole response is added to the DataQueue as one "vpc#shared" record per
 * page, with a synthetic selfLink and name. The request is made on the calling thread, and pages
 * are followed with nextPage until it returns null. A failed page or an exception is reported
 * under "vpc#shared".
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.vpc;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.ProjectDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import org.json.JSONObject;

public class SharedVPCDiscover implements GCPResourceDiscover 
{

    private GCPApiResource apiResource;

    public SharedVPCDiscover(GCPApiResource apiResource) {
        this.apiResource = apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) 
    {
        // hostProjects is a static collection shared with ProjectDiscover, so this check depends
        // on project discovery having filled it first.
        if(ProjectDiscover.hostProjects.contains(projectId))
        {
            LOGGER.info("VPC SharedVPC Discover started :: ProjectId ::: " + projectId);
            // The project is removed before the request is made, so a second call for the same
            // project does nothing even if this one fails.
            ProjectDiscover.hostProjects.remove(projectId);
            String apiUrl = apiResource.getAPI(projectId,GCPApi.SHARED_VPC);
            try 
            {
                GCPPagedResponse response = new GCPDiscoverResourceTask(apiUrl,
                    context.getHttpClient(), context.getAuthPolicy(), "GET").call();
                Long accountId = context.getClientContext().getAccountId();
                do{
                    if(response.isFailure())
                    {
                        discoveryFailed("vpc#shared", response);
                        return;
                    }

                    JSONObject responseData = response.getValue();
                    // Every page gets the same selfLink and name, for example
                    // "sharedVPC/projects/p1" and "sharedVPC/p1", so a multi-page response gives
                    // records with the same identity.
                    responseData.put("selfLink", "sharedVPC"+"/"+"projects"+"/"+projectId);
                    responseData.put("name", "sharedVPC"+"/"+projectId);
                    responseData.put("kind", "vpc#shared");
                    responseData.put("accountUID", accountId);
                    responseData.put("projectId", projectId);
                    responseData.put("CLOUD_TYPE", "gcp");
                    responseData.put("region", "global");
                    queue.add(responseData);
                }
                while ((response = response.nextPage()) != null);
            }
            catch (Exception e) 
            {
                discoveryFailed("vpc#shared",e);
            }
        }
    }
}
