/*
 * Computes AWS Signature Version 4 headers for one request. It builds a canonical request from the
 * method, path, sorted query parameters, sorted headers and payload hash. It hashes that into a
 * string to sign and derives a signing key from the secret through chained HMAC-SHA256 steps over
 * date, region, service and "aws4_request". Setters chain fluently; getHeaders fixes the
 * timestamps and runs the steps in order, and prepareStringToSign, though public, needs those
 * timestamps set first. The caller's header map is modified: x-amz-date, and for a non-null
 * payload x-amz-content-sha256, are added so that they are signed.
 */
package com.calvodex.appmanager.amazon.requests;

import com.adventnet.appmanager.logging.AMLog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.StringJoiner;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;

public class AmazonRequestsV4Signing {

	private final String accessKeyID;
	private final String secretAccessKey;
	private String region;
	private String serviceName;
	private String httpRequestMethodName;
	private String canonicalUri;
	private SortedMap<String, String> queryParameters;
	private SortedMap<String, String> requestHeaders;
	private Object requestPayload;

	private static final String AWS4_HMAC_SHA256 = "AWS4-HMAC-SHA256";
	private static final String AWS4_REQUEST = "aws4_request";

	/**
	 * Filled while the canonical headers are written and reused in Authorization, so both list the
	 * same lowercase names in the same order, joined by ";".
	 */
	private final StringJoiner signedHeaders = new StringJoiner(";");

	/**
	 * Full UTC timestamp in yyyyMMdd'T'HHmmss'Z' form, sent as x-amz-date and placed in the string
	 * to sign; currentDate holds its yyyyMMdd day, used in the credential scope and the key
	 * derivation.
	 */
	private String xAmzDate;
	private String currentDate;

	public AmazonRequestsV4Signing setRegion(String region) {
		this.region = region;
		return this;
	}

	public AmazonRequestsV4Signing setServiceName(String serviceName) {
		this.serviceName = serviceName;
		return this;
	}

	public AmazonRequestsV4Signing setHttpRequestMethodName(String httpRequestMethodName) {
		this.httpRequestMethodName = httpRequestMethodName;
		return this;
	}

	public AmazonRequestsV4Signing setCanonicalUri(String canonicalUri) {
		this.canonicalUri = canonicalUri;
		return this;
	}

	public AmazonRequestsV4Signing setQueryParameters(SortedMap<String, String> queryParameters) {
		this.queryParameters = queryParameters;
		return this;
	}

	public AmazonRequestsV4Signing setRequestHeaders(SortedMap<String, String> requestHeaders) {
		this.requestHeaders = requestHeaders;
		return this;
	}

	public AmazonRequestsV4Signing setRequestPayload(Object requestPayload) {
		this.requestPayload = requestPayload;
		return this;
	}

	public AmazonRequestsV4Signing(String accessKeyID, String secretAccessKey) {
		this.accessKeyID = accessKeyID;
		this.secretAccessKey = secretAccessKey;
	}

	/**
	 * Builds newline-separated parts: method, path ("/" if blank), query string, one "name:value"
	 * line per header followed by a blank line, the signed header list, and the payload hash. A
	 * null payload is hashed as "" and adds no content-hash header.
	 */
	private String prepareCanonicalRequest() {
		StringBuilder canonicalURL = new StringBuilder();

		// Hash and Encode the request payload
		final String payloadHex = generateHex(requestPayload == null ? "" : requestPayload.toString());
		if (requestPayload != null) {
			// Put in before the header loop below, so the content hash is itself a signed header.
			requestHeaders.put("x-amz-content-sha256", payloadHex);
		}

		// Add HTTP method name
		canonicalURL.append(this.httpRequestMethodName).append("\n");

		// Add Canonical URI
		canonicalURL.append(StringUtils.isBlank(canonicalUri) ? "/" : canonicalUri).append("\n");

		// Add Query Parameters
		final StringJoiner queryString = new StringJoiner("&");
		if (queryParameters != null && !queryParameters.isEmpty()) {
			for (final Map.Entry<String, String> entrySet : queryParameters.entrySet()) {
				final String key = entrySet.getKey();
				final String value = entrySet.getValue();
				try {
					// Unlike APIRequests.getUri, every value is encoded here, with "+" as "%20"
					// and "*" as "%2A".
					queryString.add(new StringBuilder().append(key).append("=").append(URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A")));
				} catch (UnsupportedEncodingException e) {
					AMLog.debug("AmazonRequestsV4Signing::prepareCanonicalRequest::UnsupportedEncodingException::" + e.getMessage());
				}
			}
		}
		canonicalURL.append(queryString).append("\n");

		// Build Signed Headers
		if (requestHeaders != null && !requestHeaders.isEmpty()) {
			for (final Map.Entry<String, String> entrySet : requestHeaders.entrySet()) {
				final String headerKey = entrySet.getKey().toLowerCase();
				final String headerValue = entrySet.getValue();
				canonicalURL.append(headerKey).append(":");
				// Trims the value and collapses runs of spaces, so "a   b " becomes "a b".
				canonicalURL.append(headerValue.trim().replaceAll("( )+", " ")).append("\n");
				this.signedHeaders.add(headerKey);
			}
			canonicalURL.append("\n");
		} else {
			canonicalURL.append("\n");
		}

		canonicalURL.append(this.signedHeaders.toString()).append("\n");
		canonicalURL.append(payloadHex);
		return canonicalURL.toString();
	}

	/**
	 * Four lines: the algorithm name, the timestamp, the scope "date/region/service/aws4_request",
	 * and the hex SHA-256 of the canonical request.
	 */
	public String prepareStringToSign(final String canonicalURL) {
		final StringJoiner stringToSign = new StringJoiner("\n");
		stringToSign.add(AWS4_HMAC_SHA256);
		stringToSign.add(xAmzDate);
		stringToSign.add(this.currentDate + "/" + region + "/" + serviceName + "/" + AWS4_REQUEST);
		stringToSign.add(generateHex(canonicalURL));
		return stringToSign.toString();
	}

	/**
	 * Returns null on failure, which makes getHeaders return no headers at all.
	 */
	private String calculateSignature( final String stringToSign ) {
		String strHexSignature = null;
		try {
			final byte[] signatureKey = getSignatureKey();
			final byte[] signature = getHmacSHA256Data(signatureKey, stringToSign);
			strHexSignature = bytesToHex(signature);
		} catch (Exception ex) {
			AMLog.debug("AmazonRequestsV4Signing::calculateSignature::Unable to calculate signature::Exception::" + ex.getMessage());
		}
		return strHexSignature;
	}

	/**
	 * x-amz-date goes into the request headers before canonicalization so that it is signed. The
	 * result holds x-amz-date, Authorization and every request header, including host and the
	 * content hash, or is empty when no signature was produced.
	 */
	public Map<String, String> getHeaders() {
		final Map<String, String> header = new HashMap<>(0);
		this.xAmzDate = getFormattedTimestamp("yyyyMMdd'T'HHmmss'Z'", "UTC", new Date());
		this.currentDate = getFormattedTimestamp("yyyyMMdd", "UTC", new Date());
		this.requestHeaders.put("x-amz-date", this.xAmzDate);
		final String canonicalURL = prepareCanonicalRequest();
		final String stringToSign = prepareStringToSign(canonicalURL);
		final String signature = calculateSignature(stringToSign);
		if (signature != null ) {
			header.put("x-amz-date", this.xAmzDate);
			header.put("Authorization", buildAuthorizationString(signature));
			header.putAll(this.requestHeaders);
		}
		return header;
	}

	/**
	 * For example: "AWS4-HMAC-SHA256
	 * Credential=KEY/yyyyMMdd/us-east-1/ec2/aws4_request,SignedHeaders=host;x-amz-date,Signature="
	 * followed by 64 hex digits.
	 */
	private String buildAuthorizationString(final String strSignature) {
		return AWS4_HMAC_SHA256 + " Credential=" + accessKeyID + "/" + this.currentDate + "/" + region + "/" + serviceName + "/" +
				AWS4_REQUEST + "," + "SignedHeaders=" + this.signedHeaders.toString() + "," + "Signature=" + strSignature;
	}

	/**
	 * BigInteger drops leading zero bytes, so %064x pads the digest back to 64 lowercase hex
	 * digits. Returns null on failure.
	 */
	private String generateHex(final String data){
		MessageDigest messageDigest;
		try{
			messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.update(data.getBytes(StandardCharsets.UTF_8));
			byte[] digest = messageDigest.digest();
			return String.format("%064x", new BigInteger(1, digest));
		}catch(Exception e){
			AMLog.debug("AmazonRequestsV4Signing::generateHex::Unable to generate Hex::Exception::" + e.getMessage());
		}
		return null;
	}
	
	/**
	 * Returns an empty array instead of throwing when the MAC cannot be created.
	 */
	private byte[] getHmacSHA256Data(byte[] key, String data) {
		try {
			String algorithm = "HmacSHA256";
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			AMLog.debug("AmazonRequestsV4Signing::getHmacSHA256Data::Unable to generate HmacSHA256::Exception::"+e.getMessage());
		}
		return new byte[0];
	}

	/**
	 * Each HMAC output keys the next step: "AWS4"+secret signs the date, that result signs the
	 * region, then the service, then "aws4_request".
	 */
	private byte[] getSignatureKey() {
		byte[] kSigning = null;
		try {
			final byte[] kSecret = ("AWS4" + secretAccessKey).getBytes(StandardCharsets.UTF_8);
			final byte[] kDate = getHmacSHA256Data(kSecret, this.currentDate);
			final byte[] kRegion = getHmacSHA256Data(kDate, region);
			final byte[] kService = getHmacSHA256Data(kRegion, serviceName);
			kSigning = getHmacSHA256Data(kService, "aws4_request");
		} catch (Exception e) {
			AMLog.debug("AmazonRequestsV4Signing::getSignatureKey::Unable to generate signature key::Exception::"+e.getMessage());
		}
		return kSigning;
	}

	/**
	 * Pads to 64 hex digits, the length of a 32-byte HMAC-SHA256 value.
	 */
	private String bytesToHex(final byte[] bytes){
		return String.format("%064x", new BigInteger(1, bytes));
	}

	/**
	 * A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
	 */
	private String getFormattedTimestamp( String timestampText, String timeZoneID, Date dateObject ) {
		DateFormat dateFormat = new SimpleDateFormat(timestampText);
		dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneID));
		return dateFormat.format(dateObject);
	}
}
