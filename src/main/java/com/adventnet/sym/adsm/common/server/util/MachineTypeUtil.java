/*
 * Bit-mask tests on machine-type values, plus two persistence lookups about a computer. The list
 * and array checks treat each entry as a mask that must be fully contained in the value. The
 * exceptions are machineTypeEquals, which needs an exact match, and checkIfMachineTypeExist, which
 * needs only one shared bit.
 */
package com.adventnet.sym.adsm.common.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.objects.DirectoryObjectAPI;

import java.util.List;

public class MachineTypeUtil {


  /**
   * True if any mask has all its bits set in machineType: 10 (binary 1010) with [4, 2] matches on
   * 2. An empty list gives false, and a mask of 0 matches every value.
   */
  public static boolean checkMachineTypeExists(long machineType, List<Long> mTypes)
    {
      boolean result = false;
      for (int i = 0, size = mTypes.size(); i < size ; i++)
      {
        if ((machineType & mTypes.get(i)) == mTypes.get(i))
        {
            result = true;
            break;
        }
      }
      return result;
    }
    
    /**
     * True only if every mask is contained in machineType, so an empty list gives true; 10 with
     * [2, 8] is true, but with [2, 4] it is false.
     */
    public static boolean checkAllMachineTypeExists(long machineType, List<Long> mTypes)
    {
      boolean result = true;
      for (int i = 0, size = mTypes.size(); i < size ; i++)
      {
        if ((machineType & mTypes.get(i)) != mTypes.get(i))
        {
            result = false;
            break;
        }
      }
      return result;
    }

    /**
     * Needs exact equality with some entry rather than containment; a null list entry throws
     * NullPointerException when unboxed.
     */
    public static boolean machineTypeEquals(long machineType, List<Long> mTypes)
        {
      boolean result = false;
      for (int i = 0, size = mTypes.size(); i < size ; i++)
      {
        if (machineType == mTypes.get(i))
        {
            result = true;
            break;
        }
      }
      return result;
    }
    /**
     * This method returns the machine type as array based on the action
     *
     * @param action enable or disable; any other value returns all machine types
     * @return int array of machine type based on the action
     */
    public static int[] getAllMachineTypes(String action) {
    	// The comparison ignores case; a null action throws NullPointerException.
    	if (action.equalsIgnoreCase("enable")) {
    		return new int[] {16, 4096};
    	} else if (action.equalsIgnoreCase("disable")) {
    		return new int[] {32, 8192};
    	} else {
    		return new int[]{16, 32, 4096, 8192};
    	}
    }
    
    public static DataObject checkIsMemberServer(String hostGuid,Long machineType)throws Exception
    {
    	// Both criteria are joined with and, so the returned DataObject holds the
    	// AUDComputerEventRead rows that match this GUID and machine type together.
    	Criteria c1 = new Criteria(Column.getColumn("AUDComputerEventRead", "OBJECT_GUID"), hostGuid, 0);
		Criteria c2 = new Criteria(Column.getColumn("AUDComputerEventRead", "MACHINE_TYPE_LONG"), machineType, 0);
    	    	c1 = c1.and(c2);
    	DataObject dataObj = CommonUtil.getPersistence().get("AUDComputerEventRead", c1);
		return dataObj;
    }
    
    public static boolean checkIsDomainController(String domainName, String hostGuid) throws Exception
    {
    	boolean isDomainController = false;
    	Row row = DirectoryObjectAPI.getInstance().getObjectRow(domainName,hostGuid, "computer");
    	// A computer with no row counts as not a domain controller; a row whose ROLE is null
    	// throws NullPointerException at contains.
    	if(row !=null)
    	{
    		String role = (String)row.get("ROLE");
    		isDomainController = role.contains("DomainController");
    	}
    	return isDomainController;
    }
    
    
    /**
     * This method will check whether the machine type exists in the machine type array
     * @param machineType
     * @param machineNumbers
     * @return boolean
     */
    public static Boolean checkMachineType(int machineType, int[] machineNumbers){
    	// The same subset test as checkMachineTypeExists, over an int array, returning at the
    	// first match; an empty array gives false.
    	for (int i = 0; i < machineNumbers.length; i++) {
    		if( (machineType & machineNumbers[i]) == machineNumbers[i]) {
				return true;
			}
		}
    	return false;
    	
    }
    
    public static Boolean checkIfMachineTypeExist(Long machineType,Long mcType){
    	// Any shared bit counts: 6 & 3 is 2, so this returns true, whereas the subset checks above
    	// reject mask 3 for value 6. Null arguments throw on unboxing.
    	if((machineType & mcType) != 0l) {
    			return true;
    		}
    	return false;
    	
    }
}
