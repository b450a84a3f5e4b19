/*
 * Collects Cloud Composer environments for one project by querying each region in turn and adding
 * every environment to the DataQueue. The shared region list from GCPDiscoverContext is copied,
 * and two lists of locations are removed before any request is made. Every environment is tagged
 * with account and project, keeps its full resource path as selfLink, and has its name and region
 * taken from fixed segments of that path. A failed page stops the run, while an exception in one
 * region is reported and the loop moves on.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.composer;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class EnvironmentDiscover implements GCPResourceDiscover
{
  private GCPApiResource apiResource;

  public EnvironmentDiscover(GCPApiResource apiResource)
  {
    this.apiResource = apiResource;
  }

  @Override
   public void discoverResources(String projectId,GCPDiscoverContext context, DataQueue queue)
  {
     LOGGER.info("Composer Environment Discover started :: ProjectId ::: " + projectId);
     // Copying keeps the removeAll calls below from changing the list that getRegionList returned.
     List<String> regions=new ArrayList<>(GCPDiscoverContext.getRegionList());
     // locations excluded from the Composer lookup
     regions.removeAll(Arrays.asList("europe-west8,europe-west10,europe-west12,global,us-east7,africa-south1,europe-west10,me-central2,us-west8".split(",")));
     // A second set of location names, removed the same way as the first.
     regions.removeAll(Arrays.asList("us,nam3,nam4,nam5,nam6,nam7,nam8,nam9,nam10,nam11,nam12,nam13,nam14,nam15,nam-eur-asia1,nam-eur-asia3,europe,eu,eur3,eur4,eur5,eur6,EMEA,APAC,asia,asia1,in".split(",")));

     for(int index=0;index<regions.size();index++)
     {
        try{

          String apiUrl = apiResource.getAPI(projectId, "{location}",regions.get(index), GCPApi.ENVIRONMENT);
          Future<GCPPagedResponse> responseFuture = null;
          GCPPagedResponse response;
          // Only the first region's request goes through the executor; every later region runs
          // call() on this thread.
          if(index==0) 
          { 
            responseFuture = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(),
            context.getAuthPolicy(), "GET"));
            response=responseFuture.get();
          }
          else
          {
            response=new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(),context.getAuthPolicy(), "GET").call();
          }

          do {
            if (response.isFailure()) {
                // Returning here skips the remaining regions and also the discoverySuccess call at
                // the end.
                discoveryFailed(response);
                return;
            }
            JSONObject jsonObject = response.getValue();
            if(jsonObject.has("environments"))
            {
              JSONArray environments  = jsonObject.getJSONArray("environments");
              Long accountId=context.getClientContext().getAccountId();              
              JSONObject environmentInfo;
              for(int itr=0;itr<environments.length();itr++)
            {
              environmentInfo=environments.getJSONObject(itr);
              // For "projects/p/locations/us-central1/environments/env1" the split gives six
              // parts, so index 3 is "us-central1" and index 5 is "env1"; a path with fewer parts
              // throws, and the catch below reports it.
              String [] name=environmentInfo.getString("name").split("/");              
              environmentInfo.put("accountUID",accountId);
              environmentInfo.put("projectId", projectId);
              // The full path is saved as selfLink before name is replaced by its last segment.
              environmentInfo.put("selfLink", environmentInfo.getString("name"));
              environmentInfo.put("name", name[5]);
              environmentInfo.put("region", name[3]);
              environmentInfo.put("kind","composer#environment");
              environmentInfo.put("CLOUD_TYPE","gcp");
              queue.add(environmentInfo);
            }
          }
          } while ((response = response.nextPage()) != null);
        }catch(Exception e){
            // Reports the exception for this region only; the for loop goes on to the next one.
            discoveryFailed(e);
         }
     }
        // Reached whenever no failed page returned early, even if some regions threw.
        discoverySuccess();
        LOGGER.info("Composer Environment Discover completed :: ProjectId ::: " + projectId);
  }
}
