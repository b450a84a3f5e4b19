package com.adventnet.sym.adsm.common.server.layout;

import java.util.Hashtable;
import java.util.Map;

/** The fields of a layout form by field id: as sent by the client, from a template, from the user or from the directory. */
public class FcFormDataContainer extends Hashtable<Long, FcLayoutField>
{
	/** A copy whose fields are copies too, so changing one leaves the other as it was. */
	@Override
	public synchronized FcFormDataContainer clone()
	{
		FcFormDataContainer copy = new FcFormDataContainer();
		for (Map.Entry<Long, FcLayoutField> e : entrySet())
		{
			copy.put(e.getKey(), e.getValue().clone());
		}
		return copy;
	}
}
