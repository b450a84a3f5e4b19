/*
 * Syncs OPM relationship types and relationships to an integrated product, and only the product
 * key "SDPOP" is acted on; the public dispatch methods do nothing for any other key. Every method
 * reads static state from TPIRelationshipProcessor (tpiService cast to SDPService,
 * integratedProductID, rdbService, elementIDvsCIID) and the TPICacheManager and CacheManager
 * caches, so that state must be filled in before any call. Add, update and delete follow one path:
 * turn a "parent_child" element-ID string into SDP CI IDs, translate the OPM type ID into an SDP
 * type ID, and ask SDP what already links the two CIs through getRelationshipstoSDPOP. They then
 * create or delete in SDP through SDPService and record or drop the OPM-to-SDP ID mapping through
 * RDBDao.
 */
package com.adventnet.me.opmanager.service.tpiservice.relationship.processor;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.rdb.cache.CacheManager;
import com.adventnet.me.opmanager.service.tpiservice.relationship.cache.TPICacheManager;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPIRelationshipTypesProcessor {


	/**
	 * The entry key is the product name and its value is the TPI product ID under which type
	 * mappings are stored; other product names are only logged.
	 */
	public void connectionTypeMapping(Map.Entry<String, Long> entry) throws TPIException {

		RDBConstants.rdbLogOut.log(Level.INFO,"connectionTypeMapping ................");
		RDBConstants.rdbLogOut.log(Level.INFO,"product Name: {0}",entry.getKey() );

		if(entry.getKey().equals("SDPOP")) {
			SDPOPConnectionTypeConversion(entry); // get all connection type
		}

	}



	/**
	 * Fetches SDP relationship types and, for each whose name equals an OPM type's display name,
	 * stores a mapping from the OPM type ID to the SDP type ID and its inverse type ID. Every
	 * exception is logged and swallowed, so a failure partway leaves mappings added for earlier
	 * types in place and the caller sees a normal return.
	 */
	private void SDPOPConnectionTypeConversion(Map.Entry<String, Long> entry){
		try {
			Long tpiID = entry.getValue();
			RDBConstants.rdbLogOut.log(Level.INFO," SDPOPConnectionTypeConversion ::::::::::");
			JSONObject input = new JSONObject();
			JSONObject row_count = new JSONObject();
			row_count.put("row_count",100);
			input.put("list_info",row_count);
			SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
			JSONArray sdpRelTypes = sdpService.getRelationshipTypes(input);


			for(Object relTypeObj : sdpRelTypes) {
				JSONObject relObj = (JSONObject) relTypeObj;
				String sdpRelTypeName = relObj.has("name") ? ((JSONObject) relTypeObj).getString("name") : "";

				if (TPICacheManager.getInstance().getRelationshipTypeCache().isDisplayNamePresent(sdpRelTypeName)) {
					// Both SDP IDs are kept as strings for the mapping; the inverse ID is read
					// from the nested inverse_type object.
					String tpi_relID = relObj.has("id") ? relObj.getString("id") : null;
					String invere_ID = relObj.has("inverse_type") ? String.valueOf(relObj.getJSONObject("inverse_type").getInt("id")) : null;
					Long opm_relID = null;
						opm_relID = TPICacheManager.getInstance().getRelationshipTypeCache().getIdByDisplayName(sdpRelTypeName);
						// A mapping is added only when all three IDs are known and this product
						// has no mapping for the OPM type yet, so an existing mapping is never
						// overwritten.
						if (opm_relID != null && tpi_relID != null && invere_ID != null &&!(TPICacheManager.getInstance().getTpiRelationshipTypeCache().isOpmRelationshipTypeIdPresent(tpiID, opm_relID))) {
							RDBDao.getInstance().addTPIRelationshipTypeMapping(tpiID,opm_relID,tpi_relID,invere_ID,TPIRelationshipProcessor.rdbService);
						}
				}
		 }
		}
		catch (Exception e) {
			RDBConstants.rdbLogErr.log(Level.INFO,"Exception found while fetching connection Type for SDPOP :: {0}", e.getMessage());
		}

	}


	/**
	 * Translates an OPM relationship type ID into the SDP type ID mapped for the current
	 * integrated product; returns null when no mapping exists or the lookup throws, and the
	 * exception is only logged.
	 */
	public String convertOPMRelTypeIDtoTPIRelID(Long opmRelTypeID) {
		String tpiRelID = null;
		try {
			if(TPICacheManager.getInstance().getTpiRelationshipTypeCache().isOpmRelationshipTypeIdPresent(TPIRelationshipProcessor.integratedProductID,opmRelTypeID)) {
				tpiRelID = TPICacheManager.getInstance().getTpiRelationshipTypeCache().getTpiRelationshipTypeIdForOpmRelationshipTypeId(TPIRelationshipProcessor.integratedProductID, opmRelTypeID);
			}

		}
		catch (Exception e) {
			RDBConstants.rdbLogErr.log(Level.INFO,"Exception found in convertConnectionTypetoTPIRelID: {0}", e.getMessage());
		}
		return tpiRelID;

	}

	/**
	 * Translates an OPM relationship ID into the SDP relationship ID stored for the current
	 * integrated product; returns null when nothing is stored or the lookup throws.
	 */
	public Long convertOPMRelIDtoTPIRelID(Long opmRelID) {
		Long tpiRelID = null;
		try {
			if(TPICacheManager.getInstance().getTpiRelationshipCache().isOPMRelIDPresent(TPIRelationshipProcessor.integratedProductID,opmRelID)) {
				tpiRelID = TPICacheManager.getInstance().getTpiRelationshipCache().getTpiRelIDByOPMRelID(TPIRelationshipProcessor.integratedProductID, opmRelID);
			}
		}
		catch (Exception e) {
			RDBConstants.rdbLogErr.log(Level.INFO,"Exception found in convertElementIDtoCIID:  {0}", e.getMessage());
		}
		return tpiRelID;

	}

	/**
	 * In relationshipsToAdd, keys are OPM relationship IDs and values are OPM relationship type
	 * IDs, as the methods below read them.
	 */
	public void addRelationshipstoTPI(Map<Long, Long> relationshipsToAdd, Map.Entry<String, Long> tpiProductInfo) throws TPIException {

		if(tpiProductInfo.getKey().equals("SDPOP")) {
			addRelationshiptoSDPOP(relationshipsToAdd);
		}
	}


	/**
	 * For each relationship it checks SDP first: if SDP already links the two CIs with the wanted
	 * type, only the mapping is recorded. If the link has another type, it is deleted and
	 * recreated, and if there is no link one is created. Entries whose parent CI, child CI or SDP
	 * type cannot be resolved are skipped without a log of the skip.
	 */
	public void addRelationshiptoSDPOP(Map<Long, Long> relationshipsToAdd) throws TPIException {
		RDBConstants.rdbLogOut.log(Level.INFO,"addRelationshipstoSDPOP list : {0}", relationshipsToAdd);
		SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
		Map<Long, Long> addMap = null;
		String relID = null;
		boolean isRelTypeSame = false;
		for (Map.Entry<Long, Long> entry : relationshipsToAdd.entrySet()) {
			// The cache gives "<parentElementID>_<childElementID>", e.g. "12_34" gives parent
			// element 12 and child element 34, each then mapped to its SDP CI ID through
			// elementIDvsCIID.
			String parentvsChildID = CacheManager.getInstance().getRelationshipCache().getParentChildDetails(entry.getKey());
			String[] parentchildID = parentvsChildID.split("_");
			Long parentCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0]));
			Long childCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1]));
			String tpiRelTypeID =  convertOPMRelTypeIDtoTPIRelID(entry.getValue());
			RDBConstants.rdbLogOut.log(Level.INFO,"parentCIID: {0}", parentCIID);
			RDBConstants.rdbLogOut.log(Level.INFO,"childCIID: {0}", childCIID);
			RDBConstants.rdbLogOut.log(Level.INFO,"tpiRelTypeID: {0}", tpiRelTypeID);
			if(parentCIID != null && childCIID != null && tpiRelTypeID != null){
				// Reset for each entry so the previous entry's lookup result cannot carry over.
				relID = null;
				isRelTypeSame = false;
				String result = getRelationshipstoSDPOP(parentCIID,  childCIID,  tpiRelTypeID, entry);
				if(result == null){
					relID = result;
				}else{
					// Decodes the "<relID>: <flag>" string from getRelationshipstoSDPOP, e.g.
					// "5001: true" splits into "5001" and " true", trimmed to relID 5001 and
					// isRelTypeSame true.
					String[] parts = result.split(":");
					relID = parts[0].trim();
					isRelTypeSame = Boolean.parseBoolean(parts[1].trim());
				}

				RDBConstants.rdbLogOut.log(Level.INFO,"relID: {0}", relID);
				RDBConstants.rdbLogOut.log(Level.INFO,"isRelTypeSame: {0}", isRelTypeSame);
				if(relID != null && isRelTypeSame) {
					RDBDao.getInstance().addTPIRelationshipMapping(TPIRelationshipProcessor.integratedProductID, entry.getKey(), entry.getValue(), TPIRelationshipProcessor.rdbService, relID);
				}else if(relID != null && isRelTypeSame == false){
					// The type differs, so the relationship is recreated with the wanted type only
					// if SDP returned an ID for the delete.
					String returnRelID = sdpService.deleteRelationship(relID ,parentCIID.toString(),"");
					RDBConstants.rdbLogOut.log(Level.INFO,"returnRelID : {0}", returnRelID);
					if(returnRelID != null) {
						addRelationshipstoSDPOP(parentCIID,childCIID,tpiRelTypeID,entry);
					}
				}else if(relID == null){
					addRelationshipstoSDPOP(parentCIID,childCIID,tpiRelTypeID,entry);
				}

			}
		}

	}


	/**
	 * Lists the SDP relationships of the parent CI, keyed "<childCIID>_<typeID>" with relationship
	 * IDs as values, and looks for one that points to childCIID. It returns null when none does,
	 * otherwise the relationship ID and whether its type equals tpiRelTypeID. A TPIException from
	 * the SDP call is logged and treated as finding nothing.
	 */
	public String getRelationshipstoSDPOP(Long parentCIID, Long childCIID, String tpiRelTypeID, Map.Entry<Long, Long> entry) throws TPIException{
		String relID = null;
		boolean isRelTypeSame = false;

		try {
				SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
				Map<String,String> getapiresponse = sdpService.getRelationships(parentCIID.toString());
				RDBConstants.rdbLogOut.log(Level.INFO,"getapiresponse: {0}", getapiresponse);

				// keys are "<childCIID>_<relationshipTypeID>", values are the relationship IDs
				if(getapiresponse.size() > 0 ){
					for(Map.Entry<String,String> getrelationship : getapiresponse.entrySet()){
						String[] newchildCIID = getrelationship.getKey().split("_");
						// If several entries point to the same child, the entry with the wanted
						// type wins; otherwise the one seen last in iteration wins.
						if(!isRelTypeSame && childCIID.equals(Long.parseLong(newchildCIID[0]))){
							relID = getrelationship.getValue();
						}

						// For child 900 and type "7" this matches only the key "900_7".
						if(getrelationship.getKey().equals(childCIID.toString()+"_"+ tpiRelTypeID)) {
							relID = getrelationship.getValue();
							isRelTypeSame = true;
						}
					}

				}
				RDBConstants.rdbLogOut.log(Level.INFO,"getapiresponse RelID : {0}  Is same RelationshipType : {1}", new Object[]{relID, isRelTypeSame});

		}
		catch (TPIException e) {
			RDBConstants.rdbLogOut.log(Level.INFO,"SDPOP GET RELATIONSHIP SYNC --- ERROR : {0}", e.getMessage());
		}

		// Encoded as ID, colon, space, flag, e.g. "5001: false"; callers split on ':' and trim
		// both parts.
		return relID == null ? relID : relID+": "+isRelTypeSame;

	}


	/**
	 * Builds {"ci_relationships":[{"parent_ci":{"id":p},"child_ci":{"id":c},"type":{"id":t}}]} and
	 * posts it under the parent CI. A mapping from the OPM relationship to the returned SDP ID is
	 * recorded only on a "success" status that carries an id. A "failed" status logs the first
	 * message, and any other reply records nothing.
	 */
	public void addRelationshipstoSDPOP(Long parentCIID, Long childCIID, String tpiRelTypeID, Map.Entry<Long, Long> entry) throws TPIException{

			SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
			JSONObject obj = new JSONObject();
			obj.put("parent_ci", getJSONObject("id", parentCIID));
			obj.put("child_ci", getJSONObject("id", childCIID));
			obj.put("type", getJSONObject("id", tpiRelTypeID));
			JSONArray relArray = new JSONArray();
			relArray.put(obj);
			JSONObject outputJson = getJSONObject("ci_relationships", relArray);
			JSONObject response = new JSONObject();

					String responsecontent = sdpService.addRelationship(outputJson,parentCIID.toString());
					// The reply is parsed as JSON; a body that is not a JSON object throws
					// JSONException, which is not caught here and reaches the caller.
					response = new JSONObject(responsecontent);
					RDBConstants.rdbLogOut.log(Level.INFO,"add relationship response:  {0}", responsecontent);
					String relID = null;
					if(response != null  && !response.isEmpty()) {
						// Only the first element of response_status is checked, and the status is
						// compared ignoring case.
						if(response.has("response_status") && response.get("response_status") instanceof JSONArray && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("success")){
							JSONObject relObj = response.getJSONArray("response_status").getJSONObject(0);
							relID = relObj.has("id") ? relObj.getString("id") : null;
						}else if(response.has("response_status") && response.get("response_status") instanceof JSONArray && response.getJSONArray("response_status").getJSONObject(0).getString("status").equalsIgnoreCase("failed")){
							String errMsg = response.has("response_status") ? response.getJSONArray("response_status").getJSONObject(0).getJSONArray("messages").getJSONObject(0).getString("message") : "";
							RDBConstants.rdbLogOut.log(Level.INFO,"SDP RELATIONSHIP SYNC --- ERROR : {0}", errMsg);
						}
					}


					if(relID != null){
						RDBDao.getInstance().addTPIRelationshipMapping(TPIRelationshipProcessor.integratedProductID, entry.getKey(), entry.getValue(), TPIRelationshipProcessor.rdbService, relID);
					}
	}

	/**
	 * Wraps one pair in a new object, e.g. ("id", 42) gives {"id":42}; if the key or the value is
	 * null an empty object is returned.
	 */
	public static JSONObject getJSONObject(String key, Object value) {
		JSONObject retObj = new JSONObject();
		if(key != null && value != null) {
			return retObj.put(key, value);
		}
		return retObj;
	}

	public void updateRelationshipfromTPI(Map<Long, Long> relationshipToUpdate, Map.Entry<String, Long> tpiProductInfo) throws TPIException{
		if(tpiProductInfo.getKey().equals("SDPOP")) {
			updateRelationshiptoSDPOP(relationshipToUpdate);
		}
	}

	/**
	 * For each changed relationship it compares what SDP reports between the two CIs with the SDP
	 * ID stored for the OPM relationship. Depending on whether the ID and the type agree, it keeps
	 * the link, repoints the stored mapping, or deletes and recreates the link. Entries with an
	 * unresolved parent CI, child CI or type are skipped.
	 */
	public void updateRelationshiptoSDPOP(Map<Long, Long> relationshipToUpdate) throws TPIException{

		RDBConstants.rdbLogOut.log(Level.INFO,"UpdateRelationshipfromTPI::::::::::::::::::::::::::::::");
		SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;
		String sdpRelID = null;
		boolean isRelTypeSame = false;
		for (Map.Entry<Long, Long> entry : relationshipToUpdate.entrySet()) {
			RDBConstants.rdbLogOut.log(Level.INFO,"Entry -> key -> {0}", entry.getKey());
			RDBConstants.rdbLogOut.log(Level.INFO,"Entry -> Value -> {0}", entry.getValue());
			String parentvsChildID = CacheManager.getInstance().getRelationshipCache().getParentChildDetails(entry.getKey());
			String[] parentchildID = parentvsChildID.split("_");
			Long parentCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0]));
			Long childCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1]));
			String tpiRelTypeID =  convertOPMRelTypeIDtoTPIRelID(entry.getValue());
			RDBConstants.rdbLogOut.log(Level.INFO,"parentCIID : {0}", parentCIID);
			RDBConstants.rdbLogOut.log(Level.INFO,"childCIID : {0}", childCIID);
			RDBConstants.rdbLogOut.log(Level.INFO,"tpiRelID : {0}", tpiRelTypeID);

			Map<Long, Long> updateMap = null;
			if(parentCIID != null && childCIID != null && tpiRelTypeID != null){
				sdpRelID = null;
				isRelTypeSame = false;
				String result = getRelationshipstoSDPOP(parentCIID,  childCIID,  tpiRelTypeID, entry);
				if(result == null){
					sdpRelID = result;
				}else{
					String[] parts = result.split(":");
					sdpRelID = parts[0].trim();
					isRelTypeSame = Boolean.parseBoolean(parts[1].trim());
				}

					Long opmRelID = entry.getKey();
					// The SDP relationship ID stored for this OPM relationship, which is compared
					// with the ID that SDP reports.
					Long sdpstoredRelID = TPICacheManager.getInstance().getTpiRelationshipCache().getTpiRelIDByOPMRelID(TPIRelationshipProcessor.integratedProductID,opmRelID);
					if(sdpRelID != null ){
						RDBConstants.rdbLogOut.log(Level.INFO,"opmRelID : {0}", opmRelID);
						RDBConstants.rdbLogOut.log(Level.INFO,"sdpstoredRelID : {0}", sdpstoredRelID);
						RDBConstants.rdbLogOut.log(Level.INFO,"sdpRelID : {0}", sdpRelID);
						if(!(sdpstoredRelID.equals(Long.parseLong(sdpRelID)))){  // the stored RelID does not match the RelID in SDP
							// SDP already has a link of the wanted type under another ID, so the
							// stored mapping is replaced with SDP's ID and SDP is left unchanged.
							if(isRelTypeSame) {
								RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID, String.valueOf(sdpstoredRelID), TPIRelationshipProcessor.rdbService);
								RDBDao.getInstance().addTPIRelationshipMapping(TPIRelationshipProcessor.integratedProductID, entry.getKey(), entry.getValue(), TPIRelationshipProcessor.rdbService, sdpRelID);
							}
							else {
								// A different ID and a different type mean SDP's link is deleted.
								// The old mapping is dropped only if that delete returned an ID,
								// and a new link with the wanted type is created either way.
								String returnRelID = sdpService.deleteRelationship(sdpRelID,parentCIID.toString(),"");
								RDBConstants.rdbLogOut.log(Level.INFO,"returnRelID : {0}", returnRelID);

								if(returnRelID != null) {
									RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID, sdpstoredRelID.toString(), TPIRelationshipProcessor.rdbService);
								}
								addRelationshipstoSDPOP(parentCIID,childCIID,tpiRelTypeID,entry);
							}
						}else if(isRelTypeSame){
							RDBConstants.rdbLogOut.log(Level.INFO,"Relationship stored RelID value in OPM & from SDP are same and Type also same. No operation performed.............");
						}else{
							// The same ID but another type: a one-entry map is passed to
							// deleteRelationshipfromSDPOP to delete by the stored ID and drop the
							// mapping, and the link is then recreated. That call acts only when
							// this relationship ID is a key in
							// RDBService.relationshipsIDsToDeleteinTPI.
							updateMap = new HashMap<>();
							updateMap.put(entry.getKey(),entry.getValue());
							deleteRelationshipfromSDPOP(updateMap);
							addRelationshipstoSDPOP(parentCIID,childCIID,tpiRelTypeID,entry);
						}
					}else if(sdpRelID == null){
						// SDP has no link to the child, so the stored mapping is dropped and the
						// relationship is created again.
						RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID, String.valueOf(sdpstoredRelID), TPIRelationshipProcessor.rdbService);
						addRelationshipstoSDPOP(parentCIID,childCIID,tpiRelTypeID,entry);
					}
			}
		}

	}


	public void deleteRelationshipfromTPI(Map<Long, Long> relationshiptoDelete, Map.Entry<String, Long> tpiProductInfo) throws TPIException{

		if(tpiProductInfo.getKey().equals("SDPOP")) {
			deleteRelationshipfromSDPOP(relationshiptoDelete);
		}
	}

	/**
	 * Deletes each listed relationship from SDP, first by the stored SDP ID. If SDP returns null
	 * for that delete, it looks up the link between the two CIs and deletes it by the ID SDP
	 * reports. The whole loop sits inside one try, so an exception on one entry is logged and the
	 * entries after it are not processed.
	 */
	public void deleteRelationshipfromSDPOP(Map<Long, Long> relationshiptoDelete) throws TPIException{
		try {
			RDBConstants.rdbLogOut.log(Level.INFO,"relationshiptoDelete::: {0} ", relationshiptoDelete);
			RDBConstants.rdbLogOut.log(Level.INFO,"deleteRelationshipfromTPI::::::::::::::::::::::::::::::");

			for (Map.Entry<Long, Long> entry : relationshiptoDelete.entrySet()) {

				RDBConstants.rdbLogOut.log(Level.INFO,"Entry -> key -> {0}", entry.getKey());
				RDBConstants.rdbLogOut.log(Level.INFO,"Entry -> Value -> {0}", entry.getValue());
				// Only relationships that are keys in RDBService.relationshipsIDsToDeleteinTPI are
				// handled, and their "parent_child" string comes from that map instead of the
				// relationship cache used by add and update.
				if(RDBService.relationshipsIDsToDeleteinTPI.containsKey(entry.getKey())) {
					String parentvsChildID = RDBService.relationshipsIDsToDeleteinTPI.get(entry.getKey());
					String[] parentchildID = parentvsChildID.split("_");
					Long parentCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[0]));
					Long childCIID =  TPIRelationshipProcessor.elementIDvsCIID.get(Long.parseLong(parentchildID[1]));
					String tpiRelTypeID =  convertOPMRelTypeIDtoTPIRelID(entry.getValue());
					Long tpiRelID =  convertOPMRelIDtoTPIRelID(entry.getKey());
					RDBConstants.rdbLogOut.log(Level.INFO,"parentCIID : {0}", parentCIID);
					RDBConstants.rdbLogOut.log(Level.INFO,"childCIID : {0}", childCIID);
					RDBConstants.rdbLogOut.log(Level.INFO,"tpiRelID : {0}", tpiRelID);
					// The SDP type ID is not required here; it is used only by the fallback lookup
					// below.
					if(parentCIID != null && childCIID != null && tpiRelID != null) {
						SDPService sdpService = (SDPService) TPIRelationshipProcessor.tpiService;

						// delete with stored relID
						String returnRelID = sdpService.deleteRelationship(String.valueOf(tpiRelID),parentCIID.toString(),"");
						RDBConstants.rdbLogOut.log(Level.INFO,"returnRelID : {0}", returnRelID);

						// The mapping row is removed only if the cache still holds this OPM
						// relationship for the product.
						boolean isOPMRelIDpresents = TPICacheManager.getInstance().getTpiRelationshipCache().isOPMRelIDPresent(TPIRelationshipProcessor.integratedProductID, entry.getKey());
						if(returnRelID != null && isOPMRelIDpresents) {
							RDBConstants.rdbLogOut.log(Level.INFO,"Relationship deleted from SDP.............");
							// Removes the mapping by the ID that SDP returned for the delete.
							RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID, returnRelID, TPIRelationshipProcessor.rdbService);
						} else if(returnRelID == null){
							// the stored ID may differ from the one in SDP, so look the relationship up and delete it with the ID found there

							String result = getRelationshipstoSDPOP(parentCIID,  childCIID,  tpiRelTypeID, entry);

							if(result == null){ // if the relationship is not present in SDP, no need to delete it from SDP. We have to delete the stored relID in DB
								RDBConstants.rdbLogOut.log(Level.INFO,"Relationship not present in SDP also. So deleted the ID details from DB.............");
								RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID, String.valueOf(tpiRelID), TPIRelationshipProcessor.rdbService);

							}else{  // the relationship is present in SDP but the RelID value is not the same as the stored relID, so delete the relationship using the fetched relID value.
								String[] parts = result.split(":");
								// The type flag is ignored here, so the link found to the child is
								// deleted whatever its type.
								String relID = parts[0].trim();

								String returnRelIDfromsdp = sdpService.deleteRelationship(relID,parentCIID.toString(),"");

								if(returnRelIDfromsdp != null && isOPMRelIDpresents) {
									RDBConstants.rdbLogOut.log(Level.INFO,"SDP Relationship ID differs from OPM Stored Rel ID. Relationship deleted from SDP.............");
									// Removes the mapping by the stored SDP ID, not by the ID just
									// deleted in SDP.
									RDBDao.getInstance().deleteRelationshipfromTPI(TPIRelationshipProcessor.integratedProductID, String.valueOf(tpiRelID), TPIRelationshipProcessor.rdbService);
								}
							}
						}

					}
				}

			}


		}catch(Exception e){
			RDBConstants.rdbLogErr.log(Level.INFO,"Exception found in deleteRelationshipfromTPI: {0}", e.getMessage());
		}


	}




}
