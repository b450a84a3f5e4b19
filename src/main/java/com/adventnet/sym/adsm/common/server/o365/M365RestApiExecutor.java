/*
 * Strips every licence from a Microsoft 365 account. A GET on the user's licenseDetails collects
 * the skuId of each licence. A POST to assignLicense then removes all of them and adds none. The
 * token and the user URL come from the tenant of the given directory domain.
 */
package com.adventnet.sym.adsm.common.server.o365;

import com.adventnet.sym.adsm.auditing.server.cloudaudit.AzureAPI;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSConstants;
import com.adventnet.sym.adsm.auditing.server.cloudaudit.CDSManager;
import com.adventnet.sym.adsm.common.server.O365MgmtHandler;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Changes made to Microsoft 365 accounts through the Graph API of the tenant's cloud
 * configuration: its "users" URL and its token.
 */
public class M365RestApiExecutor {

    /**
     * Removes every licence of the account. Gives the text of o365.mgmt.common.success, or the
     * error the service answered.
     */
    public static String revokeLicense(String o365UserObjectId, long waadDomainId) throws Exception {
        AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
        String tenant = O365MgmtHandler.getWaadTenantId(waadDomainId);
        String token = AzureAPI.getInstance().getOauthToken(tenant, CDSConstants.microsoftAPICDSTypeId, CDSConstants.DEFAULT_PLAN);
        String userUrl = CDSManager.getInstance().getCdsUrl(CDSConstants.microsoftAPICDSTypeId, CDSConstants.DEFAULT_PLAN, "users") + "/" + o365UserObjectId;
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> licences = client.send(HttpRequest.newBuilder(URI.create(userUrl + "/licenseDetails")).header("Authorization", "Bearer " + token)
                .GET().build(), HttpResponse.BodyHandlers.ofString());
        // A non-200 answer returns the service's body as the result, with no exception, so the
        // caller receives the error text in place of the success text.
        if (licences.statusCode() != 200) {
            return licences.body();
        }
        JSONArray skuIds = new JSONArray();
        JSONArray details = new JSONObject(licences.body()).optJSONArray("value");
        // If the reply has no "value" array, skuIds stays empty and assignLicense is sent with
        // nothing to remove.
        for (int i = 0; details != null && i < details.length(); i++) {
            skuIds.put(details.getJSONObject(i).getString("skuId"));
        }
        // With two licences the body is {"addLicenses":[],"removeLicenses":["id1","id2"]}.
        String body = new JSONObject().put("addLicenses", new JSONArray()).put("removeLicenses", skuIds).toString();
        HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(userUrl + "/assignLicense")).header("Authorization", "Bearer " + token)
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
        // Only status 200 counts as success. Any other status returns the response body unchanged.
        return response.statusCode() == 200 ? rb.getString("o365.mgmt.common.success") : response.body();
    }
}
