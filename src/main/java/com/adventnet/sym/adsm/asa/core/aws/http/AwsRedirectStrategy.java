package com.adventnet.sym.adsm.asa.core.aws.http;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultRedirectStrategy;
import org.apache.http.protocol.HttpContext;

/**
 * Turns S3 redirects to a bucket in another region into an AwsServiceException.
 * Elsewhere, it does the default redirect execution
 */
public class AwsRedirectStrategy extends DefaultRedirectStrategy {

    /**
     * When a request is sent to an endpoint in a region other than the region the bucket resides in,
     * the response carries the bucket's region; an exception naming the required region is thrown
     * instead of following the redirect.
     * @param request
     * @param response
     * @param context
     * @return
     * @throws ProtocolException
     */
    @Override
    public HttpUriRequest getRedirect(HttpRequest request, HttpResponse response, HttpContext context) throws ProtocolException {
        // Unlike the response handler, any Server value counts here, not only "AmazonS3".
        Header serverHeader = response.getFirstHeader("Server");
        Header bucketRegionHeader = response.getFirstHeader("x-amz-bucket-region");
        if(serverHeader != null && bucketRegionHeader != null) {//Else will check for other redirect cases below.
            // Example: x-amz-bucket-region "us-east-2" gives the message "Required
            // region:us-east-2".
            String region = bucketRegionHeader.getValue();
            AwsServiceException exception = new AwsServiceException();
            exception.setStatusCode(response.getStatusLine().getStatusCode());
            exception.setReasonPhrase(response.getStatusLine().getReasonPhrase());
            exception.setErrorCode("InvalidLocationConstraint");
            exception.setErrorMessage("Required region:" + region);
            // "RedirectionError" separates this path from the handler's 4xx path, which reports
            // the same error code as "ClientError".
            exception.setErrorType("RedirectionError");
            // getRedirect declares only ProtocolException, so AwsServiceException is unchecked and
            // passes out uncaught here.
            throw exception;
        }
        return super.getRedirect(request, response, context);
    }
}
