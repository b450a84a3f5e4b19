package com.adventnet.sym.adsm.common.server.layout;

/** The components layouts are drawn with. */
public class FcDefaultLayout
{
	private static final FcDefaultLayout INSTANCE = new FcDefaultLayout();

	public static FcDefaultLayout getInstance()
	{
		return INSTANCE;
	}

	/** The IComponent class of the component. */
	public String getDataProviderClass(Long componentId) throws Exception
	{
		return FcLayoutViewHandler.getComponentDetails(componentId).getString("DATA_PROVIDER_CLASS");
	}
}
