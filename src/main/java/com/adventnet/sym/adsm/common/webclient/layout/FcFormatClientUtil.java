package com.adventnet.sym.adsm.common.webclient.layout;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;

import java.util.Hashtable;
import java.util.Iterator;

/** The naming formats (FcNamingFormats) as the form shows them. */
public class FcFormatClientUtil
{
	/** Fills the name (in the bundle's language) and the pattern of each format, by format id. */
	public static void getFormatIdVsNameAndValues(AdventNetResourceBundle rb, Hashtable<String, String> formatIdVsName, Hashtable<String, String> formatIdVsValue)
		throws Exception
	{
		DataObject dobj = DataAccess.get("FcNamingFormats", (com.adventnet.ds.query.Criteria) null);
		for (Iterator it = dobj.getRows("FcNamingFormats"); it.hasNext();)
		{
			Row row = (Row) it.next();
			String id = (String) row.get("FORMAT_ID");
			formatIdVsName.put(id, rb.getString((String) row.get("FORMAT_NAME")));
			formatIdVsValue.put(id, (String) row.get("FORMAT_VALUE"));
		}
	}
}
