/*
 * Collects the IAM credential report for one account and queues one record per user.
 * discoverResources first sends GenerateCredentialReport through generate_report and then sends
 * GetCredentialReport. Both calls are signed for iam in us-east-1 and run as an AwsGetResourceTask
 * on the context's executor, and each blocks on its future. parseResult Base64-decodes the report
 * content, reads it as CSV, blanks placeholder values and adds resourceName, resourceId, awsGenId,
 * ownerId and region. discoverResources then tags each record with addAwsParams and adds it to the
 * DataQueue. A failed call or parse is logged and ends the run with nothing queued, because
 * parsing finishes before the first add.
 */
package com.adventnet.sym.adsm.asa.core.aws.discoverers.iam;

import com.adventnet.sym.adsm.asa.core.DataQueue;
import com.adventnet.sym.adsm.asa.core.aws.AwsDiscovererContext;
import com.adventnet.sym.adsm.asa.core.aws.AwsGetResourceTask;
import com.adventnet.sym.adsm.asa.core.aws.AwsResources;
import com.adventnet.sym.adsm.asa.core.aws.AwsUniqueIdBuilder;
import com.adventnet.sym.adsm.asa.core.aws.ErrorUtil;
import com.adventnet.sym.adsm.asa.core.aws.authorization.AwsAuthorizationPolicy;
import com.adventnet.sym.adsm.asa.core.aws.discoverers.AwsResourceDiscoverer;
import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;

import java.util.Base64;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.CDL;
import org.json.JSONArray;
import org.json.JSONObject;

public class CredentialReportDiscoverer extends AwsResourceDiscoverer {
    @Override
    public void discoverResources(AwsDiscovererContext context, DataQueue dataQueue) {
        logger.info("Discovery started: Credential Report");

        final String endpoint = IamConstants.ENDPOINT;
        //Generate Credential Report needs to be executed before performing Get Credential Report
        generate_report(context);
        AwsHttpRequest request;
        Future<JSONObject> resultFuture;
        JSONObject result;

        try {
            request = new AwsHttpRequest(endpoint, "POST");
            request.setQueryParameter("Action", IamConstants.Actions.GetCredentialReport.name());
            request.setQueryParameter("Version", IamConstants.API_VERSION);
            request.setAuthorizationPolicy(new AwsAuthorizationPolicy(IamConstants.SERVICE_SIGNING_NAME, "us-east-1", context.getAccount().getCredential()));

            resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
            try {
                // requireNonNull turns a null response into a RuntimeException, so it goes through
                // the same catch as a failed or interrupted call.
                result = Objects.requireNonNull(resultFuture.get());
            } catch (InterruptedException | ExecutionException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e, IamConstants.SERVICE_SIGNING_NAME, "us-east-1", IamConstants.Actions.GetCredentialReport.name());
                return;
            }

            JSONArray Report = parseResult(result, context.getAccount().getAccountId());

            for (int i = 0; i < Report.length(); i++) {
                JSONObject resource = Report.getJSONObject(i);
                addAwsParams(resource, AwsResources.CREDENTIAL_REPORT, context.getAccount().getId());
                dataQueue.add(resource);
            }

            logger.info("Discovery ended: Credential Report");
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    /**
     * Asks IAM to build the credential report. Only completion matters here, and the response body
     * is not read. A failure is only logged, so discoverResources still goes on to send
     * GetCredentialReport.
     */
    public void generate_report(AwsDiscovererContext context) {
        final String endpoint = IamConstants.ENDPOINT;
        AwsHttpRequest request;
        Future<JSONObject> resultFuture;
        JSONObject result;

        try {
            request = new AwsHttpRequest(endpoint, "POST");
            request.setQueryParameter("Action", IamConstants.Actions.GenerateCredentialReport.name());
            request.setQueryParameter("Version", IamConstants.API_VERSION);
            request.setAuthorizationPolicy(new AwsAuthorizationPolicy(IamConstants.SERVICE_SIGNING_NAME, "us-east-1", context.getAccount().getCredential()));

            resultFuture = context.getExecutorService().submitTask(new AwsGetResourceTask(request, context.getHttpClient()));
            try {
                result = Objects.requireNonNull(resultFuture.get());
            } catch (InterruptedException | ExecutionException | RuntimeException e) {
                ErrorUtil.printExceptionMessage(e, IamConstants.SERVICE_SIGNING_NAME, "us-east-1", IamConstants.Actions.GenerateCredentialReport.name());
                return;
            }
        } catch (Exception e) {
            logger.error("Failure while discovering resources.", e);
        }
    }

    private JSONArray parseResult(JSONObject result, String accountId) {
        JSONArray reportList = new JSONArray();
        // A missing result element returns an empty array, so the caller queues nothing.
        JSONObject reportSet = result.optJSONObject("GetCredentialReportResponse").optJSONObject("GetCredentialReportResult");

        if (null == reportSet) {
            return reportList;
        }

        String encodedContent = reportSet.optString("Content");

        // Content holds the report as Base64 text. The decoded bytes become a String in the
        // platform default charset. CDL treats the first CSV line as column names, so each later
        // line becomes a JSONObject keyed by those names.
        byte[] decodedBytes = Base64.getDecoder().decode(encodedContent);
        String decodedContent = new String(decodedBytes);
        JSONArray reportItems = CDL.toJSONArray(decodedContent);

        // CDL returns null for content with no header row or no data rows.
        if (null == reportItems) {
            return reportList;
        }
        for (Object temp : reportItems) {
            JSONObject reportObj = (JSONObject) temp;
            // The user column is required. A row without it throws, and the whole report is
            // dropped.
            String user = reportObj.getString("user");

            Iterator<String> keys = reportObj.keys();
            while (keys.hasNext()) {
                String keyValue = keys.next();
                String valueString = reportObj.getString(keyValue);
                // Placeholders are matched by substring and replaced with empty strings. For
                // example, a column holding N/A becomes empty, while other values are kept as they
                // are.
                if (valueString.contains("not_supported") || valueString.contains("N/A") || valueString.contains("no_information")) {
                    reportObj.put(keyValue, "");
                }
            }

            // The id uses the raw user value, so the root row is keyed by <root_account> even
            // though its display name is rewritten below.
            String awsGenId = new AwsUniqueIdBuilder().withAccountId(accountId).withRegion("us-east-1")
                    .withService(IamConstants.SERVICE_SIGNING_NAME)
                    .withResourceType("credential-report")
                    .withResourceName(user)
                    .build();

            // The root row gets a readable name that includes the account id. For example, account
            // 123456789012 gives Root (123456789012). Other users keep their names.
            String userName = user.equals("<root_account>") ? "Root (" + accountId + ")" : user;
            reportObj.put("resourceName", userName);
            // resourceId comes from the arn column, and a row without that column throws.
            reportObj.put("resourceId", reportObj.getString("arn"));
            reportObj.put("awsGenId", awsGenId);
            reportObj.put("ownerId", accountId);
            reportObj.put("region", "aws-global");

            reportList.put(reportObj);
        }
        return reportList;
    }
}
