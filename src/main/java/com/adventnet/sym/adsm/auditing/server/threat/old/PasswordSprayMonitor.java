/*
 * Finds password spray patterns in the event list ThreatDumper holds for one source under
 * Threat.PASSWORD_SPRAY. checker walks windows of consecutive events, keeping each window's
 * TimeGenerated span under expiryLifeTime via checkThresholdTime and counting distinct account
 * names via checkThreshold. Timed-out start events and detected windows are queued by removeEvent
 * and taken out of the shared list only after the scan. Calls serialize on the class because
 * checker is static synchronized.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class PasswordSprayMonitor
{
	private static Logger logger=Logger.getLogger(PasswordSprayMonitor.class.getName());
	
	/**
	 * Serves both as the minimum window length and as the minimum number of distinct accounts for
	 * a detection.
	 */
	private static Integer thressholdCount=2;
	private static Integer expiryLifeTime=5*60;



	public static PasswordSprayMonitor getInstance()
	{

		return SingletonHolder.INSTANCE;
	}

	private static class SingletonHolder
	{
		public static final PasswordSprayMonitor INSTANCE = new PasswordSprayMonitor();
	}


	private static boolean  checkThresholdTime(Integer timeGeneratedIndexMinusN, Integer timeGeneratedIndexPlusThreeShodCount)
	{



		boolean isValid=false;

		// A strictly smaller difference passes: with the limit 300, times 100 and 399 pass, while
		// 100 and 400 fail; a negative difference also passes.
		Integer timeDiff=timeGeneratedIndexPlusThreeShodCount-timeGeneratedIndexMinusN;

		if(timeDiff<expiryLifeTime)
		{
			isValid=true;
		}
		return isValid;
	}




	private static boolean isUniqueReached(ArrayList<Object> passwordSprayEvents, int intIndex, int outIndex)
	{
		boolean isThreasholdReached=false;

		Predicate<Object> condition = new Predicate<Object>() {
			public boolean test(Object map) {
				Integer timeGenerated=(Integer)((HashMap)map).get("TimeGenerated");
				if(timeGenerated>=intIndex && timeGenerated<=outIndex){
					return true;
				}
				return false;
			}
		};

		List<Object> distinctValues=passwordSprayEvents.stream().distinct().filter(condition).collect(Collectors.toList());


		if(distinctValues.size()>=thressholdCount)
		{
			isThreasholdReached=true;
		}

		return isThreasholdReached;
	}

	/**
	 *
	 * @param passwordSprayEvents
	 * @param intIndex ->loopVariable i
	 * @param outIndex->loopVariable j
	 * @return true if the events in the range come from enough distinct accounts
	 */

	private static boolean checkThreshold(ArrayList<Object> passwordSprayEvents, int intIndex, int outIndex)
	{
		boolean isValid=false;

		// Keyed by account name, so size() counts distinct accounts; the RecordNumber value is
		// overwritten and does not affect the result.
		HashMap<String, Long> hashMap=new HashMap<>();

		for(int i=intIndex;i<=outIndex;i++)
		{
			hashMap.put((String)((HashMap)passwordSprayEvents.get(i)).get("Account Name"),(Long)((HashMap)passwordSprayEvents.get(i)).get("RecordNumber"));
		}

		if(hashMap.size() >= thressholdCount)
		{
			isValid=true;
		}
		return isValid;
	}


	private static void removeEvent(ArrayList<Object> passwordSprayEvents, ArrayList<Object> removeEvents, int intIndex, int outIndex)
	{

		logger.info("Remove event's startIndex : "+intIndex+" endIndex :"+outIndex);
		for(int i=intIndex;i<=outIndex;i++)
		{
			removeEvents.add(passwordSprayEvents.get(i));
		}
	}



	public static synchronized void checker(String sourceMap) {

		ArrayList<Object> removeEvents = new ArrayList<Object>();

		ArrayList<Object> kerberosEvents = ThreatDumper.threatMap.get(sourceMap).get(Threat.PASSWORD_SPRAY);

		logger.info("Size before removal :" + kerberosEvents.size());

		if (kerberosEvents.size() >= thressholdCount)
		{

			// Every window holds at least thressholdCount events. With threshold 2 and events at
			// times 0 (alice), 100 (alice) and 200 (bob), window 0..1 has one account and window
			// 0..2 has two, so events 0 to 2 are queued, i becomes 2 and then 3, and the scan
			// ends.
			for (int i = 0; i < kerberosEvents.size() + 1 - thressholdCount; i++)
			{
				for (int j = i + thressholdCount - 1; j < kerberosEvents.size(); j++)
				{
					Integer startTime = (Integer) ((HashMap) kerberosEvents.get(i)).get("TimeGenerated");
					Integer endTime = (Integer) ((HashMap) kerberosEvents.get(j)).get("TimeGenerated");
					boolean isWithinThreshold = checkThresholdTime(startTime, endTime);
					if (!isWithinThreshold)
					{
						logger.info("Threeshold time exceeded");

						removeEvents.add(kerberosEvents.get(i));//Remove start event
						break;
					}
					if (isWithinThreshold)
					{
						boolean isSprayAttack = checkThreshold(kerberosEvents, i, j);
						if (isSprayAttack)
						{
							removeEvent(kerberosEvents, removeEvents, i, j);
							logger.info("Password spray attack detected");
							// Together with the loop's i++, the next start follows the detected
							// window, so no event is queued twice.
							i = j;
							break;
						}
					}
				}
			}

			// Removing only after the scan keeps the indices used above valid; for each queued
			// map, the first equal element is removed.
			for (int i = 0; i < removeEvents.size(); i++)
			{
				kerberosEvents.remove(removeEvents.get(i));
			}
		}
	}
}
