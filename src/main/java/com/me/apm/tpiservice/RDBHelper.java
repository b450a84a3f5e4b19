package com.me.apm.tpiservice;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMElement;
import com.adventnet.me.opmanager.service.tpiservice.rdb.ITOMRelationship;
import com.me.apm.rdb.ElementUtil;
import com.me.apm.rdb.RelationshipUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class RDBHelper{

	private static final Logger RDBLOGERR = Logger.getLogger("com.adventnet.opmanager.tpilogerr");

	/**
	 * Converts a map of module-specific relationships to a format suitable for the RDB service.
	 * This method processes relationship data from multiple modules and converts it into
	 * a standardized format that can be used by the RDB service.
	 * 
	 * @param relationships Map containing module type as key and relationship data as value.
	 *                     The relationship data is a map of elements and their connected elements.
	 * @return Map containing module type as key and list of converted relationships as value
	 */
	public static Map<RDBConstants.ITOMModule, List<ITOMRelationship>> convertRelationships(Map<RDBConstants.ITOMModule, Map<Long, List<Long>>> relationships) {
		// Initialize the return map where the converted relationships will be stored
		Map<RDBConstants.ITOMModule, List<ITOMRelationship>> moduleVsRelationships = new HashMap<>();

		// Find the repository of elements so that they can be fetched with ease by the given id
		List<Map<Long, List<Long>>> resIds = relationships.values().stream().collect(Collectors.toList());
		// One repository is built from the ids of every module at once. Element details are
		// therefore fetched in a single call, and an element that appears in two modules is the
		// same ITOMElement object in both lists.
		Map<Long, ITOMElement> elementRepository = getElementRepository(resIds);

		// Parse all the module level relationships to construct a ITOM relationship
		for (Map.Entry<RDBConstants.ITOMModule, Map<Long, List<Long>>> entry : relationships.entrySet()) {
			// Extract the module type and the relationship for the ITOM module
			RDBConstants.ITOMModule module = entry.getKey();
			Map<Long, List<Long>> relationshipMap = entry.getValue();

			// Resolve the relationship data for the module
			List<Map<String, String>> relationshipData = RelationshipUtil.getRelationships(relationshipMap, module);

			// A module whose relationships all fail or are dropped still gets an entry, mapped to
			// an empty list.
			List<ITOMRelationship> itomRelationships = new ArrayList<>();

			for (Map<String, String> relationship : relationshipData) {
				// The try wraps each relationship on its own, so one bad row is logged and skipped
				// while the rest of the module still converts. A bad row is a missing or
				// non-numeric source or target, or any failure resolving the relationship type.
				try {
					// Extracting the required data from the formed relationship list
					Long source = Long.parseLong(relationship.get("source"));
					Long target = Long.parseLong(relationship.get("target"));

					// Get hold of the ITOM elements with the used ids here
					ITOMElement parentElement = elementRepository.get(source);
					ITOMElement childElement = elementRepository.get(target);
					// A relationship is dropped without a log entry when either end has no
					// element, for instance because its details were not returned or building it
					// failed in getElementRepository.
					if (parentElement != null && childElement != null) {
						RDBConstants.ITOMRelationshipType relationshipType = RDBConstants.ITOMRelationshipType.fromDisplayName(relationship.get("relationship"));
						ITOMRelationship itomRelationship = new ITOMRelationship(parentElement, childElement, relationshipType);
						itomRelationships.add(itomRelationship);
					}
				} catch (Exception e) {
					RDBLOGERR.log(Level.SEVERE, "RDBHelper.convertRelationships() | Exception occurred while converting relationships: " + e.getMessage());
					e.printStackTrace(); // Log the exception to identify issues
				}
			}
			// Finally place them in the map
			moduleVsRelationships.put(module, itomRelationships);
		}
		return moduleVsRelationships;
	}

	/**
	 * Creates a repository of ITOM Elements from a list of relationships.
	 * This method processes relationship data to create a map of resource IDs to ITOM Elements.
	 * An element carries multiple names when its name holds several values separated by "_nxt_".
	 * 
	 * @param relationships List of maps containing parent entity IDs and their connected entity IDs
	 * @return Map of resource IDs to their corresponding ITOM Elements
	 */
	public static Map<Long, ITOMElement> getElementRepository(List<Map<Long, List<Long>>> relationships) {
		// Create storages for elements
		Map<Long, ITOMElement> elementRepository = new HashMap<>();
		// A set, so an id seen as a parent in one place and a child in another, or in several
		// modules, is fetched only once.
		Set<Long> resIds = new HashSet<>();

        // Extract all the resource IDs from the established relationships across all modules
        for (Map<Long, List<Long>> relationshipMap : relationships) {
            resIds.addAll(relationshipMap.keySet());
            for (List<Long> childElementIds : relationshipMap.values()) {
                resIds.addAll(childElementIds);
            }
        }

		// Fetch the element details for all the resource IDs
		List<Long> resIdsList = new ArrayList<>(resIds);
		Map<Long, Map<String, String>> elementDetails = ElementUtil.getElementDetails(resIdsList);

		// Parse the element details
		for (Map.Entry<Long, Map<String, String>> entry : elementDetails.entrySet()) {
			try {
				// Get hold of the ids and details
				Long resourceId = entry.getKey();
				Map<String, String> details = entry.getValue();

				// Params to create an element and the element will conditionally come forward from this
				String[] elementNames = details.get("name").split("_nxt_");
				ITOMElement element = null;
				if(elementNames.length > 1){
					Set<String> elementNamesSet = new HashSet<>(Arrays.asList(elementNames));
					// ElementCategory.valueOf throws for a null category or one not in the enum.
					// The catch then leaves this element out of the repository, which also drops
					// its relationships in convertRelationships.
					element = new ITOMElement(elementNamesSet, RDBConstants.ITOMElementType.APM_MONITORS, "", details.get("resource_id"), 
											  RDBConstants.ElementCategory.valueOf(details.get("category")), RDBConstants.ITOMApplication.APM, "AM_ManagedObject");
				}else{
					element = new ITOMElement(details.get("name"), RDBConstants.ITOMElementType.APM_MONITORS, "", 
											  details.get("resource_id"), RDBConstants.ElementCategory.valueOf(details.get("category")), RDBConstants.ITOMApplication.APM, "AM_ManagedObject");
				}
				elementRepository.put(resourceId, element);

			} catch (Exception e) {
				RDBLOGERR.log(Level.SEVERE, "RDBHelper.getElementRepository() | Exception occurred while creating element repository: " + e.getMessage());
				e.printStackTrace(); // Log the exception to identify issues
			}
		}
		return elementRepository;
	}
}
