/*
 * Correlates cached events across ThreatGroup instances, whose eventsMap is keyed first by domain
 * name and then by correlation value. correlationCheker passes each correlation value of a schema
 * map to threatCheckerEngine. For every chained threat detail, threatCheckerEngine requires
 * chainEventsprocessor to find a cached event in each chain group within the detail's threshold
 * time, and then clears that value from all chain groups. precededByprocessor and
 * followedByprocessor pair the current event with one in another group and clear both groups'
 * entries on a match, while counterChecker trims a per-key counter list.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import com.adventnet.sym.adsm.auditing.server.threat.cache.util.CacheMaintainer;
import com.adventnet.sym.adsm.auditing.server.threat.details.ThreatDetails;
import com.adventnet.sym.adsm.auditing.server.threat.eventschema.DefaultSchema;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatEventActionMapper;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.group.ThreatGroup;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatThresholdChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ThreatGroupCleaner
{
	private static Logger logger = Logger.getLogger(ThreatGroupCleaner.class.getName());

	public static ThreatGroupCleaner getInstance()
	{
		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder
	{
		public static final ThreatGroupCleaner INSTANCE = new ThreatGroupCleaner();
	}

	public void threatEventsCleaner()
	{
		for(Map.Entry<String,ArrayList<ThreatDetails>> entry:ThreatDetailsUtil.threatDetailsMap.entrySet())
		{
			String groupName=entry.getKey();
			ThreatGroup threatGroup=ThreatEventActionMapper.groupMap.get(groupName);
			ArrayList<ThreatDetails> threatDetails=entry.getValue();
		}
	}

	private void correlationCheker(HashMap<String,DefaultSchema> schemaHashMap,
			String domainName,
			ThreatGroup threatGroup,
			ArrayList<ThreatDetails> threatDetails) {

		for (Map.Entry<String, DefaultSchema> groupEntry : schemaHashMap.entrySet()) {

			String correlationKeyValue = groupEntry.getKey();
			DefaultSchema defaultSchema = groupEntry.getValue();

			threatCheckerEngine(correlationKeyValue,threatGroup,threatDetails,defaultSchema,domainName);
		}
	}

	private void threatCheckerEngine(String correlationKeyValue, ThreatGroup threatGroup, ArrayList<ThreatDetails> threatDetails, DefaultSchema defaultSchema,String domainName) {
		for (int i = 0; i < threatDetails.size(); i++) {

			// Details without chain events are skipped; the first unmatched group stops the inner
			// loop and leaves all caches untouched.
			if(threatDetails.get(i).getIsChainEvents() && threatDetails.get(i).getChainEvents()!=null)
			{
				boolean isAllEventsMatched =true;
				for (	int j=0; threatDetails.get(i).getChainEvents()!=null && j < threatDetails.get(i).getChainEvents().size(); j++)
				{
					if(!chainEventsprocessor(correlationKeyValue,threatDetails.get(i).getChainEvents().get(j),threatDetails.get(i),
							domainName,defaultSchema))
					{
						isAllEventsMatched=false;
						break;
					}
				}
				if(isAllEventsMatched)
				{
					removeEventsFromChainGroups(threatDetails.get(i).getChainEvents(),correlationKeyValue,domainName);
				}
			}
		}

	}




	protected void counterChecker(ThreatDetails threatDetail,String correlationKeyValue,ThreatGroup threatGroup)
	{
		ArrayList<DefaultSchema> counterList=CacheMaintainer.getFromCache(threatGroup.eventsCountMap,correlationKeyValue);

		// Locks the cached counter list, so the size check, the time check and the removal run as
		// one step against other code that synchronizes on that list.
		synchronized (CacheMaintainer.getFromCache(threatGroup.eventsCountMap,correlationKeyValue))
		{
			// Requires more than count events, then compares the first timestamp with the
			// count-th. With count 3 and five cached events, the times of elements 0 and 2 go to
			// the time check; if they pass, elements 0 to 2 are removed and two remain.
			if(counterList.size()>threatDetail.getCount() && ThreatThresholdChecker.checkThresholdTime(counterList.get(0).getTimeGenerated(),counterList.get(threatDetail.getCount()-1).getTimeGenerated(),threatDetail.getThresholdTime()))
			{
				removeEventsFromCounter(counterList,0,threatDetail.getCount());
			}
		}
	}

	protected void followedByprocessor(ThreatGroup followedByGroup,String correlationKeyValue,ThreatGroup threatGroup,ThreatDetails threatDetail,String domainName,DefaultSchema defaultSchema)
	{
		// Passes the current event's time first and the other group's cached time second, the
		// reverse of the order in precededByprocessor.
		if(followedByGroup!=null && (CacheMaintainer.getFromCache(followedByGroup.eventsMap.get(domainName),correlationKeyValue))!=null
				&& ThreatThresholdChecker.checkThresholdTime(defaultSchema.getTimeGenerated(),CacheMaintainer.getFromCache(followedByGroup.eventsMap.get(domainName),correlationKeyValue).getTimeGenerated(),threatDetail.getThresholdTime()))
		{
			// On a match both correlated entries are cleared, so the pair is consumed.
			CacheMaintainer.removeFromCache(followedByGroup.eventsMap.get(domainName),correlationKeyValue);
			CacheMaintainer.removeFromCache(threatGroup.eventsMap.get(domainName),correlationKeyValue);
		}
	}

	public void precededByprocessor(ThreatGroup precedByGroup,String correlationKeyValue,ThreatGroup threatGroup,ThreatDetails threatDetail,String domainName,DefaultSchema defaultSchema)
	{
		// Passes the preceding group's cached time first and the current event's time second.
		if((precedByGroup!=null) && (CacheMaintainer.getFromCache(precedByGroup.eventsMap.get(domainName),correlationKeyValue))!=null
				&& ThreatThresholdChecker.checkThresholdTime(CacheMaintainer.getFromCache(precedByGroup.eventsMap.get(domainName),correlationKeyValue).getTimeGenerated(),defaultSchema.getTimeGenerated(),threatDetail.getThresholdTime()))
		{


			CacheMaintainer.removeFromCache(precedByGroup.eventsMap.get(domainName),correlationKeyValue);
			CacheMaintainer.removeFromCache(threatGroup.eventsMap.get(domainName),correlationKeyValue);
		}
	}

	public boolean chainEventsprocessor(String correlationKeyValue,ThreatGroup targetThreatGroup,ThreatDetails threatDetail,
			String domainName,DefaultSchema defaultSchema)
	{
		// Only tests for a match; threatCheckerEngine removes the matched entries once every chain
		// group has matched.
		if(((CacheMaintainer.getFromCache(targetThreatGroup.eventsMap.get(domainName),correlationKeyValue))!=null)
				&& ThreatThresholdChecker.checkThresholdTime(CacheMaintainer.getFromCache(targetThreatGroup.eventsMap.get(domainName),correlationKeyValue).getTimeGenerated(),defaultSchema.getTimeGenerated(),threatDetail.getThresholdTime()))
		{
			return true;
		}
		return false;

	}

	private void removeEventsFromCounter
	(ArrayList<DefaultSchema> counterList, int i,int j)
	{
		// later elements shift left after each removal, so keep removing at the start index
		for(int k=i;k<j;k++)
		{
			counterList.remove(i);
		}
	}

	//removing chain events
	private void removeEventsFromChainGroups(ArrayList<ThreatGroup> chainEventsGroup, String correlationValue, String domainName)
	{
		// Clears the correlation value from every chain group for the given domain.
		for(int i=0;i<chainEventsGroup.size();i++)
		{
			CacheMaintainer.removeFromCache(chainEventsGroup.get(i).eventsMap.get(domainName),correlationValue);
		}
	}
}
