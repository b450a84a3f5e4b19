/*
 * Collects Compute Engine images for one project, paging through a single list. Each image gets
 * the account id and cloud type and is added to the DataQueue, and a page without items is only
 * logged.
 */
package com.adventnet.sym.adsm.asa.core.gcp.discovers.compute;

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

public class ImageDiscover implements GCPResourceDiscover
{
    private GCPApiResource apiResource;

    public ImageDiscover(GCPApiResource apiResource)
    {
        this.apiResource=apiResource;
    }

    @Override
    public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) 
    {
       LOGGER.info("Compute Image Discover started :: ProjectId ::: "+projectId );
       // One project-level URL, with no region or zone loop.
       String apiUrl=apiResource.getAPI(projectId, GCPApi.IMAGE );
       Future<GCPPagedResponse> res = context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl,context.getHttpClient(),context.getAuthPolicy(), "GET")); 
       try {
           GCPPagedResponse response=res.get();
             
           do{
               
                if(response.isFailure()) 
                {
                    discoveryFailed(response);
                    return;
                 }
                JSONObject responseData=response.getValue();
                // A page without "items" is logged below and the loop still moves on to the next
                // page.
                if(responseData.has("items"))
                {
                Long accountId=context.getClientContext().getAccountId();
                JSONArray images=responseData.getJSONArray("items");
                JSONObject  imageData;
                for(int index=0;index<images.length();index++)
                {
                    imageData=images.getJSONObject(index);
                    // Only these two fields are added; the image keeps every field the API
                    // returned.
                    imageData.put("accountUID",accountId);
                    imageData.put("CLOUD_TYPE", "gcp");
                    queue.add(imageData);
                } 
              }
              else
              {
                  LOGGER.info("Images data not contain items "+responseData);
              }
           } while ((response = response.nextPage()) != null);
            LOGGER.info("Compute Image Discover completed :: ProjectId ::: "+projectId );
       } catch (Exception e) {
         // Any exception is printed and the method returns without calling discoveryFailed.
         e.printStackTrace();
        }
    }
   
}
