/*
 * Builds a map from each domain to a UNC SYSVOL Policies path on one of its domain controllers,
 * then runs a PwdExtractionGPPDetector for each domain in turn on the calling thread. It also
 * holds the static helpers the detector uses. One lists Preferences XML files under a directory
 * tree, and one tests a line for a non-empty quoted cpassword value. Another takes the source host
 * and GPO GUID from a file path and looks up the GPO's display name in ADSMGPODetails.
 */
package com.adventnet.sym.adsm.auditing.server.threat.category.pwdextractor;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.ExceptionUtility;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class PwdExtractionGPPDetectorUtil extends PwdExtractionGPPDetector {

	private static Logger logger =Logger.getLogger(PwdExtractionGPPDetectorUtil.class.getName());

	private static class SingletonHolder  {
        public static final PwdExtractionGPPDetectorUtil INSTANCE = new PwdExtractionGPPDetectorUtil();
    }

	public static PwdExtractionGPPDetectorUtil getInstance() {
        return SingletonHolder.INSTANCE;
    }

	/**
	 * Only the first, case-sensitive "cpassword" in the line is examined. For <Properties
	 * cpassword="abc"/> the indexes are 12, '=' at 21, and quotes at 22 and 26, so the length is 4
	 * > 1 and the result is true. cpassword="" gives length 1, which is false. A missing closing
	 * quote makes the length negative, which is also false.
	 */
	public static boolean hasCpassValue(String str) {

		boolean ret = false;
		String input = "cpassword";
		String equal = "=";
		String dQuotes = "\"";
		int cpassIndex = str.indexOf(input);

		if (cpassIndex != -1) {
			int nextEqualIndex = str.indexOf(equal, cpassIndex);
			int nextQuoteIndex = str.indexOf(dQuotes, nextEqualIndex);
			int finalQuoteIndex = str.indexOf(dQuotes, nextQuoteIndex + 1);

			int passLength = finalQuoteIndex-nextQuoteIndex;
			if(passLength>1){
				// If there is no '=', the quote search starts from index 0 and can still find
				// quotes, so this check is what keeps such lines false.
				if (nextEqualIndex != -1 && nextQuoteIndex != -1 && finalQuoteIndex != -1) {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Joins AUDGPOFileWatcherDetails to ADSMDCConfiguration on DOMAIN_CONTROLLER_ID. Because the
	 * map is keyed by domain, a domain with several matching controllers keeps only the last row
	 * read. On error it returns whatever rows were read, possibly none.
	 */
	public static HashMap<String, String> updateSYSVOLDirectory()
	{
		HashMap<String, String> pdcHomeDriveMap = new HashMap<String, String>();

		try {
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("AUDGPOFileWatcherDetails"));
			Join gpoFilewatcherDetails = new Join("AUDGPOFileWatcherDetails", "ADSMDCConfiguration",new String[] {"DOMAIN_CONTROLLER_ID"}, new String[] {"DOMAIN_CONTROLLER_ID"}, 2);
			selectQuery.addJoin(gpoFilewatcherDetails);
			selectQuery.addSelectColumn(Column.getColumn("ADSMDCConfiguration", "DOMAIN_NAME"));
			selectQuery.addSelectColumn(Column.getColumn("ADSMDCConfiguration", "DOMAIN_CONTROLLER_NAME"));

			String sql = RelationalAPI.getInstance().getSelectSQL(selectQuery);

			Connection connection = null;
	        Statement statement = null;
	        ResultSet resultSet = null;

	        try {
	            connection = RelationalAPI.getInstance().getConnection();
	            statement = connection.createStatement();
	            resultSet = statement.executeQuery(sql);

	            while (resultSet.next()) {
	            	// For controller dc1 this yields \\dc1\c$\Windows\SYSVOL\domain\Policies\
	            	// (single backslashes once unescaped).
	            	pdcHomeDriveMap.put(resultSet.getString("DOMAIN_NAME"), "\\\\"+resultSet.getString("DOMAIN_CONTROLLER_NAME")+"\\c$\\Windows\\SYSVOL\\domain\\Policies\\");
	            }
	        } catch (Exception ex) {
	        	ExceptionUtility.traceCaller(ex, logger);
	        } finally {
	            // Each resource is closed in its own try, so a failure closing one still lets the
	            // others close.
	            try {
	                if (resultSet != null) {
	                    resultSet.close();
	                }
	            } catch (SQLException se) {
	            	ExceptionUtility.traceCaller(se, logger);
	            }
	            try {
	                if (statement != null) {
	                    statement.close();
	                }
	            } catch (SQLException se) {
	            	ExceptionUtility.traceCaller(se, logger);
	            }
	            try {
	                if (connection != null) {
	                    connection.close();
	                }
	            } catch (SQLException se) {
	            	ExceptionUtility.traceCaller(se, logger);
	            }
	        }
		} catch(Exception e){
		    ExceptionUtility.traceCaller(e, logger);
		}

		return pdcHomeDriveMap;

	}

    public static void pwdExtractionGPPStarter() {

    	logger.info("Schedule started for : Plaintext pwd GPO Detector");

    	HashMap<String, String> pdcHomeDriveMap = updateSYSVOLDirectory();

    	// startSearchCPP swallows its own exceptions, so each domain in the map is attempted.
    	for (Map.Entry<String, String> entry : pdcHomeDriveMap.entrySet()) {
            PwdExtractionGPPDetector pwdExtractionGPPDetector = new PwdExtractionGPPDetector(entry.getKey(), entry.getValue());
            pwdExtractionGPPDetector.startSearchCPP();
    	}

    	logger.info("Schedule Ended for : Plaintext pwd GPO Detector");

    }

    /**
     * Walks the whole tree with no depth limit. A path is kept if its full string contains
     * "Preferences" anywhere, including directory names, and ends in "xml". Sorting gives a stable
     * scan order. Try-with-resources closes the walk, and I/O errors propagate to doAction.
     */
    protected static List<String> getListOfPreferenceFiles(String dirLocation) throws Exception {
		Path start = Paths.get(dirLocation);

		try(Stream<Path> stream = Files.walk(start, Integer.MAX_VALUE)) {
			List<String> preferenceFiles = stream
					.map(String::valueOf)
					.filter(path -> path.contains("Preferences") && path.endsWith("xml"))
					.sorted()
					.collect(Collectors.toList());

			return preferenceFiles;
		}
	}

	/**
	 * For \\dc1\c$\...\Policies\{ABC}\Machine\Preferences\Groups\Groups.xml, source is "dc1" (the
	 * text after the leading two backslashes up to the next one) and guid is "{ABC}" with its
	 * braces. A path without '{' makes substring throw.
	 */
	public static HashMap<String, String> getGpoDetailsFromFile(String file) throws DataAccessException {

		int start = file.indexOf("{");
		int end = file.indexOf("}") + 1;

		int sourceStart = file.indexOf("\\") + 2;
		int sourceEnd = file.indexOf("\\", sourceStart);

		String source = file.substring(sourceStart, sourceEnd);
		String guid = file.substring(start, end);
		// Falls back to the braced GUID when no ADSMGPODetails row matches.
		String gpoName = "" + guid;

		if (guid != null && !guid.equals("")) {
			Table tb = new Table("ADSMGPODetails");
			SelectQuery query = new SelectQueryImpl(tb);
			// Filters ADSMGPODetails on its GPO_NAME column against the braced GUID.
			Criteria crit = new Criteria(Column.getColumn("ADSMGPODetails", "GPO_NAME"), guid, 0);

			query.setCriteria(crit);
			query.addSelectColumn(Column.getColumn(null, "*"));

			DataObject dataObj = CommonUtil.getPersistence().get(query);

			// If several rows match, only the first row's NAME is used.
			if (!dataObj.isEmpty()) {
				Row gpoDetails = dataObj.getFirstRow("ADSMGPODetails");
				gpoName = (String) gpoDetails.get("NAME");
			}
		}

		HashMap<String, String> GpoDetails = new HashMap<String, String>();
		GpoDetails.put("SOURCE", source);
		GpoDetails.put("GPOName", gpoName);

		return GpoDetails;
	}
}
