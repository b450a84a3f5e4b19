package com.adventnet.sym.adsm.common.server.layout.rule;

import java.util.ArrayList;

/** A management rule: its condition and result fields. */
public class MgmtRule
{
	private final ArrayList<MgmtRuleField> mgmtRuleFieldList;

	public MgmtRule(ArrayList<MgmtRuleField> mgmtRuleFieldList)
	{
		this.mgmtRuleFieldList = mgmtRuleFieldList;
	}

	public ArrayList<MgmtRuleField> getMgmtRuleFieldList()
	{
		return mgmtRuleFieldList;
	}
}
