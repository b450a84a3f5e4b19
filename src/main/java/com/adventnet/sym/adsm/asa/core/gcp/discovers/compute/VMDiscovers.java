/*
 * Lists a project's VM instances and queues each one, tagged with the project id, account id and
 * cloud type; no region is added. The GET is submitted to the context's executor outside the try,
 * so URL or submission errors reach the caller. Pages are walked through nextPage until it returns
 * null, and a failed page goes to discoveryFailed and returns. Both catch clauses just print the
 * stack trace, so waiting, interruption and parse errors all end the run quietly.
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
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMDiscovers implements GCPResourceDiscover {
	
	private GCPApiResource apiResource;
	public VMDiscovers(GCPApiResource apiResource) {
		this.apiResource=apiResource;
	}

	@Override
	public void discoverResources(String projectId, GCPDiscoverContext context, DataQueue queue) {
		LOGGER.info("Compute VM Discover started :: ProjectId ::: "+projectId);
		final String apiUrl=apiResource.getAPI(projectId, GCPApi.VM);
		final Future<GCPPagedResponse> responseData=context.getExecutorService().submitTask(new GCPDiscoverResourceTask(apiUrl, context.getHttpClient(),context.getAuthPolicy(), "GET"));
		try {
			GCPPagedResponse vmResponse=responseData.get();
			do {
					if(vmResponse.isFailure()) {
						discoveryFailed(vmResponse);
						return;
					}
					final JSONObject response=vmResponse.getValue();
					// This is logged once per page, before parsing; the completion message comes
					// after the loop.
					LOGGER.info("VM Discover Finished....");
					if(response.has("items")) {
						final Long accountId = context.getClientContext().getAccountId();
						final JSONObject itemdata = response.getJSONObject("items");
						final Iterator it = itemdata.keys();
						while(it.hasNext())
						{
							// The casts assume string keys and object values. A mismatch throws
							// ClassCastException, which the general catch handles.
							final String key = (String)it.next();
							final JSONObject jsonData = (JSONObject)itemdata.get(key);
							if (jsonData.has("instances")) {
								final JSONArray resourceData = jsonData.getJSONArray("instances");
								for(int itr=0; itr<resourceData.length(); itr++) {
									final JSONObject object = resourceData.getJSONObject(itr);
									// projectId comes from the method argument, not from the
									// response.
									object.put("projectId", projectId);
									object.put("accountUID", accountId);
									object.put("CLOUD_TYPE","gcp");
									queue.add(object);
								}
							}
						}
					}
				}
				while((vmResponse=vmResponse.nextPage())!=null);
				LOGGER.info("Compute VM Discover completed :: ProjectId ::: "+projectId);
		} catch (ExecutionException | CancellationException | InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}
}
