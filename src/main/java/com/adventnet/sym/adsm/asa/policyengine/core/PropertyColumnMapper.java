package com.adventnet.sym.adsm.asa.policyengine.core;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds the API property to database column name mapping.
 * The details of such mappings are stored in the database.
 */
public class PropertyColumnMapper {

	private static final Logger LOGGER = LoggerFactory.getLogger(PropertyColumnMapper.class);
	
	/**
	 * Keyed by api name, then by property name. Filled once by the static block and only read
	 * afterwards.
	 */
	private static final Map<String, Api> MAPPINGS = new HashMap<>();

	/**
	 * Builds the property to column mappings run only once.
	 */
	static {
		try {
			LOGGER.info("Started building property column mappings.");
			buildMappings();
			LOGGER.info("Finished building property column mappings.");
		} catch (DataAccessException e) {
            LOGGER.error("Error while building property column mappings.", e);
			// A failed load is rethrown unchecked, so the class fails to initialise and every
			// later use of it throws NoClassDefFoundError.
			throw new RuntimeException(e);
		}
	}

	private static void buildMappings() throws DataAccessException {
		// Loads every row of the mapping table, with no criteria.
		DataObject dataObject = AsaDOUtil.getDataObjectFromCriteria("AsaPropertyColumnMapping", null);
		Iterator<?> iterator = dataObject.getRows("AsaPropertyColumnMapping");
		while (iterator.hasNext()) {
			Row row = Row.class.cast(iterator.next());
			String type = (String) row.get("PROPERTY_TYPE");
			String apiName = (String) row.get("API_NAME");
			String aliasFrom = (String) row.get("ALIAS_FROM");
			String columnName = (String) row.get("COLUMN_NAME");
			String propertyName = (String) row.get("PROPERTY_NAME");

			// Rows for the same api are merged into one entry. A property name repeated within an
			// api keeps the last row read.
			Api api = MAPPINGS.getOrDefault(apiName, new Api());
			api.addProperty(propertyName, columnName, type, aliasFrom);
			if (!MAPPINGS.containsKey(apiName)) {
				MAPPINGS.put(apiName, api);
			}
		}
	}

	/**
	 * Returns the corresponding `Property` object of the given tableName and propertyName.
	 *
	 * @param tableName	table name of the property
	 * @param propertyName	property name
	 */
	public Property getPropertyFromTable(String tableName, String propertyName) {
		String apiName = ApiNameResolver.INSTANCE.getApiName(tableName);
		// Throws NoSuchElementException when the table has no api name, but returns null when the
		// api or the property has no mapping.
		return getProperty(apiName, propertyName);
	}

	/**
	 * Returns the corresponding `Property` object of the given apiName and propertyName,
	 * or null if no properties are mapped for the api name.
	 *
	 * @param apiName	api name of the property
	 * @param propertyName	property name
	 */
	public Property getProperty(String apiName, String propertyName) {
		Api properties = MAPPINGS.get(apiName);
		if (properties == null) {
			LOGGER.error("No properties mapped for api-name: {}", apiName);
			return null;
		}
		return properties.getProperty(propertyName);
	}

	/**
	 * Retrieves the alias for the provided primary table and operand name.
	 *
	 * @param primaryTableName The name of the primary table for which the alias is to be retrieved.
	 * @param operandName The name of the operand for which the alias is to be retrieved.
	 *
	 * @return The alias for the specified primary table and operand.
	 */
	public String getAliasFor(String primaryTableName, String operandName) {
		Property property = getPropertyFromTable(primaryTableName, operandName);
		return property.getAliasFrom();
	}

	/**
	 * Property mappings of one api, keyed by property name.
	 */
	private static class Api {

	    // propertyName, Property
		private final Map<String, Property> propertyMapping;

		public Api() {
			this.propertyMapping = new HashMap<>();
		}

		public void addProperty(String propertyName, String columnName, String propertyType,
				String aliasFrom) {
			Property property = new Property(propertyName, columnName, propertyType, aliasFrom);
			propertyMapping.put(propertyName, property);
		}

		public Property getProperty(String propertyName) {
			return propertyMapping.get(propertyName);
		}
	}
}
