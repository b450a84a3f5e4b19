/*
 * Helpers for form beans: setNestedProperties turns request parameters named like
 * "name[index].attribute" into nested HashMaps keyed by the index text, and getSearchString builds
 * a query string and a LIKE-based criteria string from "search_<id>" parameters. The two-argument
 * getSearchString reads one value back out of such a query string.
 */
package com.adventnet.sym.adsm.common.webclient.util;

import com.adventnet.sym.adsm.common.server.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * This Util class contains the methods which will be used in common for all the bean classes.
 */
public class CommonBeanUtil 
{
	/**
	 * This method is used to frame the output hashmap to the nested properties set in the form.
	 */
	public static void setNestedProperties(String key,HttpServletRequest request,HashMap propsMap,HashMap valuesMap)
	{
		// propsMap describes one level with NAME, an ATTRIBUTES list and an optional CHILD of the
		// same shape; for key "users[2].email" with NAME "users" and ATTRIBUTES ["email"],
		// valuesMap becomes {"2": {"email": value}}.
		String name = (String)propsMap.get("NAME");
		if(key.contains(name))
		{
			int index = key.indexOf(name);
			index = index + name.length();
			String tempString = key.substring(index);
			// Requires "[" and "]" after the name; without them substring throws.
			String indexStr = tempString.substring(tempString.indexOf("[")+1,tempString.indexOf("]"));
			HashMap indexMap = (HashMap)valuesMap.get(indexStr);
			if(indexMap==null)
				indexMap = new HashMap();
			// With no "." in the rest, indexOf gives -1, so the whole remainder is kept.
			tempString = tempString.substring(tempString.indexOf(".")+1);
			ArrayList attributes = (ArrayList)propsMap.get("ATTRIBUTES");
			for(Object object: attributes)
			{
				String string = (String)object;
				// startsWith picks the first attribute that is a prefix of the remainder, so list
				// order decides between names such as "email" and "emailAlt".
				if(tempString.startsWith(string))
				{ 
					indexMap.put(string,request.getParameter(key));
					valuesMap.put(indexStr, indexMap);
					return;
				}
			}
			if(propsMap.get("CHILD")!=null)
			{
				HashMap childMap = (HashMap)propsMap.get("CHILD");
				String childName = (String)childMap.get("NAME");
				HashMap childValueMap = (HashMap)indexMap.get(childName);
				if(childValueMap == null)
				{
					childValueMap = new HashMap();
				}
				// The child gets the full key and looks for its own NAME in it, as in
				// "users[2].roles[0].id" with child NAME "roles".
				setNestedProperties(key,request,childMap,childValueMap);
				indexMap.put(childName, childValueMap);
				valuesMap.put(indexStr, indexMap);
			}
		}
	}
	
	
	/**
	 * This method is used to frame to search string and search criteria
	 * @param request
	 * @param columnList
	 * @return Hashmap => searchString and searchCriteria
	 * @throws Exception 
	 */
	public static HashMap getSearchString(HttpServletRequest request,ArrayList columnList) throws Exception
	{
		String searchString = "";
		String searchCriteria = null;
		HashMap valueMap = new HashMap();
		for(int i=0;i<columnList.size();i++)
		{
			String value = null;
			HashMap columnMap = (HashMap)columnList.get(i);
			String columnName = (String)columnMap.get("COLUMNALIAS");
			Long columnConfId = (Long)columnMap.get("COLUMN_CONF_ID");
			// Every present parameter, even an empty one, is added to the query string; only
			// non-empty values add a criteria term.
			if(request.getParameter("search_"+columnConfId)!=null)
			{
				value = request.getParameter("search_"+columnConfId);
				if(!(searchString.equalsIgnoreCase("")))
				{
					searchString = searchString+"&";
				}
				searchString = searchString+"search_"+columnConfId+"="+value;
			}
			if(value!=null && !value.equalsIgnoreCase(""))
			{
				value = CommonUtil.getSearchString(value, true,true);
				if(searchCriteria==null)
				{
					searchCriteria = new String();
				}
				else
				{
					searchCriteria = searchCriteria + " AND ";
				}
				// Terms are joined with AND, as in "A LIKE 'x' AND B LIKE 'y'"; searchCriteria
				// stays null when no column has a value.
				searchCriteria = searchCriteria + columnName +" LIKE '"+value+"'";
			}
		}
		valueMap.put("searchString",searchString);
		valueMap.put("searchCriteria",searchCriteria);
		
		return valueMap;
	}
	
	public static String getSearchString(String searchString,Long id)throws Exception
	{
		String val = "";
		// Returns the text between "search_<id>=" and the next "&", or the end of the string, and
		// "" when that parameter is absent.
		int index = searchString.indexOf("search_"+id+"=");
		if(index!=-1)
		{
			if(searchString.indexOf("&",index)!=-1)
				val = searchString.substring(searchString.indexOf("=", index)+1,searchString.indexOf("&", index));
			else
				val = searchString.substring(searchString.indexOf("=", index)+1);
		}
		return val;
	}
}
