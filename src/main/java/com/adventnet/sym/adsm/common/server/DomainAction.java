/*
 * Keeps per-domain records in the persistence layer in step with the directory. Password settings
 * objects and the domain object's SID, GUID, distinguished name and canonical name are read
 * through ADHandler and stored as rows. getDomainGeneralDetails serves the stored row and falls
 * back to addDomainGeneralDetails when none exists. deleteDomainDatas clears a domain's
 * schedulers, tasks, monitors, configuration rows and certificate data, publishing a sync delete
 * event for the configuration row first when the product is integrated. Most methods catch and
 * print exceptions; createDomainDeleteEvent and deleteNonMappedDomainData let them reach the
 * caller.
 */
package com.adventnet.sym.adsm.common.server;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.auditing.server.category.CertificateServiceListenerUtil;
import com.adventnet.sym.adsm.auditing.server.eventcollection.util.EventSchedulerUtil;
import com.adventnet.sym.adsm.auditing.server.monitor.AuditMonitorHandler;
import com.adventnet.sym.adsm.auditing.server.threat.category.goldensilverticket.GoldenSilverTicketUtil;
import com.adventnet.sym.adsm.common.server.objects.SDDL.SDDLHandler;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.CustomPolicyUtil;
import com.calvodex.ads.fw.dbsync.DBSyncLogHandler;
import com.calvodex.ads.fw.dbsync.DBSyncModulesContainer;
import com.calvodex.ads.fw.dbsync.Publisher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class DomainAction{ 

	/** The domain's password settings objects (fine-grained password policies). */
	public static final String PSO_TABLE = "ADSMPasswordSettingObjects";

	/**
	 * Reads the domain's password settings objects from the directory and keeps them, in place of
	 * those kept before: DISTINGUISHED_NAME, NAME and MAX_PWD_AGE (milliseconds, 0 for never).
	 */
	public static void addPwdSettingObjects(String domainName, Long loginId) {
		try {
			Properties domainDetails = ADHandler.getDomainDetails(domainName, loginId);
			ArrayList attributes = new ArrayList();
			attributes.add("distinguishedName");
			attributes.add("name");
			attributes.add("msDS-MaximumPasswordAge");
			ArrayList psoList = ADHandler.getObjectsWithOutListener(domainDetails, (String) domainDetails.getProperty("DEFAULT_NAMING_CONTEXT"), attributes, "(objectClass=msDS-PasswordSettings)");
			// A null result returns before the delete, so the rows stored earlier stay. An empty
			// list instead clears them and adds nothing.
			if (psoList == null) {
				return;
			}
			// The old rows for this domain are removed before the new ones are built, so a second
			// call replaces rather than duplicates them.
			CommonUtil.getPersistence().delete(new Criteria(Column.getColumn(PSO_TABLE, "DOMAIN_NAME"), domainName, 0));
			DataObject psoDO = CommonUtil.getPersistence().constructDataObject();
			for (Object pso : psoList) {
				Properties psoProps = (Properties) pso;
				ArrayList dn = (ArrayList) psoProps.get("distinguishedName");
				// An object with no distinguishedName value is skipped entirely. A missing name is
				// allowed and stored as null below.
				if (dn == null || dn.isEmpty()) {
					continue;
				}
				ArrayList name = (ArrayList) psoProps.get("name");
				Row row = new Row(PSO_TABLE);
				row.set("DOMAIN_NAME", domainName);
				row.set("DISTINGUISHED_NAME", dn.get(0));
				row.set("NAME", name == null || name.isEmpty() ? null : name.get(0));
				row.set("MAX_PWD_AGE", Long.valueOf(CustomPolicyUtil.toMillis(psoProps.get("msDS-MaximumPasswordAge"))));
				psoDO.addRow(row);
			}
			// Every collected row goes to storage in a single add call after the loop.
			CommonUtil.getPersistence().add(psoDO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the domainDNS object, stores one ADSMDomainGeneralDetails row and registers the
	 * domain's SID mappings. It returns SID_STRING, OBJECT_GUID, DOMAIN_NAME and
	 * DEFAULT_NAMING_CONTEXT, and any value not read keeps its initial default.
	 */
	public static Properties addDomainGeneralDetails(String domainName) {
		String sid = "";
		String OBJECT_GUID = "";
		String DEFAULT_NAMING_CONTEXT = "";
		String domainSID = "";
		try{
			ArrayList attributes = new ArrayList();
			attributes.add("objectSID");
			attributes.add("objectGUID");
			attributes.add("distinguishedName");
			attributes.add("canonicalName");
			String filter = "(objectClass=domainDNS)";
			ArrayList domainPropsList = ADHandler.getDomainObjectProps(domainName,attributes,filter);
			Row domainGenRow = new Row("ADSMDomainGeneralDetails");
			// Only the first returned object is used. When none comes back, the mapping steps are
			// skipped but the row is still added below with no directory values.
			if(domainPropsList != null && ! domainPropsList.isEmpty()) {
				Properties domainProps = (Properties)domainPropsList.get(0);
				ArrayList sidList = (ArrayList)domainProps.get("objectSID"); 
				if(sidList != null && !sidList.isEmpty()) {
					sid = (String)sidList.get(0);
					domainGenRow.set("SID_STRING", sid);
					// The domain SID drops the first four dash-separated parts. For example,
					// "S-1-5-21-111-222-333" splits into S, 1, 5, 21, 111, 222, 333, and indexes 4
					// to 6 join back as "111-222-333".
					String [] sidArr = sid.split("-");
					for(int i = 4; i < sidArr.length; i++) {
						// Only the last part is appended without a trailing dash.
						if(i == sidArr.length - 1) {
							domainSID += sidArr[i];
						} else {
							domainSID += sidArr[i] + "-";
						}
					}
				}
				//store the objectguid and DEFAULT_NAMING_CONTEXT in database and return.
				ArrayList objectGUID = (ArrayList)domainProps.get("objectGUID"); 
				if(objectGUID != null && ! objectGUID.isEmpty()) {
					OBJECT_GUID = (String)objectGUID.get(0);
					domainGenRow.set("OBJECT_GUID", OBJECT_GUID);
				}

				ArrayList distName = (ArrayList)domainProps.get("distinguishedName");
				if(distName != null && ! distName.isEmpty()) {
					domainGenRow.set("DISTINGUISHED_NAME", distName.get(0));
					// The domain's distinguished name doubles as the default naming context
					// returned to the caller.
					DEFAULT_NAMING_CONTEXT = (String)distName.get(0);
				}
				
				ArrayList canonicalName = (ArrayList)domainProps.get("canonicalName");
				if(canonicalName != null && ! canonicalName.isEmpty()) {
					domainGenRow.set("CANONICAL_NAME", canonicalName.get(0));
				}
				
				// NAME is set before the row is handed to updateDomainSIDMapping, so that call
				// sees the domain name.
				domainGenRow.set("NAME",domainName);
				GoldenSilverTicketUtil.updateDomainSIDMapping(domainGenRow);
				// Stored in both directions, name to SID and SID to name.
				SDDLHandler.getInstance().setDomainvalue(domainName,domainSID);
				SDDLHandler.getInstance().setDomainvalue(domainSID,domainName);
				SDDLHandler.getInstance().setDomainTrustMap(domainName);
			}
			DataObject domainGenDO = CommonUtil.getPersistence().constructDataObject();
			domainGenDO.addRow(domainGenRow);
			CommonUtil.getPersistence().add(domainGenDO);
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Built after the try, so a result is returned even when an exception occurred, holding
		// whatever was read before it.
		Properties prop = new Properties();
		prop.setProperty("SID_STRING", sid);
		prop.setProperty("OBJECT_GUID", OBJECT_GUID);
		prop.setProperty("DOMAIN_NAME", domainName);
		prop.setProperty("DEFAULT_NAMING_CONTEXT", DEFAULT_NAMING_CONTEXT);
		return prop;
	}
	
	/**
	 * Uses the stored row when one exists and otherwise fetches from the directory and stores it
	 * through addDomainGeneralDetails.
	 */
	public static Properties getDomainGeneralDetails(String domainName) {
		Properties domainProps = new Properties();
		try{
			Criteria domainCri = new Criteria(Column.getColumn("ADSMDomainGeneralDetails", "NAME"),domainName,0);
			DataObject generalDO = CommonUtil.getPersistence().get("ADSMDomainGeneralDetails",domainCri);
			// Only the first matching row is read.
			if (generalDO.size("ADSMDomainGeneralDetails")>0) {
				Row domainRow = generalDO.getRow("ADSMDomainGeneralDetails");
				domainProps.setProperty("DOMAIN_NAME", domainName);
				// Properties rejects null values, so a null column raises an exception that the
				// catch swallows, leaving domainProps only partly filled.
				domainProps.setProperty("SID_STRING", (String)domainRow.get("SID_STRING"));
				domainProps.setProperty("OBJECT_GUID", (String)domainRow.get("OBJECT_GUID"));
				domainProps.setProperty("DEFAULT_NAMING_CONTEXT", (String)domainRow.get("DISTINGUISHED_NAME"));
			}else {
				domainProps = addDomainGeneralDetails(domainName);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return domainProps;
	}

	public static void deleteDomainDatas(String domainName){
		try {
			SDDLHandler.getInstance().deleteDomainValue(domainName);
			EventSchedulerUtil.deleteDCEventSchedulers(domainName);
			// Two conditions on SCHEDULE_NAME are combined, one with the domain name and one with
			// "File_Audit_Scheduler", and the Schedule rows matching both are deleted.
			Criteria schCri = new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"),domainName ,10);
			schCri = schCri.and(new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"),"File_Audit_Scheduler" ,11));
			CommonUtil.getPersistenceLite().delete(schCri);
			
			MSHandler.deleteMSTasks(domainName);
			AuditMonitorHandler.getInstance().deleteDomainBasedMonitors(domainName);
			Column domainNameCol = Column.getColumn("ADSMDomainConfiguration","DOMAIN_NAME");
			Criteria domainNameCri = new Criteria(domainNameCol,domainName,0);
			// The delete event must be built before the configuration rows are deleted below,
			// because createDomainDeleteEvent reads the row back from that table. Its own try
			// keeps a failed event from stopping the deletion.
			if(com.calvodex.ads.fw.util.CommonUtil.isProductIntegrated()){
				try {
					createDomainDeleteEvent(domainName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			CommonUtil.getPersistenceLite().delete(domainNameCri);
			// Runs last, after the configuration rows are gone.
			deleteNonMappedDomainData(domainName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Loads the domain's ADSMDomainConfiguration row, flags it through reflection and hands it to
	 * the sync publisher, then logs the resulting event. Exceptions, including reflection
	 * failures, propagate to the caller.
	 */
	public static void createDomainDeleteEvent(String domainName) throws Exception {
		Publisher publisher = DBSyncModulesContainer.getPublisher();
		String tableName = "ADSMDomainConfiguration";
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
		selectQuery.addSelectColumn(Column.getColumn(null,"*"));
		TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
		List<String> pros = tableDefinition.getColumnNames();
		// Sorting on the table's first column makes the row taken by getFirstRow a fixed choice
		// when several match.
		SortColumn sortColumn = new SortColumn(tableName,pros.get(0), true);
		selectQuery.addSortColumn(sortColumn);
		Criteria cri = new Criteria(Column.getColumn(tableName,"DOMAIN_NAME"),domainName,0);
		selectQuery.setCriteria(cri);
		DataObject dObj = CommonUtil.getPersistenceLite().get(selectQuery);
		Row row = dObj.getFirstRow(tableName);
		// mark the row as deleted so the publisher emits a delete event
		Field fw=row.getClass().getDeclaredField("operationIndex");
		fw.setAccessible(true);
		fw.set(row, 3);
		// The row carries its changed operation index into the publisher, which builds the event
		// from it.
		publisher.addRow(row);
		DBSyncLogHandler.addEvent(publisher.getEventToPublish());
	}

        /**
         * used for deleting non mapped domain data
         * @param domainName
         */
        public static void deleteNonMappedDomainData(String domainName) {
            // Not wrapped in a try, so failures propagate; when called from deleteDomainDatas they
            // are caught there.
            CertificateServiceListenerUtil.deleteCertDataForDomain(domainName);
        }
	

}
