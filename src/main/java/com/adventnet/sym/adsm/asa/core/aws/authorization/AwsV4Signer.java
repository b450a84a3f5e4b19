/*
 * Signs an HTTP request in place with the AWS Signature Version 4 scheme by adding date, optional
 * content-hash and Authorization headers. sign first sets the headers that must be covered, then
 * builds the canonical request from method, path, query, headers and payload hash, hashes it into
 * the string to sign, and applies an HMAC with a signing key derived from the secret, date, region
 * and service. Derived keys are cached per credential, region and service for reuse within the
 * same day. The signedHeaders field carries the header list from canonicalization to the
 * Authorization header, so one sign call must finish both steps, which the synchronized sign
 * ensures.
 */
package com.adventnet.sym.adsm.asa.core.aws.authorization;

import com.adventnet.sym.adsm.asa.core.aws.http.AwsHttpRequest;
import com.adventnet.sym.adsm.asa.utils.FIFOCache;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Represents a signer which signs requests using the AWS V4 Signature algorithm
 */
public class AwsV4Signer implements AwsSigner {

    // headers which are left out of the signature
    private static final List<String> LIST_OF_HEADERS_TO_IGNORE_IN_LOWER_CASE = Arrays.asList("connection", "x-amzn-trace-id");

    private final String accessKey;
    private final String secretKey;
    /**
     * Each value pairs the signing time in epoch milliseconds with the key derived for it, so
     * getSigningKey can judge whether the key is still from the same day.
     */
    private final FIFOCache<String, Pair<Long,byte[]>> signingKeyCache = new FIFOCache<>(100);

    /**
     * Written by getSignedHeadersString while the canonical request is built and read afterwards
     * by buildAuthorizationString in the same sign call.
     */
    private String signedHeaders;


    /**
     * Constructs an instance of this class with the specified credentials.
     * @param accessKey the access key to use
     * @param secretKey the secret key to use
     */
    public AwsV4Signer(String accessKey, String secretKey) {
        this.accessKey = accessKey;
        this.secretKey = secretKey;
    }

    @Override
    public synchronized void sign(AwsHttpRequest request, AwsSigningParams signingParams) throws NoSuchAlgorithmException, InvalidKeyException {
        // Set before canonicalization so the date header is part of the signed headers and matches
        // the date in the string to sign.
        request.setHeader(SignConstants.X_AMZ_DATE, signingParams.getFormattedSigningDateTime());

        // A missing payload is hashed as the empty string, so bodyless requests still get a valid
        // content hash.
        String payload = request.getEncodedPayload() == null ? "" : request.getEncodedPayload();
        String contentSha256 = calculateContentHash(payload);

        String service = signingParams.getServiceName();
        // Only POST requests and the s3 service carry the content-hash header, and it is added
        // before canonicalization so it is signed too.
        if ("POST".equalsIgnoreCase(request.getMethod()) || service.equalsIgnoreCase("s3")) {
            request.setHeader(SignConstants.X_AMZ_CONTENT_SHA256, contentSha256);
        }

        String canonicalRequest = getCanonicalRequest(request, contentSha256);
        String stringToSign = getStringToSign(signingParams, canonicalRequest);

        String signature = calculateSignature(stringToSign, signingParams);

        request.setHeader(SignConstants.AUTHORIZATION, buildAuthorizationString(signature, signingParams));
    }

    private String calculateContentHash(String payload) throws NoSuchAlgorithmException {
        return SigningUtils.bytesToHex(HashAlgorithm.SHA256hash(payload));
    }

    private String getCanonicalRequest(AwsHttpRequest request, String contentSha256) {
        // Each header line ends with a newline, so the separator appended after the header block
        // leaves the empty line the V4 format expects before the signed-header list.
        return request.getMethod() + "\n" +
                getCanonicalResourcePath(request.getEndpoint().getPath(), true) + "\n" +
                getCanonicalQueryString(request) + "\n" +
                getCanonicalHeaderString(request) + "\n" +
                getSignedHeadersString(request) + "\n" +
                contentSha256;
    }

    /**
     * Returns the canonicalized header string: all the necessary headers and their values, ordered by header name.
     */
    protected String getCanonicalHeaderString(AwsHttpRequest request) {
        List<String> sortedHeaders = new ArrayList<>(request.getHeaders().keySet());
        // Headers are sorted case-insensitively and then lowercased, so the order matches
        // lowercase sorting and getSignedHeadersString produces the same order.
        sortedHeaders.sort(String.CASE_INSENSITIVE_ORDER);

        Map<String, String> headers = request.getHeaders();

        StringBuilder builder = new StringBuilder();
        for (String header : sortedHeaders) {
            if (LIST_OF_HEADERS_TO_IGNORE_IN_LOWER_CASE.contains(header.toLowerCase())) {
                continue;
            }

            String key = header.toLowerCase();
            String value = headers.get(header);
            SigningUtils.removeContiguousWhiteSpace(builder, key);
            builder.append(":");
            // A header with a null value still appears, as "name:" with nothing after the colon.
            if (value != null) {
                SigningUtils.removeContiguousWhiteSpace(builder, value);
            }
            builder.append("\n");
        }

        return builder.toString();
    }

    /**
     * Returns the canonicalized query string (query-parameters sorted by key-name -> encoded).
     */
    private String getCanonicalQueryString(AwsHttpRequest request) {
        // When parameters are sent as the payload they are covered by the content hash, so the
        // canonical query string is empty.
        if (request.useParamAsPayload()) {
            return "";
        }

        SortedMap<String, List<String>> sorted = new TreeMap<>();
        for (Map.Entry<String, List<String>> param : request.getQueryParameters().entrySet()) {
            String k = param.getKey();
            List<String> v = param.getValue();

            String encodedParamName = URLUtil.urlEncode(k, false);
            List<String> encodedValues = new ArrayList<>(v.size());

            for (String value : v) {
                encodedValues.add(URLUtil.urlEncode(value, false));
            }
            // Values are sorted after encoding; for example b=x&a=2&a=1 becomes a=1&a=2&b=x.
            Collections.sort(encodedValues);

            sorted.put(encodedParamName, encodedValues);
        }

        StringBuilder result = new StringBuilder();
        //now construct
        for (Map.Entry<String, List<String>> entry : sorted.entrySet()) {
            String key = entry.getKey();
            List<String> paramValues = entry.getValue();
            for (String value : paramValues) {
                if (result.length() > 0) result.append("&");
                result.append(key).append("=").append(value);
            }
        }

        return result.toString();
    }

    protected String getCanonicalResourcePath(String resourcePath, boolean urlEncode) {
        String value = resourcePath;
        if (urlEncode) {
            value = URLUtil.urlEncode(resourcePath, true);
            // Normalizing removes "." and ".." segments; if that leaves a trailing slash the
            // original path did not have, the next step strips it.
            URI normalize = URI.create(value).normalize();
            value = normalize.getRawPath();
            if (!resourcePath.endsWith("/") && value.endsWith("/")) {
                value = value.substring(0, value.length() - 1);
            }
        }

        // Guarantees a leading slash, so a path that ends up empty becomes "/".
        if (!value.startsWith("/")) {
            value = "/" + value;
        }

        return value;
    }

    protected String getSignedHeadersString(AwsHttpRequest request) {
        List<String> sortedHeaders = new ArrayList<>(request.getHeaders().keySet());
        sortedHeaders.sort(String.CASE_INSENSITIVE_ORDER);


        StringBuilder builder = new StringBuilder();
        for (String header : sortedHeaders) {
            // Uses the same ordering and exclusions as getCanonicalHeaderString so the
            // signed-header list names exactly the headers that were canonicalized.
            if (LIST_OF_HEADERS_TO_IGNORE_IN_LOWER_CASE.contains(header.toLowerCase())) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(";");
            }
            builder.append(header.toLowerCase());
        }

        // Kept for buildAuthorizationString, which needs the same list without recomputing it.
        signedHeaders = builder.toString();
        return signedHeaders;
    }

    private String getStringToSign(AwsSigningParams signingParams, String canonicalRequest) throws NoSuchAlgorithmException {
        return signingParams.getSigningAlgorithm() + "\n" +
                signingParams.getFormattedSigningDateTime() + "\n" +
                signingParams.getScope() + "\n" +
                SigningUtils.bytesToHex(HashAlgorithm.SHA256hash(canonicalRequest));
    }

    private String calculateSignature(String stringToSign, AwsSigningParams signingParams) throws NoSuchAlgorithmException, InvalidKeyException {
        byte[] signingKey = getSigningKey(signingParams);
        byte[] signature = HashAlgorithm.HmacSHA256(stringToSign, signingKey);
        return SigningUtils.bytesToHex(signature);
    }

    private byte[] getSigningKey(AwsSigningParams signingParams) throws NoSuchAlgorithmException, InvalidKeyException {
        // Keys are derived per credential, region and service; the date is checked separately
        // below against the cached timestamp.
        String cacheKey = accessKey + "_" + secretKey + "_" + signingParams.getRegionName() + "_" + signingParams.getServiceName();

        if (signingKeyCache.get(cacheKey).isPresent()) {
            Pair<Long, byte[]> signingKeyPair = signingKeyCache.get(cacheKey).get();
            // Both times are cut to whole days since the epoch, so a key cached at 23:59 is not
            // reused at 00:01 the next day, and the new key replaces the cached entry.
            long days = TimeUnit.MILLISECONDS.toDays(signingParams.getSigningDateTimeMilli()) -
                    TimeUnit.MILLISECONDS.toDays(signingKeyPair.getKey());
            if (days == 0) {
                return signingKeyPair.getValue();
            }
        }

        byte[] signingKey = getSignatureKey(secretKey, signingParams.getFormattedSigningDate(), signingParams.getRegionName(), signingParams.getServiceName());
        signingKeyCache.put(cacheKey, new ImmutablePair<>(signingParams.getSigningDateTimeMilli(), signingKey));
        return signingKey;
    }

    private String buildAuthorizationString(String signature, AwsSigningParams signingParams) {
        // The credential scope here must match the scope hashed into the string to sign, or the
        // signature will not verify.
        return signingParams.getSigningAlgorithm() + " "
                + "Credential=" + accessKey + "/" + signingParams.getScope() + ", "
                + "SignedHeaders=" + signedHeaders + ", "
                + "Signature=" + signature;
    }

    private byte[] getSignatureKey(String key, String dateStamp, String regionName, String serviceName) throws NoSuchAlgorithmException, InvalidKeyException {
        // Each HMAC uses the previous output as its key: the secret prefixed with "AWS4" keys the
        // date, whose result keys the region, then the service, then the terminator.
        byte[] kSecret = ("AWS4" + key).getBytes(StandardCharsets.UTF_8);
        byte[] kDate = HashAlgorithm.HmacSHA256(dateStamp, kSecret);
        byte[] kRegion = HashAlgorithm.HmacSHA256(regionName, kDate);
        byte[] kService = HashAlgorithm.HmacSHA256(serviceName, kRegion);
        return HashAlgorithm.HmacSHA256(SignConstants.AWS4_TERMINATOR, kService);
    }
}
