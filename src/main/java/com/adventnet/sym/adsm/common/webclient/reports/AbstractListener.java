package com.adventnet.sym.adsm.common.webclient.reports;

import com.adventnet.sym.adsm.common.server.DomainUtil;
import com.adventnet.sym.adsm.common.server.adsync.ADSyncUtil;
import com.adventnet.sym.adsm.common.server.model.NativeListener;
import com.adventnet.sym.adsm.common.server.objects.ObjectListener;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the report listeners run from the report pages: the containers come from the page's
 * domain and OU selection, and each container is read through doAction without the
 * allMembers flag.
 */
public abstract class AbstractListener extends ObjectListener
{
    protected Logger outLog = Logger.getLogger(getClass().getName());

    public abstract void doAction(String domainName, Long loginId, String distinguishedName, ArrayList attributeList, NativeListener listener) throws Exception;

    @Override
    protected void doAction(String domainName, Long loginId, String distinguishedName, ArrayList<String> attributeList, boolean allMembers, NativeListener listener) throws Exception
    {
        doAction(domainName, loginId, distinguishedName, attributeList, listener);
    }

    @Override
    protected void checkAttributeList(ArrayList attributeList)
    {
    }

    /** The first value of the attribute, or null when the object lacks it. */
    public String getPropValue(Properties prop, String attribute)
    {
        return ADSyncUtil.getAttr(prop, attribute);
    }

    /**
     * The OUs selected for the bean's domain (its domainOUList entry under the domain's naming
     * context), else the naming context itself.
     */
    public ArrayList getContainerList(HttpServletRequest request, ReportBean bean)
    {
        ArrayList containers = new ArrayList();
        String domain = (String) bean.get("domainName");
        String domainDN = domain == null ? null : DomainUtil.getDomainData(domain, "DEFAULT_NAMING_CONTEXT");
        Hashtable domainOUList = (Hashtable) bean.get("domainOUList");
        if (domainDN != null && domainOUList != null && domainOUList.get(domainDN) != null)
        {
            containers.addAll((ArrayList) domainOUList.get(domainDN));
        }
        if (containers.isEmpty() && domainDN != null)
        {
            containers.add(domainDN);
        }
        return containers;
    }

    /** Reads the containers (DN mapped to its domain) with the page's inputs. */
    public void executeTask(ArrayList containerList, Hashtable dnDomainNameMap, Hashtable inputs)
    {
        ArrayList inputParams = new ArrayList();
        inputParams.add(inputs);
        executeTask(containerList, dnDomainNameMap, inputParams, null, null, false);
    }
}
