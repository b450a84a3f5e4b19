/*
 * Lazily built registry of archive log categories. On the first getInstance call, it reads every
 * AUDArchCategory row joined with its AUDArchViewCategory rows. From these it builds one
 * ArchLogCategoryHandler per category and records which view category ids belong to which
 * category. The maps and the id list are static fields filled once by initHandlers, and the
 * accessors only read them. Categories whose id appears in azureCategories get their cloud flag
 * set. A failure while loading is printed and leaves only what was loaded up to that point.
 */
package com.adventnet.sym.adsm.common.server.admin.archivesearch;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.DBObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Logger;

public final class ArchLogCategoryManager {

    private static ArchLogCategoryManager lucManagerObj = null;
    /**
     * Maps each category id to its handler.
     */
    private static HashMap<Integer, ArchLogCategoryHandler> handlersMap = null;
    /**
     * Category ids in the order the query returned the category rows.
     */
    private static ArrayList<Integer> categoryIdList = null;
    /**
     * Maps each view category id to the category id that owns it.
     */
    private static HashMap<Integer,Integer> viewCategoryMap = null;

    /**
     * Holds the Long values returned by DBObjectUtil.getUVHValues. Because it is public and
     * static, initHandlers loads it only while it is still null.
     */
    public static ArrayList azureCategories=null;
    
    //Table name for AUDArchCategory
    private static final String ARCH_CATEGORY_TABLE ="AUDArchCategory";

    //Table name for AUDArchViewCategory
    private static final String ARCH_VIEW_CATEGORY_TABLE ="AUDArchViewCategory";

    private static AdventNetResourceBundle rb = ResourceBundleMgr.getInstance().getBundle();

    private static Logger logger = Logger.getLogger(ArchLogCategoryManager.class.getName());

    private ArchLogCategoryManager() {
        initHandlers();
    }

    /**
     * Returns the shared instance, loading the category handlers on first use
     */
    public static ArchLogCategoryManager getInstance() {
        // Locking on the class stops two first callers from both building an instance and
        // reloading the static maps.
        synchronized (ArchLogCategoryManager.class) {
            if (lucManagerObj == null) {
            	lucManagerObj = new ArchLogCategoryManager();
            }
        }
        return lucManagerObj;
    }

    /**
     * Methods to be used to return category ids
     */
    public ArrayList<Integer> getArchCategoryIdList() {
    	// Returns the live list, so a caller that modifies it changes the registry.
    	return categoryIdList;
    }

    public ArchLogCategoryHandler getArchCategoryHandler(int categoryId){
    	return handlersMap.get(categoryId);
    }

    public String getArchCategoryName(int categoryId){
        // The handler's display name is used as a resource key; an unknown category id throws
        // NullPointerException.
        return rb.getString(handlersMap.get(categoryId).getDisplayName());
    }

    public Integer getCategoryIdForView(int viewCategoryId){
        // Returns null for a view category id that has no mapping.
        return viewCategoryMap.get(viewCategoryId);
    }

    private void initHandlers() {
        handlersMap = new HashMap<Integer, ArchLogCategoryHandler>();
        categoryIdList = new ArrayList<Integer>();

        viewCategoryMap = new HashMap<Integer,Integer>();
        
        boolean isCloud = false;
        
    	try{
    		if(azureCategories==null){
    			initAzureCategories();
	       	 }

    		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(ARCH_CATEGORY_TABLE));
    		// Joins each category to its view categories on CATEGORY_ID, so a single DataObject
    		// holds the rows of both tables.
    		Join categoryJoin = new Join(ARCH_CATEGORY_TABLE, ARCH_VIEW_CATEGORY_TABLE, new String[]{"CATEGORY_ID"}, new String[]{"CATEGORY_ID"}, 2);
            selectQuery.addJoin(categoryJoin);

            selectQuery.addSelectColumn(Column.getColumn(ARCH_CATEGORY_TABLE, "*"));
            selectQuery.addSelectColumn(Column.getColumn(ARCH_VIEW_CATEGORY_TABLE, "*"));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn(ARCH_CATEGORY_TABLE,"PRIORITY_ID"),true));
            selectQuery.addSortColumn(new SortColumn(Column.getColumn(ARCH_VIEW_CATEGORY_TABLE,"PRIORITY_ID"),true));

            DataObject dataObj = CommonUtil.getPersistence().get(selectQuery);

            Iterator<Row> iterator = dataObj.getRows(ARCH_CATEGORY_TABLE);
            Row catRow;

            while(iterator.hasNext())
            {
                catRow= iterator.next();

                int catId = (Integer) catRow.get("CATEGORY_ID");

                // The cast to long matters: azureCategories holds Long values, and contains with a
                // boxed Integer would never match.
                if(azureCategories.contains((long)catId))
                {
                    isCloud = true;
                }
                else
                {
                    isCloud = false;
                }

                ArchLogCategoryHandler handler = new ArchLogCategoryHandler(catId, (String) catRow.get("DISPLAY_NAME"),(String) catRow.get("CAT_TABLE_NAME"));
                handler.setArchiveEnabled((Boolean) catRow.get("IS_ARCHIVE_ENABLED"));
                handler.setPriorityId((Integer) catRow.get("PRIORITY_ID"));
                handler.setBaseIndexDirPath((String) catRow.get("BASE_INDEX_PATH"));
                handler.setIndexUpdateSchduleEnabled((Boolean) catRow.get("IS_INDEX_SCHEDULE_ENABLED"));
                handler.setMaxFileIndexCount((Integer) catRow.get("MAX_FILE_INDEX_COUNT"));
                handler.setScheduleFileIndexCount((Integer) catRow.get("SCHEDULE_FILE_INDEX_COUNT"));
                handler.setUniqueFieldType((Integer) catRow.get("UNIQUE_FIELD_TYPE"));
                handler.setCloudFlag(isCloud);
                handlersMap.put((Integer) catRow.get("CATEGORY_ID"), handler);
                categoryIdList.add((Integer) catRow.get("CATEGORY_ID"));

                // This category's view rows are picked out of the already loaded DataObject, with
                // no further query. If a later category reused a view id, it would overwrite the
                // earlier mapping.
                Criteria viewCatCrit = new Criteria(Column.getColumn(ARCH_VIEW_CATEGORY_TABLE, "CATEGORY_ID"), catId, 0);

                Iterator<Row> viewCatIterator = dataObj.getRows(ARCH_VIEW_CATEGORY_TABLE, viewCatCrit);
                Row viewRow;

                while(viewCatIterator.hasNext())
                {
                    viewRow = viewCatIterator.next();
                    int viewCatId = (Integer) viewRow.get("VIEW_CATEGORY_ID");
                    viewCategoryMap.put(viewCatId, catId);
                }
            }

        } catch(Exception e) {
         	  e.printStackTrace();
        }
    }
	/**
	 * Replaces azureCategories with the values getUVHValues returns for two AUDArchCategory
	 * CATEGORY_ID entries, in the order returned.
	 */
	public static void initAzureCategories(){
		azureCategories = new ArrayList();
		Long [] arcCategory;
		
		String[] categories = {"AUDArchCategory"+":"+"CATEGORY_ID"+":"+31, "AUDArchCategory"+":"+"CATEGORY_ID"+":"+32};
		arcCategory = DBObjectUtil.getUVHValues("AUDArchCategory", categories);
		for(int i=0; i<arcCategory.length ; i++)
		{
			azureCategories.add(arcCategory[i]);
		}
	}
    
}
