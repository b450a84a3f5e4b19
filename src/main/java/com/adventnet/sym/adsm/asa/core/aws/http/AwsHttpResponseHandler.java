/*
 * Turns an HTTP response into a JSONObject when the status is 2xx, and throws on any other status.
 * A 407 throws a RuntimeException carrying the reason phrase. Other statuses throw an
 * AwsServiceException built from the status, the reason, and an error code and message taken from
 * an XML or JSON body. The content type comes from the entity's header, and when the header is
 * missing it falls back to spotting an XML declaration at the start of the body. XML is converted
 * with XML.toJSONObject, while JSON and amz-json-1.1 are parsed directly.
 */
package com.adventnet.sym.adsm.asa.core.aws.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.json.XML;

public class AwsHttpResponseHandler implements ResponseHandler<JSONObject> {

    @Override
    public JSONObject handleResponse(HttpResponse response) throws IOException {
        JSONObject result = new JSONObject();
        int status = response.getStatusLine().getStatusCode();
        // Any 2xx, e.g. 204, is handled as success; every other status goes to
        // handleErrorResponse, which always throws, so the empty default is only replaced on
        // success.
        if(200 <= status && status < 300) {
            result = handleSuccessfulResponse(response);
        } else {
            handleErrorResponse(response);
        }
        return result;
    }


    /**
     * The whole body is read as UTF-8 whatever charset is declared. Returns null when the type is
     * neither XML nor JSON, including an unknown type of "", and an empty object when there is no
     * body (the answer to a HEAD).
     */
    private JSONObject handleSuccessfulResponse(HttpResponse response) throws IOException {
        JSONObject result = null;
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return new JSONObject();
        }
        String entityString = EntityUtils.toString(entity, StandardCharsets.UTF_8);
        String contentType = deriveContentType(entity, entityString);
        // Prefix tests let values with parameters match, e.g. "application/json; charset=utf-8".
        if(contentType.startsWith("text/xml") || contentType.startsWith("application/xml")) {
            result = XML.toJSONObject(entityString);
        }else if (contentType.startsWith("application/json") || contentType.startsWith("application/x-amz-json-1.1")) {
            result = new JSONObject(entityString);
        }
        return result;
    }

    /**
     * Returns the header value verbatim, parameters included; the body is examined only when the
     * header is absent.
     */
    private String deriveContentType(HttpEntity entity, String entityString) {
        Header contentTypeHeader = entity.getContentType();
        if (contentTypeHeader != null) {
            return contentTypeHeader.getValue();
        }
        // A case-sensitive prefix test, so a body starting with whitespace before "<?xml" falls
        // through to "".
        if (entityString != null && entityString.startsWith("<?xml")) {
            return "text/xml";
        }
        return "";
    }

    /**
     * Checks 407 first, before any header scan or body read.
     */
    private void handleErrorResponse(HttpResponse response) throws IOException {
        /*HTTP error 407 is "Proxy Authentication Required"
        * So, throwing  RuntimeException when HTTP Error --> 407 is occurred*/
        int statusCode = response.getStatusLine().getStatusCode();
        String reasonPhrase = response.getStatusLine().getReasonPhrase();
        if (statusCode == 407) {
            throw new RuntimeException(reasonPhrase);
        }
        String errorCode, errorMessage, errorType, contentType;
        Header[] headers = response.getAllHeaders();

        /*
        * Asserting 2 headers for the S3 InvalidLocation constraint exception
        * 1.Server : AmazonS3
        * 2.x-amz-bucket-region : <us-east-2,us-east-1..etc>
        * */

        int s3CheckState = 0;
        String requiredRegion = null;
        for (Header header : headers) {
            // Name and value must match exactly in case, e.g. "Server: AmazonS3".
            if (header.getName().equals("Server") && header.getValue().equals("AmazonS3")) {
                // Each matching header adds one, and the S3 region branch is taken only when the
                // count is exactly 2; requiredRegion holds the last region value seen.
                s3CheckState += 1;
            } else if (header.getName().equals("x-amz-bucket-region")) {
                s3CheckState += 1;
                requiredRegion = header.getValue();
            }
        }


        //JSON body e.g. {"__type":"ValidationException","message":"..."}
        HttpEntity entity = response.getEntity();
        String entityString=null;
        // In the S3 case the body is not read, and forcing an XML content type sends control into
        // the XML branch, where the region shortcut applies.
        if(s3CheckState != 2 ) {
            entityString = EntityUtils.toString(entity, StandardCharsets.UTF_8);
            contentType = deriveContentType(entity, entityString);
        }
        else
        {
            contentType = "application/xml";
        }

        // For example 404 gives ClientError, 503 gives ServerError, and a 3xx status reaching here
        // gives UnknownError.
        if (400 <= statusCode && statusCode < 500) {
            errorType = "ClientError";
        } else if (500 <= statusCode && statusCode < 600) {
            errorType = "ServerError";
        } else {
            errorType = "UnknownError";
        }
        if (contentType.startsWith("text/xml") || contentType.startsWith("application/xml")) {
            if(s3CheckState == 2)
            {
                errorCode = "InvalidLocationConstraint";
                errorMessage = "Required region:" + requiredRegion;
            } else {
                JSONObject jsonObject = XML.toJSONObject(entityString);
                JSONObject errorObject;
                // Three XML layouts are tried in order: Response/Errors/Error, then
                // ErrorResponse/Error, then a top-level Error. A missing element or a missing Code
                // or Message makes org.json throw JSONException.
                if (jsonObject.optJSONObject("Response") != null) {
                    errorObject = jsonObject.getJSONObject("Response").getJSONObject("Errors").getJSONObject("Error");
                } else if (jsonObject.optJSONObject("ErrorResponse") != null) {
                    //<ErrorResponse><Error><Code>...</Code><Message>...</Message></Error></ErrorResponse>
                    errorObject = jsonObject.getJSONObject("ErrorResponse").getJSONObject("Error");
                } else {
                    errorObject = jsonObject.getJSONObject("Error");
                }
                errorCode = errorObject.getString("Code");
                errorMessage = errorObject.getString("Message");
            }
        } else if (contentType.startsWith("application/json") || contentType.startsWith("application/x-amz-json-1.1")) {
            JSONObject jsonObject = new JSONObject(entityString);
            String typeMessage = jsonObject.optString("__type");
            if (!typeMessage.isEmpty()) {
                // Keeps the text after the last '#', e.g. "ns#ValidationException" gives
                // "ValidationException"; with no '#', lastIndexOf returns -1, so the whole string
                // is kept.
                errorCode = typeMessage.substring(typeMessage.lastIndexOf("#") + 1);
                errorMessage = jsonObject.optString("message");
                // Prefers lower-case "message" and falls back to "Message"; when both are absent
                // the message is "".
                if (errorMessage.isEmpty()) {
                    errorMessage = jsonObject.optString("Message");
                }
            } else {
                //{"Type":"...", "Message":"..."}
                typeMessage = jsonObject.optString("Type");
                if (!typeMessage.isEmpty()) {
                    errorCode = typeMessage;
                    errorMessage = jsonObject.optString("Message");
                } else {
                    // With no recognised type field, the code becomes e.g. "400: Bad Request" and
                    // the message is the whole JSON body.
                    errorCode = statusCode+": "+reasonPhrase;
                    errorMessage = jsonObject.toString();
                }
            }
        } else {
            // Covers other or unknown types, including the "" from deriveContentType.
            errorCode = statusCode+": "+reasonPhrase;
            errorMessage = reasonPhrase;
        }
        throw createAwsServiceException(statusCode, reasonPhrase, errorCode, errorMessage, errorType);
    }

    /**
     * Only copies the values into a new exception; the caller throws it.
     */
    private AwsServiceException createAwsServiceException(int statusCode, String reasonPhrase, String errorCode,
                                                          String errorMessage, String errorType) {
        AwsServiceException exception = new AwsServiceException();
        exception.setStatusCode(statusCode);
        exception.setReasonPhrase(reasonPhrase);
        exception.setErrorCode(errorCode);
        exception.setErrorMessage(errorMessage);
        exception.setErrorType(errorType);
        return exception;
    }

}
