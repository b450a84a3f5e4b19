/*
 * Scans Group Policy preference XML files under a fixed SYSVOL Policies share and logs, for each
 * file, how many lines PwdExtractionGPPDetectorUtil.hasCpassValue flags. run passes this object to
 * ADHandler.impersonateAndCalldoAction. doAction performs the scan, and getDomainName supplies a
 * fixed domain name.
 */
package com.adventnet.sym.adsm.auditing.server.threat.old;

import com.adventnet.sym.adsm.auditing.server.threat.category.pwdextractor.PwdExtractionGPPDetectorUtil;
import com.adventnet.sym.adsm.common.server.ADHandler;
import com.adventnet.sym.adsm.common.server.impersonation.Impersonatable;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PasswordExtractionMonitor implements Impersonatable, Runnable {

	private static Logger logger = Logger.getLogger(PasswordExtractionMonitor.class.getName());
	
	/**
	 * Walks every depth below dirLocation, keeps paths containing Preferences and ending in xml,
	 * and sorts them by their string form; on an IOException it logs the error and returns null.
	 */
	public List<String> getListOfPreferenceFiles(String dirLocation) {
		List<String> preferenceFiles = null; 
		try (Stream<Path> stream = Files.walk(Paths.get(dirLocation), Integer.MAX_VALUE)) {
			preferenceFiles = stream.map(String::valueOf)
			        .filter(path -> path.contains("Preferences") && path.endsWith("xml"))
			        .sorted()
			        .collect(Collectors.toList());   
		} catch (IOException e) {
			ExceptionUtility.traceCaller(e, logger);
		}
		return preferenceFiles;
	}
 
	@Override
	public void doAction() throws Exception {
		List<String> preferenceFiles = getListOfPreferenceFiles("\\\\host1.example\\c$\\Windows\\SYSVOL\\domain\\Policies\\");
		
		for(int i=0;i<preferenceFiles.size();i++) {
			File file = new File(preferenceFiles.get(i));
			String[] words = null;  
			FileReader fileReader = new FileReader(file);  
			BufferedReader bufferedReader = new BufferedReader(fileReader);   
			int count          = 0;
			String line;
			// Counts lines, not occurrences, so a line holding two flagged values adds one.
			while((line=bufferedReader.readLine())!=null)
			{
			   if(PwdExtractionGPPDetectorUtil.hasCpassValue(line)) { 
				count++;
			   } 
			} 
			if(count!=0) {
				logger.info("The given word is present for "+count+" Times in the file");
				logger.info(preferenceFiles.get(i));
			} else { 
				logger.info("The given word is not present in the file");
			}    
			fileReader.close(); 
		}
	}

	@Override
	public String getDomainName() {
		return "corp.example";
	}
	
	@Override
	public void run() {
		try {
			ADHandler.impersonateAndCalldoAction(this);
			// Reached only after impersonateAndCalldoAction returns; if it throws, the exception
			// is logged through ExceptionUtility instead.
			logger.info("Run called");
		} catch (Exception ex) {
			ExceptionUtility.traceCaller(ex, logger);
		}
	}
}
