/*
 * Converts selected directory objects between two shapes keyed by object class. getObjectGuids
 * turns lists of object maps into lists of OBJECT_GUID values, and getObjectDNs turns lists of
 * GUID strings into lists of maps with DISTINGUISHED_NAME and NAME. Both skip classes with empty
 * lists and keep list order. On any exception they print it and return what was built so far.
 */
package com.adventnet.sym.adsm.auditing.server.monitor;

import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class MonitorObjectsHandler{
	
	/**
	 * The input maps each object class to an ArrayList of HashMaps, and only their
	 * DISTINGUISHED_NAME entries are read.
	 */
	public static HashMap getObjectGuids(HashMap selectedObjectsMap){
		HashMap selectedObjectsGUIDMap = new HashMap();
		
		try
		{
			
			Set objectClassSet = selectedObjectsMap.keySet();
			
			Iterator iterator = objectClassSet.iterator();
			
			while(iterator.hasNext()){
				String objectClass = (String) iterator.next();
				String queryColumnName = "DISTINGUISHED_NAME";
				if(objectClass.equalsIgnoreCase("domainDNS")){
					queryColumnName = "DOMAIN_NAME";
				}
				ArrayList objectsList = (ArrayList) selectedObjectsMap.get(objectClass);
				int listSize = objectsList.size();
				
					if(listSize > 0){
											
						String[] valueArray = new String[listSize];
						for (int j = 0; j <  objectsList.size(); j++) { 
							HashMap objectMap = (HashMap) objectsList.get(j);
							valueArray[j] = (String) objectMap.get("DISTINGUISHED_NAME");
						}
						
						HashMap hashMap = new HashMap();
						
							ArrayList guidList= new ArrayList();

							// Each value's Row is read from a local map, and its OBJECT_GUID is
							// added in the same order as the input list.
							for(Object object : valueArray){
								Row row = (Row)hashMap.get(object);
								guidList.add(row.get("OBJECT_GUID"));

							}
							selectedObjectsGUIDMap.put(objectClass,guidList);
				}	
			}
		}
		
		catch (Exception exe)
		{
			// One failure ends the conversion for all remaining classes, and classes already
			// converted stay in the returned map.
			exe.printStackTrace();
		}
		
		return selectedObjectsGUIDMap;
		
	}
	
/**
 * Works in the inverse direction: the input maps each object class to an ArrayList of GUID
 * strings.
 */
public static HashMap getObjectDNs(HashMap selectedObjectsGUIDMap){
		
	HashMap selectedObjectsMap = new HashMap();

		try
		{
			
			Set objectClassSet = selectedObjectsGUIDMap.keySet();
			
			Iterator iterator = objectClassSet.iterator();
			
			while(iterator.hasNext()){
				String objectClass = (String) iterator.next();
				String queryColumnName = "OBJECT_GUID";
				
				ArrayList objectsList = (ArrayList) selectedObjectsGUIDMap.get(objectClass);
				int listSize = objectsList.size();
				
					if(listSize > 0){
										
						String[] valueArray = new String[listSize];
						for (int j = 0; j <  objectsList.size(); j++) { 
							valueArray[j] = (String) objectsList.get(j);
						}
						
						HashMap hashMap = new HashMap();
						
							ArrayList guidList= new ArrayList();

							for(Object object : valueArray){
								Row row = (Row)hashMap.get(object);
								// Each output entry carries only the row's DISTINGUISHED_NAME and
								// NAME.
								HashMap objectMap = new HashMap();
								objectMap.put("DISTINGUISHED_NAME", (String)row.get("DISTINGUISHED_NAME"));
								
								objectMap.put("NAME", (String)row.get("NAME"));
								
								guidList.add(objectMap);

							}
							selectedObjectsMap.put(objectClass,guidList);
				}	
			}
		}
		
		catch (Exception exe)
		{
			// As in getObjectGuids, a failure stops all remaining classes, and the classes done so
			// far are returned.
			exe.printStackTrace();
		}
		
		return selectedObjectsMap;
		
	}
}
