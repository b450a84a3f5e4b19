/*
 * Parses a script-logging event's Message into fields and an accumulated script text, and copies
 * other input entries unchanged. Each non-empty line is classified by its content.
 * Command-invocation lines add a command name and script text. Context, ScriptBlock ID and Path
 * lines go to formatContext, and a script-block header gives part numbers. Remaining lines are
 * appended as script text. A line that is exactly prompt makes the call return null; any exception
 * is printed and the map built so far is returned.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PowershellEventParser implements EventParser
{
		static int lineLength = 30000;
		@Override
		public HashMap<String, Object> parseEvent(Integer eventNumber, Map<String, Object> eventData) throws IOException {
		HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
		ArrayList<HashMap<String, String>> parameterList = new ArrayList<HashMap<String, String>>();
		ArrayList<String> commandList = new ArrayList<String>();
		StringBuilder scriptData = new StringBuilder();
		// One flag per line kind: 1 command invocation, 4 context, 16 script text, 32 terminating
		// error.
		int dataType = 0b00000001;
		try
		{
			for(String key: eventData.keySet())
			{
				if (key.equals("Message"))
				{
					String msg = (String) eventData.get(key);					
					BufferedReader reader = new BufferedReader(new StringReader(msg));
					String line = "";					
					while( (line = reader.readLine())!=null)
					{
						if(line.equals(""))
						{
							continue;
						}						
						if(line.contains("CommandInvocation"))
						{
							dataType = 0b00000001;
						}
						else if(line.contains("Context:") || line.contains("ScriptBlock ID:") || line.contains("Path:"))
						{
							dataType = 0b00000100;
						}
						else if(line.contains("User Data:")){
							continue;
						}
						else if(line.contains("Creating Scriptblock text ("))
						{
							// 27 is the length of the header marker, so Creating Scriptblock text
							// (1 of 3) gives part 1 and total 3. Both offsets expect one space on
							// each side of of.
							String scriptSNO = line.substring(line.indexOf("Creating Scriptblock text (")+27,line.indexOf("of")-1); 
							String totalNo = line.substring(line.lastIndexOf("of")+3,line.lastIndexOf(")"));
							parsedEventData.put("ScriptSNo", scriptSNO);
							parsedEventData.put("TotalNo", totalNo);
							continue;
						}
						else
						{
							if(line.contains("TerminatingError"))
							{
								dataType = 0b00100000;
							}
							else
							{
								dataType = 0b00010000;
							}
						}
						
						// Each test holds only for its own flag, so a line flagged 32 matches no
						// branch and is dropped.
						if((dataType & 0b00000001) == dataType)
						{
							if(!formatCommandInvocation(line,commandList,scriptData))
							{
								return null;
							}
						}
						else if((dataType & 0b00000100) == dataType)
						{
							// formatContext may read further lines from the same reader, so this
							// loop resumes after the block it consumed.
							formatContext(line,parsedEventData,reader);
						}
						else if((dataType & 0b00010000) == dataType)
						{						
							if(!fillScriptData(line,scriptData))
							return null;
						}
					}
				}
			
				else
				{
					parsedEventData.put(key, eventData.get(key));
				}
			}
			if(!parameterList.isEmpty()){
				parsedEventData.put("ParameterBinding", parameterList);
			}
			if(scriptData != null)
			{
				parsedEventData.put("ScriptData", scriptData);
				parsedEventData.put("ScriptDataJson",null);
			}
			if(!commandList.isEmpty())
			{
				StringBuilder commands = new StringBuilder();
				for(int i=0;i<commandList.size();i++)
				{
					commands.append(commandList.get(i));
					if(i!=commandList.size()-1)commands.append(",");
				}
				parsedEventData.put("CommandInvocation", commands);
			}			
		}
	catch(Exception e){
		e.printStackTrace();
	}
		return parsedEventData;
	}
	/**
	 * On a Context: line, reads the following key = value lines up to the first empty line. The
	 * User value is replaced by the Account Name from the JSON that AdfsEventParser.parseUsername
	 * returns, and a key with no value gets -. Other lines are handled one at a time.
	 */
	private void formatContext(String line,HashMap<String,Object> parsedEventData,BufferedReader reader) throws IOException, JSONException {
		if(line.contains("Context:"))
		{
			while(!(line = reader.readLine()).equals(""))
			{
				String[] keys;
				if(line.contains("ScriptBlock ID:") || line.contains("Path:"))keys = line.split(":");
				else keys = line.split("=");
					if(line.contains("User ="))
					{
						JSONObject userDetails = new AdfsEventParser().parseUsername(keys[1].trim());
						String name = userDetails.optString("Account Name");
						parsedEventData.put(keys[0].trim(), name);
					}
					else 
					{	
						StringBuilder columnValue = new StringBuilder();
						switch(keys.length)
						{
						case 1: columnValue.append("-");
							break;
						case 2: columnValue.append(keys[1].trim());
							break;
						default:for(String i :keys)
						{
							columnValue.append(i);
						}
						break;
						}
						parsedEventData.put(keys[0].trim(), columnValue);
					}
			}	
		}
		else
		{
			String[] keys;
			if(line.contains("ScriptBlock ID:") || line.contains("Path:"))keys = line.split(":");
			else keys = line.split("=");	
			// Path is split on colons, so Path: C:\dir\s.ps1 is rejoined as C:\dir\s.ps1, with a
			// leading space, and Script Name becomes s.ps1. A path without a drive colon leaves
			// Command Path empty.
			if(keys[0].equals("Path"))
			{
				StringBuilder path = new StringBuilder();
				if(keys.length>2){
					path.append(keys[1]+":"+keys[2]);
					parsedEventData.put("Script Name", path.subSequence(path.lastIndexOf("\\")+1, path.length()));
				}
				parsedEventData.put("Command Path", path);
			}
			else parsedEventData.put(keys[0].trim(),keys.length>1?keys[1].trim():"-");
		}
	}
	/**
	 * Records the text between the first and second colon as the command name, then adds the whole
	 * line to the script text.
	 */
	private Boolean formatCommandInvocation(String line,ArrayList<String> commandList,StringBuilder access)
	{
		String[] keys = line.split(":");
		commandList.add(keys[1]);
		return fillScriptData(line,access);
	
	}
	/**
	 * Appends the line with tabs made spaces, double quotes removed and <br> added. Lines longer
	 * than lineLength are cut into blocks and put back in order. Returns false for a prompt line,
	 * which stops the whole parse.
	 */
	private Boolean fillScriptData(String line,StringBuilder access)
	{
		Boolean isExclude = excludeCommands(line);
		if(isExclude){ return false; }
		 line = line.replace("\t"," ");
		if(line.length()>lineLength)
		{
		StringBuilder subLine = new StringBuilder();
		int noOfBlocks = (int)Math.ceil((double)line.length()/lineLength);
	    for(int i = 0; i< noOfBlocks; i++) {
	    	subLine.append(line.substring((i)*lineLength, Math.min(line.length(), (i+1)*lineLength)));
	    }
		access.append(subLine.toString().replace("\"","")+"<br>");
		}
		else
		{
			access.append(line.toString().replace("\"","")+"<br>");
		}
		return true;
	}
	private Boolean excludeCommands(String line)
	{
		//Exclude the prompt command
		if(line.equals("prompt"))
		{
			return true;
		}
		return false;
	}
}
