/*
 * Keeps the first line of an event's Message as FirstLine, with its colons made spaces, and copies
 * other input entries unchanged. An exception is logged and the partial map is returned.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class ProcessTrackingParser implements EventParser
{
	private static Logger logger = Logger.getLogger(ProcessTrackingParser.class.getName());

	@Override
	public HashMap<String, Object> parseEvent (Integer eventNumber, Map <String, Object> eventData) throws IOException
	{
		HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
		try
		{
			for(String key: eventData.keySet())
			{
				if (key.equals("Message"))
				{
					String msg = (String)eventData.get(key);
					
					BufferedReader reader = new BufferedReader(new StringReader(msg));
					String firstLine = reader.readLine();
					parsedEventData.put( "FirstLine", firstLine.replace(':', ' '));
					// For event 7000, the second line is appended to the first with no separator,
					// and its colons are kept.
					if(eventNumber == 7000)
					{
						parsedEventData.put("FirstLine", firstLine.replace(':', ' ') + reader.readLine());
					}
				}
				else
				{
					parsedEventData.put(key, eventData.get(key));
				}
			}
		}
		catch(Exception e)
		{
			logger.info("Exception "+e.getMessage()+" ::: While Parsing Event "+eventNumber+" "+" ::: "+parsedEventData);
		}
		
		return parsedEventData;
	}
}
