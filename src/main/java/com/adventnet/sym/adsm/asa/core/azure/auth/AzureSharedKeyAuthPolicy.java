/*
 * Builds the SharedKey Authorization header for a request by forming a string to sign from the
 * request's method, headers, path and query, then signing it with HMAC-SHA256 under the decoded
 * account key. Hosts that contain ".table." get the short form: method, Content-MD5, Content-Type,
 * x-ms-date and the resource with only comp kept. All other hosts get the long form: eleven
 * standard headers, then the sorted x-ms- headers, then the resource with every query parameter.
 * Header names are matched case-insensitively, and a missing header counts as an empty value.
 */
package com.adventnet.sym.adsm.asa.core.azure.auth;

import com.adventnet.sym.adsm.asa.http.AuthorizationPolicy;
import com.adventnet.sym.adsm.asa.http.HttpRequest;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs storage-service requests (blob, file, queue, table) with the storage account's access key:
 * the "SharedKey account:signature" Authorization header over the canonical headers and resource.
 * The request must carry its x-ms-date header before it is signed.
 */
public class AzureSharedKeyAuthPolicy implements AuthorizationPolicy {

    private final String accountName;
    private final byte[] accountKey;

    public AzureSharedKeyAuthPolicy(String accountName, String accountKey) {
        this.accountName = accountName;
        // The key is Base64-decoded once here, so a key that is not valid Base64 fails at
        // construction rather than at signing.
        this.accountKey = Base64.getDecoder().decode(accountKey);
    }

    @Override
    public void addAuthorization(HttpRequest request) {
        URI uri = URI.create(request.getEndpoint());
        Map<String, String> headers = request.getRequestHeaders();
        String stringToSign;
        // The service is told apart only by the host name, so a custom domain without ".table."
        // gets the long form.
        boolean tableService = uri.getHost() != null && uri.getHost().contains(".table.");
        if (tableService) {
            // The table service signs only the date and the resource, with ?comp kept.
            String resource = "/" + accountName + uri.getRawPath();
            // Its value comes from queryParams, which has already decoded it.
            String comp = queryParams(uri).get("comp");
            if (comp != null) {
                resource += "?comp=" + comp;
            }
            stringToSign = request.getRequestMethod() + "\n"
                    + header(headers, "Content-MD5") + "\n"
                    + header(headers, "Content-Type") + "\n"
                    + header(headers, "x-ms-date") + "\n"
                    + resource;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append(request.getRequestMethod()).append('\n');
            for (String name : new String[] {"Content-Encoding", "Content-Language", "Content-Length", "Content-MD5",
                    "Content-Type", "Date", "If-Modified-Since", "If-Match", "If-None-Match", "If-Unmodified-Since", "Range"}) {
                String value = header(headers, name);
                // A body length of 0 is signed as an empty line, so a request without a body and
                // one with a zero length sign the same.
                if ("Content-Length".equals(name) && "0".equals(value)) {
                    value = "";
                }
                sb.append(value).append('\n');
            }
            // The names are lower-cased before they go into the TreeMap, so it sorts them in
            // lower-case order. For example, X-MS-Version and x-ms-date come out as x-ms-date,
            // then x-ms-version.
            TreeMap<String, String> msHeaders = new TreeMap<>();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String name = entry.getKey().toLowerCase();
                if (name.startsWith("x-ms-")) {
                    msHeaders.put(name, entry.getValue() == null ? "" : entry.getValue().trim());
                }
            }
            msHeaders.forEach((name, value) -> sb.append(name).append(':').append(value).append('\n'));
            sb.append('/').append(accountName).append(uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath());
            // Each parameter goes on its own line as name:value, with no newline after the last
            // one. For example, "?restype=container&comp=list" yields
            // "\ncomp:list\nrestype:container".
            queryParams(uri).forEach((name, value) -> sb.append('\n').append(name).append(':').append(value));
            stringToSign = sb.toString();
        }
        request.addRequestHeaders("Authorization", "SharedKey " + accountName + ":" + sign(stringToSign));
    }

    private String sign(String stringToSign) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(accountKey, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(stringToSign.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            // A signing failure is rethrown unchecked, so addAuthorization needs no throws clause.
            throw new IllegalStateException("Unable to sign the storage request", e);
        }
    }

    private static String header(Map<String, String> headers, String name) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue() == null ? "" : entry.getValue();
            }
        }
        // A missing header signs as an empty line, never as "null".
        return "";
    }

    /** Query parameters with lower-case names, sorted by name; repeated names join their values with ','. */
    private static TreeMap<String, String> queryParams(URI uri) {
        TreeMap<String, String> params = new TreeMap<>();
        String query = uri.getRawQuery();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int idx = pair.indexOf('=');
            // A pair without '=' becomes a name with an empty value. For example,
            // "include=a&include=b&Flag" gives flag with an empty value and include with "a,b".
            String name = URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), StandardCharsets.UTF_8).toLowerCase();
            String value = idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), StandardCharsets.UTF_8);
            params.merge(name, value, (a, b) -> a + "," + b);
        }
        return params;
    }
}
