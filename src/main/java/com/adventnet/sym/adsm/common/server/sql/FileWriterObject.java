/*
 * Buffers persistence rows per table in memory and writes them in batches to delimited files under
 * server.home/eventdata/processed, which are then queued for loading into either a data-engine
 * repository or the database. Callers hand rows to the singleton through addRows, which also keeps
 * the latest TIME_GENERATED and its record number for each domain and event source. A table's
 * buffer is written as soon as it passes 1000 rows, and the background thread flushes every table
 * about every 5 seconds. Both the row buffers and the bookmark table are swapped out under
 * fileLock, so the file is written and the bookmarks are passed to
 * EventDataUtil.updateRecordNumber without holding the lock.
 */
package com.adventnet.sym.adsm.common.server.sql;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.SequenceGeneratorRepository;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.sym.adsm.auditing.server.config.SERVER_CONFIG_CONSTANTS;
import com.adventnet.sym.adsm.auditing.server.util.EventDataUtil;
import com.adventnet.sym.adsm.common.server.dataengine.dumpdata.DumpFileToDE;
import com.adventnet.sym.adsm.common.server.ntfs.NTFSTableUtil;
import com.adventnet.sym.adsm.common.server.util.CommonUtil;
import com.adventnet.sym.adsm.common.server.util.MachineTypeUtil;
import com.adventnet.sym.adsm.common.server.util.MssqlUtil;
import com.csvreader.CsvWriter;
import com.calvodex.dataengine.controller.DE;
import com.calvodex.dataengine.controller.datarepository.CtlrDataRepository;
import com.opencsv.CSVWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The constructor starts the thread itself, so creating an instance also starts a writer loop;
 * obtain it through getInstance rather than new.
 */
public class FileWriterObject extends Thread {

    /**
     * Rows waiting to be written, keyed by table name; guarded by fileLock, and each list is
     * replaced by an empty one when it is flushed.
     */
    private Hashtable<String, ArrayList<Row>> filePropTable = null;
    /**
     * run checks this before each cycle; setting it true stops the loop after the cycle in
     * progress.
     */
    private boolean shutDown = false;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FileWriterObject fileWriterObject = null;
    private static String dbName = CommonUtil.getDBServerName();
    /**
     * Bookmarks by domain and then by source name, each a map holding TIME_GENERATED,
     * RECORD_NUMBER and possibly MACHINE_TYPE and hyperMetroId; process swaps in a fresh table and
     * hands the old one to EventDataUtil.updateRecordNumber.
     */
    private static Hashtable<String, Hashtable<String, Hashtable<String, Object>>> dcEventCountTable;
    /**
     * Default encoding and delimiter for database load files; initializeFileWriteProcess switches
     * both for mssql, and writeData replaces them with the DE constants when the table has a data
     * repository.
     */
    String charSetStr = System.getProperty("file.encoding");
    Object delimiter = new Character('^');
    /**
     * Tab delimiter and UTF-8 encoding used for files meant for a data-engine repository.
     */
    public static final char DE_SPLIT_BY = '\t';
    public static final String DE_ENCODING = "UTF-8";

    /**
     * Guards filePropTable and the swap of dcEventCountTable between addRows and process.
     */
    private Object fileLock = new Object();
    private Hashtable<String, Boolean> tableRunningStatus = new Hashtable<String, Boolean>();
    /**
     * Time of the most recent buffer swap in process, in milliseconds.
     */
    public static long lastBookmarkTime = 0;

    static {
        fileWriterObject = null;
        FileWriterObject.dcEventCountTable = new Hashtable<String, Hashtable<String, Hashtable<String, Object>>>();
    }

    /**
     * Initialization runs before start, so the writer loop never sees an unset encoding or
     * delimiter.
     */
    public FileWriterObject() {
        super.setName("FileWriterObject");
        this.filePropTable = new Hashtable<String, ArrayList<Row>>();
        this.initializeFileWriteProcess();
        this.start();
    }

    public static FileWriterObject getInstance() {
        if (FileWriterObject.fileWriterObject == null) {
            synchronized (FileWriterObject.class) {
                if (FileWriterObject.fileWriterObject == null) {
                    FileWriterObject.fileWriterObject = new FileWriterObject();
                }
            }
        }
        return FileWriterObject.fileWriterObject;
    }

    public void setShutDown(boolean shutDown) {
        this.shutDown = shutDown;
    }

    public boolean isShutDown() {
        return this.shutDown;
    }

    private void initializeFileWriteProcess() {
        // mkdir creates only the last directory, so server.home/eventdata must already exist.
        final String dirName = System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "processed";
        final File dir = new File(dirName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        // When no repository applies, mssql files use MssqlUtil's encoding and the string "|**|"
        // as separator, which makes writeData use a PrintWriter and join the columns itself.
        if (FileWriterObject.dbName.equalsIgnoreCase("mssql")) {
            MssqlUtil.getInstance();
            this.charSetStr = MssqlUtil.getEncoding();
            this.delimiter = new String("|**|");
        }
    }

    private static Logger logger;

    /**
     * Rows are added under fileLock. The last row of rowList supplies the table name and the
     * column values for the bookmark, so rowList must hold at least one row. Only that last row's
     * table is checked against the 1000-row threshold.
     */
    public void addRows(final List<Row> rowList, final String domainName, final HashMap<String, Object> procesedEventTable) {
        // Holds each table's buffer size as seen right after the add; it is read at the end to
        // decide whether to flush at once.
        final HashMap<String, Integer> tableCountMap = new HashMap<String, Integer>();
        String tableName = null;
        Row row = null;
        synchronized (this.fileLock) {
            for (Object object : rowList) {
                row = (Row)object;
                tableName = row.getTableName();
                ArrayList<Row> list = this.filePropTable.get(tableName);
                if (list == null) {
                    list = new ArrayList<Row>();
                    this.filePropTable.put(tableName, list);
                }

                list.add(row);
                tableCountMap.put(tableName, list.size());
            }
        }

        // isExclude starts true, so without a MachineType entry no bookmark is updated; an
        // exception during the check sets it false instead.
        Boolean isExclude = Boolean.valueOf(true);
        if(procesedEventTable != null && procesedEventTable.containsKey("MachineType")){
            try
            {
                // Excluded when the machine type includes 1024; when the source is missing or is
                // none of Syslog, Microsoft-Windows-Security-Auditing, Security or OpenBSM while
                // the machine type has none of the three listed types and the event is not a print
                // event; or when SourceName is Microsoft-Windows-Security-Auditing.
                isExclude = MachineTypeUtil.checkMachineTypeExists((Long)procesedEventTable.get("MachineType"), Arrays.asList(new Long[] {Long.valueOf(1024L)})) 
                            || ((!procesedEventTable.containsKey("EventSource") || (!procesedEventTable.get("EventSource").toString().equals("Syslog") 
                                && !procesedEventTable.get("EventSource").toString().equalsIgnoreCase("Microsoft-Windows-Security-Auditing") 
                                && !procesedEventTable.get("EventSource").toString().equalsIgnoreCase("Security") && !procesedEventTable.get("EventSource").toString().equalsIgnoreCase("OpenBSM"))) 
                            && !MachineTypeUtil.checkMachineTypeExists((Long)procesedEventTable.get("MachineType"), Arrays.asList(new Long[] {Long.valueOf(17179869184L), Long.valueOf(524288L), SERVER_CONFIG_CONSTANTS.AZURE_FILE_SHARE_ENABLED})) 
                            && !procesedEventTable.containsKey("IsPrintEvent")) 
                         || (procesedEventTable.containsKey("SourceName") && procesedEventTable.get("SourceName").toString().equalsIgnoreCase("Microsoft-Windows-Security-Auditing"));
            } catch(Exception e) {
                e.printStackTrace();
                isExclude = false;
            }
        }
        // Bookmarks are kept only for non-ACL tables with a domain name and an event that is not
        // excluded.
        if (!row.getTableName().contains("ACL") && domainName != null && !isExclude)
        {
            // Further limited to print-job queue rows or rows with a nonzero MONITOR_ID, skipping
            // tables whose name contains "_0"; other tables must carry MONITOR_ID, or the unboxing
            // fails.
            if((row.getTableName().contains("AudPrintJobsInQueue") || (Long)row.get("MONITOR_ID") != 0) && !row.getTableName().contains("_0")) {
                Hashtable<String, Hashtable<String, Object>> domainHashtable;
                domainHashtable = FileWriterObject.dcEventCountTable.get(domainName);
                if (domainHashtable == null) {
                    domainHashtable = new Hashtable<String, Hashtable<String, Object>>();
                }
                final List<String> columnsList = row.getColumns();
                final boolean isPrintEvent = procesedEventTable.containsKey("IsPrintEvent") && (boolean)procesedEventTable.get("IsPrintEvent");
                // Print events are keyed by SERVERNAME; other rows by EVENT_MACHINE_NAME when the
                // table has that column, and otherwise by SOURCE.
                final String colName = (isPrintEvent?"SERVERNAME":(columnsList.contains("EVENT_MACHINE_NAME") ? "EVENT_MACHINE_NAME" : "SOURCE"));
                String source = (String) row.get(colName);
                if(procesedEventTable != null && procesedEventTable.containsKey("MachineType") && ((Number)procesedEventTable.get("MachineType")).longValue() == 274877906944L){
                    // For this machine type the source is taken from the domain controller entry
                    source = (String) procesedEventTable.get("DomainController");
                }

                Hashtable<String, Object> timeRecordNumberTable = domainHashtable.get(source);
                final Long timeGenerated = (Long) row.get("TIME_GENERATED");
                // A new source starts with this row's time. Its RECORD_NUMBER comes from
                // EXTRA_COLUMN2 for print events, is 0 for machine type 17179869184 or OpenBSM
                // sources, and is the row's own RECORD_NUMBER in all other cases.
                if (timeRecordNumberTable == null) {
                    timeRecordNumberTable = new Hashtable<String, Object>();
                    timeRecordNumberTable.put("TIME_GENERATED", timeGenerated);
                    if (isPrintEvent || MachineTypeUtil.checkMachineTypeExists((Long)procesedEventTable.get("MachineType"), Arrays.asList(new Long[] {Long.valueOf(17179869184L)})) || (procesedEventTable.containsKey("EventSource") && procesedEventTable.get("EventSource").toString().equalsIgnoreCase("OpenBSM"))) {
                        if(isPrintEvent)
                            timeRecordNumberTable.put("RECORD_NUMBER", row.get("EXTRA_COLUMN2"));
                        else {
                            // hyperMetroId is carried only for the 17179869184 machine type.
                            if (MachineTypeUtil.checkMachineTypeExists((Long) procesedEventTable.get("MachineType"), Arrays.asList(new Long[]{Long.valueOf(17179869184L)})) && procesedEventTable.containsKey("hyperMetroId")) {
                                timeRecordNumberTable.put("hyperMetroId", procesedEventTable.get("hyperMetroId"));
                            }
                            timeRecordNumberTable.put("RECORD_NUMBER", 0L);
                        }

                    } else {
                        timeRecordNumberTable.put("RECORD_NUMBER", row.get("RECORD_NUMBER"));
                    }
                } else {
                    final Long time = (Long) timeRecordNumberTable.get("TIME_GENERATED");
                    // An existing entry moves forward only for a strictly later time; for example,
                    // a stored 500 and a row time of 400 keeps 500 and its record number.
                    if (timeGenerated > time) {
                        timeRecordNumberTable.put("TIME_GENERATED", timeGenerated);
                        // For a later time, print events take EXTRA_COLUMN2 and other rows their
                        // RECORD_NUMBER, while the 17179869184 and OpenBSM cases keep the stored
                        // record number and move only the time.
                        if (isPrintEvent || MachineTypeUtil.checkMachineTypeExists((Long)procesedEventTable.get("MachineType"), Arrays.asList(new Long[] {Long.valueOf(17179869184L)})) || (procesedEventTable.containsKey("EventSource") && procesedEventTable.get("EventSource").toString().equalsIgnoreCase("OpenBSM"))) {
                            if(isPrintEvent)
                                timeRecordNumberTable.put("RECORD_NUMBER", row.get("EXTRA_COLUMN2"));
                        } else {
                            timeRecordNumberTable.put("RECORD_NUMBER", row.get("RECORD_NUMBER"));
                        }

                    }
                }
                if(procesedEventTable.containsKey("MachineType")){
                    // Parsed from the string form, so any numeric type in the map is stored as a
                    // Long.
                    timeRecordNumberTable.put("MACHINE_TYPE", Long.parseLong(procesedEventTable.get("MachineType").toString()));
                }
                // Both puts are needed because a newly created domain or source map is not in the
                // table yet.
                domainHashtable.put(source, timeRecordNumberTable);
                FileWriterObject.dcEventCountTable.put(domainName, domainHashtable);

            }



        }
        // Example: a table holding 1000 rows that receives one more reaches 1001 and is flushed at
        // once; at exactly 1000 it waits for the background cycle.
        final Integer tableSize = tableCountMap.get(tableName);
        if (tableSize > 1000) {
            this.process(tableName);
        }
    }

    /**
     * Writes the rows to a file, then queues it for the data-engine loader when the table has an
     * ENABLED repository and for the database loader otherwise; nothing is queued when writeData
     * returns null.
     */
    public void dumpRows(final String tableName, final ArrayList<Row> rowList, final Long fileTime) {
        final String fileName = this.writeData(tableName, rowList, fileTime);
        if (fileName != null) {
            final CtlrDataRepository dataRepo;
            dataRepo = DE.DR().getDataRepositoryWithPrefixIfExists(tableName);
            if (dataRepo != null && dataRepo.getRepositoryState().equalsIgnoreCase("ENABLED")) {
                try {
                    DumpFileToDE.setIncomingTempFileList(dataRepo.getRepositoryName(), fileName);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            } else {
                DumpFileToDB.getInstance().setIncomingTempFileList(fileName);
            }
        }
    }

    /**
     * Writes the rows to a new file named from the repository or table name, the current thread id
     * and fileTime, and returns that name. Example: table T on thread 7 with fileTime 5000 gives
     * T_T_7_5000.csv, or .txt for mssql. An exception during writing is printed and the name is
     * still returned.
     */
    public String writeData(final String tableName, final ArrayList<Row> list, final Long fileTime) {
        String fileName = null;
        Object writer = null;
        FileOutputStream fStream = null;
        OutputStreamWriter osw = null;
        BufferedWriter bw = null;
        CtlrDataRepository dataRepository = null ;
        // Local copies, so the DE settings used by one call leave the instance defaults unchanged.
        String curCharSetStr = charSetStr;
        Object curDelimiter = delimiter;
        try {

            final String dirName = System.getProperty("server.home") + File.separator + "eventdata" + File.separator + "processed";
            try
            {
            	// A lookup failure is logged and treated as having no repository.
            	dataRepository = DE.DR().getDataRepositoryWithPrefixIfExists(tableName);
            } catch (Exception ex) {
            	FileWriterObject.logger.info("While Getting Data Repository :: "+ex.getMessage());
            }
            if(dataRepository != null){
            	fileName = dataRepository.getRepositoryName() + "_T_" + Thread.currentThread().getId() + "_" + fileTime + ".csv";
                curCharSetStr = DE_ENCODING;
                curDelimiter = DE_SPLIT_BY;
            } else {
            	fileName = tableName + "_T_" + Thread.currentThread().getId() + "_" + fileTime + ".csv";
                if (FileWriterObject.dbName.equalsIgnoreCase("mssql")) {
                	fileName = tableName + "_T_" + Thread.currentThread().getId() + "_" + fileTime + ".txt";
                }
            }
            final String fileLocation = dirName + File.separator + fileName;
            // false truncates any existing file with the same name.
            fStream = new FileOutputStream(fileLocation, false);
            osw = new OutputStreamWriter(fStream,curCharSetStr);
            // 4194304 is a buffer of 4 × 1024 × 1024 characters.
            bw = new BufferedWriter(osw, 4194304);
            Boolean isCSVWriter = Boolean.FALSE;
            // A single-character delimiter uses a CSV writer, the csvreader one for mysql and
            // opencsv otherwise; a string delimiter uses a PrintWriter with the columns joined by
            // hand.
            if (curDelimiter instanceof Character)
            {
            		if(FileWriterObject.dbName.equalsIgnoreCase("mysql")) {
            			writer = new CsvWriter(bw, (char)curDelimiter);
            		} else {
            			writer = new CSVWriter(bw, (char)curDelimiter);
            		}
            		isCSVWriter = Boolean.TRUE;
            }
            else
            {
                writer = new PrintWriter(bw, false);
            }

            final TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(tableName);
            // Row values are written in the column order of the table definition.
            final ArrayList<String> columns = (ArrayList<String>) tableDefinition.getColumnNames();
            Row r = null;
            Object obj = null;
            StringBuffer strVal = null;
            String[] columnValues = null;
            ArrayList dataList = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
            	// A new array for each record, because the opencsv path keeps every array in
            	// dataList until the end.
            	if (isCSVWriter) {
            		columnValues = new String[columns.size()];
                }
                strVal = null;
                obj = list.get(i);
                if(obj != null){
                	if (obj instanceof Row)
                	{
                		r = (Row)obj;
                		for (int j = 0; j < columns.size(); ++j) {
                			final String columnName = columns.get(j);
                			final ColumnDefinition coldefn = tableDefinition.getColumnDefinitionByName(columnName);
                			final Object columnValue = r.get(columnName);
                			final String dataType = coldefn.getDataType();
                			// Runs for each column that has unique value generation, before that
                			// column's value is formatted below.
                			if (coldefn.getUniqueValueGeneration() != null) {
                				DataAccess.generateValues(r);
                			}
                			// In PrintWriter mode one buffer collects the whole line, with
                			// delimiters between columns; in CSV mode each column gets a new
                			// buffer and becomes one array element.
                			if (!isCSVWriter && j > 0)
                			{
                				strVal = strVal.append((Object)curDelimiter);
                			}
                			else
                			{
                				strVal = new StringBuffer();
                			}
                			if (columnValue != null) {


                				if (columnValue instanceof UniqueValueHolder) {
                					strVal = strVal.append(((UniqueValueHolder)columnValue).getValue().toString());
                				}
                				else if (dataType.equalsIgnoreCase("BIGINT") && columnValue instanceof String ) {
                					strVal = strVal.append(columnValue.toString());
                				}

                				else {
                					strVal = strVal.append(columnValue.toString());
                				}

                				// For mysql with a character delimiter, backslashes are doubled,
                				// so a\b is written as a\\b; the AUDFileAuditInfo table is left
                				// unchanged.
                				if (curDelimiter instanceof Character && FileWriterObject.dbName != null && FileWriterObject.dbName.equalsIgnoreCase("mysql") && !"AUDFileAuditInfo".equalsIgnoreCase(tableName)){
                					String replaceVal = strVal.toString().replaceAll("\\\\","\\\\\\\\");
                					strVal = new StringBuffer(replaceVal);

                				}
                			}
                			else {
                				// A null value becomes an empty field.
                				strVal = strVal.append("");
                			}
                			if (isCSVWriter) {
                				columnValues[j] =  strVal.toString();
                			}
                		}
                	}
                	else if(obj instanceof Properties){
                		// Folder-detail entries: each column maps to a native property whose value
                		// list supplies its first element.
                		Properties  properties = (Properties)obj;

                		for (int j = 0; j < NTFSTableUtil.folderDetailscolumnNames.length; ++j) {
                			if (!isCSVWriter && j > 0)
                			{
                				strVal = strVal.append((Object)curDelimiter);
                			}
                			else
                			{
                				strVal = new StringBuffer();
                			}
                			String nativeProp = NTFSTableUtil.folderDetailsNativeProp[j];
                			if(NTFSTableUtil.folderDetailscolumnNames[j].equalsIgnoreCase("FILE_ID"))
                			{
                				ColumnDefinition uvhColumnDefinition = tableDefinition.getColumnDefinitionByName("FILE_ID");
                				// FILE_ID takes the next value of the column's sequence generator
                				// instead of a property.
                				String uniqueId = generateValue(uvhColumnDefinition.getUniqueValueGeneration().getGeneratorName(),tableDefinition);
                				if(uniqueId != null)
                				{
                					strVal = strVal.append(uniqueId);
                					if(!isCSVWriter)
                					{
                						strVal = strVal.append(delimiter);
                					}
                				}
                			}
                			else {

                				ArrayList propList = (ArrayList)properties.get(nativeProp);
                				String propVal = null;

                				if (propList != null && !propList.isEmpty())
                				{
                					propVal = (String) propList.get(0);
                				}
                				// Missing values become "0" for BIGINT and INTEGER columns and "-"
                				// for all others.
                				if (propVal == null)
                				{
                					ColumnDefinition columnDefinition = tableDefinition.getColumnDefinitionByName(NTFSTableUtil.folderDetailscolumnNames[j]);
                					String dataType = columnDefinition.getDataType();
                					if (dataType.equalsIgnoreCase("BIGINT") || dataType.equalsIgnoreCase("INTEGER"))
                					{
                						propVal = "0";
                					}
                					else
                					{
                						propVal = "-";
                					}
                				}
                				if (delimiter instanceof Character && "mysql".equalsIgnoreCase(dbName) && !"AUDFileAuditInfo".equalsIgnoreCase(tableName))
                				{
                					propVal = propVal.replaceAll("\\\\", "\\\\\\\\");
                				}
                				strVal = strVal.append(propVal);
                			}
                			if (isCSVWriter) {
                				columnValues[j] =  strVal.toString();
                			}
                		}

                	}
                }
                if (!isCSVWriter || columnValues == null) {
                	((PrintWriter)writer).println(strVal.toString());
                } else {
                	// mysql records are written one at a time; opencsv records are collected and
                	// written together after the loop.
                	if(FileWriterObject.dbName.equalsIgnoreCase("mysql")) {
                		((CsvWriter) writer).writeRecord(columnValues);
                    } else {
                    	dataList.add(columnValues);
                    }
                }
            }
            // Flushes the writer; for opencsv, writeAll with false first writes the collected
            // records without forcing quotes around every field.
            if (!isCSVWriter)
            {
                ((PrintWriter)writer).flush();
            } else {
            	if(FileWriterObject.dbName.equalsIgnoreCase("mysql")) {
            		((CsvWriter) writer).flush();
                } else {
                	((CSVWriter)writer).writeAll(dataList, false);
                    ((CSVWriter)writer).flush();
                }
            }

            // The finally block below still closes each stream when an earlier step failed.
            try
            {
            	if(isCSVWriter) {
            		if (FileWriterObject.dbName.equalsIgnoreCase("mysql")) {
            			((CsvWriter)writer).close();
                    } else {
                    	((CSVWriter)writer).close();
                    }
            	} else {
            		((PrintWriter)writer).close();
            	}
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            try {
                if (fStream != null)
                	fStream.close();
                if (osw != null)
                	osw.close();
                if (bw != null)
                	bw.close();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return fileName;
    }

    /**
     * Returns the next value of the named sequence generator as a string, initializing the table's
     * generators when that generator is not yet registered; an initialization failure is rethrown
     * as a DataAccessException.
     */
    public static String generateValue(final String generatorName, final TableDefinition tabDefn) throws DataAccessException {
        SequenceGenerator generator = SequenceGeneratorRepository.get(generatorName);
        if (generator == null) {
            try {
                SequenceGeneratorRepository.initGeneratorValues(tabDefn);
                generator = SequenceGeneratorRepository.get(generatorName);
            }
            catch (Exception e) {
                throw new DataAccessException("Initializing the SequenceGenerator failed with exception " + e);
            }
        }
        return generator.nextValue().toString();
    }

    /**
     * Waits on this instance's monitor for up to t milliseconds or until notified; an interruption
     * is printed and the caller continues.
     */
    public synchronized void waitForUpdate(final long t) {
        try {
            super.wait(t);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tableName must be a key of filePropTable. Under fileLock the table's list is replaced with
     * an empty one and the whole bookmark table with a new one, so addRows keeps filling fresh
     * buffers while this copy is written outside the lock.
     */
    private void process(final String tableName) {
        ArrayList<Row> filePropsListCopy = null;
        Long currentMilliSeconds = null;
        Hashtable<String, Hashtable<String, Hashtable<String, Object>>> dcEventCountTableCopy = null;

        synchronized (this.fileLock) {
            final ArrayList<Row> filePropList = this.filePropTable.get(tableName);
            if (!filePropList.isEmpty()) {
                currentMilliSeconds = System.currentTimeMillis();
                filePropsListCopy = filePropList;
                this.filePropTable.put(tableName, new ArrayList<Row>());
                // The bookmark swap covers every domain and source, not only those for tableName.
                dcEventCountTableCopy = FileWriterObject.dcEventCountTable;
                FileWriterObject.dcEventCountTable = new Hashtable<String, Hashtable<String, Hashtable<String, Object>>>();
                FileWriterObject.lastBookmarkTime = System.currentTimeMillis();
            }
        }

        if (filePropsListCopy != null && !filePropsListCopy.isEmpty()) {
            this.dumpRows(tableName, filePropsListCopy, currentMilliSeconds);
            filePropsListCopy.clear();
            // Bookmarks are passed on only after the file has been written and queued.
            EventDataUtil.updateRecordNumber(dcEventCountTableCopy);
            dcEventCountTableCopy.clear();
            if (FileWriterObject.dcEventCountTable == null) {
                FileWriterObject.logger.log(Level.INFO, "dcEventCountTable is null");
            }
        }
    }

    /**
     * Flushes every table seen so far, whatever its buffer size; process skips empty lists.
     */
    private void processAllTables() {
        final Enumeration<String> enumeration = this.filePropTable.keys();
        while (enumeration.hasMoreElements()) {
            final String tableName = enumeration.nextElement();
            this.process(tableName);
        }
    }

    /**
     * Together with run, this writes any rows below the 1000-row threshold within about 5 seconds.
     */
    public void checkAndProcess() {
        this.waitForUpdate(5000L);
        this.processAllTables();
    }

    @Override
    public void run() {
        try {
            // An exception escaping a cycle ends the loop and the thread.
            while (!this.shutDown) {
                this.checkAndProcess();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    static {
        // Static initializers run in textual order when the class is loaded, so logger is set
        // before any method can use it.
        FileWriterObject.logger = Logger.getLogger(FileWriterObject.class.getName());
    }
}
