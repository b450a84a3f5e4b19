package com.adventnet.sym.adsm.common.server.admin.archivesearch;

/**
 * One category of archived logs, as configured in AUDArchCategory: its table, where its search
 * index lives and how indexing of its archive files is scheduled.
 */
public class ArchLogCategoryHandler {

    private final int categoryId;
    private final String displayName;
    private final String tableName;
    private Boolean archiveEnabled;
    private Integer priorityId;
    private String baseIndexDirPath;
    private Boolean indexUpdateSchduleEnabled;
    private Integer maxFileIndexCount;
    private Integer scheduleFileIndexCount;
    private Integer uniqueFieldType;
    private boolean cloudFlag;

    public ArchLogCategoryHandler(int categoryId, String displayName, String tableName) {
        this.categoryId = categoryId;
        this.displayName = displayName;
        this.tableName = tableName;
    }

    /** The resource key of the category's name. */
    public String getDisplayName() {
        return displayName;
    }

    /** The events table whose archived files the category holds (AUDBackUpMetaTable.TABLE_NAME). */
    public String getTableName() {
        return tableName;
    }

    /** The folder of the category's search indexes, one sub-folder per indexed archive file. */
    public String getBaseIndexDirPath() {
        return baseIndexDirPath;
    }

    public void setArchiveEnabled(Boolean archiveEnabled) {
        this.archiveEnabled = archiveEnabled;
    }

    public void setPriorityId(Integer priorityId) {
        this.priorityId = priorityId;
    }

    public void setBaseIndexDirPath(String baseIndexDirPath) {
        this.baseIndexDirPath = baseIndexDirPath;
    }

    public void setIndexUpdateSchduleEnabled(Boolean indexUpdateSchduleEnabled) {
        this.indexUpdateSchduleEnabled = indexUpdateSchduleEnabled;
    }

    public void setMaxFileIndexCount(Integer maxFileIndexCount) {
        this.maxFileIndexCount = maxFileIndexCount;
    }

    public void setScheduleFileIndexCount(Integer scheduleFileIndexCount) {
        this.scheduleFileIndexCount = scheduleFileIndexCount;
    }

    public void setUniqueFieldType(Integer uniqueFieldType) {
        this.uniqueFieldType = uniqueFieldType;
    }

    public void setCloudFlag(boolean cloudFlag) {
        this.cloudFlag = cloudFlag;
    }
}
