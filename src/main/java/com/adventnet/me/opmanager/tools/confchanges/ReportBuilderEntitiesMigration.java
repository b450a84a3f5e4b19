/*
 * Converts custom reports that store their selected devices or interfaces as a comma-separated
 * MOID list into one REPORTBUILDERTOMOIDMAPPING row per MOID. executeUpdate first loads every
 * existing MOID and then the matching report parameter rows. It stages mapping records and
 * replacement parameter rows in a cloned DataObject. It batch-inserts the mappings, then saves the
 * clone. Each list parameter is replaced by an entityType row and an entitiesCount row, and any
 * exception is logged instead of thrown.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.zoho.mickey.ds.Record;
import com.zoho.mickey.ds.RecordCollectors;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class ReportBuilderEntitiesMigration implements DBMigrationIfc
{

    @Override
    public void executeUpdate(final Hashtable args) 
    {
        try
        {
            final SelectQuery moidQuery = new SelectQueryImpl(new Table("MANAGEDOBJECTID"));
            moidQuery.addSelectColumn(new Column("MANAGEDOBJECTID", "*"));
            DataObject moidDO = DataAccess.get(moidQuery);
            Iterator moidRowIterator = moidDO.getRows("MANAGEDOBJECTID");
            // MOIDs are kept as strings so they compare directly with the tokens split from
            // VALUECOLUMN below.
            List<String> moidList = new ArrayList<>();
            while (moidRowIterator.hasNext()) 
            {
                final Row eachRow = (Row) moidRowIterator.next();
                moidList.add(eachRow.get("MOID").toString());
            }
            OpManagerLogger.printLog(1,"Queries Existing MOIDs with size " + moidList.size());

            List<Record> lr = new ArrayList<>();

            final SelectQuery query = new SelectQueryImpl(new Table("ReportDefinition"));
            query.addJoin(new Join("ReportDefinition", "AddnlReportParams", new String[] { "ID" }, new String[] { "ID" }, 2));
            query.addJoin(new Join("ReportDefinition", "ReportType", new String[] { "TYPE" }, new String[] { "ID" }, 2));
            query.addSelectColumn(new Column("ReportDefinition", "*"));
            query.addSelectColumn(new Column("AddnlReportParams", "*"));

            // Selects only parameter rows of reports whose type is named "Custom Reports" and
            // whose key is deviceMoIdList or interfaceMoIdList.
            Criteria criteria = new Criteria(new Column("ReportType", "NAME"), "Custom Reports", 0);
            Criteria entitiesListCriteria = new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"), "deviceMoIdList", 0);
            entitiesListCriteria = entitiesListCriteria.or(new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"), "interfaceMoIdList", 0));

            criteria = criteria.and(entitiesListCriteria);

            query.setCriteria(criteria);            
            DataObject dataObject = DataAccess.get(query);
            // Changes are made on a copy so that adding and deleting rows does not disturb the
            // iteration over the rows that were read.
            DataObject updatableDO = (DataObject) dataObject.clone();

            Iterator addnlReportParams = dataObject.getRows("AddnlReportParams");
            while (addnlReportParams.hasNext()) 
            {
                final Row eachRow = (Row) addnlReportParams.next();
                final String keyColumn = eachRow.get("KEYCOLUMN").toString();
                final String valueColumn = eachRow.get("VALUECOLUMN").toString();
                final Long reportId = Long.parseLong(eachRow.get("ID").toString());
                // The value is split on commas only, so "12,34" gives "12" and "34", while "12,
                // 34" gives " 34", which will not match a stored MOID.
                final String[] allMoids = valueColumn.split(",");

                // Counts only the MOIDs that were mapped; for "1,2,9" where 9 no longer exists,
                // the count is 2.
                int moidCount = 0;
                for(String eachMoid: allMoids)
                {
                    // A MOID that is no longer in MANAGEDOBJECTID is logged and skipped, so it
                    // gets no mapping row and is left out of the count.
                    if(!moidList.contains(eachMoid))
                    {
                        OpManagerLogger.printLog(1,"MOID not available in ManagedObjectID for the report id and moid , : "+ reportId +" : "+ eachMoid);
                    }
                    else
                    {
                        Row moidTableRow = new Row("REPORTBUILDERTOMOIDMAPPING");
                        moidTableRow.set("REPORTID", reportId);
                        moidTableRow.set("MOID", eachMoid);
                        Record record = Record.from(moidTableRow.getColumns(), moidTableRow.getValues());
                        lr.add(record);
                        moidCount++;
                    }
                }

                final Row newEachRow = new Row("AddnlReportParams");
                // The query criteria guarantee the key is one of these two values, so the new row
                // always gets an entityType key.
                if(keyColumn.equals("deviceMoIdList"))
                {
                    newEachRow.set("KEYCOLUMN", "entityType");
                    newEachRow.set("VALUECOLUMN", "devices");
                }
                else if(keyColumn.equals("interfaceMoIdList"))
                {
                    newEachRow.set("KEYCOLUMN", "entityType");
                    newEachRow.set("VALUECOLUMN", "interfaces");
                }
                newEachRow.set("ID",reportId);
                
                final Row addnlParamRow = new Row("AddnlReportParams");
                addnlParamRow.set("KEYCOLUMN", "entitiesCount");
                addnlParamRow.set("VALUECOLUMN", moidCount + "");
                addnlParamRow.set("ID",reportId);
                updatableDO.addRow(addnlParamRow);
                updatableDO.addRow(newEachRow);
                // Removing the old list row leaves the report with only the new entityType and
                // entitiesCount parameters.
                updatableDO.deleteRow(eachRow);
            } 

            // The insert is skipped when no MOID matched.
            if (!lr.isEmpty())
            {
                InsertQueryImpl iq  = new InsertQueryImpl("REPORTBUILDERTOMOIDMAPPING", 100);
                lr.stream().collect(RecordCollectors.insertUsing(iq));
            }
            
            // The mappings are inserted before this update, so they are already written when the
            // parameter changes are saved.
            DataAccess.update(updatableDO);
            
        }
        catch (Exception e) 
        {
            // Errors are only logged, so the caller gets no sign that the migration failed.
            OpManagerLogger.printErr(1, "Exception in ReportBuilderEntitiesMigration, Message : " +e.getMessage(), e);
        }
    }

    /**
     * Revert is empty, so this migration is never undone.
     */
    @Override
    public void executeRevert(final Hashtable args) {
    }

}
