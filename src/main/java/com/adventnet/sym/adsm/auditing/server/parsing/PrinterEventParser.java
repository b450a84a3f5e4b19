/*
 * Marks the event as a print event, pulls print-job fields from its Message, and copies other
 * input entries unchanged. Event 307 is read as label: value lines; any other event number is
 * parsed by fixed markers in one sentence. Exceptions are printed and the map built so far is
 * returned.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

public class PrinterEventParser implements EventParser
{
	@Override
	public HashMap<String, Object> parseEvent (Integer eventNumber, Map <String, Object> eventData) throws IOException {
		HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
		
		try
		{
			parsedEventData.put("IsPrintEvent", true );
			
			for (String key : eventData.keySet())
			{
				if (key.equals("Message"))
				{
					String msg = (String)eventData.get(key);
					
					if(eventNumber == 307)
					{
						BufferedReader reader = new BufferedReader(new StringReader(msg));
						String nextLine = reader.readLine();
						while(nextLine != null){
							if (nextLine.contains(":")){
								nextLine = nextLine.trim();
								int ind = nextLine.indexOf(":");
								String[] arr = nextLine.split(":");
								// Only lines with exactly one colon are kept, so values that hold
								// a colon, such as a drive path, are dropped.
								if(arr.length == 2){
									parsedEventData.put(arr[0].trim(), nextLine.substring(ind+1).trim());
								}
							}
							nextLine = reader.readLine();
						}
						if(parsedEventData.get("PrinterName")!=null){
							String printerName = (String)parsedEventData.get("PrinterName");
							// Keeps the part after the last backslash, so \\host\P1 becomes P1.
							printerName = printerName.substring(printerName.lastIndexOf("\\")+1);
							parsedEventData.put("PrinterName", printerName);
						}
					}
					else
					{
						// The offsets are the marker lengths. For example, Rendering job 5.Color:
						// 2, Copies: 1. gives JobId 5, color 2 and copiesGenerated 1.
						parsedEventData.put( "JobId", msg.substring((msg.indexOf("Rendering job ") + 14), msg.indexOf(".Color:")) );
						parsedEventData.put( "color", msg.substring((msg.indexOf(".Color: ") + 8), msg.indexOf(", Copies:")) );
						parsedEventData.put( "copiesGenerated", msg.substring((msg.indexOf("Copies: ") + 8), msg.lastIndexOf(".")) );
					}
				}
				else
				{
					parsedEventData.put(key, eventData.get(key));
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return parsedEventData;
	}
}
