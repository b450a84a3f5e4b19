/*
 * Provides helpers for the per-domain auto add/delete settings: getRow loads a domain's
 * AudAutoAddDeleteInfo row, and the getAuto methods pull typed values out of it. Each getAuto
 * method falls back to an empty or false default when the row or column is missing. setValues
 * fills a Row or Hashtable from parallel key and value arrays, and getObjectListIterator loads OU,
 * group or computer detail rows for a list of GUIDs. Every method prints and swallows its
 * exceptions.
 */
package com.adventnet.sym.adsm.common.server.autoconfig;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.db.util.DataObjectUtill;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.JSONUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;

public class AutoConfigUtil {
    
	/**
	 * Returns null when the domain has no settings row or the lookup fails; the getAuto methods
	 * accept that null.
	 */
	public static Row getRow(String domainName)
    {
        Row row = null;
        try
        {
            DataObject dObj = DataObjectUtill.getDataObject("AudAutoAddDeleteInfo","DOMAIN_NAME",domainName,0);
            if(!dObj.isEmpty())
                row = dObj.getFirstRow("AudAutoAddDeleteInfo");
        }catch(Exception e)
        {   e.printStackTrace(); }
        return row;
    }
    
	/**
	 * keys and values are read pairwise by index, so values must be at least as long as keys; a
	 * type other than row or hashtable leaves the target unchanged.
	 */
	public static void setValues(Object r,String[] keys,Object[] values,String type)
    {
        for(int i = 0; i < keys.length; i++)
        {
            if(type.equalsIgnoreCase("row"))
                ((Row)r).set(keys[i],values[i]);
            else if(type.equalsIgnoreCase("hashtable"))
                ((Hashtable)r).put(keys[i], values[i]);
        }
    }
    
	public static String getAutoString(Row row,String type)
    {
        String string = "";
        try
        {
            if(row != null)
            {
                if(row.get(type) != null)
                    string = (String)row.get(type);
            }
        }catch(Exception e)
        {   e.printStackTrace();    }
        return string;
    }
    
	/**
	 * Splits a comma-separated column into a JSON array, so "a,b" gives ["a","b"]; a null or empty
	 * value gives an empty array.
	 */
	public static JSONArray getAutoJSONArray(Row row,String type)
    {
       JSONArray machineTypes = new JSONArray();
       try{
           if(row != null)
           {
               String machineTy = (String)row.get(type);
               if(machineTy != null && !machineTy.isEmpty())
               {
                   machineTypes = JSONUtil.listToJSONArray((new ArrayList(Arrays.asList(machineTy.split(",")))));
               } 
           }    
       }catch(Exception e)
       {   e.printStackTrace(); }
       return machineTypes;
    }
    
	public static Boolean getAutoBool(Row row,String type)
    {
        Boolean isEnable = false;
        try
        {
            if(row != null)
            {
                if(row.get(type) != null)
                    isEnable = (Boolean)row.get(type);
            }    
        }catch(Exception e)
        {   e.printStackTrace(); }
        return isEnable;
    }
         
    /**
     * Uses the OU table unless objectClass names group or computer. Returns null, not an empty
     * iterator, for an empty GUID string, no matching rows or any error.
     */
    public static Iterator getObjectListIterator(String objectGuids,String objectClass)
    {
        Iterator it = null;
        try
        {
            if(objectGuids.length() > 0)
            {
                String tableName = "ADSMOUDetails";//NO I18N
                
                if(objectClass.equalsIgnoreCase("group"))
                    tableName = "ADSMGroupGeneralDetails";//NO I18N
                    
                else if(objectClass.equalsIgnoreCase("computer"))
                    tableName = "ADSMComputerGeneralDetails";//NO I18N
                Criteria criteria = DataObjectUtill.generateCriteria(tableName,"OBJECT_GUID",objectGuids.split(","),8);
                DataObject d = CommonUtil.getPersistence().get(tableName, criteria);
                if(!d.isEmpty())
                {
                    it = d.getRows(tableName);
                }
            }   
        }catch(Exception e)
        {   e.printStackTrace(); }
        return it;
    }
}
