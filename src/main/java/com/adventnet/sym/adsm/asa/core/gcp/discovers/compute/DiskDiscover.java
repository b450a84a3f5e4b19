/*
 * Collects persistent disks for one project from a single aggregated listing and adds each disk to
 * the DataQueue. Every page's items object is walked zone by zone, and each disk gets only the
 * account id and cloud type added before it is queued.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.compute;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApi;
import com.adventnet.sym.adsm.asa.core.gcp.GCPApiResource;
import com.adventnet.sym.adsm.asa.core.gcp.GCPPagedResponse;
import com.adventnet.sym.adsm.asa.core.gcp.discovers.GCPResourceDiscover;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverContext;
import com.adventnet.sym.adsm.asa.core.gcp.views.GCPDiscoverResourceTask;

import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskDiscover implements GCPResourceDiscover{
    
    private GCPApiResource apiResource;
    public DiskDiscover(GCPApiResource apiResource){
        this.apiResource=apiResource;
    }
    @Override
    public void discoverResources(String projectId,GCPDiscoverContext context, DataQueue queue) 
    {
      LOGGER.info("Compute Disk Discover started :: ProjectId ::: "+projectId );
      // One project-wide URL, so all zones come back in the same paged response.
      String apiUril=apiResource.getAPI(projectId, GCPApi.DISK);
      Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUril,context.getHttpClient(),context.getAuthPolicy(), "GET"));
      try
      {
        GCPPagedResponse response=res.get();

        do
        {
          if(response.isFailure())
          {
              discoveryFailed(response);
              return;
          }
          JSONObject responseObject=response.getValue();
          // A page without "items" throws JSONException here, and neither catch below handles it,
          // so it reaches the caller.
          JSONObject responseData=responseObject.getJSONObject("items");
          JSONArray listOfDisks;
          JSONObject diskData;
          String key;
          JSONObject jsonData;
          Long accountId = context.getClientContext().getAccountId();
          for(Iterator it=responseData.keys();it.hasNext();)
          {
              key=(String)it.next();
              // Each zone value is cast to JSONObject, so every value in items must be an object.
              jsonData=(JSONObject) responseData.get(key);
              // Zones with no disks have no "disks" key and are skipped.
              if(jsonData.has("disks"))
              {
                listOfDisks =  jsonData.getJSONArray("disks");
                for(int itr=0;itr<listOfDisks.length();itr++)
                {
                    diskData=listOfDisks.getJSONObject(itr);
                    diskData.put("accountUID", accountId);
                    diskData.put("CLOUD_TYPE", "gcp");
                    queue.add(diskData);
                }
              }
          }
      } while ((response = response.nextPage()) != null);
      LOGGER.info("Compute Disk Discover completed :: ProjectId ::: "+projectId );
    }
    catch (ExecutionException e) 
    {
      // Both catches only print the exception and return without calling discoveryFailed.
      e.printStackTrace();
    } 
    catch (InterruptedException e)
    {
        e.printStackTrace();
    }
  }

}
