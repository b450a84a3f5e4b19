package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.sym.adsm.common.server.DomainUtil;
import com.adventnet.sym.adsm.common.webclient.reports.ReportBean;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

/** The domain and OU selection of the self-service reports. */
public class ADSSPReportUtil {

    /**
     * Puts the selected domain (request parameter domainName, else the bean's domainName) and its OUs (the bean's
     * domainOUList entry for the domain's naming context) into the report details as DOMAIN_NAME and OU_LIST, and
     * keeps the domain on the bean.
     */
    public static void fillDomainDetails(HttpServletRequest request, ReportBean bean, Hashtable reportDet) {
        String domainName = request.getParameter("domainName");
        if (domainName == null || domainName.isEmpty()) {
            domainName = (String) bean.get("domainName");
        }
        ArrayList ouList = new ArrayList();
        if (domainName != null) {
            reportDet.put("DOMAIN_NAME", domainName);
            bean.set("domainName", domainName);
            Hashtable domainOUList = (Hashtable) bean.get("domainOUList");
            String domainDN = DomainUtil.getDomainData(domainName, "DEFAULT_NAMING_CONTEXT");
            if (domainOUList != null && domainDN != null && domainOUList.get(domainDN) != null) {
                ouList.addAll((ArrayList) domainOUList.get(domainDN));
            }
        }
        reportDet.put("OU_LIST", ouList);
    }
}
