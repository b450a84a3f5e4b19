package com.adventnet.sym.adsm.common.server.admin.archivesearch;

/**
 * The search-index state of an archived file; the ordinal is what LUC_FILE_INDEX_STATE holds
 * (0: not indexed).
 */
public enum ArchFileIndexState
{
    UN_INDEXED, INDEXING_SCH, INDEXING, INDEXED, UN_INDEXING_SCH, UN_INDEXING
}
