/*
 * Serves the support page's JSON endpoints through one lazily created shared instance: one relays
 * an RSS feed as a JSON array, one reports build number, product version, server directory and the
 * client's language, and one returns a thread dump. Each handler writes its result through
 * JsonResponse and only prints the stack trace on failure, so a failing handler writes no body. A
 * static helper deletes a directory tree depth first.
 */
package com.adventnet.sym.adsm.auditing.webclient.ember.api.support;

import com.adventnet.sym.adsm.auditing.webclient.ember.api.util.JsonResponse;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.validation.NonConfiguredDCDetails;
import com.calvodex.ads.fw.util.FeedParserUtil;

import java.io.File;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendSupportAction
{
    private static volatile SendSupportAction instance = null;
    /**
     * Double-checked locking: the volatile field lets the second null test inside the lock see a
     * write made by another thread, so at most one instance is created.
     */
    public static SendSupportAction getInstance()
    {
        if (instance == null)
                synchronized (SendSupportAction.class) {
        if (instance == null)
                {
                    instance = new SendSupportAction();
                }    }
        return instance;
    }
    public void getForums(HttpServletRequest request, HttpServletResponse response)
    {
        try {
            // The request must carry a JSONString parameter holding a JSON object; its url member,
            // or an empty string when absent, is what the feed parser receives.
            JSONObject reportReqData = new JSONObject(request.getParameter("JSONString"));
            String rssUrl = reportReqData.optString("url");
            JSONArray array =  FeedParserUtil.getRSSAsJSON(rssUrl);   
            JsonResponse.getInstance().sendResponse(response, array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void supportPageInfo(HttpServletRequest request, HttpServletResponse response)
    {
        try {
            JSONObject supportObject = new JSONObject();
            supportObject.put("buildNumber", CommonUtil.getBuildNumber());
            supportObject.put("productVersion", CommonUtil.getProductVersion());
            supportObject.put("serverDir", System.getProperty("server.dir"));
            Locale clientLocale = ResourceBundleMgr.getInstance().getClientLocale(request);
            supportObject.put("browserLang",clientLocale.getLanguage());
            JsonResponse.getInstance().sendResponse(response, supportObject.toString());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void createThreadDump(HttpServletRequest request, HttpServletResponse response)
    {
        try {
            JSONObject supportObject = new JSONObject();
            supportObject.put("message", NonConfiguredDCDetails.getThreadDump());
            JsonResponse.getInstance().sendResponse(response, supportObject.toString());
            } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes children before the directory itself, since a non-empty directory cannot be removed;
     * for a/b/c.txt it deletes c.txt, then b, then a. It returns false at the first child that
     * fails, leaving the remaining entries in place.
     */
    public static boolean deleteDir(File dir) 
    {
            if (dir.isDirectory()) {	
                    String[] dirobject = dir.list();
                    for (int i=0; i<dirobject.length; i++) {
                            boolean success = deleteDir(new File(dir, dirobject[i]));
                            if (!success) {
                                    return false;
                            }
                    }
            }
            return dir.delete();
    }
}
