// Stands in for the self-service product's self-update pages (com.calvodex.adssp.server.selfservice.layout.SelfUpdateHandler):
// a user's photo, read from the directory attribute value given (Base64 image data).
package com.calvodex.adssp.server.selfservice.layout;

import org.json.JSONObject;

public class SelfUpdateHandler {
    /** Puts IS_PHOTO_EXISTS and, when there is a photo, PHOTO_DATA (a data: URL) into photoDetails. */
    public static void setPhotoPathInResponse(JSONObject request, JSONObject photoDetails, String photoValue, String thumbnailValue, String domainName,
                                              String photoAttribute) {
        String v = photoValue != null && !photoValue.isEmpty() ? photoValue : thumbnailValue;
        boolean exists = v != null && !v.isEmpty();
        photoDetails.put("IS_PHOTO_EXISTS", exists);
        if (exists) {
            photoDetails.put("PHOTO_DATA", "data:image/jpeg;base64," + v);
        }
    }
}
