// Stands in for the directory products' response content types (com.calvodex.ads.fw.common.response.ResponseType).
package com.calvodex.ads.fw.common.response;

public enum ResponseType {
    APPLICATIONJSON("application/json"),
    TEXTHTML("text/html"),
    TEXTPLAIN("text/plain");

    private final String contentType;

    ResponseType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }
}
