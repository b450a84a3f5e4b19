/*
 * Scans Group Policy Preference XML files under one domain's SYSVOL policies path for lines
 * holding a non-empty quoted cpassword value, and reports one threat for each file that has any.
 * The domain name and SYSVOL path are set through the constructor or setters, and they must be set
 * before a scan starts. startSearchCPP and run both pass this object to
 * ADHandler.impersonateAndCalldoAction, and doAction performs the scan. The threat description in
 * threatInfo is static and shared by every instance.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.pwdextractor;

import com.adventnet.sym.adsm.auditing.server.threat.constants.ThreatFlyweightConstants;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.action.ThreatActionInfo;
import com.adventnet.sym.adsm.auditing.server.threat.threatchecker.processor.ThreatDumper;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.impersonation.Impersonatable;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.AccessDeniedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Logger;

public class PwdExtractionGPPDetector implements Impersonatable, Runnable {

	private static Logger logger = Logger.getLogger(PwdExtractionGPPDetector.class.getName());
	/**
	 * Shared by all detectors and filled once by the static block below; if loading fails, the
	 * exception is only logged and threatInfo is used as constructed.
	 */
	private static ThreatActionInfo threatInfo = new ThreatActionInfo();
	String domainName = null;
	String sysvolPath = null;

	static {
        try {
        	threatInfo.setInfoFromUVHString("AUDThreatInfo:THREAT_INFO_ID:30");
        } catch (Exception e) {
            ExceptionUtility.traceCaller(e, logger);
        }
    }

	/**
	 * Leaves domainName and sysvolPath null, so the singleton and the subclass instance need the
	 * setters before any scan.
	 */
	PwdExtractionGPPDetector() {}

    public PwdExtractionGPPDetector(String domainName, String sysvolPath) {
        this.domainName = domainName;
        this.sysvolPath = sysvolPath;
    }

	/**
	 * Holder idiom: INSTANCE is built on the first getInstance call, guarded by the JVM's class
	 * initialization.
	 */
	private static class SingletonHolder  {
        public static final PwdExtractionGPPDetector INSTANCE = new PwdExtractionGPPDetector();
    }

    public static PwdExtractionGPPDetector getInstance() {
    	return SingletonHolder.INSTANCE;
    }

    public String getSysvolPath() {
		return sysvolPath;
	}

	public void setSysvolPath(String sysvolPath) {
		this.sysvolPath = sysvolPath;
	}

	/**
	 * Exceptions are logged and swallowed, so pwdExtractionGPPStarter's loop over domains goes on
	 * after one domain fails.
	 */
	protected void startSearchCPP()
	{
		try {
			logger.info("started impersonation in domain :" + domainName);
			ADHandler.impersonateAndCalldoAction(this);
			logger.info("Finished impersonation CPP in domain :" + domainName);
		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
	}

	@Override
	public void doAction() {

		try {

			logger.info("Started checking CPP in domain :" + domainName);


			List<String> preferenceFiles = PwdExtractionGPPDetectorUtil.getListOfPreferenceFiles(sysvolPath);

			// Any exception while reading one file leaves the loop for the catch blocks below, so
			// the remaining files of this domain are not scanned.
			for (int i = 0; i < preferenceFiles.size(); i++) {

				File preferenceFile = new File(preferenceFiles.get(i));

				FileReader fr = new FileReader(preferenceFile);
				BufferedReader br = new BufferedReader(fr);

				// Counts lines in the file with a non-empty cpassword; only whether the count is
				// zero matters, so a file with three such lines still yields one threat.
				int count = 0;

				String line;

				while ((line = br.readLine()) != null) {

					if (PwdExtractionGPPDetectorUtil.hasCpassValue(line)) {
						count++;
					}
				}

				if(count != 0){

					HashMap<String, Object> threatData = new HashMap<String, Object>();

					// The GPO display name and the source host are taken from the file's path, not
					// from its contents.
					HashMap<String, String> GpoDetails = PwdExtractionGPPDetectorUtil.getGpoDetailsFromFile(preferenceFiles.get(i));

					threatData.put(ThreatFlyweightConstants.subjectAccountName, GpoDetails.get("GPOName"));
					// No event log record backs this finding, so the event code and record number
					// are set to -1.
					threatData.put(ThreatFlyweightConstants.eventCode, -1);
					threatData.put(ThreatFlyweightConstants.recordNumber, -1);
					threatData.put(ThreatFlyweightConstants.domainName, domainName);
					threatData.put(ThreatFlyweightConstants.domainController, GpoDetails.get("SOURCE"));
					// Seconds since the epoch, not milliseconds.
					threatData.put(ThreatFlyweightConstants.timeGenerated, System.currentTimeMillis() / 1000L);
					ArrayList<HashMap<String, Object>> threatDatas = new ArrayList<HashMap<String, Object>>();

					threatDatas.add(threatData);

					ThreatDumper.addThreat(threatInfo.getThreatName(), threatInfo, GpoDetails.get("SOURCE"), domainName, threatDatas, new HashSet<String>());
				}


				fr.close();

			}
			logger.info("Finished checking CPP in domain :" + domainName);

		} catch (AccessDeniedException ex) {
            // Raised when the SYSVOL walk is refused; this is logged at info level only and ends
            // the scan for this domain.
            logger.info("Access denied when looking for plaintext password in gpo.");
        } catch (Exception ex) {
            ExceptionUtility.traceCaller(ex, logger);
            logger.info("error messgae : "+ ex.getMessage());
        }

	}

	@Override
	public String getDomainName() {

		return domainName;

	}

	public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

	/**
	 * Does the same impersonated call as startSearchCPP, without its logging, so the detector can
	 * run on its own thread.
	 */
	@Override
	public void run() {
		try {
			ADHandler.impersonateAndCalldoAction(this);
        } catch (Exception ex) {
            ExceptionUtility.traceCaller(ex, logger);
        }
	}

}
