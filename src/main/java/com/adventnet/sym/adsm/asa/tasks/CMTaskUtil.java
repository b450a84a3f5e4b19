/*
 * Re-enables a scheduled task whose schedule ID is looked up by a fixed key: the Scheduled_Task
 * row for that schedule is loaded and, when its ADMIN_STATUS is 4, set to 3 and saved; any other
 * status is left unchanged. AccountSchedulerTask calls it after each added account. Data access
 * failures and null results are logged and swallowed.
 */
package com.adventnet.sym.adsm.asa.tasks;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.asa.utils.AsaDOUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CMTaskUtil {
    private static final Logger LOGGER  = LoggerFactory.getLogger(CMTaskUtil.class);

    public static void updateScheduleState() {
        long schId = DBObjectUtil.getUVHValues("Schedule","Schedule:schedule_id:UVH@7100");
        DataObject schDO = AsaDOUtil.getDataObject("Scheduled_Task","SCHEDULE_ID",schId,0);

        try{
            Row row = schDO.getFirstRow("Scheduled_Task");
            int state = (int) row.getInt("ADMIN_STATUS");

            if (state == 4) {
                row.set("ADMIN_STATUS", 3);
                schDO.updateRow(row);
                Objects.requireNonNull(CommonUtil.getAsaPersistence()).update(schDO);
            }
        } catch (DataAccessException | NullPointerException e){
            LOGGER.error("Failed to update task status",e);
        }

    }

}
