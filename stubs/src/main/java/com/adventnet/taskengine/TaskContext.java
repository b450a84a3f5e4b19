/* Stand-in for the framework class com.adventnet.taskengine.TaskContext: what the task engine hands a task it runs
   (its schedule, task and instance ids, thread pool, audit row, default inputs and Task_Input rows). */
package com.adventnet.taskengine;

import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.taskengine.util.PersistenceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskContext {

    private Long instanceID;
    private Long scheduleID;
    private Long taskID;
    private String poolName;
    private Row auditRow;
    private List<Row> defaultTaskInputs = new ArrayList<Row>();
    private DataObject taskInputDO;

    public TaskContext() {
    }

    TaskContext(Long instanceID, Long scheduleID, Long taskID, String poolName, Row auditRow, List<Row> defaultTaskInputs) {
        this.instanceID = instanceID;
        this.scheduleID = scheduleID;
        this.taskID = taskID;
        this.poolName = poolName;
        this.auditRow = auditRow;
        if (defaultTaskInputs != null) {
            this.defaultTaskInputs = defaultTaskInputs;
        }
    }

    /** The INSTANCE_ID of the Task_Input row being run. */
    public Long getID() {
        return instanceID;
    }

    public Long getScheduleID() {
        return scheduleID;
    }

    public Long getTaskID() {
        return taskID;
    }

    public String getPoolName() {
        return poolName;
    }

    /** The Schedule_Audit row of this run (AUDIT_ID, TASK_INPUT_ID, SCHEDULE_START_TIME ...). */
    public Row getAuditRow() {
        return auditRow;
    }

    /** Rows of Default_Task_Input (VARIABLE_NAME, VARIABLE_VALUE) given to this instance. */
    public Iterator getDefaultTaskInputs() {
        return defaultTaskInputs.iterator();
    }

    /** The Task_Input row of this instance with its Scheduled_Task row, read when first asked for. */
    public DataObject getTaskInputDO() throws DataAccessException {
        if (taskInputDO == null && instanceID != null) {
            taskInputDO = PersistenceUtil.getTaskInputDO(instanceID.longValue());
        }
        return taskInputDO;
    }
}
