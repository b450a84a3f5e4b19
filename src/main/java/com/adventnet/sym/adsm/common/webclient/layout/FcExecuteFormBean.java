package com.adventnet.sym.adsm.common.webclient.layout;

/** The layout form a request works on: for now the domain it acts in. */
public class FcExecuteFormBean
{
	private final String domainName;

	public FcExecuteFormBean(String domainName)
	{
		this.domainName = domainName;
	}

	public String getDomainName()
	{
		return domainName;
	}
}
