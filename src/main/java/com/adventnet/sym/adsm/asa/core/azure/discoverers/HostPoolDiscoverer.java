/*
 * Lists Azure Virtual Desktop host pools in a subscription and, for each pool, its session hosts.
 * Each pool is queued and then passed to discoverSessionHost, which blocks on its own paged
 * request before the next pool is handled. Session hosts are queued as separate records carrying
 * the pool id under "hostId". Both listings page through nextPage until it returns null and run
 * their requests as tasks on the context's executor.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostPoolDiscoverer extends AzureResourceDiscoverer{
	private final AzureApiSource apiSource;

	public HostPoolDiscoverer(AzureApiSource apiSource){
		this.apiSource = apiSource;
	}

	@Override
	public void discoverResources(Long accountId,String subscriptionId,AzureDiscovererContext context,DataQueue dataQueue){
		String apiUrl = apiSource.listHostPoolApi(subscriptionId);
		try{
            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
            AzurePagedResponse response = responseFuture.get();
           do{
	            // A failed page is reported and returns, so no later pool pages are read.
	            if(response.isFailure()){
	                discoveryFailed(response);
	                return;
	            }
	        JSONArray resources = response.getValue();
	        for(int i = 0;i < resources.length();i++){
	            JSONObject resource = resources.getJSONObject(i);
	            addAzureParams(accountId, resource);
	            // The pool is queued before its session hosts are fetched, so its record is stored
	            // even if the session host listing fails.
	            dataQueue.add(resource);
	            // Runs synchronously, so pools are processed one after another, each with its
	            // session hosts.
	            discoverSessionHost(accountId,context, dataQueue,resource);
	        }
           }while ((response = response.nextPage()) != null);
	    }
	    catch(ExecutionException| CancellationException| InterruptedException e){
	        discoveryFailed("Microsoft.DesktopVirtualization/hostpools", e);
	        }
	    catch (Exception e){
	        discoveryFailed("Microsoft.DesktopVirtualization/hostpools", e);
	        }
	    }


	/**
	 * Lists the session hosts of one host pool, building the URL from the pool's full "id", and
	 * queues each host tagged with that id. Failures here return or are caught inside this method,
	 * so the caller's loop goes on to the next pool.
	 */
	public void discoverSessionHost(Long accountId,AzureDiscovererContext context, DataQueue dataQueue,JSONObject resource) {
		String hostId = resource.getString("id");
		String apiUrl = apiSource.listSessionHostApi(hostId);
		try{
	            Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
	            AzurePagedResponse response = responseFuture.get();
	          do{
		            if(response.isFailure()){
		                discoveryFailed(response);
		                return;
		            }
			        JSONArray resources1 = response.getValue();
			        for(int i=0;i<resources1.length();i++){
			            JSONObject resource1 = resources1.getJSONObject(i);
			            addAzureParams(accountId, resource1);
			            // The pool id is the link from each session host back to its pool record.
			            resource1.put("hostId",hostId);
			            dataQueue.add(resource1);

			        }
		        }while ((response = response.nextPage()) != null);

	 		}
	    
	    catch(ExecutionException| CancellationException| InterruptedException e){
	       discoveryFailed("Microsoft.DesktopVirtualization/hostpools/sessionhosts", e);
	        }
	    catch (Exception e){
	        discoveryFailed("Microsoft.DesktopVirtualization/hostpools/sessionhosts", e);
	        }
	
		
	}
	

}
