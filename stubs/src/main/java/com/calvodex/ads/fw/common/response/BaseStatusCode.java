// Stands in for the directory products' status codes (com.calvodex.ads.fw.common.response.BaseStatusCode): a numbered
// status, thrown as an exception where an operation is refused and set on a response. Code 0 is success.
package com.calvodex.ads.fw.common.response;

public class BaseStatusCode extends Exception {

    private final int code;

    public BaseStatusCode(int code, String message) {
        super(message);
        this.code = code;
    }

    public static BaseStatusCode getBaseStatusCode(int code) {
        return new BaseStatusCode(code, "ads.common.status_code." + code);
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
