package com.adventnet.sym.adsm.auditing.server.agent.installer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class CommandExecutorBase implements AgentInstaller{
	
	protected int responseCode;
	/**
	 * The set includes a space, so an argument with inner whitespace gets double quotes.
	 */
	private static Pattern spChar = Pattern.compile ("[`~!@#$%^& |'(){}<>\\[\\];]");
	
	 /*
         * Sanitize the arguments that need to be escaped.
         * Surrounding quotes are stripped; an argument containing a double quote is wrapped in single quotes,
         * otherwise an argument containing special characters is wrapped in double quotes.
         * An argument containing both single and double quotes is rejected.
         * Pattern spChar is derived from the characters that need to be escaped in windows.
         */
	   public static ArrayList<String> sanitizeArguments(List<String> arguments) {
			ArrayList<String> sanitizedArguments = new ArrayList<String>();
			for (int i = 0; i < arguments.size(); i++) {
				String temp = arguments.get(i).trim(); //trim off the white spaces added

				// Don't remove single quotation (or) double quotation if the temp string starts with -p;
				// the following argument is passed on unchanged as well
				if (temp.startsWith("-p") || temp.startsWith("/pwd")){
					sanitizedArguments.add(temp);
					sanitizedArguments.add(arguments.get(++i).trim());
				} else {
					// One quote is stripped from each end independently, so mismatched ends go
					// too. 'a b" becomes a b, then "a b".
					if (temp.startsWith("'") || temp.startsWith("\"")) {
						temp = temp.substring(1);
					}
					if (temp.endsWith("'") || temp.endsWith("\"")) {
						temp = temp.substring(0, temp.length() - 1);
					}
					StringBuilder buf = new StringBuilder();
					if (temp.indexOf("\"") > -1) {
						if (temp.indexOf("'") > -1) {
							throw new IllegalArgumentException("Can't handle single and double quotes in same argument");
						}
						temp = buf.append("'").append(temp).append("'").toString();
					} else if (spChar.matcher(temp).find()) {
						temp = buf.append("\"").append(temp).append("\"").toString();
					}
					sanitizedArguments.add(temp);
					}
				}
			return sanitizedArguments;
		}

}
