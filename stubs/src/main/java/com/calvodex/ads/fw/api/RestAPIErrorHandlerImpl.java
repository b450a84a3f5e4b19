// Stands in for the directory products' REST API error codes base (com.calvodex.ads.fw.api.RestAPIErrorHandlerImpl):
// the products extend it with their own code constants.
package com.calvodex.ads.fw.api;

public class RestAPIErrorHandlerImpl {
}
