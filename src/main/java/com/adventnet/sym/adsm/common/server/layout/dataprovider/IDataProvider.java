package com.adventnet.sym.adsm.common.server.layout.dataprovider;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.layout.component.IComponent;

import java.util.Hashtable;

/** Gives a domain-specific field its values for the domain (FcLayoutFields.DOMAIN_DP_CLASS). */
public interface IDataProvider
{
	/** dpValues: FcLayoutUtil.getDPValues of the template category, login and domain. */
	void setDefaultValue(Hashtable dpValues, IComponent component, int componentId, String domainName, AdventNetResourceBundle rb, Long loginId)
		throws Exception;
}
