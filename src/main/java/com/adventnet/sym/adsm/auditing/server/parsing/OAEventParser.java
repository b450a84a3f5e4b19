/*
 * Turns an object-access audit event's Message text into a flat map of fields, and copies every
 * other input entry unchanged. Lines of the form label: value become entries. A new handle ID is
 * rewritten as hex, and multi-line blocks are joined into one value. Access names are turned into
 * a numeric mask through getAccessMask, which gives one bit per name, and the bits are OR-ed
 * together. The machine type then decides whether that mask is rebuilt and whether an old-version
 * flag is added.
 */
package com.adventnet.sym.adsm.auditing.server.parsing;

import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class OAEventParser implements EventParser {

	private static final AdventNetResourceBundle RB = ResourceBundleMgr.getInstance().getBundle();

	@Override
	public HashMap<String, Object> parseEvent(Integer eventNumber, Map<String, Object> eventData)
			throws IOException {

		HashMap<String, Object> parsedEventData = new HashMap<String, Object>();
		String rbNewHandleID = RB.getString("New Handle ID");
		String rbAccesses = RB.getString("adap.AUDRuleVariables.variable_name.Accesses");
		String rbAccessReasons = RB.getString("adap.AUDRuleVariables.variable_name.Access_Reasons");
		String rbInformation = RB.getString("adap.AUDRuleVariables.variable_name.Information");

		for (String key : eventData.keySet()) {
			if (key.equals("Message")) {
				String msg = (String) eventData.get(key);
				BufferedReader reader = new BufferedReader(new StringReader(msg));
				String firstLine = reader.readLine();
				// The first line is kept as a title, with its colons made spaces; the loop below
				// starts from the second line.
				parsedEventData.put("FirstLine", firstLine.replace(':', ' '));
				String nextLine = null;
				// Set when an inner loop has already read the line that starts the next field. The
				// outer loop then reuses nextLine instead of reading again, so that line is not
				// lost.
				boolean nextLineRead = false;
				while (true) {
					if (nextLineRead == true) {
						nextLineRead = false;
					} else {
						nextLine = reader.readLine();
					}
					if (nextLine == null) {
						break;
					}
					if (nextLine.contains(":")) {
						int ind = nextLine.indexOf(":");
						// split drops trailing empty strings, so a line with nothing after its
						// colon gives one element and is skipped. Values are taken from after the
						// first colon, so any colons inside a value are kept.
						String[] arr = nextLine.split(":");
						if (arr.length >= 2) {
							if (arr[0].trim().equalsIgnoreCase(rbNewHandleID)) {
								String x = nextLine.substring(ind + 1).trim();
								// A bare hex value is parsed and rewritten with a prefix, for
								// example 1a4 becomes 0x1a4. Values that start with a minus sign
								// or 0x are kept as they are.
								if (!(x.startsWith("-")) && !(x.startsWith("0x"))) {
									x = String.format("0x%x", Long.parseLong(x, 16));
								}
								parsedEventData.put("Handle ID", x);
								continue;
							}

							if (arr[0].trim().equalsIgnoreCase(rbAccesses)
									|| arr[0].trim().equalsIgnoreCase(rbAccessReasons)
									|| arr[0].trim().equalsIgnoreCase(rbInformation)) {

								// Continuation lines are collected until one containing a colon.
								// That line belongs to the next field and is handed back through
								// nextLineRead.
								StringBuilder valueString = new StringBuilder(nextLine.substring(ind + 1).trim());
								while (nextLineRead == false) {
									String nextLineString = reader.readLine();
									if (nextLineString == null) {
										break;
									}
									if (nextLineString.contains(":")) {
										nextLine = nextLineString;
										nextLineRead = true;
										break;
									}
									// nextLine still holds the label line here. Access Reasons
									// continuations are joined with a space; the other blocks are
									// joined with a comma, with tabs removed and blank lines
									// skipped.
									if (nextLine.contains(rbAccessReasons)) {
										valueString.append(" ").append(nextLineString.trim());
									} else {
										if (!nextLineString.trim().equals("")) {
											valueString.append(", ");
											valueString.append(nextLineString.replaceAll("\t", ""));
										}
									}
								}
								parsedEventData.put(arr[0].trim(), valueString.toString());
							}

							else {
								parsedEventData.put(arr[0].trim(), nextLine.substring(ind + 1).trim());
							}
						}
					} else {
						if (!nextLine.contains("Accesses")) {
							continue;
						}
						String valueString = nextLine;
						Long accessMask = Long.valueOf(0);
						String privilegeString = "";
						// Collects access names until a Privileges line, whose remainder becomes
						// the privilege value. For example, take Accesses followed by a tab and
						// ReadData, then a line with a tab and WriteData. The label is stripped,
						// the mask becomes 1 | 2 = 3, and the value becomes ReadData, WriteData.
						while (nextLineRead == false) {
							String nextLineString = reader.readLine();
							if (nextLineString == null) {
								break;
							}
							if (nextLineString.contains("Privileges")) {
								nextLine = nextLineString;
								int index = nextLine.indexOf("Privileges");
								privilegeString = nextLine.substring(index + "Privileges".length());
								privilegeString = privilegeString.replaceAll("\t", "");
								nextLineRead = true;
								break;
							}
							if (!nextLineString.trim().equals("")) {
								if (valueString.contains("Accesses")) {
									int index = valueString.indexOf("Accesses");
									valueString = valueString.substring(index + "Accesses".length());
									valueString = valueString.replaceAll("\t", "");
									accessMask = accessMask | getAccessMask(valueString)
											| getAccessMask(nextLineString);
								} else {
									accessMask = accessMask | getAccessMask(nextLineString);
								}
								valueString = valueString + ", ";
								valueString = valueString + nextLineString.replaceAll("\t", "");
							} else {
								// When blank lines come before any bit is set, the mask is taken
								// from the name on the label line itself.
								if (nextLineString.trim().equals("") && accessMask == 0) {
									int index = valueString.indexOf("Accesses");
									valueString = valueString.substring(index + "Accesses".length());
									valueString = valueString.replaceAll("\t", "");
									accessMask = accessMask | getAccessMask(valueString);
								}
							}
						}
						parsedEventData.put("Accesses", valueString);
						parsedEventData.put("Access Mask", accessMask);
						parsedEventData.put("Privileges", privilegeString);
					}
				}
			} else {
				parsedEventData.put(key, eventData.get(key));
			}
		}
		// For this machine type, the mask from the loop is replaced by one rebuilt from the
		// comma-separated Accesses value, one bit per piece.
		Long machineType = (Long) eventData.get("MachineType");
		if ((MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(4294967296L)))
				&& (parsedEventData.containsKey("Accesses"))) {
			String[] accesses = ((String) parsedEventData.get("Accesses")).split(",");
			Long accessMask = Long.valueOf(0);
			for (int i = 0; i < accesses.length; i++) {
				accessMask = accessMask | getAccessMask(accesses[i]);
			}
			parsedEventData.put("Access Mask", accessMask);
		}
		// Adds an old-version flag unless one is already present. The flag is false only when an
		// integer version entry copied from the input is above 9.
		if ((MachineTypeUtil.checkMachineTypeExists(machineType, Arrays.asList(524288L)))
				&& (!parsedEventData.containsKey("isNetappOldVersion"))) {
			String isOldVersion = "true";
			if (parsedEventData.containsKey("NetappVersion")
					&& (((Integer) parsedEventData.get("NetappVersion")).intValue() > 9)) {
				isOldVersion = "false";
			}
			parsedEventData.put("isNetappOldVersion", isOldVersion);
		}
		return parsedEventData;
	}

	/**
	 * Returns the bit for the first keyword matched in this if-else order, or 0 when none match. A
	 * string naming several rights therefore gives only the earliest one, so callers OR together
	 * the results for separate lines or pieces. For example, WriteDACL gives 262144, and ReadData,
	 * Delete gives 1.
	 */
	private Long getAccessMask(String accesses) {
		Long accessMask = Long.valueOf(0);
		if ((accesses.contains("ReadData")) || (accesses.contains("ListDirectory"))) {
			accessMask = Long.valueOf(1);
		}
		else if ((accesses.contains("READ_CONTROL")) || (accesses.contains("ReadControl"))) {
			accessMask = Long.valueOf(131072);
		}
		else if (accesses.contains("ReadAttributes")) {
			accessMask = Long.valueOf(128);
		}
		else if (accesses.contains("ReadEA")) {
			accessMask = Long.valueOf(8);
		}
		else if ((accesses.contains("WriteData")) || (accesses.contains("AddFile"))) {
			accessMask = Long.valueOf(2);
		}
		else if ((accesses.contains("AppendData")) || (accesses.contains("AddSubdirectory"))
				|| (accesses.contains("CreatePipeInstance"))) {
			accessMask = Long.valueOf(4);
		}
		else if (accesses.contains("WriteAttributes")) {
			accessMask = Long.valueOf(256);
		}
		else if (accesses.contains("WriteEA")) {
			accessMask = Long.valueOf(16);
		}
		else if (accesses.contains("SYNCHRONIZE")) {
			accessMask = Long.valueOf(1048576);
		}
		else if ((accesses.contains("WRITE_DAC")) || (accesses.contains("WriteDACL"))) {
			accessMask = Long.valueOf(262144);
		}
		else if ((accesses.contains("WRITE_OWNER")) || (accesses.contains("WriteOwner"))) {
			accessMask = Long.valueOf(524288);
		}
		else if (accesses.contains("ACCESS_SYSTEM_SECURITY")) {
			accessMask = Long.valueOf(16777216);
		}
		else if ((accesses.contains("DELETE")) || (accesses.contains("Delete"))) {
			accessMask = Long.valueOf(65536);
		}
		return accessMask;
	}
}
