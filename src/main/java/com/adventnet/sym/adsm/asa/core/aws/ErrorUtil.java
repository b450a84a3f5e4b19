/*
 * Writes discovery failures to the error log, tagged with service, region and action.
 * printExceptionMessage looks for a service exception first in the exception itself and then in
 * its direct cause. When it finds one, it logs that exception's error code and message through
 * printServiceError. Anything else gets a generic line built from the outer exception's own
 * message.
 */
package com.adventnet.sym.adsm.asa.core.aws;

import com.adventnet.sym.adsm.asa.core.aws.http.AwsServiceException;
import com.amazonaws.AmazonServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorUtil {
  private static final Logger LOGGER = LoggerFactory.getLogger(ErrorUtil.class);
  
  public static void printServiceError(String service, String region,
                                       String action, String errorCode, String errorMessage) {
    LOGGER.error("Discovery Failed. Service: " + service + 
        " Region: " + region + " Action: " + action +
        " Error Code: " + errorCode +
        " Error Message: " + errorMessage);
  }

  public static void printExceptionMessage(Exception e,
                                           String service, String region, String action) {
    String message = "Unable to discover resource.";
    if(e instanceof AwsServiceException) {
      printServiceError(service,region, action,
          ((AwsServiceException) e).getErrorCode(),
          ((AwsServiceException) e).getErrorMessage());
    } else if(e instanceof AmazonServiceException) {
      printServiceError(service,region, action,
          ((AmazonServiceException) e).getErrorCode(),
          ((AmazonServiceException) e).getErrorMessage());
    } else {
      // Only one level of cause is examined; a service exception nested deeper falls through to
      // the generic line.
      Throwable cause = e.getCause();
      if(cause != null) {
        if(cause instanceof AwsServiceException) {
          printServiceError(service,region, action,
              ((AwsServiceException) cause).getErrorCode(),
              ((AwsServiceException) cause).getErrorMessage());
          return;
        } else if(cause instanceof AmazonServiceException) {
          printServiceError(service,region, action,
              ((AmazonServiceException) cause).getErrorCode(),
              ((AmazonServiceException) cause).getErrorMessage());
          return;
        }
        // These prefixes are added only when a cause exists that is not a service exception; an
        // exception with no cause always gets the plain message.
        if(e instanceof InterruptedException) {
          message = "Operation interrupted. " + message;
        } else if(e instanceof RuntimeException) {
          message = "RunTime Exception Occurred. " + message;
        }
      }
      LOGGER.error(message + ' ' + "Service: " + service + " Region: " + region +
          " Action: " + action + " Message: " + e.getMessage());
    }
  }

}
