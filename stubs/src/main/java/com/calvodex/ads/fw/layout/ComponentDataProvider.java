// Stands in for the directory products' dashboard component hook (com.calvodex.ads.fw.layout.ComponentDataProvider):
// the class named in a component's DATA_PROVIDER_CLASS gives the component's data.
package com.calvodex.ads.fw.layout;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public interface ComponentDataProvider {

    JSONObject getDataModel(HttpServletRequest request, JSONObject params) throws Exception;
}
