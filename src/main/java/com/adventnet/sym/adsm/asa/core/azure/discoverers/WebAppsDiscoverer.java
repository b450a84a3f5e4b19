/*
 * Lists a subscription's web apps one page at a time and queues each app. For each app it then
 * collects app settings, web config, backup data and diagnostic settings, one after another. Each
 * request is submitted to the context executor and awaited at once. Child records are tagged with
 * webAppId so they can be joined to their site. The settings and backup calls are POST requests
 * whose single-object body is queued. The config call reads a value array and also enriches the IP
 * restriction entries nested in each config.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.orm.JSONTraverser;
import com.adventnet.sym.adsm.asa.orm.PropertyType;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebAppsDiscoverer extends AzureResourceDiscoverer {

	private final AzureApiSource apiSource;

	public WebAppsDiscoverer(AzureApiSource apiSource) {
		this.apiSource = apiSource;
	}

	@Override
	public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {

		String apiUrl = apiSource.listWebAppsApi(subscriptionId);

		try {

			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();

			do {

				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}

				JSONArray resources = response.getValue();

				for (int i = 0; i < resources.length(); i++) {

					JSONObject resource = resources.getJSONObject(i);

					// The id is read before addAzureParams and passed to every child lookup, which
					// builds its URL from it.
					String appId = resource.getString("id");

					addAzureParams(accountId, resource);

					dataQueue.add(resource);

					// The settings, config and backup lookups each catch their own errors, so a
					// failure in one does not skip the others or the next site.
					discoverWebAppsSettings(accountId, appId, context, dataQueue);

					discoverWebAppsConfig(accountId, appId, context, dataQueue);

					discoverWebAppsBackups(accountId, appId, context, dataQueue);

					// The site id goes in the subscription id slot, so diagnostic settings are
					// listed under this site. A new discoverer instance is built for each site.
					new DiagnosticSettingsDiscoverer(apiSource, "webAppResId").discoverResources(accountId, resource.getString("id"), context, dataQueue);
				}

			} while ((response = response.nextPage()) != null);

		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Web/sites", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Web/sites", e);
		}
	}

	public void discoverWebAppsSettings(Long accountId, String appId, AzureDiscovererContext context, DataQueue dataQueue) {

		String apiUrl = apiSource.listWebAppsSettingsApi(appId);

		try {

			// Uses an explicit POST HttpRequest, unlike the config listing. The reply is one
			// object, not a value array.
			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(new HttpRequest(apiUrl, "POST"), context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();

			do {

				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}

				// The whole body is queued as one record per page and tagged with the owning
				// site's id.
				JSONObject resources = response.getBody();

				resources.put("webAppId", appId);

				addAzureParams(accountId, resources);

				dataQueue.add(resources);

			} while ((response = response.nextPage()) != null);
		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Web/sites/config", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Web/sites/config", e);
		}
	}

	public void discoverWebAppsConfig(Long accountId, String appId, AzureDiscovererContext context, DataQueue dataQueue) {

		String apiUrl = apiSource.listWebAppsConfigApi(appId);

		try {

			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();

			do {

				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}

				JSONArray resources = response.getValue();

				for (int i = 0; i < resources.length(); i++) {

					JSONObject resource = resources.getJSONObject(i);

					resource.put("webAppId", appId);

					// Appends /web to the reported type; for example, Microsoft.Web/sites/config
					// becomes Microsoft.Web/sites/config/web, the type used in the error reports
					// below. A missing type makes get() throw, which ends config discovery for
					// this site.
					resource.put("type", resource.get("type") + "/web");

					addAzureParams(accountId, resource);

					JSONTraverser traverser = new JSONTraverser();

					// Both restriction lists are read from the config's properties. Their entries
					// get the account params in place, so the nested entries are enriched before
					// the config record is queued.
					JSONArray ipRestrictions = (JSONArray) traverser.getValue(resource, "$.properties.ipSecurityRestrictions", PropertyType.ARRAY);
					JSONArray scmIpRestrictions = (JSONArray) traverser.getValue(resource, "$.properties.scmIpSecurityRestrictions", PropertyType.ARRAY);

					for (int j = 0; j < ipRestrictions.length(); j++) {
						JSONObject restriction = ipRestrictions.getJSONObject(j);
						addAzureParams(accountId, restriction);
					}

					for (int j = 0; j < scmIpRestrictions.length(); j++) {
						JSONObject restriction = scmIpRestrictions.getJSONObject(j);
						addAzureParams(accountId, restriction);
					}


					dataQueue.add(resource);
				}

			} while ((response = response.nextPage()) != null);
		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Web/sites/config/web", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Web/sites/config/web", e);
		}
	}

	/**
	 * Fetches one site's backup data with a POST request and queues it as a single record per
	 * page, tagged with webAppId.
	 */
	public void discoverWebAppsBackups(Long accountId, String appId, AzureDiscovererContext context, DataQueue dataQueue) {

		String apiUrl = apiSource.listWebAppsBackupApi(appId);

		try {

			Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(new HttpRequest(apiUrl, "POST"), context.getHttpClient(), context.getAuthorizationPolicy()));
			AzurePagedResponse response = responseFuture.get();

			do {

				if (response.isFailure()) {
					discoveryFailed(response);
					return;
				}

				JSONObject resources = response.getBody();

				// A body without an id queues nothing for that page, and paging continues.
				if (resources.has("id")) {

					resources.put("webAppId", appId);

					String id = resources.getString("id");

					// Appends /backups to both id and type; for example, an id ending in
					// /sites/app1 becomes /sites/app1/backups. This keeps the record's id distinct
					// from the id it was built from.
					resources.put("id", id + "/backups");

					resources.put("type", resources.get("type") + "/backups");

					addAzureParams(accountId, resources);

					dataQueue.add(resources);
				}
			} while ((response = response.nextPage()) != null);

		} catch (ExecutionException | CancellationException | InterruptedException e) {
			discoveryFailed("Microsoft.Web/sites/backups", e);
		} catch (Exception e) {
			discoveryFailed("Microsoft.Web/sites/backups", e);
		}
	}
}
