package com.adventnet.sym.adsm.common.server.layout.rule;

import java.util.ArrayList;

/** The rules edited together, e.g. those of one layout. */
public class MgmtRuleGroup
{
	private final ArrayList<MgmtRule> mgmtRuleList;

	public MgmtRuleGroup(ArrayList<MgmtRule> mgmtRuleList)
	{
		this.mgmtRuleList = mgmtRuleList;
	}

	public ArrayList<MgmtRule> getMgmtRuleList()
	{
		return mgmtRuleList;
	}
}
