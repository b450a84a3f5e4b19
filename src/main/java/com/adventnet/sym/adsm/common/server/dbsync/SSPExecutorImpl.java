/*
 * Applies incoming sync rows on the receiving side: a row whose MODULE_NAME is DomainConfiguration
 * becomes a domain add or update through DomainHandler, and every other row goes to the base
 * executor. For domain rows, getDomainDetails flattens the COLUMNS array into Properties, which
 * are merged with any domain already stored locally and then renamed to the handler's property
 * keys. The result is "success" or the text of any exception thrown along the way; exceptions are
 * logged, not rethrown.
 */
package com.adventnet.sym.adsm.common.server.dbsync;

import com.calvodex.ads.fw.dbsync.ExecutorImpl;
import com.calvodex.ads.fw.util.CommonUtil;
import com.calvodex.adssp.server.domain.DomainHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class SSPExecutorImpl extends ExecutorImpl
{
    private static Logger out = Logger.getLogger("ADSDBSyncLogger");

    @Override
    public String execute(JSONObject jsonRow)
    {
        String result = "success";

        try
        {
            String moduleName = jsonRow.optString("MODULE_NAME", null);

            if(moduleName.equals("DomainConfiguration")) {
                // Prefer the locally configured domain name and credentials when the domain already exists

                Properties domainProperties = getDomainDetails(jsonRow);
                String domainName = domainProperties.getProperty("DomainName");
                String userName = domainProperties.getProperty("UserName");
                String password = domainProperties.getProperty("Password");

                // An empty JSON object means the domain is not configured locally, so the incoming
                // name and credentials are used unchanged.
                JSONObject domainDetails = DomainHandler.getDomainDetails(domainName);

                if(domainDetails.length() != 0)
                {
                    // For an existing domain the stored name replaces the incoming one, so later
                    // lookups and the default-domain comparison use the local spelling.
                    domainName = domainDetails.optString("DOMAIN_NAME", null);
                    String oldUserName = domainDetails.has("USER_NAME") ? domainDetails.optString("USER_NAME", null) : null;

                    // The incoming user name and password are replaced as a pair when no user name
                    // was sent, or when a non-empty stored user name differs ignoring case; e.g.
                    // incoming "svc" against stored "admin" keeps the stored pair, while "ADMIN"
                    // against "admin" keeps the incoming pair.
                    if(userName == null || (oldUserName != null && !oldUserName.equals("") && !userName.equalsIgnoreCase(oldUserName)))
                    {
                        userName = domainDetails.optString("USER_NAME", null);
                        password = domainDetails.optString("PASSWORD", null);
                    }
                }

                // Operation 1 adds and 2 updates; any other value changes nothing and still
                // returns "success". A missing OPERATION throws and is reported through the catch
                // below.
                int operation = jsonRow.getInt("OPERATION");

                if (operation == 1 || operation == 2)
                {
                    String authenticationRequired = domainProperties.getProperty("IsAuthRequired");
                    String isDefaultDomain = domainProperties.getProperty("IsDefaultDomain");
                    // DCList arrives comma-separated, the format SSPPublisherImpl.getDCList
                    // builds; "dc1,dc2" becomes [dc1, dc2].
                    String[] dcs = domainProperties.getProperty("DCList").split(",");
                    ArrayList<String> dcList = new ArrayList<>(Arrays.asList(dcs));
                    Properties prop = new Properties();
                    // Stays "false" unless IsAuthRequired is "true" in any case, and only then are
                    // credentials put into the properties.
                    prop.put("IS_AUTHENTICATION_REQUIRED", "false");
                    prop.put("DOMAIN_NAME", domainName);

                    if(domainDetails.has("DOMAIN_DISPLAY_NAME")) {
                        prop.put("DOMAIN_DISPLAY_NAME",domainDetails.optString("DOMAIN_DISPLAY_NAME", null));
                    }

                    if (authenticationRequired != null && authenticationRequired.equalsIgnoreCase("true"))
                    {
                        prop.put("USER_DISTINGUISHED_NAME", userName);
                        prop.put("PASSWORD", password);
                        prop.put("IS_AUTHENTICATION_REQUIRED", authenticationRequired);
                    }

                    prop.put("DOMAIN_CONTROLLER_LIST", dcList);

                    if (isDefaultDomain != null && isDefaultDomain.equalsIgnoreCase("true"))
                    {
                        prop.put("IS_DEFAULT_DOMAIN", "true");
                    }
                    else
                    {
                        // An empty default means none is set, so this domain becomes default; it
                        // also stays default if it already is the default.
                        String defaultDomain = DomainHandler.getDefaultDomain();
                        if (defaultDomain.equalsIgnoreCase("") || defaultDomain.equalsIgnoreCase(domainName))
                        {
                            prop.put("IS_DEFAULT_DOMAIN", "true");
                        }
                        else
                        {
                            prop.put("IS_DEFAULT_DOMAIN", "false");
                        }
                    }


                    if (operation == 1)
                    {
                        // For an add this overrides the choice above: the new domain is default
                        // only if no domain exists yet.
                        if (!(DomainHandler.isDomainExists()))
                        {
                            prop.put("IS_DEFAULT_DOMAIN", "true");
                        }
                        else
                        {
                            prop.put("IS_DEFAULT_DOMAIN", "false");
                        }

                        DomainHandler.addDomainDetails(prop, new boolean[]{!CommonUtil.isProductIntegrated()});
                    }
                    else
                    {
                        // With no IsAuthRequired column the update only marks the domain as
                        // default, and only when the flag computed above is "true"; with the
                        // column present the full details are updated.
                        if (authenticationRequired == null && prop.getProperty("IS_DEFAULT_DOMAIN").equalsIgnoreCase("true"))
                        {
                            DomainHandler.setDefaultDomain(domainName, new boolean[]{true});
                        }
                        else if (authenticationRequired != null)
                        {
                            DomainHandler.updateDomainDetails(prop, new boolean[]{!CommonUtil.isProductIntegrated()});
                        }
                    }
                }
            } else {
                result = super.execute(jsonRow);
            }
        }
        catch (Exception e)
        {
            result = e.getMessage() != null ? e.getMessage() : e.toString();
            out.log(Level.INFO, "Unable to Execute Row - Reason : " + result);
        }

        return result;
    }

    /**
     * Maps each column's NAME to its VALUE; a repeated NAME keeps the last value. A column missing
     * NAME or VALUE yields null, which Properties rejects by throwing, and execute then returns
     * that message.
     */
    private Properties getDomainDetails(JSONObject row) throws Exception
    {
        Properties properties = new Properties();

        JSONArray columns = row.getJSONArray("COLUMNS");

        for (int i = 0; i < columns.length(); i++)
        {
            JSONObject column = columns.getJSONObject(i);

            properties.put(column.optString("NAME", null), column.optString("VALUE", null));
        }

        return properties;
    }
}
