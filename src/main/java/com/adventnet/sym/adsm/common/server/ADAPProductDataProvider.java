/*
 * Supplies the browser title for the product. It reads the VALUE column of the Rebranding row
 * whose NAME is New_BrowserTitle. It falls back to CommonUtil.getProductName() when that value is
 * null or empty, or when the lookup throws a DataAccessException.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.calvodex.ads.fw.common.util.CommonUtil;
import com.calvodex.ads.fw.common.util.StringUtil;
import com.calvodex.ads.fw.util.ProductDataProvider;

import javax.servlet.http.HttpServletRequest;

public class ADAPProductDataProvider extends ProductDataProvider
{
    public String getBrowserTitle(final HttpServletRequest request)
    {
    	String browsertitle ="";
    	try
    	{
    		final String newBrowserTitle = "New_BrowserTitle";
    		Persistence persistence = CommonUtil.getPersistence();
    		DataObject dataObject = persistence.get("Rebranding",
				new Criteria(Column.getColumn("Rebranding", "NAME"), newBrowserTitle, 0));
    		// Only the first matching row's VALUE is read. Runtime exceptions other than
    		// DataAccessException are not caught and pass to the caller.
    		browsertitle = (String)dataObject.getFirstValue("Rebranding", "VALUE");
    		if(StringUtil.isNullOrEmpty(browsertitle))
    		{
    			browsertitle= CommonUtil.getProductName();
    		}
	   	}
    	catch(DataAccessException e)
    	{
    		browsertitle= CommonUtil.getProductName();
    	}
		return browsertitle;
    }
}
