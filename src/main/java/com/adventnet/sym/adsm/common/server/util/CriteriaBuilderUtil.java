package com.adventnet.sym.adsm.common.server.util;

import java.util.ArrayList;

/**
 * Writes the pattern of a rule's conditions, e.g. "( 1 and 2 ) or 3": a condition of processing
 * level 2 joins the group of the level 1 condition before it.
 */
public class CriteriaBuilderUtil
{
	/**
	 * The pattern with '#' for each condition, in order. matchCriterias.get(i) ("and"/"or") joins
	 * condition i to what comes before it; the first one's is not used.
	 */
	public static String getCriteriaString(ArrayList<Integer> processingLevels, ArrayList<String> matchCriterias)
	{
		StringBuilder pattern = new StringBuilder();
		StringBuilder group = new StringBuilder();
		String groupJoin = null;
		int groupSize = 0;
		for (int i = 0; i <= processingLevels.size(); i++)
		{
			boolean newGroup = i == processingLevels.size() || i == 0 || processingLevels.get(i) != 2;
			if (newGroup && groupSize > 0)
			{
				if (groupJoin != null)
				{
					pattern.append(' ').append(groupJoin).append(' ');
				}
				pattern.append(groupSize > 1 ? "( " + group + " )" : group.toString());
				group.setLength(0);
				groupSize = 0;
			}
			if (i == processingLevels.size())
			{
				break;
			}
			String join = matchCriterias.get(i).toLowerCase();
			if (groupSize == 0)
			{
				groupJoin = i == 0 ? null : join;
			}
			else
			{
				group.append(' ').append(join).append(' ');
			}
			group.append('#');
			groupSize++;
		}
		return pattern.toString();
	}

	/** Numbers the '#' of the pattern 1, 2, 3 ... from the left. */
	public static String replaceHashesWithProcessingOrders(String criteriaString)
	{
		StringBuilder numbered = new StringBuilder();
		int order = 0;
		for (char c : criteriaString.toCharArray())
		{
			if (c == '#')
			{
				numbered.append(++order);
			}
			else
			{
				numbered.append(c);
			}
		}
		return numbered.toString();
	}
}
