package com.adventnet.sym.adsm.common.server.layout.component;

import java.time.LocalDate;
import java.util.ArrayList;

/** When an account expires: a date (yyyy-MM-dd), or in a rule a number of days from the day it is applied. */
public class FcAccountExpires extends FcValueComponent
{
	/** Turns a rule's number of days into the date that many days from today. */
	public void updateRuleValuesForExecution()
	{
		ArrayList<String> dates = new ArrayList<String>();
		for (String v : values)
		{
			dates.add(v.trim().matches("\\d+") ? LocalDate.now().plusDays(Long.parseLong(v.trim())).toString() : v);
		}
		values = dates;
	}
}
