/*
 * Collects audit events from one monitored computer per instance and records how far reading got.
 * The full constructor normalises the account in the shared domain Properties and stores the last
 * record number, last event time, machine-type bit mask and fetch mode, and fetchEventData or
 * fetchEventDataWMI then drive one cycle. Machines with the 1024 bit first read the
 * forwarded-events store, then the security log is read by one of several readers chosen by
 * machine-type bits, local OS version and fetch mode, and last each enabled non-security channel
 * is read. Each reading step writes its outcome into the shared message field, which status
 * updates, threshold alerts and the final fetch-mode handling read, so the order of steps decides
 * which outcome is reported. After a reader returns a hash with TimeWritten and RecordNumber, that
 * position is saved for the next cycle.
 */
package com.adventnet.sym.adsm.auditing.server.eventcollection;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.AuditEventAPI;
import com.adventnet.sym.adsm.auditing.server.EventDataAdapter;
import com.adventnet.sym.adsm.auditing.server.accountLockout.AccountLockoutHistory;
import com.adventnet.sym.adsm.auditing.server.fileaudit.emc.EMCHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.hitachi.HitachiNASDBHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.hitachi.HitachiNASHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppVserver;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetAppVserverDBHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetappFilerHandler;
import com.adventnet.sym.adsm.auditing.server.fileaudit.nas.netapp.NetappUtil;
import com.adventnet.sym.adsm.auditing.server.printAudit.PrinterEventUtil;
import com.adventnet.sym.adsm.auditing.server.threat.util.ThreatCommonUtil;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.auditing.server.util.NonSecurityLogUtil;
import com.adventnet.sym.adsm.auditing.server.util.WindowsDirUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.EventCollectorHandler;
import com.adventnet.sym.adsm.common.server.util.ADSMPersUtil;
import com.adventnet.sym.adsm.common.server.admin.alertmecollection.AlertMe;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableFactory;
import com.adventnet.sym.adsm.common.server.paramtablecache.TableNames;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.LicenseUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.TimeUtil;
import com.adventnet.tools.prevalent.ConsoleOut;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FetchMsEventData {

  /**
   * Shared by all instances; every step logs under the EventLogger name.
   */
  private static Logger logger = Logger.getLogger("EventLogger");

  /**
   * Connection settings for the domain. The full constructor writes USER_NAME and USER_DOMAIN_NAME
   * into this same object, so the caller's Properties gain those keys too.
   */
  private Properties domainDetails = null;
  private String computerName = null;
  /**
   * Status key or error text of the latest step. Each reader overwrites it, and the finally blocks
   * read it to report the cycle's result, so its value at the end reflects the last step that ran.
   */
  public String message = null;
  /**
   * Last record number already read; most readers start at this value plus one.
   */
  private Long recordNumber = 0L;
  /**
   * Time of the newest event already read. It is passed to the readers and converted to a WMI
   * datetime or an EVT query bound where one is needed.
   */
  private Long timeGenerated = 0L;
  /**
   * Remote WindowsDirectory and OSArchitecture values. They give the message-DLL directory when
   * isLocalDll is false, and the forwarded-log step replaces them with fresh values.
   */
  private HashMap<String, Object> windowsProps = null;
  /**
   * Bit mask of machine kinds. Checks test single bits such as 1024 or 256, so one machine can
   * take more than one path in a cycle.
   */
  private Long machineType = 1L;
  private String windowsVersion = null;
  private String objectGuid = null;
  /**
   * Unboxed by fetchDataFromSecurityLog, so the full constructor must have set it before that
   * method runs.
   */
  private Boolean isLocalDll;
  /**
   * Field list handed to the WMI query in fetchDataFromSecurityLogWMI.
   */
  private String[] properties = { "Category", "ComputerName", "EventCode", "Message",
      "RecordNumber", "SourceName", "TimeGenerated", "EventType", "Type", "User" };
  private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();
  /**
   * Only the value 2 sends an evt-queryable local host to the get2k8EventData reader in
   * fetchDataFromSecurityLog. It is 2 when the short constructor is used.
   */
  private Integer fetchMode = 2;

  /**
   * Sets only the domain details and the Windows version. Every other field keeps its default
   * (machineType 1, fetchMode 2, the rest null), so any method used with this constructor must
   * take the computer and type as arguments, as fetchEventLogFromLogFileId does.
   */
  public FetchMsEventData(Properties domDetails, String windowsVersion) {
    domainDetails = domDetails;
    this.windowsVersion = windowsVersion;
  }

  /**
   * Splits USER_DISTINGUISHED_NAME into an account and a domain. name@dom gives USER_NAME name and
   * USER_DOMAIN_NAME dom. DOM\name gives USER_NAME name and USER_DOMAIN_NAME DOM. Any other value
   * is stored as USER_NAME unchanged, with USER_DOMAIN_NAME taken from DOMAIN_NAME.
   */
  public FetchMsEventData(Properties domDetails, String computerName, Long recordNo,
      Long timeGenerated, HashMap<String, Object> windowsProps, long machineType,
      String windowsVersion, String objectGuid, Boolean isLocalDll, int fetchmode) {
    domainDetails = domDetails;
    String userDNName = (String) domainDetails.get("USER_DISTINGUISHED_NAME");
    String userDomain = (String) domainDetails.get("DOMAIN_NAME");
    int pos;
    String userName = "";
    if (userDNName != null) {
      if (userDNName.contains("@")) {
        // Only the first @ splits the value, so name@a@b gives the domain a@b.
        pos = userDNName.indexOf('@');
        userName = userDNName.substring(0, pos);
        userDomain = userDNName.substring(pos + 1, userDNName.length());
        domainDetails.put("USER_NAME", userName);
      } else if (userDNName.contains("\\")) {
        // Only the first backslash splits the value, so DOM\sub\name gives the account sub\name.
        pos = userDNName.indexOf('\\');
        userDomain = userDNName.substring(0, pos);
        userName = userDNName.substring(pos + 1, userDNName.length());
        userDNName = userDomain + "\\" + userName;
        domainDetails.put("USER_NAME", userName);
      } else {
        domainDetails.put("USER_NAME", userDNName);
      }
    }
    // Runs even when USER_DISTINGUISHED_NAME is absent. Properties rejects null values, so
    // DOMAIN_NAME must then be present, otherwise this put throws.
    domainDetails.put("USER_DOMAIN_NAME", userDomain);
    this.computerName = computerName;
    this.recordNumber = recordNo;
    this.timeGenerated = timeGenerated;
    this.windowsProps = windowsProps;
    this.machineType = machineType;
    this.windowsVersion = windowsVersion;
    this.objectGuid = objectGuid;
    this.isLocalDll = isLocalDll;
    this.fetchMode = fetchmode;
  }

  /**
   * Runs one collection cycle with the native security reader. With the 1024 bit, the forwarded
   * store is read first and the security log follows only when bit 16, 64 or 4 is also set.
   * Without the 1024 bit, the security log is always read. Non-security channels are read in both
   * cases.
   */
  public void fetchEventData() {
    String domainName = domainDetails.getProperty("DOMAIN_NAME");

    try {

      if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
          Arrays.asList(new Long[] {1024L}))) {
        fetchDataFromForwardedLog();
        if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
            Arrays.asList(new Long[] {16L, 64L, 4L}))) {
          fetchDataFromSecurityLog();
        }
      } else {
        fetchDataFromSecurityLog();
      }
      // Runs after the security step. Each channel read overwrites message, so when any channel is
      // read, the message handed to fetchModeHandling below comes from the last channel read.
      fetchNonSecurityLog();
    } 
    catch (Exception ex) {
      if (ex.getMessage() != null) {
        logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]",
            new Object[] { this.computerName, ex.getMessage() });
      } 
      else {
        // An exception without a message is printed instead of logged, and message becomes null.
        // The threshold and status updates then receive that null.
        ex.printStackTrace();
      }
      this.message = ex.getMessage();
      AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, false);
      EventDataUtil.updateEventLogMessage(this.message, this.computerName, domainName);
    } 
    finally {
      // Runs after success and failure alike. It sets this computer's dcStatusP entry to 0 and
      // passes the final message to fetchModeHandling.
      EventDataHandler.getInstance().dcStatusP.put(this.computerName, 0);
      EventDataHandler.getInstance().fetchModeHandling(this.message, this.computerName, domainName);
    }
  }

  /**
   * Same cycle as fetchEventData, but the security log is read through WMI. Once all steps return,
   * a success threshold update is raised with whatever message the last step left.
   */
  public void fetchEventDataWMI() {
    String domainName = domainDetails.getProperty("DOMAIN_NAME");
    try {
      if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
          Arrays.asList(new Long[] {1024L}))) {
        fetchDataFromForwardedLog();
        if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
            Arrays.asList(new Long[] {16L, 64L, 4L}))) {
          fetchDataFromSecurityLogWMI();
        }
      } else {
        fetchDataFromSecurityLogWMI();
      }
      fetchNonSecurityLog();
      AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, true);
    } 
    catch (Exception ex) {
      if (ex.getMessage() != null) {
        logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]",
            new Object[] { this.computerName, ex.getMessage() });
      } 
      else {
        ex.printStackTrace();
      }
      this.message = ex.getMessage();
      AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, false);
      EventDataUtil.updateEventLogMessage(this.message, this.computerName, domainName);
    } 
    finally {
      EventDataHandler.getInstance().dcStatusP.put(this.computerName, 0);
      EventDataHandler.getInstance().fetchModeHandling(this.message, this.computerName, domainName);
    }
  }

  /**
   * Reads the security log through a WMI query built from the last event time, then saves the
   * newest TimeWritten and RecordNumber as the next start point.
   */
  public void fetchDataFromSecurityLogWMI() {
    String userName = null;
    String password = null;
    String domainName = domainDetails.getProperty("DOMAIN_NAME");
    try {
      // Credentials are sent only when IS_AUTHENTICATION_REQUIRED is anything other than false,
      // case ignored. The property must exist, because equalsIgnoreCase is called on it.
      if (!domainDetails.getProperty("IS_AUTHENTICATION_REQUIRED").equalsIgnoreCase("false")) {
        userName = (String) domainDetails.get("USER_NAME");
        password = (String) domainDetails.get("PASSWORD");
      }
      // The query starts from timeGenerated converted to a CIM datetime, so only events newer than
      // the saved time are requested.
      String cimDateTime = TimeUtil.getWMIEventTime(this.timeGenerated);
      String wmiClass = EventCollectionUtil.getWMIQueryFor2k8(cimDateTime, this.machineType.longValue(),
          this.windowsVersion);
      // The running key is stored before the remote query, so it is visible while the call runs.
      // Success or the error text replaces it below.
      this.message = "adap.common.text.status_msg.running";
      EventDataUtil.updateEventLogMessage(this.message, this.computerName, domainName);
      logger.info("Started fetching event from machine : " + this.computerName);

      Hashtable retHash = new Hashtable();
      // machine type without the event forwarder bit
      Long tempMType = Long.valueOf(this.machineType.longValue() & 0xFFFFFFFFFFFFFBFFL);
      // getWindowsDirectory fills retHash in place. Results are read from that table, not from a
      // return value.
      ADHandler.getWindowsDirectory(this.computerName, domainName, userName, password,
          this.properties, wmiClass, retHash, tempMType, 0);

      logger.log(Level.INFO, "retHash for " + this.computerName + "is" + retHash);
      String timeHash = (String) retHash.get("TimeWritten");
      // TimeWritten arrives here as a WMI time string and is converted before it is saved. When
      // the key is absent, the stored position is not touched.
      if (timeHash != null) {
        Long recHash = (Long) retHash.get("RecordNumber");
        EventDataUtil.updateRecordNumber(Long.valueOf(TimeUtil.getEventTime(timeHash)).longValue(),
            recHash.longValue(), this.computerName, domainName);
        logger.info("Completed fetching event from machine : " + this.computerName);
      }
      this.message = "adap.common.text.status_msg.success";
      AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, true);
      EventDataUtil.updateEventLogMessage(this.message, this.computerName, domainName);
    } catch (Exception e) {
      if (e.getMessage() != null) {
        logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]",
            new Object[] { this.computerName, e.getMessage() });
      } else {
        e.printStackTrace();
      }
      this.message = e.getMessage();
      AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, false);
      // An error text containing 80070008 also logs a severe entry and prints a fixed marker
      // through ConsoleOut.
      if (this.message != null && this.message.contains("80070008")) {
        logger.log(Level.SEVERE, "Restaring the product for Not Enough Resources");
        ConsoleOut.println("ADAP-OUTOFMEMORY");
      }
    } finally {
      // Writes the final message in every case, so after a failure the status shows the exception
      // text, or null.
      EventDataUtil.updateEventLogMessage(this.message, this.computerName, domainName);
    }
  }

  /**
   * Picks one reader by the first matching rule: bit 256, bit 524288, bit 4294967296, an
   * evt-queryable local host with fetchMode 2, bit 131072, and otherwise the legacy reader. The
   * fourth rule is tested first, so a 131072 machine reaches its own branch only when the local
   * host is not evt-queryable or fetchMode is not 2. Afterwards the returned position is saved,
   * and error text in the hash becomes the message.
   */
  public void fetchDataFromSecurityLog() throws Exception {
    String domainName = domainDetails.getProperty("DOMAIN_NAME");
    String sysDir = null;
    try {
      this.message = "adap.common.text.status_msg.running";
      EventDataUtil.updateEventLogMessage(this.message, this.computerName, domainName);

      // Default message-DLL directory, used when the local DLL applies. Otherwise it is built from
      // the remote WindowsDirectory: C:\Windows with a 64-bit OSArchitecture gives
      // C:\Windows\syswow64, and any other architecture gives C:\Windows\system32. Only the legacy
      // reader in the final else branch receives this value.
      String s = "C:\\Windows\\System32";
      if (!this.isLocalDll) {
        sysDir = this.windowsProps.get("WindowsDirectory").toString();
        String OSArchitecture = this.windowsProps.get("OSArchitecture").toString();
        if (OSArchitecture.contains("64-bit")) {
          s = sysDir.concat("\\syswow64");
        } else {
          s = sysDir.concat("\\system32");
        }
      }

      // osVersion is passed to every reader. eventVersion picks the audit event-ID set for the two
      // generic branches.
      String osVersion = CommonUtil.getOSVersion(this.windowsVersion);
      String eventVersion = CommonUtil.getEventVersion(osVersion);
      Properties netAppDetails = null;
      String localWinVer = null;
      String localWinDir = null;
      Hashtable<String, Object> retHash = null;

      logger
          .log(
              Level.INFO,
              "Started event fetch from the computerName:{0},RecordNumber:{1},TimeGeneratd:{2},OsVersion:{3},MachineType:{4},FetchMode:{5}",
              new Object[] {this.computerName, this.recordNumber, this.timeGenerated,
                  osVersion, this.machineType, this.fetchMode });

      int[] eventIDArray = null;
      // machine type without the event forwarder bit
      Long tempMType = Long.valueOf(this.machineType.longValue() & 0xFFFFFFFFFFFFFBFFL);
      localWinVer = System.getProperty("os.version");
      // Read once per call. Boolean.valueOf gives false for null or for any text other than true.
      Boolean netAppLargeServerSupport = Boolean.valueOf(ADSMPersUtil.getSyMParameter("NetAppLargeServerSupport"));
      if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
          Arrays.asList(new Long[] {256L}))) {

        // Bit 256 branch: it uses the version-5 event-ID set and the options for this objectGuid.
        // localWinDir points at server.dir/lib/native for the legacy reader.
        eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] {"5" },
            this.machineType.longValue());
        netAppDetails = NetappFilerHandler.getNetAppOptions(this.objectGuid);
        localWinDir = System.getProperty("server.dir") + File.separator + "lib" + File.separator
            + "native";

        // Both values are required. A missing options row or os.version aborts the fetch with an
        // exception, which the outer catch turns into the status message.
        if ((netAppDetails == null) || (localWinVer == null)) {
          throw new Exception("Exception While Getting NetApp Filer Details");
        }

        netAppDetails.put("RECENT_EVENT_TIME", this.timeGenerated);
        netAppDetails.put("NETAPP_LARGE_SERVER_SUPPORT", netAppLargeServerSupport.toString());

        // In large-server mode the reader is pointed at a per-computer folder under
        // server.dir/webapps/adap, and LAST_READ_EVT_FILE_TIME is reset to 0 for it.
        if (netAppLargeServerSupport) {
          String localNetAppDir = System.getProperty("server.dir") + File.separator + "webapps"
              + File.separator + "adap" + File.separator + "NetApp" + File.separator + this.computerName
              + File.separator;
          netAppDetails.put("EVT_FILE_SHARE_PATH", localNetAppDir);
          netAppDetails.put("LAST_READ_EVT_FILE_TIME", "0");
        }

        // Readers given recordNumber + 1 start after the last saved record. For example, 500 saved
        // means reading starts at 501.
        if (CommonUtil.isEvtQueryAble(localWinVer)) {
          retHash = ADHandler.getNetAppEventData(this.domainDetails, this.computerName,
              Long.valueOf(this.recordNumber.longValue() + 1L), eventIDArray, tempMType,
              osVersion, this.timeGenerated, netAppDetails);
        } else {
          retHash = ADHandler.getEventData(this.domainDetails, this.computerName,
              Long.valueOf(this.recordNumber.longValue() + 1L), this.timeGenerated,
              eventIDArray, localWinDir, tempMType, osVersion, netAppDetails, "Security");
        }
        // Error code 12 or 2 triggers generation of a new event file. Without large-server mode,
        // the code then waits 10 seconds and reads once more with the same arguments. In
        // large-server mode the first result is kept.
        if ((retHash.get("ERROR_CODE") != null)
            && (((String) retHash.get("ERROR_CODE")).equals("12") || ((String) retHash
                .get("ERROR_CODE")).equals("2"))) {
          try {
            NetappFilerHandler.generateEvtFile(this.objectGuid);
            if (!netAppLargeServerSupport) {
              Thread.sleep(10000);
              if (CommonUtil.isEvtQueryAble(localWinVer)) {
                retHash = ADHandler.getNetAppEventData(this.domainDetails, this.computerName,
                    Long.valueOf(this.recordNumber.longValue() + 1L), eventIDArray,
                    tempMType, osVersion, this.timeGenerated, netAppDetails);
              } else {
                retHash = ADHandler.getEventData(this.domainDetails, this.computerName,
                    Long.valueOf(this.recordNumber.longValue() + 1L), this.timeGenerated,
                    eventIDArray, localWinDir, tempMType, osVersion, netAppDetails, "Security");
              }
            }
          } catch (Exception ex) {
            ex.printStackTrace();
            if (ex.getMessage() != null) {
              String msg = rb.getString("adap.NetAppHandler.Error_while_generating_netapp_evt_file")
                  + ex.getMessage();
              retHash.put("ERROR_MESSAGE", msg);
            }
          }
        }
      } else if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
          Arrays.asList(new Long[] {524288L}))) {

        // Bit 524288 branch: it uses the version-6 event-ID set and the virtual-server properties.
        // It always uses the evt-query reader, whatever the local OS.
        eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] {"6" },
            this.machineType.longValue());
        netAppDetails = NetAppVserverDBHandler.getProperties(this.objectGuid);
        localWinDir = System.getProperty("server.dir") + File.separator + "lib" + File.separator
            + "native";
        if ((netAppDetails == null) || (localWinVer == null)) {
          throw new Exception("Exception While Getting NetApp VServer Details");
        }
        netAppDetails.put("isNetappOldVersion", NetappUtil.getNetappVersion(computerName, domainName));
        // The query bound is timeGenerated * 1000 + 1, so a saved time of 1000 becomes 1000001,
        // one step past the scaled saved time.
        netAppDetails.put("EVT_QUERY_TIME", TimeUtil.getEVTQueryEventTime(this.timeGenerated * 1000 + 1));
        // Large-server mode is always off in this branch, whatever the parameter says.
        netAppDetails.put("NETAPP_LARGE_SERVER_SUPPORT", "false");
        netAppDetails.put("RECENT_EVENT_TIME", this.timeGenerated);

        NetAppVserver naVserver = new NetAppVserver(null, domainName, computerName);
        // A UNC path held on the server object replaces the one from the properties. In both cases
        // a trailing backslash is added when missing, so \\host\share becomes \\host\share\.
        if (naVserver.getEvtFileUncPath() != null) {
          netAppDetails.put("EVT_FILE_UNC_PATH", naVserver.getEvtFileUncPath());
        }
        if ((netAppDetails.get("EVT_FILE_UNC_PATH") != null)
            && (!netAppDetails.getProperty("EVT_FILE_UNC_PATH").endsWith("\\"))) {
          String evtFileUncPath = netAppDetails.getProperty("EVT_FILE_UNC_PATH");
          evtFileUncPath = evtFileUncPath + "\\";
          netAppDetails.put("EVT_FILE_UNC_PATH", evtFileUncPath);
        }
        // The volume eligibility check runs before every read in this branch.
        NetAppHandler.doNetappVolumeEligibilityCheck(domainName, computerName, naVserver);
        retHash = ADHandler.getNetAppEventData(this.domainDetails, this.computerName,
            Long.valueOf(this.recordNumber.longValue() + 1L), eventIDArray, tempMType,
            osVersion, this.timeGenerated, netAppDetails);
      } else if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
          Arrays.asList(new Long[] {4294967296L}))) {

        // Bit 4294967296 branch, shaped like the bit 256 branch but without the retry.
        // Large-server mode is always passed as false. The evt-query reader receives the unmasked
        // machineType, while the legacy reader receives tempMType.
        eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] {"5" },
            this.machineType.longValue());
        netAppDetails = HitachiNASHandler.getHitachiOptions(this.objectGuid);
        localWinDir = System.getProperty("server.dir") + File.separator + "lib" + File.separator
            + "native";

        if ((netAppDetails == null) || (localWinVer == null)) {
          throw new Exception("Exception While Getting NetApp Filer Details");
        }

        netAppDetails.put("RECENT_EVENT_TIME", this.timeGenerated);
        netAppDetails.put("NETAPP_LARGE_SERVER_SUPPORT", "false");

        if (netAppLargeServerSupport) {
          String localNetAppDir = System.getProperty("server.dir") + File.separator + "webapps"
              + File.separator + "adap" + File.separator + "NetApp" + File.separator + this.computerName
              + File.separator;
          netAppDetails.put("EVT_FILE_SHARE_PATH", localNetAppDir);
          netAppDetails.put("LAST_READ_EVT_FILE_TIME", netAppDetails.get("LAST_READ_EVT_FILE_TIME"));
        }

        if (CommonUtil.isEvtQueryAble(localWinVer)) {
          retHash = ADHandler.getNetAppEventData(this.domainDetails, this.computerName,
              Long.valueOf(this.recordNumber.longValue() + 1L), eventIDArray,
              Long.valueOf(this.machineType.longValue()), osVersion, this.timeGenerated,
              netAppDetails);
        } else {
          retHash = ADHandler.getEventData(this.domainDetails, this.computerName, Long.valueOf(this.recordNumber.longValue() + 1L),
              this.timeGenerated, eventIDArray, localWinDir, tempMType,
              osVersion, netAppDetails, "Security");
        }
      } 
      else if ((CommonUtil.isEvtQueryAble(localWinVer) && this.fetchMode.intValue() == 2)) {
        eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] {eventVersion },this.machineType.longValue());

        // Lockout event IDs are added only when eventVersion does not start with 5 and the
        // upper-cased computer name has status 1 in workstationStatus. For example, host dc1 is
        // looked up as DC1.
        if (!eventVersion.startsWith("5")
            && (AccountLockoutHistory.getInstance().workstationStatus.get(this.computerName
                .toUpperCase()) != null)
            && (((Integer) AccountLockoutHistory.getInstance().workstationStatus.get(this.computerName
                .toUpperCase())).intValue() == 1)) {
          eventIDArray = AuditEventAPI.accountLockoutEventAdd(eventIDArray);
        }
        // When the ID list is null or empty, no reader runs and retHash stays null.
        if ((eventIDArray != null) && (eventIDArray.length > 0)) {
          retHash = ADHandler.get2k8EventData(this.domainDetails, this.computerName,
              this.recordNumber, eventIDArray, tempMType, osVersion,
              this.timeGenerated, netAppDetails, "security", null);
        }
      } else if (MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[] {131072L}))) {
        retHash = fetchDataFromEMC(osVersion, localWinVer);
      }
      else {
        eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] {eventVersion },this.machineType.longValue());
        if (!eventVersion.startsWith("5")
            && (AccountLockoutHistory.getInstance().workstationStatus.get(this.computerName
                .toUpperCase()) != null)
            && (((Integer) AccountLockoutHistory.getInstance().workstationStatus.get(this.computerName
                .toUpperCase())).intValue() == 1)) {
          eventIDArray = AuditEventAPI.accountLockoutEventAdd(eventIDArray);
        }
        
        retHash = ADHandler.getEventData(this.domainDetails, this.computerName,
            Long.valueOf(this.recordNumber.longValue() + 1L), this.timeGenerated,
            eventIDArray, s, tempMType, osVersion, netAppDetails,
            "Security");
      }

      // TimeWritten is read as an Integer and RecordNumber as a Long, and both are saved as the
      // new position. This happens before the error check, so the position is saved even when the
      // hash also carries an error.
      if (!MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[] {131072L}))) {
        logger.log(Level.INFO, "Finished event fetching from computerName:" + this.computerName
            + " ReturnValue:" + retHash);

        Integer timeHash = (Integer) retHash.get("TimeWritten");
        Long recHash = (Long) retHash.get("RecordNumber");
        EventDataUtil.updateRecordNumber(Long.valueOf(timeHash.intValue()).longValue(),
            recHash.longValue(), this.computerName, domainName);

        // For the three storage types, the last-read file time is stored per type: 524288 is
        // tested first, then the 0x100000000 bit (4294967296), otherwise the 256 type, which skips
        // the store in large-server mode.
        if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
            Arrays.asList(new Long[] {256L, 524288L, 4294967296L}))) {
          if (MachineTypeUtil.checkMachineTypeExists(this.machineType,
              Arrays.asList(new Long[] {524288L}))) {
            NetAppVserverDBHandler.updateLastReadEvtFileTime(this.objectGuid,
                (String) retHash.get("ReadEvtFileTime"));
          } else if ((this.machineType.longValue() & 0x100000000L) == 4294967296L) {
            HitachiNASDBHandler.updateHitachiLastReadEvtFileTime(this.objectGuid,
                (String) retHash.get("ReadEvtFileTime"));
          } else {
            if (!netAppLargeServerSupport) {
              NetappFilerHandler.updateLastReadEvtFileTime(this.objectGuid,
                  (String) retHash.get("ReadEvtFileTime"));
            }
          }
          // Any ERROR_MESSAGE becomes an exception unless ERROR_CODE is 12. The catch below turns
          // that exception into the status message and a failed threshold.
          if ((retHash.get("ERROR_MESSAGE") != null)
              && (!((String) retHash.get("ERROR_CODE")).equals("12"))) {
            logger.log(Level.INFO,
                "Error while Reading NetApp Filer" + (String) retHash.get("ERROR_MESSAGE"));

            throw new Exception((String) retHash.get("ERROR_MESSAGE"));
          }

          logger.log(Level.INFO,
              "Error while Reading NetApp Filer" + (String) retHash.get("ERROR_MESSAGE"));
        }
      }

      // Success is set only when no exception reached this point, and the threshold update records
      // the same outcome.
      this.message = "adap.common.text.status_msg.success";
      AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, true);
    } catch (DataAccessException dae) {
      dae.printStackTrace();
    } catch (Exception ex) {
      if (ex.getMessage() != null) {
        logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]",
            new Object[] { this.computerName, ex.getMessage() });
      } else {
        ex.printStackTrace();
      }
      this.message = ex.getMessage();
      AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, false);
    } finally {
      EventDataUtil.updateEventLogMessage(this.message, this.computerName, domainName);
    }
  }

  /**
   * Returns the message-DLL path for a reader by the first matching rule. It first tests exact
   * machine-type values (equality, not bit tests), then the channel-name markers DNS, Directory
   * Service and System and a ps prefix, then an explicit dll, then the event version. Type 256,
   * and type 131072 without a local DLL, read MSG_DLL_SHARE_PATH from netAppDetails, so those
   * callers must pass it.
   */
  public static String getDllName(String version, Properties netAppDetails, Long machineType,
      String name, String dll, String dcName) {
    // Each \\ in the Java literal is one character, so this prefix is \lib\native\ under the
    // install folder.
    String dllName = "\\lib\\native\\";
    boolean isLocalDLL = EventDataAdapter.useLocalMessageDLL();
    if (machineType.longValue() == 256L) {
      dllName = (String) netAppDetails.get("MSG_DLL_SHARE_PATH");
    } else if (machineType.longValue() == 524288L) {
      dllName = dllName + "netappCMAuditMsg.dll";
    } else if (machineType.longValue() == 4294967296L) {
      dllName = dllName + "HitachiNASAuditMsg.dll";
    } else if (machineType.longValue() == 131072L) {
      if (isLocalDLL) {
        dllName = dllName + "audmsg2k8r2.dll";
      } else {
        dllName = (String) netAppDetails.get("MSG_DLL_SHARE_PATH");
      }
    } else if (name.indexOf("DNS") != -1) {
      // Versions other than 2k8, 2k8r2, 2k12 and 2k12r2 fall through to the 2k16 DNS DLL.
      if (version.equals("2k8") || version.equals("2k8r2")) {
        dllName = dllName + "dnsmsg2k8r2.dll";
      } else {
        if (version.equals("2k12") || version.equals("2k12r2")) {
          dllName = dllName + "dnsmsg2k12.dll";
        } else {
          dllName = dllName + "dnsmsg2k16.dll";
        }
      }
    } else if (name.indexOf("Directory Service") != -1) {
      if (version.equals("2k8r2")) {
        dllName = dllName + "dirService2k8R2.dll";
      } else {
        dllName = dllName + "dirService.dll";
      }
    } else if (name.indexOf("System") != -1) {
      // 2k8r2 and 2k12 share the 2k12 system DLL. Every version other than these and 2k8 gets the
      // 2k16 one.
      if (version.equals("2k8r2") || version.equals("2k12")) {
        dllName = dllName + "system2k12.dll";
      } else if (version.equals("2k8")) {
        dllName = dllName + "system2k8.dll";
      } else {
        dllName = dllName + "system2k16.dll";
      }
    } else if (name.startsWith("ps")) {
      dllName = dllName + "audmsg2k16.dll";
    } else if (dll != null) {
      return "\\lib\\native\\" + dll;
    } else if (version.equals("2k")) {
      // The remote path has the form \<dcName>\C$\Windows\..., because each \\ in the literal is
      // one backslash.
      dllName = "\\" + dcName + "\\C$\\Windows\\MSAuditE.dll";
    } else {
      // With local DLLs the file name comes from the version: 2k12r2 is mapped to audmsg2k12.dll,
      // and 2k16 gives audmsg2k16.dll. Without local DLLs, 2k3 uses MSAuditE.dll and other
      // versions use adtschema.dll on the dcName C$ share.
      if (isLocalDLL) {
        if (version.equals("2k12r2")) {
          version = "2k12";
        }
        dllName = dllName + "audmsg" + version + ".dll";
      } else if (version.equals("2k3")) {
        dllName = "\\" + dcName + "\\C$\\Windows\\MSAuditE.dll";
      } else {
        dllName = "\\" + dcName + "\\C$\\Windows\\adtschema.dll";
      }
    }
    return dllName;
  }

  /**
   * Reads events for machine type 131072 from audit files described by a settings table. It saves
   * read positions and file times itself and turns any error into an exception. When archiving is
   * enabled, it reads the archive first and then continues into the live log from the archived
   * position. Otherwise a single legacy read is made.
   */
  public Hashtable<String, Object> fetchDataFromEMC(String osVersion, String localWinVer) throws Exception {
    Hashtable<String, Object> dmTable = null;
    Properties emcDetails = null;
    int[] eventIDArray = null;
    String localWinDir = null;
    Hashtable<String, Object> retHash = null;
   
    // machine type without the event forwarder bit
    Long tempMType = Long.valueOf(this.machineType.longValue() & 0xFFFFFFFFFFFFFBFFL);
    String domainName = domainDetails.getProperty("DOMAIN_NAME");
    // The first call passes true, and its failures are only printed. The second call, with false,
    // supplies the table used below.
    try {
      EMCHandler.getDMAuditSettings(this.objectGuid, this.computerName, domainName, true);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
    dmTable = EMCHandler.getDMAuditSettings(this.objectGuid, this.computerName, domainName, false);
    try {
      // A null table ends in the else branch, which throws with text from the resource bundle.
      if (dmTable != null) {
        emcDetails = new Properties();
        String evtLocalPath = (String) dmTable.get("EVT_FILE_SHARE_PATH");
        String evtSharePath = null;

        // In local-setup mode the stored path is used unchanged. Otherwise a drive path becomes an
        // administrative share: D:\audit on host srv becomes \\srv\D$\audit, because charAt(0)
        // keeps the drive letter and substring(2) drops D:.
        if (EMCHandler.is_EMC_LOCAL_SETUP) {
          evtSharePath = evtLocalPath;
        } else {
          evtSharePath = "\\\\" + this.computerName + "\\" + evtLocalPath.charAt(0) + "$"
              + evtLocalPath.substring(2, evtLocalPath.length());
        }

        emcDetails.put("IS_ARCHIVE_ENABLED", (Boolean) dmTable.get("IS_ARCHIVE_ENABLED"));
        emcDetails.put("EVT_FILE_SHARE_PATH", evtSharePath);
        emcDetails.put("EVT_FILE_NAME", (String) dmTable.get("EVT_FILE_NAME"));

        String msgDllLocalPath = (String) dmTable.get("MSG_DLL_SHARE_PATH");
        // The message-DLL path is always rewritten this way, and MSG_DLL_NAME is appended. So
        // D:\dll\ with m.dll on srv gives \\srv\D$\dll\m.dll.
        String msDllSharePath = "\\\\" + this.computerName + "\\" + msgDllLocalPath.charAt(0)
            + "$" + msgDllLocalPath.substring(2, msgDllLocalPath.length())
            + (String) dmTable.get("MSG_DLL_NAME");

        emcDetails.put("MSG_DLL_SHARE_PATH", msDllSharePath);
        emcDetails.put("MSG_DLL_NAME", (String) dmTable.get("MSG_DLL_NAME"));
        // toString is called on the stored value, so the table must carry LAST_READ_EVT_FILE_TIME.
        emcDetails.put("LAST_READ_EVT_FILE_TIME", dmTable.get("LAST_READ_EVT_FILE_TIME")
            .toString());
        emcDetails.put("EMC_STATION_IP_ADDRESS", (String) dmTable.get("EMC_STATION_IP_ADDRESS"));
        emcDetails.put("EMC_DM_ID", (Long) dmTable.get("EMC_DM_ID"));
        emcDetails.put("IS_VDM", (Boolean) dmTable.get("IS_VDM"));
        // Fixed reader options for this type: auto-save is on, EVT_FILE_EXTENSION is timestamp,
        // the file limit is 0, and large-server mode is off.
        emcDetails.put("IS_AUTO_SAVE_REQUIRED", "true");
        emcDetails.put("EVT_FILE_EXTENSION", "timestamp");
        emcDetails.put("EVT_FILE_LIMIT", 0L);
        emcDetails.put("NETAPP_LARGE_SERVER_SUPPORT", "false");
        logger.log(Level.INFO, "EMC DM Details is"+emcDetails);

     
        eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] {"5" },
            this.machineType.longValue());
        localWinDir = System.getProperty("server.dir") + File.separator + "lib" + File.separator
            + "native";

        ArrayList<String> cifsServerList = EMCHandler.getCIFSServerDetails(domainName,
            (String) dmTable.get("EMC_STATION_IP_ADDRESS"), (Long) dmTable.get("EMC_DM_ID"), null,
            (Boolean) dmTable.get("IS_VDM"));
        logger.log(Level.INFO, "EMC CIFS Details is"+cifsServerList);
        logger.log(Level.INFO, "Time Generated EMC:" + this.timeGenerated);
        logger.log(Level.INFO, "Record Number EMC:" + this.recordNumber);
        
        // IS_ARCHIVE_ENABLED is stored as the Boolean from the table and tested here. It is then
        // replaced by the string true or false, which is the form the readers receive.
        if ((Boolean) emcDetails.get("IS_ARCHIVE_ENABLED")) {

          logger.log(Level.INFO, "Time Generated EMC After compare with other CIFS servers:" + this.timeGenerated);
          
          emcDetails.put("IS_ARCHIVE_ENABLED", Boolean.TRUE.toString());
          // Both readers here receive recordNumber unchanged, not plus one.
          if (CommonUtil.isEvtQueryAble(localWinVer)) {
            retHash= ADHandler.getNetAppEventData(this.domainDetails, this.computerName,
                Long.valueOf(this.recordNumber.longValue()), eventIDArray, tempMType, osVersion,this.timeGenerated, emcDetails);
          } else {
            retHash = ADHandler.getEventData(this.domainDetails, this.computerName,
                Long.valueOf(this.recordNumber.longValue()), this.timeGenerated, eventIDArray,
                localWinDir, tempMType, osVersion, emcDetails, "Security");
          }

          logger.log(Level.INFO, "Initial retHash for EMC" + this.computerName + "is" + retHash);
          
          // The last-read file time is saved straight after the archive read, before any error
          // check.
          EMCHandler.updateLastReadEvtFileTime(dmTable, (String) retHash.get("ReadEvtFileTime"));
          // No error, or code 12 or 2, lets the method continue into the live log. Any other code
          // skips the live read and goes to the final error check.
          if ((retHash.get("ERROR_CODE") == null) || ((retHash.get("ERROR_CODE") != null) && (((String) retHash.get("ERROR_CODE")).equals("12") || ((String) retHash.get("ERROR_CODE")).equals("2")))) {
            if ((retHash.get("ERROR_CODE") != null)) {
              String errMsg = null;
              // For codes 12 and 2, a message naming the share path and the last-read time is
              // attached. It is thrown only if the live read fails, because a live read that
              // succeeds replaces retHash.
              errMsg = "No new audit log files are available to read in the path specified:" + evtSharePath + ". Audit log files were last read on " + TimeUtil.formatDate(TimeUtil.filetimeToMillis(Long.parseLong(emcDetails.get("LAST_READ_EVT_FILE_TIME").toString())));
              retHash.put("ERROR_MESSAGE", errMsg);
            }
            
            Integer timeHash = (Integer)retHash.get("TimeWritten");
            Long recHash = (Long)retHash.get("RecordNumber");
            
            // The archive position is saved, then the live log is read in sequence from the next
            // record with archive mode off. For example, RecordNumber 800 gives a start of 801.
            emcDetails.put("IS_ARCHIVE_ENABLED", Boolean.FALSE.toString());
            EventDataUtil.updateRecordNumber(Long.valueOf(timeHash.intValue()).longValue(), recHash.longValue(), this.computerName, domainName);
            try {
              logger.log(Level.INFO, "Going to read live EMC log");
              retHash = ADHandler.evtEMCSequentialRead(this.domainDetails, this.computerName, Long.valueOf(recHash.longValue() + 1L), timeHash.intValue(), eventIDArray, localWinDir, tempMType, osVersion, emcDetails);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
            // Code 6d3 from the live read is not treated as an error, so both error keys are
            // removed.
            if ((retHash.get("ERROR_CODE") != null) && (((String) retHash.get("ERROR_CODE")).equals("6d3"))) {
              retHash.remove("ERROR_MESSAGE");
              retHash.remove("ERROR_CODE");
            }
          }
        } else {

          logger.log(Level.INFO, "Record Number EMC After compare with other CIFS servers:" + this.recordNumber);
          
          // Without archiving only the legacy reader runs, and code 6d3 becomes a message saying
          // archiving is not configured.
          emcDetails.put("IS_ARCHIVE_ENABLED", Boolean.FALSE.toString());
          retHash = ADHandler.getEventData(this.domainDetails, this.computerName,
              Long.valueOf(this.recordNumber.longValue()), this.timeGenerated, eventIDArray,
              localWinDir, tempMType, osVersion, emcDetails, "Security");
          logger.log(Level.INFO, "Initial retHash for EMC" + this.computerName + "is" + retHash);
          String errMsg = null;
          
          if ((retHash.get("ERROR_CODE") != null) && (((String) retHash.get("ERROR_CODE")).equals("6d3"))) {
            errMsg = "The EMC audit logs are not configured to be archived. Kindly refer the help document";
            retHash.put("ERROR_MESSAGE", errMsg);
          }
        }

        logger.log(Level.INFO, "retHash for EMC" + this.computerName + "is" + retHash);

        // The final position is saved again, and any ERROR_MESSAGE still present is thrown.
        Integer timeHash = (Integer) retHash.get("TimeWritten");
        Long recHash = (Long) retHash.get("RecordNumber");
        EventDataUtil.updateRecordNumber(Long.valueOf(timeHash.intValue()).longValue(), recHash.longValue(), this.computerName, domainName);
          if ((retHash.get("ERROR_MESSAGE") != null)) {
            logger.log(Level.INFO, "Error while Reading EMC Server" + (String) retHash.get("ERROR_MESSAGE"));
            throw new Exception((String) retHash.get("ERROR_MESSAGE"));
          }  
      } else {
        throw new Exception(rb.getString("adap.FetchMsEventData.Exception_While_Getting_EMC_CIFS_DM_Details"));
      }

    } catch (Exception ex) {
      if (ex.getMessage() != null) {
        throw new Exception(ex.getMessage());
      }
      throw new Exception(ex);
    } finally {
      EMCHandler.updateEFROnDM(dmTable);
    }
    return retHash;
  }  

   /**
    * Reads the forwarded-events store kept for this computer and saves the next record number
    * under objectGuid. Status goes through EventCollectorHandler under objectGuid, not the
    * per-computer status the security readers use. Every Throwable is caught inside, so callers
    * get no exception from this method despite its throws clause.
    */
   public void fetchDataFromForwardedLog() throws Exception{
      String sysDir = null;
      String domainName = domainDetails.getProperty("DOMAIN_NAME");
      this.message = "adap.common.text.status_msg.running";
      EventCollectorHandler.updateStatus(this.objectGuid, this.message);
      try {
        Hashtable<String, Object> retHash = null;
        Properties netAppDetails = null;
        String osVersion = CommonUtil.getOSVersion(this.windowsVersion);
        String localWinVer = System.getProperty("os.version");
        logger.log(Level.INFO, "localWinVer:"+localWinVer);
        // Requires an evt-queryable local host and a remote version that does not start with 5.
        // Either failure becomes the message.
        if(!CommonUtil.isEvtQueryAble(localWinVer)){
          throw new Exception(rb.getString("adap.FetchMsEventData.the_installation_must_be_vista_and_later"));
        }
        if(windowsVersion.startsWith("5.")){
          throw new Exception(rb.getString("adap.FetchMsEventData.event_subscription_2k3_not_supported"));
        }
        // Replaces the shared windowsProps, so a security read in the same cycle uses these fresh
        // values for its DLL directory.
        this.windowsProps = WindowsDirUtil.getWindowsDirectory(computerName, domainDetails);
        sysDir = this.windowsProps.get("WindowsDirectory").toString();
        // Event IDs from both sets, 5 and 6, are requested for type 1024.
        int[] eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] { "5", "6" }, 1024L);
        String collectorEvtDir = null;
        // Each collector has its own folder with a lower-cased name, for example SRV01 uses
        // .../EventCollectors/srv01. The folder and its parents are created when missing.
        collectorEvtDir = System.getProperty("server.dir") + File.separator + "webapps"+File.separator + "adap"
        +File.separator + "EventForwarding"+File.separator + "EventCollectors"+File.separator + computerName.toLowerCase();
        if(!new File(collectorEvtDir).isDirectory()){
           new File(collectorEvtDir).mkdirs();
        }
        logger.log(Level.INFO, "Using local message dll");
        String fileName = collectorEvtDir+"\\ForwardedEvents.evtx";
        File file = new File(fileName);
        boolean exists = file.exists();
        // When ForwardedEvents.evtx is missing, the stored record number is reset first, so
        // reading restarts from the reset value.
        if(!exists){
          EventCollectorHandler.resetRecordNumber(objectGuid);
        }
        Long recordNum = EventCollectorHandler.getRecordNumber(objectGuid);
        retHash = ADHandler.getEventFromCollector(this.domainDetails, this.computerName,
                recordNum, eventIDArray, this.machineType,
                osVersion, this.timeGenerated, sysDir, netAppDetails);
      
        // success is set before the error check, and updateRecordNumber saves the position even
        // when ERROR_MESSAGE is present. The throw then replaces the message with the error text.
        this.message = "adap.common.text.status_msg.success";
        logger.log(Level.INFO, "retHash for " + this.computerName + "(EventCollector)is" + retHash);
        retHash.put("OBJECT_GUID", objectGuid);
        retHash.put("DomainName", domainName);
        EventCollectorHandler.updateRecordNumber(retHash);
        if ((retHash.get("ERROR_MESSAGE") != null)) {
          logger.log(Level.INFO,
              "Error while Reading Event From Event Collector" + (String) retHash.get("ERROR_MESSAGE"));
          throw new Exception((String) retHash.get("ERROR_MESSAGE"));
        }
        AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, true);
      } 
      catch (Throwable ex) {
        if (ex.getMessage() != null) {
          logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]",
              new Object[] { this.computerName, ex.getMessage() });
        } 
        else {
          ex.printStackTrace();
        }
        this.message = ex.getMessage();
        AlertMe.updateThreshold(domainName, this.computerName, this.message, this.machineType, false);
      } 
      finally {
        // Always stores the final message in the collector status: success, the error text or
        // null.
        EventCollectorHandler.updateStatus(objectGuid,this.message);
      }
     
    }
  /**
   * Reads one non-security channel, named by logFileName, from the position in eventRow
   * (EVENT_READ and RECENT_EVENT_TIME) and stores the result through updateNonSecurityLogRecord.
   * The machineType argument picks the event IDs, while the read itself receives this.machineType.
   * Errors go into the same record under MESSAGE and end in this.message.
   */
  public void fetchDataFromNonSecuirtyLog(String domainName, String computerName, String logFileName, long machineType,Row eventRow,String dllName) {
    Hashtable<String, Object> retHash = new Hashtable<String,Object>();
    try {
      String localWinVer = System.getProperty("os.version");
      // Only local os.version values starting with 6. or 10. are accepted; a null value is
      // rejected too.
      if(localWinVer == null ||(!localWinVer.startsWith("6.") && !localWinVer.startsWith("10."))){
        throw new Exception(rb.getString("adap.FetchMsEventData.the_installation_must_be_vista_and_later"));
      }
      Properties netAppDetails = null;
      String osVersion = CommonUtil.getOSVersion(this.windowsVersion);
      String eventVersion = CommonUtil.getEventVersion(osVersion);
      
      // Event version 5 is never read. The print channel also rejects version 6. Each case has its
      // own message.
      if(eventVersion.equals("5") || (logFileName.equals("Microsoft-Windows-PrintService/Operational") && eventVersion.equals("6"))){
        if(logFileName.equals("Microsoft-Windows-PrintService/Operational") && eventVersion.equals("6")){
          throw new Exception(rb.getString("adap.common.text.status_msg.printer_event_collection_not_supported"));
        }
        throw new Exception("We dont get events from 2003 Non Security Event Logs for the machine "+computerName);
      }
      
      logger.log(
          Level.INFO,
          "Started non securitylog event fetch from the computerName:{0},RecordNumber:{1},TimeGeneratd:{2},OsVersion:{3},Event Type:{4},FetchMode:{5}, logFileName:{6}",
          new Object[] {computerName, (Long) eventRow.get("EVENT_READ"), (Long) eventRow.get("RECENT_EVENT_TIME"),osVersion, machineType, this.fetchMode, logFileName });
      
      int[] eventIDArray = AuditEventAPI.getInstance().getAuditEvents(new String[] {eventVersion }, machineType,logFileName);
      // When no IDs are configured for the channel, nothing is read or saved, and the outcome is
      // success.
      if ((eventIDArray != null) && (eventIDArray.length > 0)) {
        // EVENT_READ is passed as it is, without adding one.
        retHash = ADHandler.get2k8EventData(this.domainDetails, computerName, (Long)eventRow.get("EVENT_READ"), eventIDArray, this.machineType, osVersion,(Long)eventRow.get("RECENT_EVENT_TIME"), netAppDetails,logFileName,dllName);
        logger.log(Level.INFO, "Finished non security event fetching from computerName:" + computerName
            + " ReturnValue:" + retHash+" Log File Name "+logFileName);
        
        EventDataUtil.updateNonSecurityLogRecord(retHash, domainName, computerName, objectGuid,eventRow);
      }
      else{
        logger.log(Level.INFO, "No events :: Channel Name :: " + logFileName+"  ComputerName : "+computerName+" DomainName : "+domainName);
      }
    } catch (Exception e) {
      String message = e.getMessage();
      if (message != null) {
        logger.log(Level.INFO, "Error while fetching event from [{0}] is [{1}]",
            new Object[] {computerName, message});
        // Only errors with text are recorded. An exception without a message is printed and leaves
        // no MESSAGE key.
        retHash.put("MESSAGE", e.getMessage());
        EventDataUtil.updateNonSecurityLogRecord(retHash, domainName, computerName, objectGuid,eventRow);
      } else {
        e.printStackTrace();
      }
    } 

    // Runs after both paths. A MESSAGE key in the hash becomes this.message, otherwise it is
    // success. Callers such as changeFetchMode read this value.
    this.message = (retHash.get("MESSAGE") != null) ? (String)retHash.get("MESSAGE") : "adap.common.text.status_msg.success";
  }
  /**
   * Checks each non-security channel in a fixed order and reads the ones enabled for this
   * computer, all from one DataObject loaded for it. A channel needs a row in
   * AUDNonSecurityLogEventRead, and its log name and DLL come from the matching
   * AUDNonSecurityLogDetails row. Read failures are handled inside the reader, but an exception
   * here stops the remaining channels and is only printed.
   */
  public void fetchNonSecurityLog() {
    try {
      String domainName = this.domainDetails.getProperty("DOMAIN_NAME");
      // Without a GUID, it is looked up by the part of the name before the first dot, so host.dom
      // gives host.
      if ((this.objectGuid == null) || (this.objectGuid.isEmpty())) {
        this.objectGuid = EventDataUtil.getObjectGuid(domainName, this.computerName.indexOf(".") != -1 ? 
            this.computerName.substring(0, this.computerName.indexOf(".")) : this.computerName);
      }
      
      DataObject dObj = NonSecurityLogUtil.getNonSecuritylogDataObject(domainName, this.computerName, this.objectGuid, null);
      Criteria crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID, 0);
      Row row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
 
      if (row != null) {
        if(((Boolean)row.get("EVENT_COLLECTION_ENABLED")).booleanValue()){
          logger.info("Going to fetch Terminal Server :: "+this.computerName);
          Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", 
              "LOG_FILE_ID"),NonSecurityLogUtil.TERMINAL_SERVER_LOG_ID,0));
          fetchDataFromNonSecuirtyLog(domainName, this.computerName, (String)logRow.get("LOG_FILE_NAME"), this.machineType, row,(String)logRow.get("DLL_NAME"));
        }
      }
      
      crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID, 0);
      row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
      
      if (row != null) {
        if(((Boolean)row.get("EVENT_COLLECTION_ENABLED")).booleanValue()){
          logger.info("Going to fetch Directory Service EVents for the machine - "+this.computerName);
          Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", 
              "LOG_FILE_ID"),NonSecurityLogUtil.DIRECTORY_SERVICE_LOG_ID,0));
          fetchDataFromNonSecuirtyLog(domainName, this.computerName,(String)logRow.get("LOG_FILE_NAME"), this.machineType, row,(String)logRow.get("DLL_NAME"));
        }
      }
      
      crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.SYSTEM_LOG_ID, 0);
      row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
     
      if (row != null) {
        if(((Boolean)row.get("EVENT_COLLECTION_ENABLED")).booleanValue()){
          Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", 
              "LOG_FILE_ID"),NonSecurityLogUtil.SYSTEM_LOG_ID,0));
          fetchDataFromNonSecuirtyLog(domainName, this.computerName,(String)logRow.get("LOG_FILE_NAME"), this.machineType, row,(String)logRow.get("DLL_NAME"));
        }
      }
      // The POWERSHELL_LOG_ID channel is always read when the threat flag is set. Otherwise it
      // must be enabled, and either READ_EVENT_FROM_DC is true with bit 1 or 16 set, or
      // READ_EVENT_FROM_WS is true with bit 4096 set. A missing parameter counts as false.
      crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.POWERSHELL_LOG_ID, 0);
      row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
      String isWorkstationConfigured = TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_WS");
      Boolean forWorkstation = (isWorkstationConfigured != null) ? Boolean.parseBoolean(isWorkstationConfigured) : false;
      Boolean isPsEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_EVENT_FROM_DC"));
      
      if (row != null) {
        if (ThreatCommonUtil.isThreatEnabled || (((Boolean) row.get("EVENT_COLLECTION_ENABLED")).booleanValue()
            && (isPsEnabledForDC && (MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[]{1L, 16L})))
            || forWorkstation && (MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[] {4096L}))))
            )) {
          logger.info("Going to fetch PowerShell Events for the machine - " + this.computerName);
          Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails",
              "LOG_FILE_ID"),NonSecurityLogUtil.POWERSHELL_LOG_ID, 0));
          fetchDataFromNonSecuirtyLog(domainName, this.computerName, (String)logRow.get("LOG_FILE_NAME"), this.machineType, row,(String)logRow.get("DLL_NAME"));
        }
      }

      // This channel, the two DNS channels, SYSMON_LOG_ID and WIFI_LOG_ID also require
      // LOG_CHANNEL_STATUS true in the lookup, so a channel whose status is off gives no row.
      crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID, 0);
      crit = crit.and(new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_CHANNEL_STATUS"), Boolean.valueOf(true),0));
      row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
   
      if (row != null) {
        if(((Boolean)row.get("EVENT_COLLECTION_ENABLED")).booleanValue()){
          logger.info("Going to fetch AzureAD Password Protection Events from the machine - "+this.computerName);
          Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", 
              "LOG_FILE_ID"),NonSecurityLogUtil.AZURE_PASSWORD_PROTECTION_LOG_ID,0));
          fetchDataFromNonSecuirtyLog(domainName, this.computerName,(String)logRow.get("LOG_FILE_NAME"), this.machineType, row,(String)logRow.get("DLL_NAME"));
        }
      }
      // Print events are skipped for machines with bit 1, and EVENT_COLLECTION_ENABLED is not
      // checked. The print fetch mode must be 2. The read picks its event IDs with type
      // 68719476736, and changeFetchMode then receives the message that this read left.
      crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),
              NonSecurityLogUtil.PRINTER_LOG_ID, 0);
      row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
      if((row != null) && !MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[] {1L}))){
        int fetchMode = PrinterEventUtil.getPrintFetchMode(this.computerName, domainName);
        if(fetchMode == 2){
          logger.info("Going to fetch Print Events from the machine - "+this.computerName);
          Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", 
                  "LOG_FILE_ID"),row.get("LOG_FILE_ID"),0));
          fetchDataFromNonSecuirtyLog(domainName, this.computerName, (String)logRow.get("LOG_FILE_NAME"), 68719476736L, row,(String)logRow.get("DLL_NAME"));
          PrinterEventUtil.changeFetchMode(this.message, this.computerName, domainName);
        }
      }
      
      // DNS channels are read only for machines with bit 1, and only when LicenseUtil.isProfEdn is
      // true.
      if(MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[]{1L})) && (LicenseUtil.isProfEdn())){
       
        crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.DNS_SERVER_LOG_ID, 0);
        crit = crit.and(new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_CHANNEL_STATUS"), Boolean.valueOf(true),0));
        row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
        
        if (row != null) {
          if(((Boolean)row.get("EVENT_COLLECTION_ENABLED")).booleanValue()){
            logger.info("Going to fetch DNS Server Log Events from the machine - "+this.computerName);
            Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", 
                "LOG_FILE_ID"),NonSecurityLogUtil.DNS_SERVER_LOG_ID,0));
            fetchDataFromNonSecuirtyLog(domainName, this.computerName,(String)logRow.get("LOG_FILE_NAME"), this.machineType, row,(String)logRow.get("DLL_NAME"));
          }
        }
        
        crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID, 0);
        crit = crit.and(new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_CHANNEL_STATUS"), Boolean.valueOf(true),0));
        row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
        
        if (row != null) {
          if(((Boolean)row.get("EVENT_COLLECTION_ENABLED")).booleanValue()){
            logger.info("Going to fetch Microsoft-Windows-DNS-Server/Audit Log Events from the machine - "+this.computerName);
            Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", 
                "LOG_FILE_ID"),NonSecurityLogUtil.DETAILED_DNS_SERVER_LOG_ID,0));
            fetchDataFromNonSecuirtyLog(domainName, this.computerName,(String)logRow.get("LOG_FILE_NAME"), this.machineType, row,(String)logRow.get("DLL_NAME"));
          }
        }
      }
      
        // The SYSMON_LOG_ID channel is always read when the threat flag is set. Otherwise it must
        // be enabled and match one pair: READ_SYSMON_EVENT_FROM_MS with bit 16,
        // READ_SYSMON_EVENT_FROM_WS with bit 4096, or READ_SYSMON_EVENT_FROM_DC with bit 1.
        crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.SYSMON_LOG_ID, 0);
        crit = crit.and(new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_CHANNEL_STATUS"), Boolean.valueOf(true),0));
        row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
        Boolean issysmonEnabledForMS = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_MS"));
        Boolean issysmonEnabledForWS = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_WS"));
        Boolean issysmonEnabledForDC = Boolean.parseBoolean(TableFactory.getCache(TableNames.EVENTCONFIGPARAM).get("READ_SYSMON_EVENT_FROM_DC"));
        
        if (row != null) {
          if(ThreatCommonUtil.isThreatEnabled || (((Boolean)row.get("EVENT_COLLECTION_ENABLED")).booleanValue()
              && ((issysmonEnabledForMS && (MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[]{16L}))))||
              (issysmonEnabledForWS && (MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[]{4096L}))))||
              (issysmonEnabledForDC && (MachineTypeUtil.checkMachineTypeExists(this.machineType, Arrays.asList(new Long[]{1L}))))
              ))){
            logger.info("Going to fetch Microsoft-Windows-Sysmon/Operational Log Events from the machine - "+this.computerName);
            Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails", 
                "LOG_FILE_ID"),NonSecurityLogUtil.SYSMON_LOG_ID,0));
              fetchDataFromNonSecuirtyLog(domainName, this.computerName,(String)logRow.get("LOG_FILE_NAME"), this.machineType, row,(String)logRow.get("DLL_NAME"));
            }
          }
        crit = new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_FILE_ID"),NonSecurityLogUtil.WIFI_LOG_ID, 0);
        crit = crit.and(new Criteria(Column.getColumn("AUDNonSecurityLogEventRead", "LOG_CHANNEL_STATUS"), Boolean.valueOf(true),0));
        row = dObj.getRow("AUDNonSecurityLogEventRead", crit);
        // WIFI_LOG_ID needs only the enabled flag, together with the channel status from the
        // lookup.
        if (row != null) {
          if(((Boolean)row.get("EVENT_COLLECTION_ENABLED")).booleanValue()){
            logger.info("Going to fetch WIFI Connection Events from the machine - " + this.computerName);
            Row logRow = dObj.getRow("AUDNonSecurityLogDetails", (new Criteria(Column.getColumn("AUDNonSecurityLogDetails",
                    "LOG_FILE_ID"), NonSecurityLogUtil.WIFI_LOG_ID, 0)));
              fetchDataFromNonSecuirtyLog(domainName, this.computerName, (String) logRow.get("LOG_FILE_NAME"), this.machineType, row, (String) logRow.get("DLL_NAME"));
            }
          }
    } catch (Exception ex) {
      ex.printStackTrace();
    }  
  }
  /**each time the function was called evt details from AUDNonSecurityLogEventRead and AUDNonSecurityLogDetails 
   * will be fetched for specified logFileId for the computer which is passed**/
  public void fetchEventLogFromLogFileId(String computerName, Integer logFileId, Long machineType) {
    try {
      String domainName = this.domainDetails.getProperty("DOMAIN_NAME");
      // Unlike fetchNonSecurityLog, the GUID is looked up with the full computer name. It replaces
      // objectGuid, which the reader then uses when saving the record.
      this.objectGuid = EventDataUtil.getObjectGuid(domainName, computerName);
      // The running status is written through the printer status helper before any read.
      PrinterEventUtil.updateStatusMessage(rb.getString("adap.common.text.status_msg.running"), domainName, computerName);
      
      DataObject dObj = NonSecurityLogUtil.getDataObject(domainName, null, this.objectGuid, logFileId);
      if (dObj != null && !dObj.isEmpty()) {
        // Only the first read row is used. When there is none, or the DataObject is null or empty,
        // nothing is read.
        Row row = dObj.getFirstRow("AUDNonSecurityLogEventRead");
        if(row != null){
          Row logRow = dObj.getRow("AUDNonSecurityLogDetails",new Criteria(Column.getColumn("AUDNonSecurityLogDetails",
                  "LOG_FILE_ID"), row.get("LOG_FILE_ID"), 0));
          fetchDataFromNonSecuirtyLog(domainName, computerName, (String)logRow.get("LOG_FILE_NAME"), machineType, row,(String)logRow.get("DLL_NAME"));
          // Receives the message the read just left: success unless a MESSAGE key was set.
          PrinterEventUtil.changeFetchMode(this.message, computerName, domainName);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
