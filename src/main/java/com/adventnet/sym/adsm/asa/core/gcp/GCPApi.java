/*
 * Lists GCP APIs, each carrying a derived name and a database id. The constructor builds the name
 * from the constant's name; the static block then reads the AsaApiListing rows for the GCP
 * provider, maps API_NAME to UNIQUE_ID, and assigns each constant's id. A constant with no
 * matching row keeps a null id, and a DataAccessException is only printed, which leaves every id
 * null. GCPApiResource looks URLs up by these ids.
 */
package com.adventnet.sym.adsm.asa.core.gcp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.core.AsaCloudProvider;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public enum GCPApi {

  VM,VM_METADATA, DISK,
  FIREWALL_RULE, FIREWALL_ALLOWED_RULE, FIREWALL_DENIED_RULE, VPC, IAM, IAM_SERVICEACCOUNTKEY,
  IAM_SERVICEACCOUNT,
  SUBNET, NIC,
  RESOURCEPOLICY, INSTANCEGROUP, AUTOSCALER,
  IMAGE, DNSPOLICY, NETWORKINTERFACE, SNAPSHOT, INSTANCEGROUPMANAGER,
  BIGQUERYDATASET,BIGQUERYTABLE, PROJECT,
  BUCKET, ALL_IAM,
	CRYPTOGRAPHICKEYS, LOCATION, KEYRINGS, CRYPTOKEYS, SQL, SQL_USER, SQL_BACKUPRUN,
	FUNCTION, ALERT_POLICY, METRIC,
	SINKS, FUNCTION_IAM, CLUSTER, SHARED_VPC, ENVIRONMENT, APP,
	DATAPROC, RUN, RUN_IAM, BIGTABLEINSTANCE, BIGINSTANCECLUSTER, DNSMANAGEDZONES, APIKEYS, CLOUDNAT,
	ACTIVESERVICES, URLMAP, TARGETHTTPSPROXIES,PUBSUBTOPICS,PUBSUBSUBSCRIPTIONS,PUBSUBCRYPTOKEYS,
	DATAFLOWJOB, BATCHJOB, BATCHJOBTASKGROUPSTASK, SPANNERINSTANCE, FILESTOREINSTANCE, DEPLOYMENTMANAGER,
	BUILDTRIGGER,ALLOYDB_CLUSTER;

	private final String apiName;
	private Long id;
	GCPApi() {
		this.apiName = createAPIName();
	}

	static {
		Map<String, Long> apiMapping = new HashMap<>();
		try {
			Criteria criteria = new Criteria(Column.getColumn("AsaApiListing", "CLOUD_PROVIDER_ID"), AsaCloudProvider.GCP.id(), 0);
			DataObject dataObject = CommonUtil.getAsaPersistence().get("AsaApiListing", criteria);
			// Throwing here escapes the static block, so class initialisation of the enum fails
			// and every later use of it errors.
			if (dataObject.isEmpty()) {
				throw new IllegalStateException("No rows found for the GCP API");
			}
			Iterator iterator = dataObject.getRows("AsaApiListing");
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				Long apiId = row.getLong("UNIQUE_ID");
				String apiName = row.getString("API_NAME");
				apiMapping.put(apiName, apiId);
			}
			for (GCPApi api : GCPApi.values()) {
			  // The name is already lowercase, so this matches only API_NAME values stored in
			  // lowercase.
			  api.id = apiMapping.get(api.apiName.toLowerCase());
			}
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	private String createAPIName() {
		String GCP_PREFIX = "gcp";
		String enumName = this.name().toLowerCase();
		// E.g. SQL_BACKUPRUN becomes "gcp-sql-backuprun".
		return String.join("-", GCP_PREFIX, enumName.replace('_', '-'));
	}

	public String apiName() {
		return apiName;
	}

	public Long id() {
		return id;
	}

	@Override
	public String toString() {
		return apiName;
	}
}
