/*
 * Moves downloaded vulnerability data from temporary storage into the live tables on a worker
 * thread and reports the result. It sets STATUS to INPROGRESS through an update on
 * NCMFirmVulnDetails, calls updateVulDbFromTemp, records SUCCESS or FAILURE with
 * NCMFVDBSyncHandler, and on success with server role 1 passes details on through
 * distributeVulDataToProbe.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.ncm.api.NCMFVDBSyncHandler;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;

import java.util.HashMap;
import java.util.Map;

class NCMVulnDataUpdateTask implements Runnable 
{
    HashMap details = null;
    public NCMVulnDataUpdateTask(HashMap details)
    {
        this.details = details;
    }
    
    @Override
    public void run() 
    {
        Map jsonString = new HashMap();
        boolean isSuccess = false;
        try
        {
            UpdateQuery uq = new UpdateQueryImpl("NCMFirmVulnDetails");
            uq.setUpdateColumn("STATUS","INPROGRESS");
            DataAccess.update(uq);
        }
        catch(DataAccessException e)
        {
            // A failure to set INPROGRESS is only printed; the data move below still runs.
            e.printStackTrace();
        }
        if(RESTApiQueryUtil.getInstance().updateVulDbFromTemp())
        {
            isSuccess = true;
            jsonString.put("updatedTime",RESTApiQueryUtil.getInstance().getDateFromEpoch(System.currentTimeMillis()));
            // -1 is passed as the version here, as in every FAILURE call in these files.
            NCMFVDBSyncHandler.getInstance().updateLastOperationDet(-1,"SUCCESS");
            // server role 1 passes the updated data on to its probes
            if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==1 && details != null)
            {
                NCMFirmwareVulnerabilityUtil.getInstance().distributeVulDataToProbe(details);
            }            
        }
        else
        {
            isSuccess = false;
            NCMFVDBSyncHandler.getInstance().updateLastOperationDet(-1,"FAILURE");
        }
        jsonString.put("isSuccess",isSuccess);
        jsonString.put("status",(isSuccess?"SUCCESS":"FAILURE"));
        // Admins get the isSuccess/status message, plus updatedTime on success, unless this is a
        // valid installation with server role 2.
        if(!NCMEEUtil.getInstance().isValidInstallation() || NmsUtil.getServerRole()!=2)
        {
            NCMPushNotificationUtil.getInstance().alertAllAdminsInstantly("updateImportVulDataProgress",jsonString);
        }
    }
    
}
