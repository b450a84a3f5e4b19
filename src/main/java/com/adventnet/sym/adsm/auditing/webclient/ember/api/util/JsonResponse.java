package com.adventnet.sym.adsm.auditing.webclient.ember.api.util;

public class JsonResponse {
}
