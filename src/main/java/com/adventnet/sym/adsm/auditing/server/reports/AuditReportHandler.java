/*
 * Creates a new audit report by turning nested maps into rows of a single DataObject, persisting
 * it with one add call, and returning the generated report id, or deleting reports by id. Rows are
 * linked through UniqueValueHolder placeholders taken from freshly built rows (the report id and,
 * per query, the view id), so references exist before any real id is known. The generated values
 * are read only after the add, and only then are the views marked DE_ENABLED registered with DE
 * and the column transformers refreshed for the new report.
 */
package com.adventnet.sym.adsm.auditing.server.reports;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.auditing.server.transformers.ColumnTransformerAPI;
import com.adventnet.sym.adsm.common.server.i18n.AdventNetResourceBundle;
import com.adventnet.sym.adsm.common.server.i18n.ResourceBundleMgr;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.calvodex.dataengine.controller.DE;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class AuditReportHandler{

	private static AdventNetResourceBundle rb  = ResourceBundleMgr.getInstance().getBundle();
	private static Logger logger = Logger.getLogger(AuditReportHandler.class.getName());

    /**
     * save Report Details , CvConfiq, SqlQuey , AUDColumnConfiguration, AUDUnionQuery, AUDGraphOptions,
     *
     * @param reportDetailsMap AuditReport details HashMap
     * @param categoryElementColumnMap categoryElement DataType HashMap
     * @param rb AdventNetResourceBundle
     * @return Long AuditReportId
     * @see UniqueValueHolder
     */
   public static Long saveNewReportDetails(HashMap reportDetailsMap,HashMap categoryElementColumnMap , AdventNetResourceBundle rb){
		
	   // A null bundle falls back to the shared static bundle, which is used below to resolve
	   // column DISPLAYNAME keys.
	   if(rb==null){
		   rb = AuditReportHandler.rb;
	   }

	   Long reportIdLong = null;
	   try{
		   DataObject reportDO = CommonUtil.getPersistence().constructDataObject();
		   HashMap audReportsMap = (HashMap)reportDetailsMap.get("AUDReports");
		   Row audReportsRow = new Row("AUDReports");
		   // Placeholder for the generated report id; the element map and report-view mapping rows
		   // store this holder, and its value is read only after the DataObject is persisted.
		   UniqueValueHolder reportId = (UniqueValueHolder)audReportsRow.get("AUDIT_REPORT_ID");
		   // Every key in the AUDReports map is copied as a column of that name, so the map must
		   // hold only valid AUDReports column names.
		   for(Iterator i = audReportsMap.keySet().iterator();i.hasNext();){
			   String columnName = (String)i.next();
			   Object value = (Object)audReportsMap.get(columnName);
			   audReportsRow.set(columnName,value);
		   }
		   reportDO.addRow(audReportsRow);
		   
		   // Holders for views marked DE_ENABLED, which are registered with DE only once their ids
		   // have been generated.
		   List<UniqueValueHolder> newCvIdList = new ArrayList<UniqueValueHolder>();
		   ArrayList queryList = (ArrayList)reportDetailsMap.get("AUDSQLQuery");
		   // Each entry of the AUDSQLQuery list yields one view: its config, SQL query, union
		   // queries, optional graph options, table view config, report mapping and column rows,
		   // all sharing one CV_ID holder.
		   for(int size=0;size<queryList.size();size++){
			   HashMap sqlQueryMap = (HashMap)queryList.get(size);
			   HashMap cvConfigMap = (HashMap)sqlQueryMap.get("AUDCVConfig");
		       Row cvConfigRow = new Row("AUDCVConfig");
			   UniqueValueHolder cvId = (UniqueValueHolder)cvConfigRow.get("CV_ID");
			   for(Iterator i = cvConfigMap.keySet().iterator();i.hasNext();){
				   String columnName = (String)i.next();
				   cvConfigRow.set(columnName,cvConfigMap.get(columnName));
			   }
			   reportDO.addRow(cvConfigRow);
			   
			   
			   Row sqlQueryRow = new Row("AUDSQLQuery");
			   UniqueValueHolder queryId = (UniqueValueHolder)sqlQueryRow.get("QUERY_ID");
			   sqlQueryRow.set("SQL_STRING",sqlQueryMap.get("SQL_STRING"));
			   sqlQueryRow.set("COUNT_SQL_STRING",sqlQueryMap.get("COUNT_SQL_STRING"));
			   sqlQueryRow.set("GROUPBYUSED",sqlQueryMap.get("GROUPBYUSED"));
			   sqlQueryRow.set("UNION_USED",sqlQueryMap.get("UNION_USED"));
			   if(sqlQueryMap.get("GROUP_BY") != null){
				   sqlQueryRow.set("GROUP_BY",sqlQueryMap.get("GROUP_BY"));
			   }
			   sqlQueryRow.set("CV_ID",cvId);
			   // A missing DE_ENABLED key counts as false, so only DE_ENABLED false is stored and
			   // the DE query columns stay unset.
			   boolean deEnabled = sqlQueryMap.containsKey("DE_ENABLED") ? (Boolean)sqlQueryMap.get("DE_ENABLED") : false;
			   if(deEnabled) {
				   sqlQueryRow.set("DE_ENABLED", true);
			       sqlQueryRow.set("DE_QUERY_1", sqlQueryMap.get("DE_QUERY_1"));
				   sqlQueryRow.set("DE_REF_DATA_REPOSITORIES", sqlQueryMap.get("DE_REF_DATA_REPOSITORIES"));
				   // DE_QUERY_2 is set to null explicitly when the map lacks it.
				   if (sqlQueryMap.containsKey("DE_QUERY_2")){
				   	sqlQueryRow.set("DE_QUERY_2", sqlQueryMap.get("DE_QUERY_2"));
				   }
				   else{
					   sqlQueryRow.set("DE_QUERY_2", null);
				   }
			   }else{
					   sqlQueryRow.set("DE_ENABLED", false);
			   }
			   reportDO.addRow(sqlQueryRow);
			   
			   
			   // The AUDUnionQuery list must be present for every query; an empty list adds no
			   // union rows.
			   ArrayList unionSqlQueryList = (ArrayList)sqlQueryMap.get("AUDUnionQuery");
			   if(unionSqlQueryList.size() > 0){
				   for(int i=0;i<unionSqlQueryList.size();i++){
					   HashMap unionSqlQueryMap = (HashMap)unionSqlQueryList.get(i);
					   Row unionQueryRow = new Row("AUDUnionQuery");
					   for(Iterator itr = unionSqlQueryMap.keySet().iterator();itr.hasNext();){
						   String columnName = (String)itr.next();
						  // PATTERN_ID belongs to the separate pattern mapping row, so it is kept
						  // out of the union query row.
						  if(!columnName.equalsIgnoreCase("PATTERN_ID")){ //No i18N
						   Object value = (Object)unionSqlQueryMap.get(columnName);
						   unionQueryRow.set(columnName,value);
						  }
					   }
					   unionQueryRow.set("QUERY_ID",queryId);
					   
					   if(unionSqlQueryMap.get("PATTERN_ID") != null){ //No i18N
						   Row unionQueryOUMaprow = new Row("AUDUnionQueryVsOUPattern"); //No i18N
						   unionQueryOUMaprow.set("PATTERN_ID",unionSqlQueryMap.get("PATTERN_ID"));
						   // The union row's generated-id holder links the pattern mapping to the
						   // union query before either is persisted.
						   unionQueryOUMaprow.set("UNION_QUERY_ID",unionQueryRow.get("UNION_QUERY_ID"));
						   reportDO.addRow(unionQueryOUMaprow);
					   }
					   
					   reportDO.addRow(unionQueryRow);
				   }
			   }
			   
			   
				HashMap graphMap = (HashMap)sqlQueryMap.get("AUDGraphOptions");
				// Graph options are optional; a view without them gets no AUDGraphOptions row.
				if(graphMap != null){
					Row graphRow = new Row("AUDGraphOptions");
					for(Iterator i = graphMap.keySet().iterator();i.hasNext();){
					   String columnName = (String)i.next();
					   graphRow.set(columnName,graphMap.get(columnName));
					}
					graphRow.set("CV_ID",cvId);
					reportDO.addRow(graphRow);
				}
			   
			   // The same top-level AUDTableViewConfig map is applied to every view, each copy
			   // differing only in its CV_ID.
			   HashMap viewConfigMap = (HashMap)reportDetailsMap.get("AUDTableViewConfig");
				Row viewConfigRow = new Row("AUDTableViewConfig");
				for(Iterator i = viewConfigMap.keySet().iterator();i.hasNext();){
				   String columnName = (String)i.next();
				   Object value = viewConfigMap.get(columnName);
				   viewConfigRow.set(columnName,value);
				}
				viewConfigRow.set("CV_ID",cvId);
				reportDO.addRow(viewConfigRow);
			   
				Row mappingRow = new Row("AUDReportCVMapping");
				mappingRow.set("AUDIT_REPORT_ID",reportId);
				mappingRow.set("CV_ID",cvId);
				reportDO.addRow(mappingRow);
			   
				HashMap columnMap = (HashMap)sqlQueryMap.get("AUDColumnConfiguration");
				Set columnSet = columnMap.keySet();
					for(Iterator i = columnSet.iterator();i.hasNext();){
						Object columnId = (Object)i.next();
						HashMap columnDetailsMap = (HashMap)columnMap.get(columnId);
						Row columnRow = new Row("AUDColumnConfiguration");
						String columnName = (String)columnDetailsMap.get("COLUMN_NAME"); //No i18N
						columnRow.set("CV_ID",cvId);
						// PRIORITY_ID wins over COLUMNINDEX for both index columns; for example
						// PRIORITY_ID 3 and COLUMNINDEX 5 store 3 in COLUMNINDEX and
						// DEFAULTCOLUMNINDEX.
						columnRow.set("COLUMNINDEX",columnDetailsMap.get("PRIORITY_ID") != null ? columnDetailsMap.get("PRIORITY_ID") : columnDetailsMap.get("COLUMNINDEX"));
						columnRow.set("DEFAULTCOLUMNINDEX",columnDetailsMap.get("PRIORITY_ID") != null ? columnDetailsMap.get("PRIORITY_ID") : columnDetailsMap.get("COLUMNINDEX"));
						// COLUMN_NAME wins over COLUMNALIAS, just as TABLE_NAME wins over
						// TABLEALIAS further down.
						columnRow.set("COLUMNALIAS",columnName != null ? columnName : columnDetailsMap.get("COLUMNALIAS"));
						columnRow.set("SEARCHENABLED",columnDetailsMap.get("SEARCHENABLED"));
						// A COLUMN_DISPLAY_NAME is stored as given; otherwise DISPLAYNAME is
						// treated as a key and resolved through the resource bundle.
						columnRow.set("DISPLAYNAME", (String)columnDetailsMap.get("COLUMN_DISPLAY_NAME")!= null ? (String)columnDetailsMap.get("COLUMN_DISPLAY_NAME") : rb.getString((String)columnDetailsMap.get("DISPLAYNAME")));
						columnRow.set("SORTENABLED",columnDetailsMap.get("SORTENABLED"));
						columnRow.set("MANDATORY",columnDetailsMap.get("MANDATORY"));
						columnRow.set("VISIBLE",columnDetailsMap.get("VISIBLE"));
						columnRow.set("VIEWNAME",columnDetailsMap.get("VIEWNAME"));
						// The default visibility starts equal to the current VISIBLE value.
						columnRow.set("DEFAULTVISIBLE",columnDetailsMap.get("VISIBLE"));
						columnRow.set("BGCOLUMN",columnDetailsMap.get("BGCOLUMN"));
						columnRow.set("TABLEALIAS",columnDetailsMap.get("TABLE_NAME") != null ? columnDetailsMap.get("TABLE_NAME") : columnDetailsMap.get("TABLEALIAS"));
						columnRow.set("TRANSFORMER",columnDetailsMap.get("TRANSFORMER")); 
						columnRow.set("ESCAPE_HTML",columnDetailsMap.get("ESCAPE_HTML"));
						if(columnDetailsMap.get("DATE_FORMAT") != null){
							columnRow.set("DATE_FORMAT",columnDetailsMap.get("DATE_FORMAT"));
						}
						// The subreport data type is stored only when a subreport view id is
						// given.
						if(columnDetailsMap.get("SUBREPORT_CV_ID") != null){
						    columnRow.set("SUBREPORT_CV_ID" , columnDetailsMap.get("SUBREPORT_CV_ID"));
						    columnRow.set("SUBREPORT_PARAM_DATATYPE" , columnDetailsMap.get("SUBREPORT_PARAM_DATATYPE"));
						}
						reportDO.addRow(columnRow);
					}
			    if(deEnabled) {
			    	newCvIdList.add(cvId);
				}
		   }
		   
		   
		   // ELEMENT_ID and PRIORITY_ID are parallel lists read by position, so the priority list
		   // must be at least as long as the id list; IS_SCHEDULER_INPUT is optional, but when
		   // non-empty it must be just as long.
		   ArrayList idList = (ArrayList)categoryElementColumnMap.get("ELEMENT_ID"); //No i18N
		   ArrayList priorityList = (ArrayList)categoryElementColumnMap.get("PRIORITY_ID"); //No i18N
		   ArrayList isScheInput = categoryElementColumnMap.get("IS_SCHEDULER_INPUT") != null ? (ArrayList)categoryElementColumnMap.get("IS_SCHEDULER_INPUT") : new ArrayList();  //No i18N
		   for(int i=0;i<idList.size();i++){
			   Row elementMappingRow = new Row("AUDReportElementMap");//No i18N
			   elementMappingRow.set("AUDIT_REPORT_ID",reportId);
			   elementMappingRow.set("ELEMENT_ID",(Long)idList.get(i));//No i18N
			   elementMappingRow.set("PRIORITY_ID",(Long)priorityList.get(i));//No i18N
			   if(!isScheInput.isEmpty()){ 
				   elementMappingRow.set("IS_SCHEDULER_INPUT",(Boolean)isScheInput.get(i));//No i18N
			   }
			   reportDO.addRow(elementMappingRow);   
		   }
		   // All rows built above are persisted by this one add call.
		   CommonUtil.getPersistence().add(reportDO);
		   reportIdLong = (Long)reportId.getValue();
		   for (UniqueValueHolder uniqueGen : newCvIdList) {
			   // Each DE-enabled view is registered by its now-generated CV_ID.
			   DE.deLegacyViewHandler().addDEViewId((Long) uniqueGen.getValue());
		   }
 		   ColumnTransformerAPI.getInstance().updateColumnTransformers(reportIdLong);
	   }catch(Exception e){
		   e.printStackTrace();
	   }
	return reportIdLong;
	}
   

   /**
    * This method deletes reports
    * 
    * @param reportList ids of the reports to delete
    * @return always false
    */
   public static boolean deleteReports(List reportList) {
		// Status is never reassigned, so the method returns false whether or not the delete
		// succeeds.
		boolean status = false;
		try {
			// 8: IN comparator
			Criteria criteria = new Criteria(Column.getColumn("AUDReports", "AUDIT_REPORT_ID"), reportList, 8);
			// Deletes the AUDReports rows whose id is any of the listed ids; any exception is
			// printed and swallowed.
			CommonUtil.getPersistenceLite().delete(criteria);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

}
