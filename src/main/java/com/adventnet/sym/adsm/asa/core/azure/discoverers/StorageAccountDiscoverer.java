/*
 * Lists every storage account in a subscription, page by page, and for each account queues the
 * account, its blob service properties, its blob, file, queue and table listings, per-share,
 * per-queue and per-table ACLs, and the blob, queue and table service logs. Management calls go
 * through AzureGetResourceTask with the context's authorization policy. ACL and log calls are
 * signed with an AzureSharedKeyAuthPolicy built from the account's first key, which
 * discoverListKeys fetches before the per-service loop. Every request is submitted to the
 * context's executor and awaited at once with get(), so the calls for one account run one after
 * another. Each helper catches and reports its own failures through discoveryFailed with a
 * resource type string.
 */
package com.adventnet.sym.adsm.asa.core.azure.discoverers;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.azure.AzureApiSource;
import com.adventnet.sym.adsm.asa.core.azure.AzureDiscovererContext;
import com.adventnet.sym.adsm.asa.core.azure.AzureGetResourceTask;
import com.adventnet.sym.adsm.asa.core.azure.AzurePagedResponse;
import com.adventnet.sym.adsm.asa.core.azure.auth.AzureSharedKeyAuthPolicy;
import com.adventnet.sym.adsm.asa.http.HttpClient;
import com.adventnet.sym.adsm.asa.http.HttpRequest;
import com.adventnet.sym.adsm.asa.http.HttpResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * Holds no state for a run apart from apiSource, so the account id, context and queue are passed
 * down through each method call.
 */
public class StorageAccountDiscoverer extends AzureResourceDiscoverer {

  private final AzureApiSource apiSource;
  /**
   * Builds a fresh SimpleDateFormat on every call because instances of that class must not be
   * shared between threads. The output is a day name, two-digit day, month abbreviation,
   * four-digit year, 24-hour time and the zone GMT, and it fills the x-ms-date or Date header of
   * each signed request.
   */
  private static final Supplier<String> GET_ACL_DATE_TIME = () -> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    return dateFormat.format(new Date());
  };

  public StorageAccountDiscoverer(AzureApiSource apiSource) {
    this.apiSource = apiSource;
  }

  @Override
  public void discoverResources(Long accountId, String subscriptionId, AzureDiscovererContext context, DataQueue dataQueue) {
    String apiUrl = apiSource.listStorageAccounts(subscriptionId);

    try {
      // Only the first page is fetched through the executor. Later pages come from
      // response.nextPage() on this thread, and the loop ends when that returns null.
      Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
      AzurePagedResponse response = responseFuture.get();
      do {

        // A failed page is reported with the response and ends the listing, so accounts already
        // queued stay queued but no further page is read.
        if (response.isFailure()) {
          discoveryFailed(response);
          break;
        }

        JSONArray resources = response.getValue();

        for (int i = 0; i < resources.length(); i++) {
          JSONObject resource = resources.getJSONObject(i);
          addAzureParams(accountId, resource);
          dataQueue.add(resource);
          // Runs synchronously for each account, so the next account is not handled until all of
          // this account's service, ACL and log calls have returned.
          discoverStorageServices(accountId, context, dataQueue, resource);
        }
      } while ((response = response.nextPage()) != null);
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed("Microsoft.Storage/storageAccounts", e);
    }
    catch (Exception e) {
      // Catches everything else, such as a JSONException from an account entry missing "id" or
      // "name", and reports it under the account type. Such an error ends the listing for the
      // remaining accounts.
      discoveryFailed("Microsoft.Storage/storageAccounts", e);
    }
  }

  public void discoverStorageServices(Long accountId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject storageAccount) {
    // These getString calls are outside any try, so a missing "id" or "name" propagates to
    // discoverResources.
    String storageAccId = storageAccount.getString("id");
    String storageAccName = storageAccount.getString("name");
    // Blob service properties use the management authorization, so they are fetched even when the
    // key lookup below fails.
    getBlobServiceProperties(accountId, storageAccId, context, dataQueue);
    // The keys are fetched once per account and shared by every ACL and log call below. A null
    // result makes those helpers return without sending a request.
    AzureSharedKeyAuthPolicy sharedKeyAuthPolicy = discoverListKeys(context, storageAccount);
    // The four services are handled in this fixed order, each inside its own try, so a failure in
    // one does not skip the others.
    for (String service: Arrays.asList("blob", "file", "queue", "table")) {
      String apiUrl = apiSource.listStorageAccountServicesApi(storageAccId, service);
      // For example, the queue pass reports failures as
      // "Microsoft.Storage/storageServices/list/queue".
      String SERVICE_TYPE = "Microsoft.Storage/storageServices/list/"+service;

      try {
        Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
        AzurePagedResponse response = responseFuture.get();
        do {

          if (response.isFailure()) {
            discoveryFailed(SERVICE_TYPE, response);
            // Inside a do-while, continue jumps to the loop condition, so a failed page still
            // moves on to response.nextPage() instead of ending the loop.
            continue;
          }

          JSONArray resources = response.getValue();

          for (int i = 0; i < resources.length(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            // storageId links each child record back to its storage account.
            resource.put("storageId", storageAccId);
            addAzureParams(accountId, resource);
            // File shares and blob containers are queued themselves. Queues and tables are not,
            // and only their ACL records reach the queue through getQueueAcl and getTableAcl.
            switch (service) {
              case "file":
                dataQueue.add(resource);
                getShareAcl(accountId, storageAccName, storageAccId, context, dataQueue, resource, sharedKeyAuthPolicy);
                break;
              case "blob":
                dataQueue.add(resource);
                break;
              case "queue":
                getQueueAcl(accountId, storageAccName, storageAccId, context, dataQueue, resource, sharedKeyAuthPolicy);
                break;
              case "table":
                getTableAcl(accountId, storageAccName, storageAccId, context, dataQueue, resource, sharedKeyAuthPolicy);
                break;
              default:
                break;
            }
          }

          // Runs once for each page of a blob, queue or table listing, so a listing with two pages
          // requests the same service log twice. File services never get a log request.
          if (!service.equals("file")) {
            getStorageLog(accountId, storageAccName, storageAccId, context, dataQueue, sharedKeyAuthPolicy, service);
          }
        } while ((response = response.nextPage()) != null);
      }
      catch (ExecutionException | CancellationException | InterruptedException e) {
        discoveryFailed(SERVICE_TYPE, e);
      }
      catch (Exception e) {
        discoveryFailed(SERVICE_TYPE, e);
      }
    }
  }

  /**
   * Reads a single non-paged object, so the body comes from getBody() rather than getValue(). It
   * is tagged with storageId before queuing.
   */
  public void getBlobServiceProperties(Long accountId, String storageAccId, AzureDiscovererContext context, DataQueue dataQueue) {
    String apiUrl = apiSource.getBlobServiceProperties(storageAccId);

    try {
      Future<AzurePagedResponse> responseFuture = context.getExecutorService().submitTask(new AzureGetResourceTask(apiUrl, context.getHttpClient(), context.getAuthorizationPolicy()));
      AzurePagedResponse response = responseFuture.get();

      if (response.isFailure()) {
        discoveryFailed("Microsoft.Storage/storageAccounts/blobServices", response);
      }
      else {
        JSONObject serviceProperties = response.getBody();
        serviceProperties.put("storageId", storageAccId);
        addAzureParams(accountId, serviceProperties);
        dataQueue.add(serviceProperties);
      }
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/blobServices", e);
    }
    catch (Exception e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/blobServices", e);
    }
  }

  /**
   * Sends a POST to the account's list-keys endpoint. A 200 body is parsed as JSON. Any other code
   * throws an IOException whose message is JSON, for example {"code":403,"error":"<body>"}, and
   * get() then rethrows it wrapped in an ExecutionException.
   */
  public AzureSharedKeyAuthPolicy discoverListKeys(AzureDiscovererContext context, JSONObject storageAccount) {
    String accountName = storageAccount.getString("name");
    String apiUrl = apiSource.listStorageAccountKeys(storageAccount.getString("id"));

    try {
      HttpClient client = context.getHttpClient();
      Future<JSONObject> responseFuture = context.getExecutorService().submitTask(() -> {
        HttpRequest httpRequest = new HttpRequest(apiUrl, "POST");
        httpRequest.addAuthorizationPolicy(context.getAuthorizationPolicy());

        // The try-with-resources closes the HTTP response whether the body is parsed or an error
        // is thrown.
        try (HttpResponse httpResponse = client.send(httpRequest)) {
          int code = httpResponse.getResponseCode();
          String responseBody = httpResponse.getResponseBody();
          if(code == 200) {
            return new JSONObject(responseBody);
          }
          else {
            JSONObject error = new JSONObject();
            error.put("code", code);
            error.put("error", responseBody);
            throw new IOException(error.toString());
          }
        }
      });

      JSONObject response = responseFuture.get();
      JSONArray keys = response.optJSONArray("keys");
      // Only the first key is used. If "keys" is absent, optJSONArray yields null and the
      // NullPointerException that follows is reported by the generic catch.
      String value = keys.getJSONObject(0).getString("value");
      return new AzureSharedKeyAuthPolicy(accountName, value);
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/listKeys", e);
    }
    catch (Exception e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/listKeys", e);
    }
    // Reached only after a failure has been reported, and callers treat the null as "skip signed
    // requests".
    return null;
  }

  /**
   * Builds a storage-service GET addressed by account name and share name. The request carries the
   * x-ms-version and x-ms-date headers and is signed with the shared key. GetAcl turns the XML
   * reply into JSON.
   */
  public void getShareAcl(Long accountId, String storageAccName, String storageAccId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject fileResource, AzureSharedKeyAuthPolicy sharedKeyAuthPolicy) {
    String id = fileResource.getString("id");
    String name = fileResource.getString("name");
    String apiUrl = apiSource.getShareAclApi(storageAccName, name);

    try {
      HttpClient client = context.getHttpClient();

      HttpRequest request = new HttpRequest(apiUrl, "GET");
      request.addRequestHeaders("x-ms-version", "2015-02-21");
      request.addRequestHeaders("x-ms-date", GET_ACL_DATE_TIME.get());
      // Without a key the method returns quietly, and nothing is reported or queued for this
      // share.
      if (sharedKeyAuthPolicy == null) {
        return;
      }
      request.addAuthorizationPolicy(sharedKeyAuthPolicy);

      Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new GetAcl(client, request));
      JSONObject resource = responseFuture.get();
      // The suffix keeps the ACL record's id distinct from the share's own, for example
      // ".../shares/s1" becomes ".../shares/s1/getShareAcl".
      resource.put("id", id + "/getShareAcl");
      resource.put("name", name);
      resource.put("type", "Microsoft.Storage/storageAccounts/fileServices/shares/getShareAcl");
      resource.put("storageId", storageAccId);
      addAzureParams(accountId, resource);
      dataQueue.add(resource);
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/fileServices/shares/getShareAcl", e);
    }
    catch (Exception e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/fileServices/shares/getShareAcl", e);
    }
  }

  /**
   * Works the same way as getShareAcl, but for a queue entry. Here the queue itself is never
   * queued, so this ACL record is the only output for the queue.
   */
  public void getQueueAcl(Long accountId, String storageAccName, String storageAccId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject queueResource, AzureSharedKeyAuthPolicy sharedKeyAuthPolicy) {
    String id = queueResource.getString("id");
    String name = queueResource.getString("name");
    String apiUrl = apiSource.getQueueAclApi(storageAccName, name);

    try {
      HttpClient client = context.getHttpClient();

      HttpRequest request = new HttpRequest(apiUrl, "GET");
      request.addRequestHeaders("x-ms-version", "2015-02-21");
      request.addRequestHeaders("x-ms-date", GET_ACL_DATE_TIME.get());
      if (sharedKeyAuthPolicy == null) {
        return;
      }
      request.addAuthorizationPolicy(sharedKeyAuthPolicy);

      Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new GetAcl(client, request));
      JSONObject resource = responseFuture.get();
      resource.put("id", id + "/getQueueAcl");
      resource.put("name", name);
      resource.put("type", "Microsoft.Storage/storageAccounts/queueServices/queues/getQueueAcl");
      resource.put("storageId", storageAccId);
      addAzureParams(accountId, resource);
      dataQueue.add(resource);
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/queueServices/queues/getQueueAcl", e);
    }
    catch (Exception e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/queueServices/queues/getQueueAcl", e);
    }
  }

  /**
   * Works the same way as the queue variant, but sends the timestamp in a Date header and asks for
   * an XML reply with full metadata. The queueResource parameter holds a table entry.
   */
  public void getTableAcl(Long accountId, String storageAccName, String storageAccId, AzureDiscovererContext context, DataQueue dataQueue, JSONObject queueResource, AzureSharedKeyAuthPolicy sharedKeyAuthPolicy) {
    String id = queueResource.getString("id");
    String name = queueResource.getString("name");
    String apiUrl = apiSource.getTableAclApi(storageAccName, name);

    try {
      HttpClient client = context.getHttpClient();

      HttpRequest request = new HttpRequest(apiUrl, "GET");
      request.addRequestHeaders("x-ms-version", "2015-02-21");
      request.addRequestHeaders("Date", GET_ACL_DATE_TIME.get());
      request.addRequestHeaders("Accept", "application/xml;odata=fullmetadata");
      if (sharedKeyAuthPolicy == null) {
        return;
      }
      request.addAuthorizationPolicy(sharedKeyAuthPolicy);

      Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new GetAcl(client, request));
      JSONObject resource = responseFuture.get();
      resource.put("id", id + "/getTableAcl");
      resource.put("name", name);
      resource.put("type", "Microsoft.Storage/storageAccounts/tableServices/tables/getTableAcl");
      resource.put("storageId", storageAccId);
      addAzureParams(accountId, resource);
      dataQueue.add(resource);
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/tableServices/tables/getTableAcl", e);
    }
    catch (Exception e) {
      discoveryFailed("Microsoft.Storage/storageAccounts/tableServices/tables/getTableAcl", e);
    }
  }

  /**
   * Fetches one service's log data for the account with the shared key and tags it with an id and
   * type per service. It runs for blob, queue and table.
   */
  public void getStorageLog(Long accountId, String storageAccName, String storageAccId, AzureDiscovererContext context, DataQueue dataQueue, AzureSharedKeyAuthPolicy sharedKeyAuthPolicy, String service) {
    String apiUrl = apiSource.getStorageLogApi(storageAccName, service);
    // For example, "blob" is reported as "Microsoft.Storage/storageServices/logs/blob".
    String SERVICE_TYPE = "Microsoft.Storage/storageServices/logs/" + service;

    try {
      HttpClient client = context.getHttpClient();

      HttpRequest request = new HttpRequest(apiUrl, "GET");
      request.addRequestHeaders("x-ms-version", "2020-08-04");
      request.addRequestHeaders("Date", GET_ACL_DATE_TIME.get());
      if (sharedKeyAuthPolicy == null) {
        return;
      }
      request.addAuthorizationPolicy(sharedKeyAuthPolicy);

      Future<JSONObject> responseFuture = context.getExecutorService().submitTask(new GetAcl(client, request));
      JSONObject resource = responseFuture.get();
      // The record's name is the storage account's name, since the log belongs to the account
      // rather than to a single queue or table.
      resource.put("name", storageAccName);
      // Any other service name falls to default and keeps whatever id and type the parsed XML
      // supplied.
      switch (service) {
        case "queue":
          resource.put("id", storageAccId + "/queueLogs");
          resource.put("type", "Microsoft.Storage/storageAccounts/queueServices/queues/queueLogs");
          break;
      case "blob":
        resource.put("id", storageAccId + "/blobLogs");
        resource.put("type", "Microsoft.Storage/storageAccounts/blobServices/blob/blobLogs");
        break;
      case "table":
        resource.put("id", storageAccId + "/tableLogs");
        resource.put("type", "Microsoft.Storage/storageAccounts/tableServices/tables/tableLogs");
        break;
        default:
          break;
      }
      resource.put("storageId", storageAccId);
      addAzureParams(accountId, resource);
      dataQueue.add(resource);
    }
    catch (ExecutionException | CancellationException | InterruptedException e) {
      discoveryFailed(SERVICE_TYPE, e);
    }
    catch (Exception e) {
      discoveryFailed(SERVICE_TYPE, e);
    }
  }

  /**
   * Callable used by the ACL and log helpers. It sends a ready, signed request on the executor and
   * returns the reply converted from XML to JSON.
   */
  private static final class GetAcl implements Callable<JSONObject> {

    private final HttpClient client;
    private final HttpRequest request;

    public GetAcl(HttpClient client, HttpRequest request) {
      this.client = client;
      this.request = request;
    }

    @Override
    public JSONObject call() throws Exception {
      // The request is sent exactly as the caller built it, with its headers and signing policy.
      HttpResponse response = client.send(request);

        int code = response.getResponseCode();
        String responseBody = response.getResponseBody();

        if (code == 200) {
          // org.json's XML.toJSONObject turns the XML tree into nested JSON objects keyed by
          // element name, so the root element becomes the single top-level key.
          return XML.toJSONObject(responseBody);
        }
        else {
          JSONObject error = new JSONObject();
          error.put("code", code);
          error.put("error", responseBody);
          // A non-200 reply becomes an IOException carrying the code and body as JSON, which the
          // caller receives wrapped in an ExecutionException.
          throw new IOException(error.toString());
        }
    }
  }
}
