/*
 * Moves cloud directories between the Azure AD Graph and Microsoft Graph audit APIs, and moves a
 * named tenant to the O365 API, by rewriting rows in the AUDCDSConfiguration and AUDCDSAPIMapping
 * tables. apiMigrationHandler first calls updateCDSType, which sets the USE_MICROSOFT_API system
 * parameter and CDSConstants.useMicrosoftGraphAPI and retypes every matching directory. It then
 * passes the returned CDS_IDs to one of the two mapping migrators. apiMigration does the same for
 * a single CDS_ID through updateCDSTypeID, but leaves the parameter and the flag alone. The O365
 * steps are separate public methods that share no state.
 */
package com.adventnet.sym.adsm.auditing.server.cloudaudit;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public class CDSAPIMigration {

	private static Logger logger = Logger.getLogger(CDSAPIMigration.class.getName());
	/**
	 * Created by the first getInstance call inside a block locked on CDSUtil.class, so only one
	 * instance is ever created.
	 */
	private static CDSAPIMigration cdsapiMigration = null;

	public static CDSAPIMigration getInstance() {
		synchronized (CDSUtil.class) {
			if (cdsapiMigration == null) {
				cdsapiMigration = new CDSAPIMigration();
			}
		}

		return cdsapiMigration;
	}

	/**
	 * Returns the CDS_ID of each AUDCDSConfiguration row whose CDSTYPE_ID matched fromAPI and was
	 * set to toAPI, or an empty list when none matched. The global API switch is written before
	 * the query, so it changes even when no row moves.
	 */
	private static ArrayList<Long> updateCDSType(boolean isAzureADAPI, long fromAPI, long toAPI) throws Exception {
		// isAzureADAPI true turns USE_MICROSOFT_API off and false turns it on; the stored
		// parameter and the in-memory flag are always set to the same value.
		if (isAzureADAPI) {
			CDSManager.setCloudSystemParams("USE_MICROSOFT_API","false");
			CDSConstants.useMicrosoftGraphAPI = false;
		} else {
			CDSManager.setCloudSystemParams("USE_MICROSOFT_API","true");
			CDSConstants.useMicrosoftGraphAPI = true;
		}
		ArrayList<Long> cdsList = new ArrayList<Long>();
		Criteria criteria = DataObjectUtill.generateCriteria(CDSConstants.AUDCDSCONFIGURATION, CDSConstants.CDSTYPE_ID, fromAPI, 0);
		DataObject dataObject =  DataObjectUtill.getDataObjectFromCriteria(CDSConstants.AUDCDSCONFIGURATION, criteria);
		if(!dataObject.isEmpty()){
			Iterator<Row> iterator = dataObject.getRows(CDSConstants.AUDCDSCONFIGURATION);
			while (iterator.hasNext()) {
				Row row = iterator.next();
				row.set(CDSConstants.CDSTYPE_ID, toAPI);
				cdsList.add((Long)row.get(CDSConstants.CDS_ID));
				dataObject.updateRow(row);
			}
			// All retyped rows are written back by one persistence update after the loop.
			CommonUtil.getPersistence().update(dataObject);
		}

		return cdsList;
	}


	/**
	 * Sets the CDS type of the given cloud directory to toAPI.
	 * */
	public static boolean updateCDSTypeID(Long fromAPI, Long toAPI, Long cds_id) throws Exception{
		// Exceptions are printed and turned into a false return, so callers learn of a failure
		// only through the result.
		boolean status = true;
		try{
			    Criteria criteria = DataObjectUtill.generateCriteria(CDSConstants.AUDCDSCONFIGURATION, CDSConstants.CDS_ID, cds_id, 0);
				DataObject dataObject =  DataObjectUtill.getDataObjectFromCriteria(CDSConstants.AUDCDSCONFIGURATION, criteria);
				if(!dataObject.isEmpty()){
					Iterator<Row> iterator = dataObject.getRows(CDSConstants.AUDCDSCONFIGURATION);
					while (iterator.hasNext()) {
						Row row = iterator.next();
						row.set(CDSConstants.CDSTYPE_ID, toAPI);
						dataObject.updateRow(row);
					}
					CommonUtil.getPersistence().update(dataObject);
				}
				}
				catch(Exception ex){
				    	ex.printStackTrace();
				    	status = false;
				    	}
		return status;
	}

	/**
	 * With isAzureADAPI true, directories of microsoftAPICDSTypeId become azureADCDSTypeId and
	 * their mappings go through migrateToAzureADGraphAPI; false does the reverse. An empty list
	 * skips the mapping step. The migrators catch their own exceptions, so false comes from
	 * updateCDSType throwing.
	 */
	public static boolean apiMigrationHandler(boolean isAzureADAPI) {
		boolean status = true;
		try {
			if (isAzureADAPI) {
				ArrayList<Long> cdsList = updateCDSType(true, CDSConstants.microsoftAPICDSTypeId, CDSConstants.azureADCDSTypeId);
				if (cdsList.size() > 0) {
					migrateToAzureADGraphAPI(cdsList);
				}
			} else {
				ArrayList<Long> cdsList = updateCDSType(false, CDSConstants.azureADCDSTypeId, CDSConstants.microsoftAPICDSTypeId);
				if (cdsList.size() > 0) {
					migrateToMicrosoftGraphAPI(cdsList);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			status = false;
		}
		return status;
	}

	/**
	 * Rewrites the Azure audit and sign-in mapping rows of the given directories to their
	 * Microsoft counterparts, leaves other API_IDs as they are, and inserts a risk-events mapping
	 * row.
	 */
	public static boolean migrateToMicrosoftGraphAPI(ArrayList<Long> cdsList) {
		boolean status = true;
		boolean isRiskDetectionAdded = false;
		try {
			logger.info("List of cloud directory API changed :"+cdsList);
			DataObject dataObject = DataObjectUtill.getDataObject(CDSConstants.AUDCDSAPIMAPPING, CDSConstants.CDS_ID, cdsList.toArray(), 8);
			if(!dataObject.isEmpty()){
			Iterator<Row> iterator = dataObject.getRows(CDSConstants.AUDCDSAPIMAPPING);
			while (iterator.hasNext()) {
				Row row = iterator.next();
				Long apiId = (Long)row.get(CDSConstants.API_ID);
				if(apiId.equals(CDSConstants.AZURE_AUDIT_API_ID)) {
					logger.info("APIID changed for CDS_ID "+(Long)row.get(CDSConstants.CDS_ID)+" from : "+apiId+" to :"+CDSConstants.MICROSOFT_AUDIT_API_ID);
					row.set(CDSConstants.API_ID, CDSConstants.MICROSOFT_AUDIT_API_ID);
				} else if (apiId.equals(CDSConstants.AZURE_SIGNIN_API_ID)) {
					logger.info("APIID changed for CDS_ID "+(Long)row.get(CDSConstants.CDS_ID)+" from : "+apiId+" to :"+CDSConstants.MICROSOFT_SIGNIN_API_ID);
					row.set(CDSConstants.API_ID, CDSConstants.MICROSOFT_SIGNIN_API_ID);
				}
				dataObject.updateRow(row);
				// The flag is set after the first insert, so each call adds one risk-events row,
				// tied to the CDS_ID of the first mapping row the iterator yields; with two
				// directories in cdsList, only one of them gets that row.
				if (!isRiskDetectionAdded) {
					Long cdsId = (Long) row.get(CDSConstants.CDS_ID);
					DataObject dObj = DataAccess.constructDataObject();
					Row row1 = new Row(CDSConstants.AUDCDSAPIMAPPING);
					row1.set(CDSConstants.CDS_ID, cdsId);
					row1.set(CDSConstants.API_ID, CDSConstants.MICROSOFT_RISKEVENTS_API_ID);
					dObj.addRow(row1);
					DataAccess.add(dObj);
					isRiskDetectionAdded = true;
				}
			}
			CommonUtil.getPersistence().update(dataObject);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * Reverses migrateToMicrosoftGraphAPI: it deletes the risk-events mappings of the listed
	 * directories, then maps Microsoft audit and sign-in API_IDs back to the Azure ones.
	 */
	public static boolean migrateToAzureADGraphAPI(ArrayList<Long> cdsList) {
		boolean status = true;
		try {
			logger.info("List of cloud directory API changed :"+cdsList);
			Criteria critApiId = new Criteria(Column.getColumn(CDSConstants.AUDCDSAPIMAPPING, CDSConstants.API_ID), CDSConstants.MICROSOFT_RISKEVENTS_API_ID, 0);
			Criteria critCds = new Criteria(Column.getColumn(CDSConstants.AUDCDSAPIMAPPING, CDSConstants.CDS_ID), cdsList.toArray(), 8);
			DataAccess.delete(critApiId.and(critCds));
			DataObject dataObject = DataObjectUtill.getDataObject(CDSConstants.AUDCDSAPIMAPPING, CDSConstants.CDS_ID, cdsList.toArray(), 8);
			if(!dataObject.isEmpty()){
			Iterator<Row> iterator = dataObject.getRows(CDSConstants.AUDCDSAPIMAPPING);
			while (iterator.hasNext()) {
				Row row = iterator.next();
				Long apiId = (Long)row.get(CDSConstants.API_ID);
				if(apiId.equals(CDSConstants.MICROSOFT_AUDIT_API_ID)) {
					logger.info("APIID changed for CDS_ID "+(Long)row.get(CDSConstants.CDS_ID)+" from : "+apiId+" to :"+CDSConstants.AZURE_AUDIT_API_ID);
					row.set(CDSConstants.API_ID, CDSConstants.AZURE_AUDIT_API_ID);
				} else if (apiId.equals(CDSConstants.MICROSOFT_SIGNIN_API_ID)) {
					logger.info("APIID changed for CDS_ID "+(Long)row.get(CDSConstants.CDS_ID)+" from : "+apiId+" to :"+CDSConstants.AZURE_SIGNIN_API_ID);
					row.set(CDSConstants.API_ID, CDSConstants.AZURE_SIGNIN_API_ID);
				}
				dataObject.updateRow(row);
			}
			CommonUtil.getPersistence().update(dataObject);
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		return status;
	}

	/**
	 * migrate to o365 api
	 * @param cdsId
	 * */
	public static String migrateToO365API(Long cdsId){
		// Returns "success", or the exception's message if any step throws; the API_ID update is
		// saved before the delete step runs.
		String status = "success";
		try{
			Criteria crit = DataObjectUtill.generateCriteria(CDSConstants.AUDCDSAPIMAPPING, CDSConstants.CDS_ID, cdsId, 0);
			Criteria updateCrit = crit.and(DataObjectUtill.generateCriteria(CDSConstants.AUDCDSAPIMAPPING, CDSConstants.API_ID, CDSConstants.O365_AUDIT_API_ID, Integer.valueOf(0)));
			Criteria deleteCrit = crit.and(DataObjectUtill.generateCriteria(CDSConstants.AUDCDSAPIMAPPING, CDSConstants.API_ID, new Long[]{CDSConstants.O365_SIGNIN_API_ID,CDSConstants.O365_STS_SIGNIN_API_ID}, Integer.valueOf(8)));
			DataObject dataObject =  DataObjectUtill.getDataObjectFromCriteria(CDSConstants.AUDCDSAPIMAPPING, updateCrit);
			if(!dataObject.isEmpty()){
				// Only the first row matching both this directory and O365_AUDIT_API_ID is changed
				// to O365_API_ID.
				Row row = dataObject.getFirstRow(CDSConstants.AUDCDSAPIMAPPING);
				row.set(CDSConstants.API_ID, CDSConstants.O365_API_ID);
				dataObject.updateRow(row);
			}
			CommonUtil.getPersistence().update(dataObject);

			dataObject =  DataObjectUtill.getDataObjectFromCriteria(CDSConstants.AUDCDSAPIMAPPING, deleteCrit);
			if(!dataObject.isEmpty()){
				// The rows fetched by deleteCrit are this directory's sign-in and STS sign-in
				// mappings; they are marked for deletion here, and the update below removes them.
				dataObject.deleteRows(CDSConstants.AUDCDSAPIMAPPING, (Criteria) null);
			}
			CommonUtil.getPersistence().update(dataObject);
			logger.info("API Mapping updated for O65 API for cdsId :"+cdsId);
		}catch(Exception ex){
			ex.printStackTrace();
			status = ex.getMessage();
		}
		return status;
	}

	/**
	 * Finds the directory by CDS_NAME, sets its type to o365APICDSTypeId and stores tenantId in
	 * TENANT_ID. Returns its CDS_ID, or 0 when no row has that name.
	 */
	public static long updateO365CDSType (String cdsName, String tenantId) throws Exception{
		long cdsId = 0;
		logger.info("Migrating the tenant :"+cdsName+" to O365 API");
		Criteria criteria = DataObjectUtill.generateCriteria(CDSConstants.AUDCDSCONFIGURATION, CDSConstants.CDS_NAME, cdsName, 0);
		DataObject dataObject =  DataObjectUtill.getDataObjectFromCriteria(CDSConstants.AUDCDSCONFIGURATION, criteria);

		if(!dataObject.isEmpty()) {
			Row row = dataObject.getRow(CDSConstants.AUDCDSCONFIGURATION);
			row.set(CDSConstants.CDSTYPE_ID, CDSConstants.o365APICDSTypeId);
			row.set("TENANT_ID", tenantId);
			cdsId = (Long)row.get(CDSConstants.CDS_ID);
			dataObject.updateRow(row);
			CommonUtil.getPersistence().update(dataObject);
		}
		return cdsId;
	}

	/**
	 * Throws when the listing call for O365_API_ID does not return HTTP 200. The message is the
	 * response body or, if that is empty, the fixed message key. A normal return means the token
	 * could list this tenant's content.
	 */
	public void testO365APIEventFetch(String accessToken, String cdsName) throws Exception {
		logger.info("Starting event fetch test for migration of tenant :"+cdsName);
		String listContentUrl = CDSUtil.getInstance().getLogUrlFromApiId(CDSConstants.O365_API_ID);
		// The listing URL holds a ${CDS_NAME} placeholder, which is filled with the tenant name
		// before the call.
		listContentUrl = listContentUrl.replace("${CDS_NAME}", cdsName);
		HashMap responseMap = CDSEventFetch.getInstance().executeRestAPI(listContentUrl, accessToken);
		int responseCode = (Integer) responseMap.get("responseCode");
		if(responseCode != 200) {
			String responseString = (String) responseMap.get("responseString");
			if(responseString != null && !responseString.equals("")) {
				throw new Exception(responseString);
			} else {
				throw new Exception("adap.CloudAuditConfigHandler.Failed_Event_Collection");
			}
		}
		logger.info("Event fetch test success for migration of tenant :"+cdsName);
	}

	/**
	 * isMicrosoftApi true moves the directory from microsoftAPICDSTypeId to azureADCDSTypeId and
	 * runs migrateToAzureADGraphAPI; false goes the other way. The result is the mapping
	 * migrator's status only.
	 */
	public boolean apiMigration(Long cdsId, Long cdsTypeId, Boolean isMicrosoftApi) throws Exception {
		ArrayList<Long> cds_id_list = new ArrayList<Long>();
		cds_id_list.add(cdsId);
		boolean CDStypechange = isMicrosoftApi ? updateCDSTypeID(CDSConstants.microsoftAPICDSTypeId,CDSConstants.azureADCDSTypeId,cdsId) :
			updateCDSTypeID(CDSConstants.azureADCDSTypeId,CDSConstants.microsoftAPICDSTypeId,cdsId);
		boolean status = isMicrosoftApi ? migrateToAzureADGraphAPI(cds_id_list) : migrateToMicrosoftGraphAPI(cds_id_list) ;
       return status;
	}

}
