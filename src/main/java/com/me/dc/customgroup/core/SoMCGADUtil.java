/*
 * Helpers for custom groups: a membership-type test, a name lookup in the Resource table, and
 * removal of groups together with their per-group metadata files under the customer's client data
 * directory.
 */
package com.me.dc.customgroup.core;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.server.util.DCMetaDataUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SoMCGADUtil
{
	static Logger cgLogger = Logger.getLogger("CustomGroupLogger");
	CustomGroupDaoUtil cgDaoUtil = new CustomGroupDaoUtil();
	protected String automated_cg_fileName="automated_cg";
	
	/**
	 * Accepts only numeric strings: "6" gives true, "4" gives false, and null or "abc" throws
	 * NumberFormatException from the first parse.
	 */
	public boolean isAutomatedADObjOrWorkgroupCG(String memberShipType) throws NumberFormatException{
		return (Integer.parseInt(memberShipType) == 6 || Integer.parseInt(memberShipType) == 5 || Integer
				.parseInt(memberShipType) == 7);
	}

	/**
	 * Returns null when no Resource row matches, and a matching row whose NAME is null yields the
	 * text "null", because String.valueOf receives an Object.
	 */
	public String getCGNameForID(Long cgID) throws Exception {
		String cgName = null;
		DataObject dataObject = DataAccess.get("Resource", new Criteria(Column.getColumn("Resource", "RESOURCE_ID"), cgID, 0));
		if (dataObject != null && !dataObject.isEmpty()) {
			Row row = dataObject.getRow("Resource");
			cgName = String.valueOf(row.get("NAME"));
		}
		return cgName;
	}
	
	/**
	 * Filters are deleted first, then each metadata path such as <client data
	 * dir>/automated_cg/cg42.xml. Any exception is only logged, so IDs after a failing one are
	 * left in place.
	 */
	public void deleteADBasedCG(List<Long> cgResourceIDs, Long customerID) {
		try {
			this.cgDaoUtil.deleteFilter(cgResourceIDs);
			for (Long cgResourceID : cgResourceIDs) {
				String metaDataFilePath=DCMetaDataUtil.getInstance().getClientDataDir(customerID)+File.separator+automated_cg_fileName+File.separator+"cg"+cgResourceID+".xml";
	            ApiFactoryProvider.getFileAccessAPI().deleteDirectory(metaDataFilePath);
			}
		} catch (Exception e) {
			cgLogger.log(Level.WARNING, "Exception while deleting AD based CG...", e);
		}
	}

}
