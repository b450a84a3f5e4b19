/*
 * Collects file-audit events from Huawei NAS audit logs kept on a share and passes each matching
 * event to EventDataAdapter.notify. run calls readShare, which goes through ADHandler
 * impersonation and calls back doAction. doAction walks the share's folders, picks .xml and .log
 * files changed since recentEventTime, and turns each line into a flat event map. fillDetails
 * normalises each map (epoch-second SystemTime, EventID, ObjectName, rename target, domain and
 * server fields), and filterEvent keeps only CIFS events newer than recentEventTime whose EventID
 * is in eventList. recentEventTime is held in milliseconds and shared by the folder, file and
 * event checks.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.huawei.HuaweiNASType;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.NativeError;
import com.adventnet.sym.adsm.common.server.impersonation.Impersonatable;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FetchHuaweiLogFiles implements Impersonatable, Runnable {
	String serverName;
	String sharePath;
	String domainName;
	Long machineType;
	Long recentEventTime = null;
	private String vstoreName;
	private Long[] eventList;
	/**
	 * Column names for space-separated .log lines, matched to tokens by position. There are 17, so
	 * a line with more tokens throws and ends reading of that file.
	 */
	String[] h9000Keys = new String[] { "Date", "Time", "SubjectIP", "Source", "SubjectUserName", "SubjectUnix", "GID",
			"EventName", "ObjectType", "DirPath", "FileName", "NewDirPath", "NewFileName", "Length", "Activity",
			"EndTime", "Result" };
	String version = "";
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
	/**
	 * -1 means no HyperMetro id. fillDetails adds hyperMetroId to events only for other values.
	 */
	private Long hyperMetroId=-1L;


	public FetchHuaweiLogFiles(String serverName, String vstoreName, String sharePath, String domainName,
			Long machineType, Long time, Long[] eventList, String version) {
		super();
		this.serverName = serverName;
		this.vstoreName = vstoreName;
		this.sharePath = sharePath;
		this.domainName = domainName;
		this.machineType = machineType;
		// The given time is in seconds and is stored in milliseconds to compare with
		// File.lastModified, e.g. 1700000000 becomes 1700000000000.
		this.recentEventTime = time * 1000;
		this.eventList = eventList;
		this.version = version;
		this.hyperMetroId=-1L;
	}

	public FetchHuaweiLogFiles() {
		
	}
	
	public void setHyperMetroId(Long hyperMetroId) {
		this.hyperMetroId=hyperMetroId;
	}
	@Override
	public String getDomainName() {
		return domainName;
	}

	public void readShare() throws Exception {
		// Calls back doAction through impersonation. Any message stored under the ERROR key turns
		// into a RuntimeException.
		NativeError errHdlr = ADHandler.impersonateAndCalldoAction(this);
		if (errHdlr.getErrorMessage("ERROR") != null) {
			throw new RuntimeException("Impersonation failed");
		}

	}

	@Override
	public void doAction() {
		try {
			readLogs(this.sharePath);
		} catch (Exception e) {
			// Wraps checked failures so they can leave doAction, which declares no exceptions.
			throw new RuntimeException("Reading audit log data failed", e);
		}
	}

	private void readLogs(String path) throws IOException {
		File basePath = new File(path);
		File[] directoryList = basePath.listFiles();
		// walk every visible folder modified since the last captured event
		for (File directory : directoryList) {
			// Skips hidden entries whose names start with a dot, and entries that checkDate
			// rejects.
			if (directory.getName().startsWith(".") || !checkDate(directory)) {
				continue;
			}
			Path folderPath = Paths.get(directory.getAbsolutePath());
			// Files.walk yields the folder itself and everything below it, or just the file when a
			// top-level entry is a plain file. Try-with-resources closes the stream.
			try (Stream<Path> filesWalk = Files.walk(folderPath)) {
				filesWalk.filter(Files::isReadable).forEach(filePath -> {
					process(filePath);
				});
			}
		}
	}

	private void process(Path filePath) {
		File eventFile = filePath.toFile();
		// Check for last Modified Date
		if (eventFile.lastModified() >= recentEventTime) {
			String extension = FilenameUtils.getExtension(filePath.toString());
			// Extensions are matched case-sensitively, so only lowercase xml and log files are
			// parsed and others are ignored.
			if (extension != null && extension.equals("xml")) {
				convertXMLToJSON(filePath.toAbsolutePath().toString());
			} else if (extension != null && extension.equals("log")) {
				convertLogFileToHashMap(eventFile);
			}
		}
	}

	/**
	 * Method to convert each XML line of the given file to an event map
	 * 
	 * @param filePath
	 */
	public void convertXMLToJSON(String filePath) {
		FileReader fileReader = null;
		BufferedReader br = null;
		try {
			fileReader = new FileReader(filePath);
			br = new BufferedReader(fileReader);
			String inputStr;
			JSONObject jsonObject = null;
			try {
				// Each line is parsed as a separate XML fragment, and lines without a top-level
				// Event element are skipped.
				while ((inputStr = br.readLine()) != null) {
					// Any exception for this line lands in the empty catch below, which drops just
					// that event and moves on to the next line.
					try {
						HashMap<String, Object> eventMap = new HashMap<String, Object>();
						jsonObject = XML.toJSONObject(inputStr);
						if (!jsonObject.has("Event")) {
							continue;
						}

						makeEventMap(jsonObject, eventMap);
						fillDetails(eventMap);
						// Events without ObjectType are dropped before filtering.
						if (eventMap.get("ObjectType") != null && filterEvent(eventMap)) {
							EventDataAdapter.notify(eventMap);
						}
					} catch (Exception e) {
					}

				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
	}
	

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void makeEventMap(JSONObject jsonObj, HashMap<String, Object> eventMap) {
		// Flattens the JSON tree into one map. Nested objects are merged recursively into the same
		// map, so a key seen later overwrites an earlier one, and arrays other than Data are
		// dropped.
		jsonObj.keySet().forEach(key -> {
			if (jsonObj.get(key) instanceof JSONObject) {
				makeEventMap((JSONObject) jsonObj.get(key), eventMap);
			} else if (key.equals("Data")) {
				JSONArray jsonArr = (JSONArray) jsonObj.getJSONArray(key);
				for (int i = 0; i < jsonArr.length(); i++) {
					try {
						if (jsonArr.get(i) instanceof JSONObject) {
							JSONObject jsonObject = (JSONObject) jsonArr.getJSONObject(i);
							if (jsonObject.has("content")) {
								eventMap.put((String) jsonObject.getString("Name"), (Object) jsonObject.get("content"));
							} else if (jsonObject.has("Source")) {
								eventMap.put((String) jsonObject.getString("Name"), (Object) jsonObject.get("Source"));
							}
						} else {
							// Non-object elements fail this cast and are skipped by the empty
							// catch.
							makeEventMap((JSONObject) jsonArr.get(i), eventMap);
						}
					} catch (Exception e) {
					}
				}
			} else if (!(jsonObj.get(key) instanceof JSONArray)) {
				eventMap.put(key, ((Object) jsonObj.get(key)));
			}
		});
	}

	/**
	 * Method to convert space separated log lines to Hash Map
	 * @param eventFile
	 */
	private void convertLogFileToHashMap(File eventFile) {

		String strline;
		FileInputStream fileInputStream = null;
		BufferedReader br = null;
		try {
			fileInputStream = new FileInputStream(eventFile);
			br = new BufferedReader(new InputStreamReader(fileInputStream));
			while ((strline = br.readLine()) != null) {

				// Escaped spaces are protected before splitting: a token My\ Docs becomes My|Docs
				// and is restored to My Docs. StringUtils.split also treats a run of spaces as one
				// separator.
				String[] arraylist = StringUtils.split(strline.replace("\\ ", "|"), " ");
				HashMap<String, Object> eventMap = new HashMap<String, Object>();
				for (int i = 0; i < arraylist.length; i++) {
					eventMap.put(h9000Keys[i], arraylist[i].replace("|", " "));
				}
				fillDetails(eventMap);
				if (filterEvent(eventMap)) {
					EventDataAdapter.notify(eventMap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Method to check last modified Date for Event Log Files
	 * 
	 * @param eventFile
	 * @return true if eventFile last Modified Date is not before the last Event we
	 *         captured
	 */
	private boolean checkDate(File eventFile) {
		try {
			return eventFile.lastModified() >= recentEventTime;
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback compares the folder name, read as yyyyMMdd, with recentEventTime
			// truncated to midnight, so a folder for the same day still passes. A recentEventTime
			// of 0 passes every parsable folder, and an unparsable name is rejected.
			try {
				Calendar folderDate = Calendar.getInstance();
				folderDate.setTime(new SimpleDateFormat("yyyyMMdd").parse(eventFile.getName()));

				Calendar recentDate = Calendar.getInstance();
				recentDate.setTimeInMillis(recentEventTime);
				recentDate.set(Calendar.HOUR_OF_DAY, 0);
				recentDate.set(Calendar.MINUTE, 0);
				recentDate.set(Calendar.SECOND, 0);
				recentDate.set(Calendar.MILLISECOND, 0);

				return (folderDate.compareTo(recentDate) >= 0 || recentEventTime == 0L);
			} catch (ParseException ex) {
				ex.printStackTrace();
				return false;
			}
		}
	}

	/**
	 * Method to fill the data needed for Server
	 * 
	 * @param eventMap
	 * @throws ParseException 
	 */
	private void fillDetails(HashMap<String, Object> eventMap) throws ParseException {
		// V6 times arrive as a UTC value with a T between date and time. The fraction after the
		// dot is dropped, e.g. 12:30:45.678 keeps 12:30:45, and TimeUtil.convertUTC2OtherTZ
		// converts the result from UTC.
		if (version.equals(HuaweiNASType.V6.versionCode)) {
			String[] dateSplitAtT = eventMap.get("SystemTime").toString().split("T");
			eventMap.put("SystemTime", TimeUtil.convertUTC2OtherTZ(
					dateSplitAtT[0] + " " + dateSplitAtT[1].split("\\.")[0], "yyyy-MM-dd HH:mm:ss"));
		} else if (!eventMap.containsKey("SystemTime"))
			eventMap.put("SystemTime", eventMap.get("Date") + " " + eventMap.get("Time"));

		// Whatever the source, SystemTime ends as epoch seconds, parsed with yyyy-MM-dd HH:mm:ss
		// in the default time zone.
		eventMap.put("SystemTime", (dateFormat.parse(String.valueOf(eventMap.get("SystemTime"))).getTime()) / 1000);

		if (!eventMap.containsKey("ObjectName") && eventMap.containsKey("DirPath"))
			eventMap.put("ObjectName", eventMap.get("DirPath")
					+ (((String) eventMap.get("ObjectType")).equalsIgnoreCase("file") ? "/" + eventMap.get("FileName")
							: ""));
		// Only the first word of EventName, lowercased, picks the code; e.g. rename x gives rename
		// and EventID 20. A word that matches no case leaves any EventID already in the map
		// unchanged.
		String[] eventName = (eventMap.getOrDefault("EventName", "")).toString().toLowerCase().split(" ");
		switch (eventName[0]) {
			case "create":
				eventMap.put("EventID", "4");
				break;
			case "read":
				eventMap.put("EventID", "8");
				break;
			case "write":
				eventMap.put("EventID", "12");
				break;
			case "rename":
				eventMap.put("EventID", "20");
				break;
			case "delete":
				eventMap.put("EventID", "80");
				break;
			case "set":
			case "permissions":
			case "owner":
				eventMap.put("EventID", "28");
				break;
			case "auditing":
				eventMap.put("EventID", "29");
				break;
		}
		// For renames, New Name is just the last segment when the old and new parent paths match,
		// e.g. ObjectName /s/a/old.txt and NewPath /s/a/new.txt give new.txt. Otherwise it is the
		// text after the first ); up to the last slash, plus a slash, e.g. p);/s/b/n.txt gives
		// /s/b/.
		if (eventMap.get("EventID").equals("20")) {
			if (!eventMap.containsKey("NewPath"))
				eventMap.put("NewPath", eventMap.get("NewDirPath")
						+ (((String) eventMap.get("ObjectType")).equalsIgnoreCase("file") ? "/" + eventMap.get("NewFileName") : ""));
			String newPath = (String) eventMap.get("NewPath");
			// With no ObjectName, OldPath stands in. When OldDirHandle is present, the parent test
			// compares OldDirHandle with NewDirHandle instead of comparing paths.
			if (eventMap.get("ObjectName") == null || ((String) eventMap.get("ObjectName")).length() == 0) {
				eventMap.put("ObjectName", eventMap.get("OldPath"));
				if (eventMap.containsKey("OldDirHandle")) {
					eventMap.put("New Name",
							eventMap.get("OldDirHandle").equals(eventMap.get("NewDirHandle"))
									? newPath.substring(newPath.lastIndexOf("/") + 1)
									: newPath.substring(newPath.indexOf(");") + 2, newPath.lastIndexOf("/")) + "/");
				} else {
					int lastOccurance = newPath.lastIndexOf("/");
					eventMap.put("New Name", newPath.substring(0, lastOccurance).equals(((String) eventMap.get("ObjectName"))
									.substring(0, ((String) eventMap.get("ObjectName")).lastIndexOf("/")))
											? newPath.substring(lastOccurance + 1)
											: newPath.substring(newPath.indexOf(");") + 2, lastOccurance) + "/");
				}

			} else {
				int lastOccurance = newPath.lastIndexOf("/");
				eventMap.put("New Name",
						newPath.substring(0, lastOccurance)
								.equals(((String) eventMap.get("ObjectName")).substring(0,
										((String) eventMap.get("ObjectName"))
												.lastIndexOf("/")))
										? newPath.substring(lastOccurance + 1)
										: newPath.substring(newPath.indexOf(");") + 2, lastOccurance) + "/");

			}
		}
		// EventCode holds the same id as an int, next to the string EventID that filterEvent
		// reads.
		eventMap.put("EventCode", Integer.parseInt(eventMap.get("EventID").toString()));
		eventMap.put("DomainName", this.domainName);
		eventMap.put("serverName", this.serverName);
		eventMap.put("DomainController", this.serverName);
		eventMap.put("MachineType", this.machineType);
		eventMap.put("EventSource", "Share");
		if(hyperMetroId!=-1L)
		{
			eventMap.put("hyperMetroId",hyperMetroId);
		}
	}

	/**
	 * Filter the events based on event time, the events configured by the user and the CIFS protocol
	 * 
	 * @param eventMap
	 * @return true if the filtering criteria satisfies
	 */
	private boolean filterEvent(HashMap<String, Object> eventMap) {
		// SystemTime is in seconds, so appending 000 yields milliseconds, e.g. 1700000050 becomes
		// 1700000050000. The event must be strictly later than recentEventTime, have an EventID
		// listed in eventList, and have a Source of cifs in any case.
		Long dateTime = Long.valueOf(eventMap.get("SystemTime") + "000");
		Long eventId = Long.parseLong(eventMap.get("EventID").toString());
		String protocol = ((eventMap.getOrDefault("Source", "")).toString()).toLowerCase();

		return new Timestamp(dateTime).after(new Timestamp(recentEventTime)) && Arrays.asList(eventList).contains(eventId)
				&& protocol.equals("cifs");
	}

	/**
	 * Method to collect the content of the given XML nodes into the event map
	 * 
	 * @param nList
	 * @param eventMap
	 */
	private static void visitChildNodes(final NodeList nList, HashMap<String, Object> eventMap) {
		for (int temp = 0; temp < nList.getLength(); temp++) {

			final Node node = nList.item(temp);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			if (!node.getNodeName().equals("EventData") && !node.getNodeName().equals("System")
					&& !node.getNodeName().equals("Data")) {
				eventMap.put(node.getNodeName(), (Object) node.getTextContent());
			}
			if (node.hasAttributes()) {
				NamedNodeMap nodeMap = node.getAttributes();
				if (node.getNodeName().equals("Data")) {
					eventMap.put(nodeMap.getNamedItem("Name").getNodeValue(), (Object) node.getTextContent());
				} else {
					for (int j = 0; j < nodeMap.getLength(); ++j) {
						eventMap.put(nodeMap.item(j).getNodeName(), (Object) nodeMap.item(j).getNodeValue());
					}
				}
			}
			if (!node.hasChildNodes()) {
				continue;
			}
			visitChildNodes(node.getChildNodes(), eventMap);
		}
	}

	/**
	 * Method to convert the given file to XML Document
	 * 
	 * @param eventFile
	 * @return the parsed document, or null if parsing fails
	 */
	private static Document convertXMLFileToXMLDocument(final File eventFile) {
		DocumentBuilder builder = null;
		try {
			builder = SecurityUtil.getDocumentBuilder();
			return builder.parse(eventFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public void run() {

		// readShare failures, including failed impersonation and wrapped read errors, are only
		// printed here.
		try {
			readShare();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
