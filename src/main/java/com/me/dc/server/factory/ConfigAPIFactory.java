package com.me.dc.server.factory;

import com.me.dc.common.api.utils.DCAPIException;
import com.me.dc.configuration.api.v1.model.ConfigCollection;

import java.util.Properties;

public interface ConfigAPIFactory {

	/**
	 * Persist the Collection Properties and return Collection Properties with ConfiCollectionDTO
	 * @param collectionProps
	 */
	public Properties persistCollection(Properties collectionProps);
	
	/**
	 * Persist the Collection Properties and return Collection Properties with ConfiCollectionDTO
	 * @param collectionProps
	 */
	public Properties persistModifiedCollection(Properties collectionProps);
	
	/**
	 * Move the collection to trash
	 */
	public Properties deleteCollection(Long collectionID);

	/**
	 * Deploy the collection
	 * @param collectionProps
	 */
	public Properties deployCollection(Properties collectionProps);
	
	/**
	 * Construct the Config Properties for Single Entry(CollectionDTO)
	 * @param configEntry
	 * @param customerID
	 */
	public Properties constructSingleConfigProps(ConfigCollection configEntry, String apiVersion, Long customerID) throws DCAPIException;

	/**
	 * Persist and Deploy the collection
	 * @param collectionProps
	 */
	public Properties persistAndDeployCollection(Properties collectionProps);
	
	/**
	 * Persist and Deploy the collection
	 * @param collectionProps
	 */
	public Properties persistAndDeployModifiedCollection(Properties collectionProps);
	
	/**
	 * Returns false when the key is absent. configProps must not be null, or get throws
	 * NullPointerException.
	 */
	default public Boolean isConfigTypeMatched(Properties configProps,String typeOfConfig){
		boolean isConfigTypeMatched = false;
		if(configProps.get(typeOfConfig)!=null)
		{
			// A present value must be a Boolean, or this cast throws ClassCastException.
			isConfigTypeMatched = (Boolean) configProps.get(typeOfConfig);
		}
		
		return isConfigTypeMatched;
	}
}
