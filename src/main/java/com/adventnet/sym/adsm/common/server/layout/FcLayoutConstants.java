package com.adventnet.sym.adsm.common.server.layout;

/** Ids the layouts share: the cloud apps a field belongs to (FcLayoutFields.IAM_APP_ID; 0 is the directory). */
public class FcLayoutConstants
{
	public static final Integer OFFICE_365_APPID = 1;
	public static final Integer GOOGLE_APPS_APPID = 2;
}
