/*
 * Starts background threads that copy NetApp event files into a local directory, but only when the
 * NetAppLargeServerSupport parameter is true. Each AUDComputerEventRead row with MACHINE_TYPE_LONG
 * 256 gets its own thread, unless a shared table keyed by OBJECT_GUID marks a copy for that server
 * as still running. A thread reads the server's computer and event-read rows and collects the
 * record number, event time, NetApp options, audit event ids and domain settings. It then makes
 * sure the local directory exists and hands ADHandler.copyNetAppEvtFiles a count of files to copy.
 * The thread clears its running mark when it ends, so a later pass can start that server again.
 */
package com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.DomainHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * 
 * This class handles creating threads of NetAppEvtFileCopyThread for the 'NetApp Large server support' feature.
 * 
 */
public class NetAppEvtFileCopyHandler
{
	private static Logger reportLogger = Logger.getLogger("ReportLogger");

	/**
	 * Declared volatile so the double-checked locking in getInstance cannot hand another thread a
	 * partly built instance.
	 */
	private static volatile NetAppEvtFileCopyHandler netappEvtCopyHandler = null;

	/**
	 * Keyed by OBJECT_GUID: true while a copy thread for that server is running, false or absent
	 * otherwise.
	 */
	private static Hashtable<String, Boolean> netappServerTable = new Hashtable<String, Boolean>();

	private NetAppEvtFileCopyHandler()
	{
	}

	/**
	 * To get an instance of the class.
	 * 
	 * @return an NetAppEvtFileCopyHandler instance.
	 */
	public static NetAppEvtFileCopyHandler getInstance()
	{
		if (netappEvtCopyHandler == null)
		{
			synchronized (NetAppEvtFileCopyHandler.class)
			{
				if (netappEvtCopyHandler == null)
				{
					netappEvtCopyHandler = new NetAppEvtFileCopyHandler();
				}
			}
		}
		return netappEvtCopyHandler;
	}

	/**
	 * This method calls the private method to copy EvtFiles for each netapp server not already being copied.
	 */
	public void startEvtFleCopyThread()
	{
		try
		{
			// Boolean.valueOf gives true only for the text "true" in any case; a missing or
			// different value leaves the feature off.
			Boolean netAppLargeServerSupport = Boolean.valueOf(ADSMPersUtil.getSyMParameter("NetAppLargeServerSupport"));
			if (netAppLargeServerSupport)
			{
				Criteria criteria = new Criteria(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), Long.valueOf(256L), 0);
				DataObject dataObject = CommonUtil.getPersistence().get("AUDComputerEventRead", criteria);
				if (!dataObject.isEmpty())
				{
					Iterator iterator = dataObject.getRows("AUDComputerEventRead");
					while (iterator.hasNext())
					{
						Row row = (Row)iterator.next();
						String objectGuid = (String)row.get("OBJECT_GUID");
						// A GUID with no entry has never been started, so it counts as not
						// running.
						Boolean status = (Boolean)netappServerTable.get(objectGuid);
						if (status == null)
						{
							status = Boolean.valueOf(false);
						}
						if (!status.booleanValue())
						{
							// The mark is set before the thread starts, so a later pass skips this
							// server while its copy runs.
							netappServerTable.put(objectGuid, Boolean.valueOf(true));
							startEvtFleCopyThread(objectGuid);
						}
						else
						{
							reportLogger.log(Level.INFO, "File Copy already running for :" + objectGuid);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * This private method handles creating/invoking NetAppEvtFileCopyThread for a netapp server.
	 * 
	 * @param objectGuid, the object guid of the netapp server.
	 * 
	 */
	private void startEvtFleCopyThread(String objectGuid)
	{
		try
		{
			// start() returns at once, so the loop in the public method starts all servers' copies
			// without waiting for any of them.
			NetAppEvtFileCopyThread evtFileCopyThread = new NetAppEvtFileCopyThread(objectGuid);
			evtFileCopyThread.start();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/*
	 * This thread class handles copying netapp evt files to local directory from the netapp server. 
	 */
	class NetAppEvtFileCopyThread extends Thread
	{
		private String objectGuid = null;

		public NetAppEvtFileCopyThread(String objectGuid)
		{
			setName("NetAppEvtFileCopyThread");
			this.objectGuid = objectGuid;
		}

		@Override
		public void run()
		{
			try
			{
				// One criterion on OBJECT_GUID loads rows from both tables; only the first row of
				// each table is used below.
				Criteria criteria = new Criteria(new Column("AUDComputerEventRead", "OBJECT_GUID"), this.objectGuid, 0);
				ArrayList list = new ArrayList();
				list.add("ADSMComputerGeneralDetails");
				list.add("AUDComputerEventRead");
				DataObject dataObject = CommonUtil.getPersistence().get(list, criteria);
				if (!dataObject.isEmpty())
				{
					Row row = dataObject.getRow("ADSMComputerGeneralDetails");
					Row eventRow = dataObject.getRow("AUDComputerEventRead");
					String domainName = (String)row.get("DOMAIN_NAME");
					String computerName = (String)row.get("NAME");
					String osVersion = (String)eventRow.get("OS_VERSION");
					Long machineType = (Long)eventRow.get("MACHINE_TYPE_LONG");
					// The copy is asked to start at one past this record number.
					Long recordNumber = EventDataUtil.getRecordNumber(computerName, domainName);
					Long timeGenerated = EventDataUtil.getEventTime(computerName, domainName);
					Properties netAppDetails = NetappFilerHandler.getNetAppOptions(this.objectGuid);
					int[] eventIDArray = null;
					eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] { "5" }, machineType.longValue());
					Properties domainDetails = DomainHandler.getConfiguredValues(domainName, Long.valueOf(1L));
					// For example, with server.dir set to /opt/app and computer FILER1, the path
					// on Unix is /opt/app/webapps/adap/NetApp/FILER1.
					String localNetAppDir = System.getProperty("server.dir") + File.separator + "webapps" + File.separator + "adap" + File.separator + "NetApp" + File.separator + computerName;
					File directory = new File(localNetAppDir);
					if (!directory.exists())
					{
						// A failed mkdirs is only logged; the exists check below then skips the
						// copy for this run.
						Boolean isDirectoryCreated = Boolean.valueOf(directory.mkdirs());
						if (!isDirectoryCreated.booleanValue())
						{
							NetAppEvtFileCopyHandler.reportLogger.log(Level.INFO, "Failed to create netapp directory:" + localNetAppDir);
						}
					}
					if (directory.exists())
					{
						// Counts every entry in the directory, files and subdirectories alike.
						Integer filesCount = Integer.valueOf(directory.listFiles().length);
						NetAppEvtFileCopyHandler.reportLogger.log(Level.INFO, "FilesCount in local netapp directory:" + filesCount);
						Integer netAppEvtFilesCount = Integer.valueOf(ADSMPersUtil.getSyMParameter("NetAppEvtFilesCount"));
						Integer requiredCount = null;
						// A negative parameter is passed on unchanged as the count, without
						// subtracting the files already present.
						if ((netAppEvtFilesCount == null) || (netAppEvtFilesCount.intValue() < 0))
						{
							requiredCount = netAppEvtFilesCount;
							if (netAppEvtFilesCount == null)
							{
								requiredCount = Integer.valueOf(-1);
							}
							ADHandler.copyNetAppEvtFiles(domainDetails, computerName, recordNumber+1L, eventIDArray, machineType, osVersion, timeGenerated, netAppDetails, this.objectGuid, requiredCount.intValue());
						}
						else
						{
							// For example, a parameter of 10 with 4 local files asks for 6 more;
							// with 10 or more local files the result is zero or less and nothing
							// is copied.
							requiredCount = Integer.valueOf(netAppEvtFilesCount.intValue() - filesCount.intValue());
							NetAppEvtFileCopyHandler.reportLogger.log(Level.INFO, "RequiredFilesCount to copy" + requiredCount);
							if (requiredCount.intValue() > 0)
							{
								ADHandler.copyNetAppEvtFiles(domainDetails, computerName, recordNumber+1L, eventIDArray, machineType, osVersion, timeGenerated, netAppDetails, this.objectGuid, requiredCount.intValue());
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				// The finally block resets the mark whether the run copied, found no rows or
				// threw, so the next scheduled pass can start this server again.
				NetAppEvtFileCopyHandler.netappServerTable.put(this.objectGuid, Boolean.valueOf(false));
			}
		}
	}
}
