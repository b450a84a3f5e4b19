/*
 * Holds SQL Server monitoring queries as Java strings and hands out the right set for a named
 * group and a server major version. A static initializer fills the lookup maps once, when the
 * class loads: query key to SQL text, group name to a comma-separated list of query keys, group
 * name to the version suffixes it has variants for, group name to a default selected flag, and
 * group name to a result column for the two groups whose SQL carries a [#####] token. The
 * initializer then copies the selection map, in sorted key order, into a JSON array of Group and
 * IsSelected objects. getMssqlQueries uses the group and version maps to pick a key suffix,
 * appends it to each key the group lists, and returns the matching SQL texts in list order.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.logging.AMLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static. The maps are public and mutable, and getMssqlQueries reads them on every
 * call, so a put made anywhere else changes its results for every later caller.
 */
public class MSSQLQueryConstants {

	/**
	 * Maps each query key to its SQL text. Unsuffixed keys hold the default text. Keys ending in
	 * _2005, _2008 or _2012 hold the variant that getMssqlQueries picks for lower server major
	 * versions. Several variant keys hold another key's text, copied with allQueries.get while the
	 * static block runs.
	 */
	public static HashMap<String,String>allQueries = new HashMap<String,String>();
	
	/**
	 * Maps each group name to the query keys that make up the group, joined by bare commas,
	 * because getMssqlQueries splits on a comma and appends the version suffix to each piece. The
	 * order here is the order of the returned list; for example, Buffer Manager yields
	 * BUFFER_MANAGER_1, _2 and _3 in that order.
	 */
	public static HashMap<String,String>groupQueries = new HashMap<String,String>();
	
	/**
	 * Maps a group name to the suffix years the group has variants for. A group absent from this
	 * map always gets its unsuffixed keys. The test is String.contains, so the order inside the
	 * value does not matter; getMssqlQueries checks 2005, then 2008, then 2012.
	 */
	public static HashMap<String,String>groupVersion = new HashMap<String,String>();
	
	/**
	 * Maps each group name to whether it starts selected; only Monitor Information is true.
	 * Because this is a TreeMap, the names are kept in natural String order, and that order
	 * carries over to mssqlGroups.
	 */
	public static Map<String,Boolean>mssqlGroupsToSelect=new TreeMap<String,Boolean>();
	
	/**
	 * Holds one JSON object with keys Group and IsSelected for each entry of mssqlGroupsToSelect,
	 * in that map's sorted order. The array is filled once, at the end of the static block, so
	 * later changes to mssqlGroupsToSelect do not appear in it.
	 */
	public static JSONArray mssqlGroups = new JSONArray();
	
	/**
	 * Pairs the two groups whose SQL contains the literal [#####] token with a column name. Each
	 * name matches a column of that group's first query: REPLICATION_1 selects name, and
	 * DATABASE_MIRRORING_1 selects dbname.
	 */
	public static HashMap<String,String>replacableKeys = new HashMap<String,String>();
	
	
	static {
		// Entries are put in source order, and some later entries copy earlier ones by key. A key
		// must therefore be put before any entry that copies it; otherwise allQueries.get returns
		// null and that null is stored as the query. This first query reads server properties and
		// returns IsHadrEnabled under the alias IsHAG.
		allQueries.put("MONITOR_INFORMATION", "select SERVERPROPERTY('ProductVersion') as ProductVersion, SERVERPROPERTY ('Edition') as Edition, SERVERPROPERTY ('Collation') as SQLCollation, SERVERPROPERTY('ProcessID') as ProcessID, SERVERPROPERTY('ProductLevel') as ProductLevel, SERVERPROPERTY('ResourceVersion') as ResourceVersion, SERVERPROPERTY('InstanceName') as InstanceName, SERVERPROPERTY('ServerName') as ServerName, SERVERPROPERTY('IsClustered') as IsClustered,SERVERPROPERTY('IsHadrEnabled') as IsHAG, SERVERPROPERTY('ComputerNamePhysicalNetBIOS') as ComputerNamePhysicalNetBIOS, SERVERPROPERTY('MachineName') as MachineName");
		// Returns uptime in seconds since sqlserver_start_time; a start 3,600 seconds ago gives
		// 3600. The start time itself is aliased as login_time, so the column names match the
		// _2005 variant.
		allQueries.put("ADVANCED_QUERY_1", "select DATEDIFF(ss,sqlserver_start_time,getdate()) as uptime,sqlserver_start_time as login_time from sys.dm_os_sys_info");
		// Lists databases that are flagged as a distributor or are literally named distribution.
		// REPLICATION_1 holds the same text as a separate literal, so an edit here does not reach
		// it.
		allQueries.put("ADVANCED_QUERY_2", "select name from sys.databases where is_distributor=1 or name='distribution'");
		// Returns the same uptime and login_time columns, taken from the login time of the session
		// with spid 1 in master..sysprocesses rather than from sys.dm_os_sys_info.
		allQueries.put("ADVANCED_QUERY_1_2005", "SELECT datediff(ss, login_time, getdate()) as uptime,login_time FROM master..sysprocesses WHERE spid = 1");
		allQueries.put("ADVANCED_QUERY_2_2005", "select name from master..sysdatabases where category=16 or name='distribution'");
		// The _2008 pair of Advanced Query reuses the sysprocesses uptime query for the first key
		// and the sys.databases distributor query for the second. With groupVersion 2005,2008,
		// major version 8 gets the _2005 pair, 9 gets this pair, and 10 or above gets the
		// unsuffixed pair.
		allQueries.put("ADVANCED_QUERY_1_2008", allQueries.get("ADVANCED_QUERY_1_2005"));
		// Both copies store the text the source key holds at this moment, so a later put under
		// ADVANCED_QUERY_2 or ADVANCED_QUERY_1_2005 does not carry over.
		allQueries.put("ADVANCED_QUERY_2_2008", allQueries.get("ADVANCED_QUERY_2"));
		// Computes the buffer cache hit ratio as a percentage by dividing the ratio counter by its
		// base counter, joined on the same object name. Multiplying by 1.0 keeps T-SQL from doing
		// integer division, and a zero base gives 0 instead of a divide error. For example, a
		// value of 950 and a base of 1000 give 950*1.0/1000*100.0 = 95.0.
		allQueries.put("BUFFER_MANAGER_1", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM sys.dm_os_performance_counters  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM sys.dm_os_performance_counters WHERE counter_name = 'Buffer cache hit ratio base' AND OBJECT_NAME like '%:Buffer Manager%') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Buffer cache hit ratio' AND a.OBJECT_NAME like '%:Buffer Manager%'");
		// Returns raw counter values for a fixed list of names. RTRIM is needed because
		// counter_name is padded with trailing spaces, so an untrimmed IN list would not match.
		// Rows whose cntr_type is one of the two listed codes are left out. CONNECTION_1 holds
		// identical text as a separate literal.
		allQueries.put("BUFFER_MANAGER_2", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from sys.dm_os_performance_counters where RTRIM(counter_name) in ('Page lookups/sec','Page Requests/sec','Page reads/sec','Page writes/sec','User Connections','Logins/sec','Logouts/sec','Latch Waits/sec','Average Latch Wait Time','Average Latch Wait Time (ms)','Total Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Memory Grants Pending','Memory Grants Outstanding','Lock Memory (KB)','Connection Memory (KB)','Granted Workspace Memory (KB)','Batch Requests/sec','SQL Compilations/sec','SQL Re-Compilations/sec','Auto-Param Attempts/sec','Failed Auto-Params/sec','Index Searches/sec','Safe Auto-Params/sec','Scan Point Revalidations/sec','Table Lock Escalations/sec','Unsafe Auto-Params/sec','Workfiles Created/sec','Worktables Created/sec','FreeSpace Scans/sec','Lazy writes/sec','Full Scans/sec','Range Scans/sec','Probe Scans/sec')  and cntr_type not in (1073939459,1073939712)");
		// Returns the plan cache hit ratio for the _Total instance, using the same ratio-over-base
		// join, 1.0 multiplier and zero guard as the buffer cache query.
		allQueries.put("BUFFER_MANAGER_3", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM sys.dm_os_performance_counters  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM sys.dm_os_performance_counters WHERE counter_name = 'Cache Hit Ratio Base' AND OBJECT_NAME like '%:Plan Cache%' and instance_name='_Total') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Cache Hit Ratio' AND a.OBJECT_NAME like '%:Plan Cache%'  and a.instance_name='_Total'");
		// The _2008 variants of the Buffer Manager and Cache and Lock groups repeat the unsuffixed
		// queries against master..sysperfinfo instead of sys.dm_os_performance_counters. The
		// column list and arithmetic are the same, so callers read the same result columns.
		allQueries.put("BUFFER_MANAGER_1_2008","SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM master..sysperfinfo  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM master..sysperfinfo WHERE counter_name = 'Buffer cache hit ratio base' AND OBJECT_NAME like '%:Buffer Manager%') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Buffer cache hit ratio' AND a.OBJECT_NAME like '%:Buffer Manager%'");
		allQueries.put("BUFFER_MANAGER_2_2008", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from master..sysperfinfo where RTRIM(counter_name) in ('Page lookups/sec','Page Requests/sec','Page reads/sec','Page writes/sec','User Connections','Logins/sec','Logouts/sec','Latch Waits/sec','Average Latch Wait Time','Average Latch Wait Time (ms)','Total Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Memory Grants Pending','Memory Grants Outstanding','Lock Memory (KB)','Connection Memory (KB)','Granted Workspace Memory (KB)','Batch Requests/sec','SQL Compilations/sec','SQL Re-Compilations/sec','Auto-Param Attempts/sec','Failed Auto-Params/sec','Index Searches/sec','Safe Auto-Params/sec','Scan Point Revalidations/sec','Table Lock Escalations/sec','Unsafe Auto-Params/sec','Workfiles Created/sec','Worktables Created/sec','FreeSpace Scans/sec','Lazy writes/sec','Full Scans/sec','Range Scans/sec','Probe Scans/sec')  and cntr_type not in (1073939459,1073939712)");
		allQueries.put("BUFFER_MANAGER_3_2008", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM  master..sysperfinfo  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM master..sysperfinfo WHERE counter_name = 'Cache Hit Ratio Base' AND OBJECT_NAME like '%:Plan Cache%' and instance_name='_Total') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Cache Hit Ratio' AND a.OBJECT_NAME like '%:Plan Cache%' and a.instance_name='_Total'");
		// Returns lock and cache counters for the _Total instance only, filtered by trimmed
		// counter name and the same cntr_type exclusion used elsewhere.
		allQueries.put("CACHE_LOCK_1", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from sys.dm_os_performance_counters where instance_name='_Total' and RTRIM(counter_name) in ('Lock Requests/sec','Lock Waits/sec','Lock Timeouts/sec','Number of Deadlocks/sec','Average Wait Time (ms)','Cache Object Counts','Cache Pages','Cache Use Counts/sec','Cache Objects in use') and cntr_type not in (1073939459,1073939712)");
		// Returns the log cache hit ratio across all databases (the _Total instance of the
		// Databases object), using the ratio-over-base pattern with a zero base mapped to 0.
		allQueries.put("CACHE_LOCK_2", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM sys.dm_os_performance_counters  a JOIN  (SELECT cntr_value, OBJECT_NAME FROM sys.dm_os_performance_counters WHERE counter_name = 'Log Cache Hit Ratio Base' AND OBJECT_NAME like '%:Databases%' and instance_name='_Total') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Log Cache Hit Ratio' AND a.OBJECT_NAME like '%:Databases%' and a.instance_name='_Total'");
		// Sums the raw base and ratio counters by counter name across the Locks and Cache Manager
		// objects for _Total. The summed column has no alias, so readers must take it by position.
		allQueries.put("CACHE_LOCK_3","select counter_name ,sum(cntr_value) from sys.dm_os_performance_counters where (object_name like '%:Locks%' or object_name like '%:Cache Manager%') and counter_name in ('Average Wait Time Base','Cache Hit Ratio','Cache Hit Ratio Base') and instance_name='_Total' group by counter_name");
		allQueries.put("CACHE_LOCK_1_2008", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from master..sysperfinfo where instance_name='_Total' and RTRIM(counter_name) in ('Lock Requests/sec','Lock Waits/sec','Lock Timeouts/sec','Number of Deadlocks/sec','Average Wait Time (ms)','Cache Object Counts','Cache Pages','Cache Use Counts/sec','Cache Objects in use') and cntr_type not in (1073939459,1073939712)");
		allQueries.put("CACHE_LOCK_2_2008", "SELECT  a.object_name,a.counter_name,a.instance_name,a.cntr_type,'value'= CASE b.cntr_value WHEN 0 THEN 0 ELSE (a.cntr_value * 1.0 / b.cntr_value) * 100.0 END FROM master..sysperfinfo a JOIN  (SELECT cntr_value, OBJECT_NAME FROM master..sysperfinfo WHERE counter_name = 'Log Cache Hit Ratio Base' AND OBJECT_NAME like '%:Databases%' and instance_name='_Total') b ON  a.OBJECT_NAME = b.OBJECT_NAME WHERE a.counter_name = 'Log Cache Hit Ratio' AND a.OBJECT_NAME like '%:Databases%' and a.instance_name='_Total'");
		// Unlike the unsuffixed query, this variant reads sysperfinfo without the master.. prefix
		// and keeps the rows whose instance_name is not _Total before summing.
		allQueries.put("CACHE_LOCK_3_2008","select counter_name ,sum(cntr_value) from sysperfinfo where (object_name like '%:Locks%' or object_name like '%:Cache Manager%')  and counter_name in ('Average Wait Time Base','Cache Hit Ratio','Cache Hit Ratio Base') and instance_name!='_Total' group by counter_name");
		// Returns the top 10 statements by average CPU time. The inner TOP 10 ranks
		// sys.dm_exec_query_stats before the CROSS APPLY, so the text and plan lookups run on ten
		// rows only. Times there are in microseconds, hence the /1000 to milliseconds:
		// total_worker_time 4,000,000 over 8 runs gives 4,000,000/(8*1000) = 500. The statement is
		// cut from the batch using byte offsets halved to characters, plus one for the 1-based
		// SUBSTRING. An end offset of -1 means the end of the text; offsets 100 and 300 give
		// SUBSTRING(text, 51, 101).
		allQueries.put("TOP_QUERIES_CPU","SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'AvgExeTime', 'AverageCPUused' = total_worker_time / (qs.execution_count*1000), 'TotalCPUused' = total_worker_time/1000, 'Executioncount' = qs.execution_count, 'IndividualQuery' = SUBSTRING (qt.text, (qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END -qs.statement_start_offset)/2)+1), 'ParentQuery' = qt.text, 'DatabaseName' =COALESCE(DB_NAME(qt.dbid), DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time FROM (SELECT TOP 10 * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY total_worker_time / execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is NOT NULL ORDER BY 'AverageCPUused'");
		// Ranks the top 10 by average logical IO, meaning reads plus writes per execution; 9,000
		// reads and 1,000 writes over 10 runs give 1000. DatabaseName falls back in order: the
		// text's own dbid, then the plan's dbid attribute with * appended, then the word Resource.
		// WHERE attribute = 'dbid' keeps a single plan attribute row per statement.
		allQueries.put("TOP_QUERIES_IO","SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME','AverageIO' = (total_logical_reads + total_logical_writes) / qs.execution_count,'TotalIO' = (total_logical_reads + total_logical_writes),'Executioncount' = qs.execution_count,'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'ParentQuery' = qt.text,'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time FROM (SELECT TOP 10 * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY (total_logical_reads + total_logical_writes) / execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is NOT NULL ORDER BY [AverageIO] DESC");
		// Ranks the top 10 by average CLR time. Statements with zero total_clr_time are dropped.
		// DatabaseName uses only the text's dbid, so it can be NULL where the other top-query
		// lists would fall back.
		allQueries.put("TOP_QUERIES_CLR","SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME','AverageCLRTime' = total_clr_time / (execution_count*1000) ,'TotalCLRTime' = total_clr_time/1000 ,'Executioncount'= qs.execution_count ,'IndividualQuery'= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1,((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2   ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'ParentQuery' = qt.text ,'DatabaseName' = DB_NAME(qt.dbid),qs.last_execution_time FROM (SELECT TOP 10 * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY total_clr_time / execution_count DESC) as qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt WHERE total_clr_time <> 0 and qt.text is NOT NULL ORDER BY 'AverageCLRTime' DESC");
		// Ranks the top 10 by average elapsed time and adds min and max elapsed time and logical
		// IO. The statement text comes from a correlated subquery on sys.dm_exec_sql_text rather
		// than from the joined qt. object_name tries OBJECT_NAME in the current database, then in
		// the text's own database, then falls back to an empty string.
		allQueries.put("TOP_SLOW_QUERIES","SELECT TOP 10 creation_time,last_execution_time,(total_elapsed_time/execution_count)/1000 AS 'Avg Exec Time in ms', max_elapsed_time/1000 AS 'MaxExecTime in ms' , min_elapsed_time/1000 AS 'MinExecTime in ms' , (total_worker_time/execution_count)/1000 AS 'Avg CPU Time in ms', qs.execution_count AS 'NumberOfExecs' , (total_logical_writes+total_logical_reads)/execution_count AS 'Avg Logical IOs' , max_logical_reads AS 'MaxLogicalReads' , min_logical_reads AS 'MinLogicalReads' , max_logical_writes AS 'MaxLogicalWrites' , min_logical_writes AS 'MinLogicalWrites',(SELECT SUBSTRING(text,(statement_start_offset/2)+1,((CASE WHEN statement_end_offset = -1 then LEN(CONVERT(nvarchar(max), text)) * 2 ELSE statement_end_offset end -statement_start_offset)/2 )+1) FROM sys.dm_exec_sql_text(sql_handle) ) AS 'query_text','DatabaseName' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time,COALESCE(OBJECT_NAME(qt.objectid),OBJECT_NAME(qt.objectid,qt.dbid),'') as object_name FROM (SELECT TOP 10 * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY total_elapsed_time / execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is not NULL ORDER BY 'Avg Exec Time in ms' DESC");
		// Ranks the top 10 by execution count. AVGEXETIME is the average elapsed time in
		// milliseconds; 30,000,000 microseconds over 60 runs gives 500.
		allQueries.put("MOST_FREQUENT_QUERIES","SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME','Executioncount' = execution_count ,'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'ParentQuery' = qt.text ,'DatabaseName' = COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time FROM (SELECT TOP 10 * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is NOT NULL ORDER BY 'Executioncount' DESC");
		// Ranks by elapsed time minus CPU time per execution and reports it as time blocked. For
		// example, elapsed 2,000,000 and worker 500,000 microseconds over 3 runs give
		// AverageTimeBlocked 1,500,000/3,000 = 500 and TotalTimeBlocked 1500.
		allQueries.put("MOST_BLOCKED_QUERIES","SELECT TOP 10 (total_elapsed_time/execution_count)/1000 AS 'AVGEXETIME','AverageTimeBlocked' = (total_elapsed_time - total_worker_time) / (qs.execution_count*1000) ,'TotalTimeBlocked' = (total_elapsed_time - total_worker_time)/1000 ,'Executioncount' = qs.execution_count ,'IndividualQuery' = SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1 THEN LEN(CONVERT(NVARCHAR(MAX), qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'ParentQuery' = qt.text ,'DatabaseName' =  COALESCE(DB_NAME(qt.dbid),DB_NAME(CAST(pa.value as int))+'*','Resource'),qs.last_execution_time FROM (SELECT TOP 10 * FROM sys.dm_exec_query_stats WITH(NOLOCK) ORDER BY (total_elapsed_time - total_worker_time) / execution_count DESC) qs CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) as qt OUTER APPLY sys.dm_exec_plan_attributes(plan_handle) pa WHERE attribute = 'dbid' and qt.text is NOT NULL ORDER BY 'AverageTimeBlocked' DESC");
		// Takes the 10 cached plans with the lowest use counts first, then joins their query
		// stats. Grouping by text, offsets, cache object type and dbid folds several stats rows
		// for one statement into one row, which is why the time, use count and last execution time
		// are wrapped in MAX. DatabaseName appends * to the text's database name.
		allQueries.put("TOP_QUERIES_LOWEST_PLAN_REUSE","SELECT TOP 10  MAX((total_elapsed_time/execution_count)/1000) AS 'AVGEXETIME','Planusage' = MAX(cp.usecounts) ,'IndividualQuery'= SUBSTRING (qt.text,(qs.statement_start_offset/2)+1, ((CASE WHEN qs.statement_end_offset = -1  THEN LEN(CONVERT(NVARCHAR(MAX),qt.text)) * 2 ELSE qs.statement_end_offset END - qs.statement_start_offset)/2)+1) ,'ParentQuery' = qt.text ,'DatabaseName' = (DB_NAME(qt.dbid)+'*')  ,cp.cacheobjtype,MAX(qs.last_execution_time) as last_execution_time FROM (select top 10  usecounts,plan_handle,cacheobjtype from sys.dm_exec_cached_plans order by usecounts asc) cp  INNER JOIN sys.dm_exec_query_stats qs on qs.plan_handle=cp.plan_handle CROSS APPLY sys.dm_exec_sql_text(qs.sql_handle) AS qt where qt.text is NOT NULL group by qt.text,qs.statement_start_offset,qs.statement_end_offset,cp.cacheobjtype,qt.dbid ORDER BY 'Planusage' ASC");
		// Ranks missing-index suggestions by avg_total_user_cost * avg_user_impact * (user_seeks +
		// user_scans), rounded to a whole number. For example, cost 2.5, impact 40, and 60 seeks
		// plus 40 scans give 2.5*40*100 = 10000.
		allQueries.put("COST_MISSING_INDEXES","SELECT  TOP 10 'TotalCost'  = ROUND(avg_total_user_cost * avg_user_impact * (user_seeks + user_scans),0) , avg_user_impact , 'TableName' = statement  , 'EqualityUsage' = equality_columns , 'InequalityUsage' = inequality_columns , 'IncludeCloumns' = included_columns FROM  sys.dm_db_missing_index_groups g INNER JOIN    sys.dm_db_missing_index_group_stats s  ON s.group_handle = g.index_group_handle  INNER JOIN    sys.dm_db_missing_index_details d   ON d.index_handle = g.index_handle ORDER BY 'TotalCost' DESC");
		// Groups memory clerks by type and returns the top 10 by pages_kb. Here both SPA Mem and
		// MPA Mem sum pages_kb, while the _2012 variant fills them from single_pages_kb and
		// multi_pages_kb. The aliases are the same, so callers get one column set either way.
		allQueries.put("COMPONENTS_MEMORY_USAGE","SELECT top 10 type,SUM(pages_kb) as 'SPA Mem',SUM(pages_kb)as 'MPA Mem',SUM(virtual_memory_reserved_kb)as 'VMR',SUM(virtual_memory_committed_kb)as 'VMC',SUM(awe_allocated_kb)as 'AWE',SUM(shared_memory_reserved_kb)as 'SMR',SUM(shared_memory_committed_kb)as 'SMC' FROM sys.dm_os_memory_clerks GROUP BY type ORDER BY SUM(pages_kb) DESC");
		// Because this group's groupVersion is 2012, this variant is picked for any major version
		// below 11, such as 10; version 11 and above gets the pages_kb query.
		allQueries.put("COMPONENTS_MEMORY_USAGE_2012","SELECT top 10 type,SUM(single_pages_kb) as 'SPA Mem',SUM(multi_pages_kb)as 'MPA Mem',SUM(virtual_memory_reserved_kb)as 'VMR',SUM(virtual_memory_committed_kb)as 'VMC',SUM(awe_allocated_kb)as 'AWE',SUM(shared_memory_reserved_kb)as 'SMR',SUM(shared_memory_committed_kb)as 'SMC' FROM sys.dm_os_memory_clerks GROUP BY type ORDER BY SUM(single_pages_kb) DESC");
		// Returns the distributor database names in a column called name, which is the column
		// replacableKeys lists for this group.
		allQueries.put("REPLICATION_1", "select name from sys.databases where is_distributor=1 or name='distribution'");
		// The WHERE keeps monitor rows whose time_stamp equals the maximum time_stamp of some
		// publication. The LEFT JOINs to monitor data and distribution history attach agent status
		// and latency. Every table is qualified with the [#####] database token.
		allQueries.put("REPLICATION_2", "SELECT distinct md.publication_id,mp.publication, mp.publisher_db, md.publication_type,status,avg_latency,worst_latency,warning,md.agent_id,md.isagentrunningnow FROM [#####].dbo.MSpublications mp left join [#####].dbo.MSreplication_monitordata md on md.publication_id=mp.publication_id left join [#####].dbo.MSdistribution_history mdh on mdh.agent_id=md.agent_id where time_stamp in (select max(time_stamp) from [#####].dbo.MSreplication_monitordata group by publication_id)");
		// Returns per-subscription status. ExpirationStatus compares the hours since last_distsync
		// with the publication's retention. Retention 0 is Good; hours up to the threshold
		// percentage of retention are Good; hours below retention are Expiring Soon; hours at or
		// above retention are Expired. For example, retention 72 and threshold 80 give a cutoff of
		// CAST(0.8*72 AS INT) = 57, so 40 hours is Good, 60 is Expiring Soon and 72 is Expired.
		// Performance is NULL when the threshold or current latency is NULL. Anonymous
		// subscriptions and virtual subscriber databases are filtered out.
		allQueries.put("REPLICATION_3", "SELECT DISTINCT 'PublicationID'=md.publication_id,'AgentID'=md.agent_id,md.status,md.publication_type,'RunningStatus' = CASE WHEN md.status = 1 OR md.status=2  THEN 'Not Running'  WHEN md.status = 3 OR md.status=4 THEN 'Running' WHEN md.status = 5 THEN 'Retrying failed command' ELSE 'Not Synchronizing' END ,'Publisher'=md.[publisher] ,'PublicationName'=md.[publication] ,'PublisherDB'=da.[publisher_db],'Subscriber'=CASE WHEN da.[anonymous_subid] IS NOT NULL THEN UPPER(da.[subscriber_name]) ELSE UPPER (s.[name]) END ,'SubscriberDB'=da.[subscriber_db],'SubscriptionType'=CASE da.subscription_type WHEN '0' THEN 'Push' WHEN '1' THEN 'Pull' WHEN '2' THEN 'Anonymous' ELSE CAST(da.[subscription_type] AS [varchar](64)) END,'DistributionDB'=md.distdb,'Last Synchronization'=md.last_distsync,'Delivery Rate' =NULL,'Duration' =NULL,'Conn Type' ='','Days Behind' ='','ExpirationStatus' = CASE WHEN ms.[retention]=0 THEN 'Good' WHEN (DATEDIFF(hh,md.last_distsync,getdate()) <= CAST((CAST(pt.[value] AS DECIMAL)/100)* ms.[retention] AS INT)) THEN 'Good' WHEN (DATEDIFF(hh,md.last_distsync,getdate()) < ms.[retention]) THEN 'Expiring Soon' WHEN (DATEDIFF(hh,md.last_distsync,getdate()) >= ms.[retention]) THEN 'Expired' ELSE '-' END,'CurrentLatency'=md.[cur_latency] ,'Performance'=CASE WHEN pt.value IS NULL THEN NULL WHEN md.cur_latency IS NULL THEN NULL WHEN pt.value='0' then 'Excellent' WHEN md.cur_latency=0 then 'Excellent' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<34 THEN 'Excellent' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<59 THEN 'Good' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<84 THEN 'Fair' WHEN ((convert(int,pt.value)/100)*md.cur_latency)<99 THEN 'Poor' WHEN ((convert(int,pt.value)/100)*md.cur_latency)>100 THEN 'Critical' END, 'MergeRunDuration'=md.mergelatestsessionrunduration, 'MergeRunSpeed'=md.mergelatestsessionrunspeed FROM [#####].dbo.[MSdistribution_agents] da left join (select runstatus,agent_id,start_time from [#####].dbo.MSdistribution_history where time in (select max(time) from [#####].dbo.MSdistribution_history group by agent_id)) dh1 on da.id=dh1.agent_id JOIN [#####].dbo.[MSreplication_monitordata] md ON [md].[job_id] = da.[job_id] JOIN [#####].dbo.MSpublications ms ON ms.publication_id=md.publication_id JOIN [master].[sys].[servers] s ON s.[server_id] = da.[subscriber_id] JOIN [#####].dbo.[MSpublicationthresholds] pt ON md.publication_id = pt.publication_id  AND pt.metric_id=1 WHERE da.[subscriber_db] <> 'virtual' AND da.[anonymous_subid] IS NULL");
		// Returns snapshot agents with each agent's latest history row; the timestamp IS NULL
		// branch keeps agents that have no history at all. Any runstatus outside 1 to 5, including
		// the NULL of an agent with no history, reads Failed.
		allQueries.put("REPLICATION_4", "select ssa.id as agent_id, 'Snapshot' as [Agent], ssa.name as [Agent name],ssa.publication,ssa.publisher_db as [Publisher Database],case when ssh.runstatus='1' then 'Started' when ssh.runstatus='2' then 'Succeeded' when ssh.runstatus='3' then 'In progress' when ssh.runstatus='4' then 'Idle' when ssh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database],ssh.start_time as [Last Start Time], 'Duration' = ssh.duration, ssh.comments as [Last Action],ssh.delivery_rate as [Delivery Rate],md.cur_latency as [Delivery Latency],ssh.delivered_transactions as [#Trans], ssh.delivered_commands as [#Cmds], '' as [Avg.#Cmds] from [#####].dbo.MSsnapshot_agents ssa left join [#####].dbo.MSsnapshot_history ssh on ssa.id=ssh.agent_id left join [#####].dbo.MSreplication_monitordata md on md.job_id=ssa.job_id where    ssh.timestamp in (select MAX(timestamp) from [#####].dbo.MSsnapshot_history group by agent_id) or ssh.timestamp is null");
		// Returns log reader agents with the same latest-history-or-none filter and status wording
		// as the snapshot query. The publication is reached through the transaction sequence
		// number, then subscriptions, then publications, and DISTINCT collapses the duplicate rows
		// those joins can produce.
		allQueries.put("REPLICATION_5", "select distinct lra.id as agent_id, 'Log Reader' as [Agent], lra.name as [Agent name],mp.publication,lra.publisher_db as [Publisher Database], case when lrh.runstatus='1' then 'Started' when lrh.runstatus='2' then 'Succeeded' when lrh.runstatus='3' then 'In progress' when lrh.runstatus='4' then 'Idle' when lrh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database],lrh.start_time as [Last Start Time],'Duration' = lrh.[duration],lrh.comments as [Last Action],lrh.delivery_rate as [Delivery Rate], lrh.delivery_latency as [Delivery Latency],lrh.delivered_transactions as [#Trans],lrh.delivered_commands as [#Cmds], lrh.average_commands as [Avg.#Cmds] from [#####].dbo.MSlogreader_agents lra left join [#####].dbo.MSlogreader_history lrh on lra.id=lrh.agent_id left JOIN [#####].dbo.MSrepl_transactions mrt on mrt.xact_seqno=lrh.xact_seqno left join [#####].dbo.MSsubscriptions ms on ms.publisher_database_id=mrt.publisher_database_id left join [#####].dbo.MSpublications mp on mp.publication_id=ms.publication_id left join [#####].dbo.MSreplication_monitordata md on md.job_id=lra.job_id where lrh.timestamp in  (select MAX(timestamp) from [#####].dbo.MSlogreader_history group by agent_id)  or lrh.timestamp is null");
		// Returns queue reader agents with the same latest-history-or-none filter. Avg.#Cmds is
		// NULL when either count is NULL and 0 when no transactions were processed.
		allQueries.put("REPLICATION_6", "select DISTINCT qra.id as agent_id, 'QReader' as [Agent], qra.name as [Agent name], mp.publication,mp.publisher_db, case when qrh.runstatus='1' then 'Started' when qrh.runstatus='2' then 'Succeeded' when qrh.runstatus='3' then 'In progress' when qrh.runstatus='4' then 'Idle' when qrh.runstatus='5' then 'Retrying' else 'Failed' end as [Status], md.distdb as [Distribution Database], qrh.start_time as [Last Start Time], 'Duration' = qrh.[duration], qrh.comments as [Last Action],qrh.delivery_rate as [Delivery Rate],md.cur_latency as [Delivery Latency], qrh.transactions_processed as [#Trans],qrh.commands_processed as [#Cmds], CASE WHEN qrh.transactions_processed IS NULL THEN NULL WHEN qrh.transactions_processed=0 THEN 0 WHEN qrh.commands_processed IS NULL THEN NULL WHEN qrh.transactions_processed=0 THEN 0 ELSE convert(int,(qrh.transactions_processed/qrh.commands_processed)) END as [Avg.#Cmds] from [#####].dbo.MSqreader_agents qra left join [#####].dbo.MSqreader_history qrh on qrh.agent_id=qra.id left join [#####].dbo.MSreplication_monitordata md on md.agent_id=qrh.agent_id left join [#####].dbo.MSpublications mp on mp.publication_id=md.publication_id where qrh.timestamp in (select MAX(timestamp) from [#####].dbo.MSqreader_history group by agent_id)  or qrh.timestamp is null");
		// For major versions below 9, the Replication group finds distribution databases through
		// master..sysdatabases category 16 instead of the is_distributor flag.
		allQueries.put("REPLICATION_1_2005", "select name from master..sysdatabases where category=16 or name='distribution'");
		// These five copies store the text their source keys hold at this point, so the _2005
		// Replication group differs from the unsuffixed group only in its first query.
		allQueries.put("REPLICATION_2_2005",allQueries.get("REPLICATION_2"));
		allQueries.put("REPLICATION_3_2005",allQueries.get("REPLICATION_3"));
		allQueries.put("REPLICATION_4_2005",allQueries.get("REPLICATION_4"));
		allQueries.put("REPLICATION_5_2005",allQueries.get("REPLICATION_5"));
		allQueries.put("REPLICATION_6_2005", allQueries.get("REPLICATION_6"));
		// Returns primary-side log shipping status; time is the number of minutes since the last
		// backup. The history join keeps the row whose log_time plus session_status equals the
		// agent's maximum log_time plus its maximum session_status. errormessage joins every error
		// message at or after that time with session_status 3 or more: FOR XML PATH('')
		// concatenates them, each with a leading space, and STUFF removes the first character, so
		// messages a and b give 'a b'.
		allQueries.put("LOGSHIPPING_1", "select mp.primary_id,mp.primary_server,mp.last_backup_date, mp.primary_database,DATEDIFF (minute,mp.last_backup_date,getDate()) as time,mp.last_backup_file,history.log_time,session_status,monitor_server,history.agent_type,errorlogtime=(Select max(log_time) from  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3),  errormessage=  STUFF(( SELECT ' '+ message as 'data()' FROM  msdb..log_shipping_monitor_error_detail where agent_id=mp.primary_id and log_time>=history.log_time and session_status>=3 FOR XML PATH('') ), 1, 1, '') from msdb..log_shipping_monitor_primary mp  left join msdb..log_shipping_primary_databases pdb on mp.primary_id =pdb.primary_id left outer join msdb..log_shipping_monitor_history_detail as history on mp.primary_id=history.agent_id and (history.log_time+history.session_status) in (select max(log_time)+max(session_status)  from msdb..log_shipping_monitor_history_detail where mp.primary_id=agent_id) order by mp.primary_database");
		// Returns secondary-side status. The history derived table keeps rows whose log_time
		// equals the latest log time of some agent and agent_type. CASE turns agent_type 1 rows
		// into copy_* columns and agent_type 2 rows into restore_* columns, and MAX per agent
		// folds them into one row. The error messages and latest error times are then looked up
		// for those copy and restore session ids, using the same FOR XML PATH and STUFF
		// concatenation as the primary query.
		allQueries.put("LOGSHIPPING_2", "select ms.secondary_id,secondary_database,secondary_server,ms.primary_database,ms.primary_server,monitor_server,ms.last_copied_file,last_restored_file,ms.last_copied_date,last_restored_date,last_restored_latency,DATEDIFF (minute,ms.last_copied_date,getDate()) as time_since_copy,DATEDIFF (minute,last_restored_date,getDate()) as time_since_restore,copied_status,copy_session_id,copy_logtime,restore_status,restore_session_id,restore_logtime ,restoreerrormessage = STUFF(( select ' ' + t.restore_error_msg as 'data()' from ( select case agent_type when 2 then message else null end as  restore_error_msg from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (restore_session_id) ) as t FOR XML PATH('') ), 1, 1, ''),copyerrormessage = STUFF(( select ' ' + t.copy_error_msg as 'data()' from ( select case agent_type when 1 then message else null end as  copy_error_msg from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and session_id in (copy_session_id) ) as t FOR XML PATH('') ), 1, 1, ''), copy_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=1 and session_id=copy_session_id),restore_errorlogtime = (select max(log_time) from msdb..log_shipping_monitor_error_detail where agent_id=ms.secondary_id and agent_type=2 and session_id=restore_session_id) from msdb..log_shipping_monitor_secondary ms left join  msdb..log_shipping_secondary secdetails on ms.secondary_id =secdetails.secondary_id left join (select t.agent_id,max(t.copied_status) as copied_status,max(t.copy_session_id) as copy_session_id,max(t.copy_logtime) as copy_logtime,max(t.restore_status) as restore_status,max(t.restore_session_id) as restore_session_id,max(t.restore_logtime) as restore_logtime from (select case agent_type when 1 then max(session_status) else null end as copied_status,case agent_type when 1 then session_id else null end as copy_session_id,case agent_type when 1 then max(log_time) else null end as copy_logtime,case agent_type when 2 then max(session_status) else null end as restore_status,case agent_type when 2 then session_id else null end as restore_session_id,case agent_type when 2 then max(log_time) else null end as restore_logtime,agent_id from msdb..log_shipping_monitor_history_detail  where log_time in (select max(log_time) from msdb..log_shipping_monitor_history_detail where agent_type in (1,2) group by agent_type,agent_id)  group by agent_id,agent_type,session_id  ) as t group by agent_id) history on ms.secondary_id=history.agent_id");
		// Returns the role of each log shipping pair on this server. The two full outer joins keep
		// databases seen only as primary or only as secondary, and each CASE takes whichever side
		// is not NULL. A database present in both monitor tables is labelled Monitor, with
		// @@SERVERNAME as monitor_server. One present only as primary is labelled Primary;
		// everything else is Secondary, with '-' as monitor_server.
		allQueries.put("LOGSHIPPING_3", "select distinct case when prim.primary_database= secd.primary_database then prim.primary_database when prim.primary_database is not null then prim.primary_database when secd.primary_database is not null then secd.primary_database end as primary_db,case when prim.primary_server is not null then prim.primary_server when secd.primary_server is not null then secd.primary_server end as primary_server,case when secd.secondary_database is not null then secd.secondary_database when secddetail.secondary_database is not null then secddetail.secondary_database end as secondary_db,case when secd.secondary_server is not null then secd.secondary_server when secddetail.secondary_server is not null then secddetail.secondary_server end as secondary_server, case when prim.primary_database is not null and secd.primary_database is not null then 'Monitor' when prim.primary_database is not null and secd.primary_database is null then 'Primary' else 'Secondary' end as Role,case when prim.primary_database is not null and secd.primary_database is not null then @@SERVERNAME else '-' end as monitor_server from msdb..log_shipping_monitor_primary prim full outer join  msdb..log_shipping_monitor_secondary secd on prim.primary_server=secd.primary_server and prim.primary_database=secd.primary_database full outer join msdb..log_shipping_primary_secondaries secddetail on secddetail.primary_id=prim.primary_id");
		// Lists databases from master..sysdatabases using DATABASEPROPERTYEX. version and crdate
		// are aliased as isactive and create_date, so the columns carry the names used by the
		// sys.databases variant. Its last column is category, where the _2005 variant returns
		// is_distributor.
		allQueries.put("DATABASE_1","select name, version as isactive, DATABASEPROPERTYEX(name,'Status') as state_desc, DATABASEPROPERTYEX(name,'recovery') as db_mode, crdate as create_date, cmptlevel as compatibility_level, DATABASEPROPERTYEX(name,'IsAutoShrink') as auto_shrink, case DATABASEPROPERTYEX(name,'IsTornPageDetectionEnabled') when 1 then 'TORN_PAGE_DETECTION' else 'NONE' end AS page_verify, DATABASEPROPERTYEX(name,'IsAutoCreateStatistics') as auto_create_stats,  DATABASEPROPERTYEX(name,'IsAutoUpdateStatistics') as auto_update_stats, category from master..sysdatabases");
		// Lists the files of the connection's current database, from dbo.sysfiles joined to
		// sys.database_files. size and SpaceUsed count 8 KB pages, so dividing by 128 gives MB;
		// 2560 pages give 20.00. Drive free and total bytes from sys.dm_os_volume_stats are
		// divided by 1024*1024 to give MB.
		allQueries.put("DATABASE_2","select type_desc,convert(decimal(12,2),round(a.size/128.000,2)) as total_file_size,convert(decimal(12,2),round(fileproperty(a.name,'SpaceUsed')/128.000,2)) as used_size,a.growth,a.maxsize,status,a.filename, available_bytes/(1024*1024) AS availableSpaceOnDrive, total_bytes/(1024*1024) AS totalSpaceOnDrive from dbo.sysfiles a join sys.database_files b on a.fileid=b.file_id CROSS APPLY sys.dm_os_volume_stats(DB_ID('master'),a.fileid)");
		// Returns per-database transaction and log counters. instance_name != '_Total' keeps one
		// row per database and drops the sum row.
		allQueries.put("DATABASE_3","SELECT object_name,counter_name,instance_name, cntr_value 'value' FROM sys.dm_os_performance_counters where RTRIM(counter_name) in ('Transactions/sec','Repl. Trans. Rate','Active Transactions','Log Cache Hit Ratio','Log Flushes/sec','Log Flush Waits/sec','Log Flush Wait Time','Bulk Copy Rows/sec','Bulk Copy Throughput/sec','Backup/Restore Throughput/sec','Log Cache Reads/sec') and instance_name!='_Total'");
		allQueries.put("DATABASE_1_2005","select name, collation_name as isactive, state_desc, recovery_model_desc as db_mode, create_date, compatibility_level, is_auto_shrink_on as auto_shrink, page_verify_option_desc as page_verify, is_auto_create_stats_on as auto_create_stats, is_auto_update_stats_on as auto_update_stats, is_distributor from sys.databases");
		// Lists files without sys.database_files or volume stats. groupid 0 becomes LOG, 1 becomes
		// ROWS, and any other groupid gives a NULL type_desc.
		allQueries.put("DATABASE_2_2005","select case when groupid=0 then 'LOG' when groupid=1 then 'ROWS' end as type_desc,convert(decimal(12,2),round(a.size/128.000,2)) as total_file_size,convert(decimal(12,2),round(fileproperty(a.name,'SpaceUsed')/128.000,2)) as used_size,a.growth,a.maxsize,status,a.filename from dbo.sysfiles a");
		allQueries.put("DATABASE_3_2005","SELECT object_name,counter_name,instance_name, cntr_value 'value' FROM master..sysperfinfo where RTRIM(counter_name) in ('Transactions/sec','Repl. Trans. Rate','Active Transactions','Log Cache Hit Ratio','Log Flushes/sec','Log Flush Waits/sec','Log Flush Wait Time','Bulk Copy Rows/sec','Bulk Copy Throughput/sec','Backup/Restore Throughput/sec','Log Cache Reads/sec') and instance_name!='_Total'");
		// With groupVersion 2005,2008,2012, the Database group resolves as follows. Major version
		// 8 gets the three _2005 queries. Version 9 gets the _2008 set: DATABASE_1,
		// DATABASE_2_2005 and DATABASE_3_2005. Version 10 gets the _2012 set: DATABASE_1,
		// DATABASE_2_2005 and DATABASE_3. Version 11 and above gets the three unsuffixed queries.
		allQueries.put("DATABASE_1_2008", allQueries.get("DATABASE_1"));
		allQueries.put("DATABASE_2_2008",allQueries.get("DATABASE_2_2005"));
		allQueries.put("DATABASE_3_2008",allQueries.get("DATABASE_3_2005"));
		allQueries.put("DATABASE_1_2012", allQueries.get("DATABASE_1"));
		allQueries.put("DATABASE_2_2012",allQueries.get("DATABASE_2_2005"));
		allQueries.put("DATABASE_3_2012",allQueries.get("DATABASE_3"));
		// Returns only databases that have a mirroring_guid. The witness name is returned twice,
		// once aliased as witnessconn. dbname is the column replacableKeys lists for this group.
		allQueries.put("DATABASE_MIRRORING_1", "select b.name as dbname,a.mirroring_safety_level_desc as mirroringsafetylevel,a.mirroring_partner_instance,a.mirroring_partner_name,a.mirroring_witness_name as witnessconn,a.mirroring_witness_name from sys.database_mirroring a join sys.databases b on a.database_id=b.database_id where mirroring_guid is not null");
		// Runs the msdb mirroring monitor procedure with the [#####] token as its first argument,
		// followed directly by the literal arguments 0 and 1.
		allQueries.put("DATABASE_MIRRORING_2", "exec msdb.dbo.sp_dbmmonitorresults[#####],0,1");
		// Returns mirroring counters. The self-join finds each counter's base row: the counter
		// name plus ' Base' or ' base', or the Worktables pair named explicitly. For the two
		// cntr_type codes in the CASE, the value is the counter divided by its base as FLOAT, with
		// a zero base giving 0; every other type returns the raw value. The left outer join keeps
		// counters that have no base row.
		allQueries.put("DATABASE_MIRRORING_3", "SELECT perf.object_name,perf.counter_name,perf.instance_name,perf.cntr_type,'value' = CASE perf.cntr_type WHEN 537003008 THEN CASE perfbase.cntr_value WHEN 0 THEN 0 ELSE CONVERT(FLOAT,perf.cntr_value) / perfbase.cntr_value END WHEN 537003264 THEN CASE perfbase.cntr_value WHEN 0 THEN 0 ELSE CONVERT(FLOAT,perf.cntr_value) / perfbase.cntr_value END ELSE perf.cntr_value END FROM sys.dm_os_performance_counters perf left outer join sys.dm_os_performance_counters perfbase on perf.object_name = perfbase.object_name AND perf.instance_name = perfbase.instance_name AND ((RTRIM(perf.counter_name) + N' Base' = perfbase.counter_name) OR (RTRIM(perf.counter_name) + N' base' = perfbase.counter_name) OR (perf.counter_name = N'Worktables From Cache Ratio' AND perfbase.counter_name = N'Worktables From Cache Base')) where perf.cntr_type not in (1073939459,1073939712) and RTRIM(perf.counter_name)!='Device Throughput Bytes/sec' and ((perf.object_name like '%:Database Mirroring%' and RTRIM(perf.counter_name) in ('Log Bytes Sent/sec','Log Send Queue KB','Transaction Delay','Redo Bytes/sec','Redo Queue KB','Transactions/sec')))");
		// The _2008 Mirroring set keeps the first two queries unchanged and swaps only the counter
		// query.
		allQueries.put("DATABASE_MIRRORING_1_2008", allQueries.get("DATABASE_MIRRORING_1"));
		allQueries.put("DATABASE_MIRRORING_2_2008", allQueries.get("DATABASE_MIRRORING_2"));
		// Runs the same counter query against master..sysperfinfo, used for major versions below
		// 10.
		allQueries.put("DATABASE_MIRRORING_3_2008", "SELECT perf.object_name,perf.counter_name,perf.instance_name,perf.cntr_type,'value' = CASE perf.cntr_type WHEN 537003008 THEN CASE perfbase.cntr_value WHEN 0 THEN 0 ELSE CONVERT(FLOAT,perf.cntr_value) / perfbase.cntr_value END WHEN 537003264 THEN CASE perfbase.cntr_value WHEN 0 THEN 0 ELSE CONVERT(FLOAT,perf.cntr_value) / perfbase.cntr_value END ELSE perf.cntr_value END FROM master..sysperfinfo perf left outer join master..sysperfinfo perfbase on perf.object_name = perfbase.object_name AND perf.instance_name = perfbase.instance_name AND ((RTRIM(perf.counter_name) + N' Base' = perfbase.counter_name) OR (RTRIM(perf.counter_name) + N' base' = perfbase.counter_name) OR (perf.counter_name = N'Worktables From Cache Ratio' AND perfbase.counter_name = N'Worktables From Cache Base')) where perf.cntr_type not in (1073939459,1073939712) and RTRIM(perf.counter_name)!='Device Throughput Bytes/sec' and ((perf.object_name like '%:Database Mirroring%' and RTRIM(perf.counter_name) in ('Log Bytes Sent/sec','Log Send Queue KB','Transaction Delay','Redo Bytes/sec','Redo Queue KB','Transactions/sec')))");
		// Returns the most recently updated statistics object on user tables. Stats matched by the
		// LIKE pattern and objects flagged IsMSShipped are skipped. STATS_DATE gives the update
		// time, and DATEDIFF gives its age in days.
		allQueries.put("DBCC_VLF_1","SELECT top (1) OBJECT_NAME(object_id) [TableName], name [IndexName], STATS_DATE(object_id, stats_id) [LASTDBCCINDEX], DATEDIFF(dd, STATS_DATE(object_id, stats_id), GETDATE()) [LASTDBCCINDEXAGE] FROM sys.stats WHERE name NOT LIKE '_WA%' AND STATS_DATE(object_id, stats_id) IS NOT NULL AND OBJECTPROPERTY(object_id, 'IsMSShipped') = 0 ORDER BY LASTDBCCINDEX desc");
		allQueries.put("DBCC_VLF_2","DBCC LOGINFO");
		// Returns one row per session with a non-empty host name. memusage counts 8 KB pages, so
		// multiplying by 8 gives KB; 25 becomes 200. A dbid of 0 shows as '-'. The OUTER APPLY on
		// the connection's most recent SQL handle adds the last statement text, and the LEFT JOIN
		// keeps sessions with no connection row, whose TEXT is NULL.
		allQueries.put("SESSION", "SELECT spid,rtrim(status) AS 'Status', SUSER_SNAME(sid) AS 'User',rtrim(hostname) AS 'Host', rtrim(program_name) AS 'Program',memusage*8 as memusage,cpu,physical_io,blocked,'Database'= CASE WHEN sysprocesses.dbid=0 THEN '-' ELSE DB_NAME(sysprocesses.dbid) END,cmd,last_batch,login_time,net_library,loginame,h.TEXT,waittime,lastwaittype,waitresource FROM master..sysprocesses LEFT OUTER JOIN  sys.dm_exec_connections dmexec ON dmexec.session_id = spid OUTER APPLY sys.dm_exec_sql_text(dmexec.most_recent_sql_handle) AS h where hostname!=''");
		// For major versions below 9, returns the same session columns read from sysprocesses
		// alone, without the statement text or wait columns.
		allQueries.put("SESSION_2005", "SELECT spid,rtrim(status) AS 'Status', SUSER_SNAME(sid) AS 'User',rtrim(hostname) AS 'Host', rtrim(program_name) AS 'Program',memusage*8 as memusage,cpu,physical_io,blocked,'Database'= CASE WHEN dbid=0 THEN '-' ELSE DB_NAME(dbid) END,cmd,last_batch,login_time,net_library,loginame FROM master..sysprocesses where hostname!=''");
		// Returns up to 1000 distinct lock rows and excludes the locks of the monitoring
		// connection itself through @@spid. The LEFT JOIN to sys.objects supplies names for object
		// locks and leaves ObjectID NULL when no object matches.
		allQueries.put("SQL_LOCK", "SELECT DISTINCT top 1000 req_spid,'Database' = CASE WHEN rsc_dbid = 0 THEN '-' ELSE DB_NAME(rsc_dbid) END,rsc_type,name AS 'ObjectID',req_mode,req_status FROM master..syslockinfo LEFT JOIN sys.objects ob on ob.object_id=rsc_objid WHERE req_spid <> @@spid ORDER BY req_spid");
		allQueries.put("CONNECTION_1", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from sys.dm_os_performance_counters where RTRIM(counter_name) in ('Page lookups/sec','Page Requests/sec','Page reads/sec','Page writes/sec','User Connections','Logins/sec','Logouts/sec','Latch Waits/sec','Average Latch Wait Time','Average Latch Wait Time (ms)','Total Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Memory Grants Pending','Memory Grants Outstanding','Lock Memory (KB)','Connection Memory (KB)','Granted Workspace Memory (KB)','Batch Requests/sec','SQL Compilations/sec','SQL Re-Compilations/sec','Auto-Param Attempts/sec','Failed Auto-Params/sec','Index Searches/sec','Safe Auto-Params/sec','Scan Point Revalidations/sec','Table Lock Escalations/sec','Unsafe Auto-Params/sec','Workfiles Created/sec','Worktables Created/sec','FreeSpace Scans/sec','Lazy writes/sec','Full Scans/sec','Range Scans/sec','Probe Scans/sec')  and cntr_type not in (1073939459,1073939712)");
		// Counts sessions per trimmed host name, skipping empty host names and sessions with dbid
		// 0.
		allQueries.put("CONNECTION_2", "SELECT rtrim(hostname) AS 'Host',count(*)   FROM master..sysprocesses LEFT OUTER JOIN  sys.dm_exec_connections dmexec ON dmexec.session_id = spid OUTER APPLY sys.dm_exec_sql_text(dmexec.most_recent_sql_handle) AS h where hostname!='' and sysprocesses.dbid!=0  group by rtrim(hostname)");
		// Counts connections per database and login; three sessions of one login in one database
		// give a single row with noofconnection 3.
		allQueries.put("CONNECTION_3", "select noofconnection, 'Database'= DB_NAME(dbid), loginame from (SELECT count(*) noofconnection,dbid,loginame FROM master..sysprocesses where hostname!='' and dbid!=0 group by dbid,loginame)a order by 'Database'");
		allQueries.put("CONNECTION_1_2005", "SELECT object_name,counter_name,instance_name,cntr_type,'value' = cntr_value from master..sysperfinfo where RTRIM(counter_name) in ('Page lookups/sec','Page Requests/sec','Page reads/sec','Page writes/sec','User Connections','Logins/sec','Logouts/sec','Latch Waits/sec','Average Latch Wait Time','Average Latch Wait Time (ms)','Total Server Memory (KB)','SQL Cache Memory (KB)','Optimizer Memory (KB)','Memory Grants Pending','Memory Grants Outstanding','Lock Memory (KB)','Connection Memory (KB)','Granted Workspace Memory (KB)','Batch Requests/sec','SQL Compilations/sec','SQL Re-Compilations/sec','Auto-Param Attempts/sec','Failed Auto-Params/sec','Index Searches/sec','Safe Auto-Params/sec','Scan Point Revalidations/sec','Table Lock Escalations/sec','Unsafe Auto-Params/sec','Workfiles Created/sec','Worktables Created/sec','FreeSpace Scans/sec','Lazy writes/sec','Full Scans/sec','Range Scans/sec','Probe Scans/sec')  and cntr_type not in (1073939459,1073939712)");
		// Unlike the unsuffixed query, this per-host count includes sessions with dbid 0.
		allQueries.put("CONNECTION_2_2005", "SELECT rtrim(hostname) AS 'Host' ,count(*) FROM master..sysprocesses where hostname!='' group by rtrim(hostname)");
		// With groupVersion 2005,2008, the Connection group resolves as follows. Major version 8
		// gets CONNECTION_1_2005 (sysperfinfo), CONNECTION_2_2005 and CONNECTION_3. Version 9 gets
		// CONNECTION_1_2005 again, with CONNECTION_2 and CONNECTION_3. Version 10 and above gets
		// the three unsuffixed queries.
		allQueries.put("CONNECTION_3_2005", allQueries.get("CONNECTION_3"));
		allQueries.put("CONNECTION_1_2008", allQueries.get("CONNECTION_1_2005"));
		allQueries.put("CONNECTION_2_2008", allQueries.get("CONNECTION_2"));
		allQueries.put("CONNECTION_3_2008", allQueries.get("CONNECTION_3"));
		// Returns server logins of the three listed types. The _2005 variant aliases its columns
		// to these same five names, so both return one column set.
		allQueries.put("USERS","select name,create_date,default_database_name,type_desc,is_disabled from sys.server_principals where type_desc in('WINDOWS_GROUP','WINDOWS_LOGIN','SQL_LOGIN')");
		// Rebuilds type_desc from the isntname, isntgroup and isntuser flags and returns
		// is_disabled as the string '0' for every row. The NOT IN list drops the named certificate
		// logins. A row with isntname 1 but neither the group nor the user flag gets a NULL
		// type_desc.
		allQueries.put("USERS_2005","SELECT name, createdate as create_date,dbname as default_database_name,CASE WHEN isntname=1 and isntgroup=1 then 'WINDOWS_GROUP' WHEN isntname=1 and isntuser=1 THEN 'WINDOWS_LOGIN' WHEN isntname=0 THEN 'SQL_LOGIN' END as type_desc,'0' as is_disabled From syslogins WHERE name not in ('##MS_AgentSigningCertificate##','##MS_PolicySigningCertificate##','##MS_SmoExtendedSigningCertificate##','##MS_SQLAuthenticatorCertificate##','##MS_SQLReplicationSigningCertificate##','##MS_SQLResourceSigningCertificate##') ORDER BY NAME");
		// Returns each availability group's name and its current primary replica, in name order.
		allQueries.put("AVAILABILITY_GROUPS", "SELECT ag.name, ags.primary_replica FROM  sys.availability_groups ag inner join sys.dm_hadr_availability_group_states  ags on ags.group_id=ag.group_id order by name");
		// Divides the replica send and receive byte counters by 1024 twice to give MB with two
		// decimals; 5,242,880 becomes 5.00. The _Total row is left out.
		allQueries.put("AVAILABILITY_REPLICA_1", "select object_name,instance_name, counter_name,cast((cntr_value/1024.0/1024.0) as decimal(10,2))as cntr_value from  sys.dm_os_performance_counters perf where perf.object_name like '% replica%'and perf.counter_name in ('Bytes Sent to Replica/sec','Bytes Received from Replica/sec') and perf.instance_name!='_Total'");
		allQueries.put("AVAILABILITY_REPLICA_2", "select g.name as agName,ar.replica_server_name,ar.failover_mode[failovermode], ar.availability_mode[Availabilitymode],la.synchronization_health[Sync_Health],la.connected_state[connection_status],la.operational_state[MemberState],la.role[role] from sys.availability_groups g inner join sys.availability_replicas     ar on g.group_id= ar.group_id inner join sys.dm_hadr_availability_replica_states la on g.group_id=la.group_id and ar.replica_id=la.replica_id order by replica_server_name");
		// Runs a multi-statement batch that measures a one-second change. It copies the three
		// counters for the databases in sys.dm_hadr_database_replica_states into #Perf_Counter,
		// waits one second, reads them again and reports ABS(second - first); readings of
		// 10,000,000 then 10,250,000 give 250,000. The batch takes at least one second. The temp
		// table is dropped only by the last statement, so an error before it leaves #Perf_Counter
		// in the session.
		allQueries.put("AVAILABILITY_DATABASE_1", "SELECT instance_name, cntr_value , counter_name INTO #Perf_Counter FROM sys.dm_os_performance_counters WHERE (object_name  LIKE '%:Databases%' OR object_name  LIKE '%:Database Replica%' ) AND counter_name in ( 'Log Bytes Received/sec','Redone Bytes/sec','Log Bytes Flushed/sec') and instance_name in (SELECT DB_NAME(database_id) from sys.dm_hadr_database_replica_states); WAITFOR DELAY '00:00:01'; SELECT t1.instance_name as name,t1.counter_name ,ABS(t2.cntr_value - t1.cntr_value) as CounterValueDif,t2.cntr_value from #Perf_Counter  as t1 JOIN (SELECT instance_name,cntr_value ,counter_name FROM sys.dm_os_performance_counters WHERE (object_name  LIKE '%:Databases%' OR object_name  LIKE '%:Database Replica%' ) AND counter_name in ( 'Log Bytes Received/sec','Redone Bytes/sec','Log Bytes Flushed/sec')) as t2 on t1.instance_name=t2.instance_name and t1.counter_name=t2.counter_name   order by t1.instance_name;drop table #Perf_Counter");
		// Returns health per database replica. Queue sizes and rates are divided by 1024.0 to
		// convert KB to MB; a log send queue of 2048 gives 2.0. The raw log_send_queue_size,
		// redo_queue_size and redo_rate are returned as well. is_failover_ready and is_suspended
		// are turned into text, and any other value becomes an empty string. DISTINCT removes
		// duplicates produced by the cluster-state join.
		allQueries.put("AVAILABILITY_DATABASE_2", "SELECT distinct DB_NAME(DRS.database_id) [DBNAME],AR.replica_server_name [REPLICANAME],AG.name [AGNAME],HARS.role_desc,drs.synchronization_state[SYNCHRONIZATION_STATE],drs.synchronization_health[SYNCHRONIZATION_HEALTH],CASE is_failover_ready   WHEN 0 THEN 'Data Loss' WHEN 1 THEN 'No Data Loss' ELSE '' END [FAILOVER_READINESS],CASE is_suspended WHEN 0 THEN 'Resumed' WHEN 1 THEN 'Suspended' ELSE ''END [DBSTATE],drs.log_send_queue_size/1024.0 as [LOGSEND_QUEUE],drs.redo_queue_size/1024.0 as [REDO_QUEUE],drs.log_send_rate / 1024.0 as [LOGSEND_RATE],drs.redo_rate/1024.0 as [REDO_RATE] ,drs.is_local[LOCALDB],DRS.log_send_queue_size,DRS.redo_queue_size,HARS.role_desc,DRS.redo_rate  as [REDORATE],DRS.last_commit_time as [LAST_COMMITTIME],DRS.group_id  FROM sys.availability_groups AG INNER JOIN  sys.dm_hadr_database_replica_states DRS ON DRS.group_id=AG.group_id INNER JOIN sys.availability_replicas AR ON DRS.replica_id = AR.replica_id and DRS.group_id = AR.group_id INNER JOIN sys.dm_hadr_availability_replica_states HARS ON AR.group_id = HARS.group_id AND AR.replica_id = HARS.replica_id JOIN sys.dm_hadr_database_replica_cluster_states DRCS on DRCS.replica_id=DRS.replica_id and DRS.group_database_id=DRCS.group_database_id");
		allQueries.put("CONFIGURATION", "select configuration_id,name,minimum,maximum,description,is_dynamic,value,value_in_use,is_advanced from sys.configurations");
		// For major versions below 9, rebuilds the option columns from syscurconfigs, which
		// supplies value_in_use, and sysconfigures, which supplies value, with names from
		// spt_values. This variant has no is_advanced column.
		allQueries.put("CONFIGURATION_2005", "SELECT configuration_id=number, name, minimum=low, maximum=high, description=c.comment, is_dynamic=c.status, value=c.value, value_in_use = r.value FROM master.dbo.syscurconfigs r, master.dbo.sysconfigures c left outer join master.dbo.spt_values on number = c.config and name!='NULL' WHERE number = r.config");
		// Returns the latest outcome of every agent job; the history join keeps the row with the
		// highest instance_id among each job's step_id 0 rows. run_time is an integer, left-padded
		// to six digits and cut into hh:mm:ss, so 93005 becomes 093005 and then 09:30:05. With no
		// history row, the date falls back to sysjobservers, and a last_run_date of 0 gives NULL.
		// run_duration is converted to seconds the same way: 13005 gives 1*3600 + 30*60 + 5 =
		// 5405, and 0 becomes -1, like the other missing values.
		allQueries.put("JOBS_1", "select cast(j.name as varchar(250)) as jobname,ISNULL(h.run_status,'-1') run_status,case when h.run_date is null then (case when js.last_run_date=0 then NULL else cast(left(cast(js.last_run_date as char(8)),4)+'-'+substring(cast(js.last_run_date as char(8)),5,2)+'-'+right(cast(js.last_run_date as char(8)),2) +' '+left(replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) ,2)+':'+SUBSTRING ( replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) , 3 , 2 )+':'+SUBSTRING ( replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) , 5 , 2 ) as varchar) end) else cast(left(cast(h.run_date as char(8)),4)+'-'+substring(cast(h.run_date as char(8)),5,2)+'-'+right(cast(h.run_date as char(8)),2) +' '+left(replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) ,2)+':'+SUBSTRING ( replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) , 3 , 2 )+':'+SUBSTRING ( replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) , 5 , 2 ) as varchar) end job_time,ISNULL((case when h.run_duration=0 then NULL else (left(replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) ,2)*3600+SUBSTRING ( replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) , 3 , 2 )*60+SUBSTRING ( replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) , 5 , 2 )) end ),'-1') run_duration,ISNULL(h.retries_attempted,'-1') retries_attempted,enabled from msdb.dbo.sysjobs j left outer join msdb.dbo.sysjobservers js on j.job_id=js.job_id left outer join msdb.dbo.sysjobhistory h on h.job_id=j.job_id and h.instance_id in (select max(instance_id) instance_id from msdb.dbo.sysjobhistory where step_id = 0 group by job_id) order by j.job_id,instance_id desc");
		allQueries.put("JOBS_2", "exec msdb.dbo.sp_help_job");
		// Returns step-level history of the job named syspolicy_purge_history, with the same date,
		// time and duration conversions as JOBS_1. A history row is kept when its run date and
		// time, converted with style 120, is later than GETDATE()-30.
		allQueries.put("JOBS_3","select instance_id,cast(j.name as varchar(250)) as jobname,step_id, step_name, message,ISNULL(h.run_status,'-1') run_status,case when h.run_date is null then (case when js.last_run_date=0 then NULL else cast(left(cast(js.last_run_date as char(8)),4)+'-'+substring(cast(js.last_run_date as char(8)),5,2)+'-'+right(cast(js.last_run_date as char(8)),2) +' '+left(replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) ,2)+':'+SUBSTRING ( replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) , 3 , 2 )+':'+SUBSTRING ( replicate('0',6-len(cast(js.last_run_time as varchar)))+cast(js.last_run_time as varchar) , 5 , 2 ) as varchar) end) else cast(left(cast(h.run_date as char(8)),4)+'-'+substring(cast(h.run_date as char(8)),5,2)+'-'+right(cast(h.run_date as char(8)),2) +' '+left(replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) ,2)+':'+SUBSTRING ( replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) , 3 , 2 )+':'+SUBSTRING ( replicate('0',6-len(cast(h.run_time as varchar)))+cast(h.run_time as varchar) , 5 , 2 ) as varchar) end job_time,ISNULL((case when h.run_duration=0 then NULL else (left(replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) ,2)*3600+SUBSTRING ( replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) , 3 , 2 )*60+SUBSTRING ( replicate('0',6-len(cast(h.run_duration as varchar)))+cast(h.run_duration as varchar) , 5 , 2 )) end ),'-1') run_duration,ISNULL(h.retries_attempted,'-1') retries_attempted,enabled from msdb.dbo.sysjobs j left outer join msdb.dbo.sysjobservers js on j.job_id=js.job_id left outer join msdb.dbo.sysjobhistory h on h.job_id=j.job_id and ((CONVERT(datetime,cast(case when run_date=0 then NULL else  left(cast(run_date as char(8)),4)+'-'+substring(cast(run_date as char(8)),5,2)+'-'+right(cast(run_date as char(8)),2) end +' '+left(replicate('0',6-len(cast(run_time as varchar)))+cast(run_time as varchar) ,2)+':'+SUBSTRING ( replicate('0',6-len(cast(run_time as varchar)))+cast(run_time as varchar) , 3 , 2 )+':'+SUBSTRING ( replicate('0',6-len(cast(run_time as varchar)))+cast(run_time as varchar) , 5 , 2) as varchar),120))>(GETDATE()-30)) where j.name='syspolicy_purge_history' order by j.job_id,instance_id desc");
		// Returns every backup finished in the last 7 days, joined to its media family, newest
		// first within each database. Backup_Age is the number of whole hours since
		// backup_finish_date.
		allQueries.put("BACKUP_1", "SELECT server_name, BS.database_name, backup_start_date, backup_finish_date, expiration_date, BS.type as backup_type, backup_size, logical_device_name, physical_device_name, BS.name AS backupset_name,BS.recovery_model, is_damaged,description,DATEDIFF(hh, backup_finish_date,GETDATE()) AS Backup_Age from   msdb.dbo.backupmediafamily bmf JOIN msdb.dbo.backupset BS ON bmf.media_set_id = BS.media_set_id where (CONVERT(datetime, BS.backup_finish_date, 102) >= GETDATE() -7) order by database_name,backup_finish_date desc");
		// Keeps only the latest backup per database and backup type: the maxvalue derived table
		// holds the latest finish time per pair, and the WHERE matches on all three columns.
		// TotalTime spells out the duration; 3725 seconds gives 3725/3600 = 1 hours, 3725%3600/60
		// = 2 minutes and 3725%60 = 5 seconds.
		allQueries.put("BACKUP_2", "select server_name, BS.database_name, backup_start_date, backup_finish_date, expiration_date, BS.recovery_model, is_damaged,CAST((CAST(DATEDIFF(s,backup_start_date,backup_finish_date) AS int))/3600 AS varchar) + ' hours, ' + CAST((CAST(DATEDIFF(s,backup_start_date,backup_finish_date) AS int))%3600/60 AS varchar)+ ' minutes, '+ CAST((CAST(DATEDIFF(s,backup_start_date,backup_finish_date) AS int))%60 AS varchar)+ ' seconds' AS 'TotalTime', BS.type as backup_type, backup_size, logical_device_name, physical_device_name, BS.name AS backupset_name,description,DATEDIFF(hh, backup_finish_date,GETDATE()) AS Backup_Age FROM  (select M.database_name,M.type,max(M.backup_finish_date) as maxtime from msdb.dbo.backupset as M group by M.database_name,M.type) as maxvalue ,msdb.dbo.backupset BS INNER JOIN msdb.dbo.backupmediafamily ON BS.media_set_id = msdb.dbo.backupmediafamily.media_set_id WHERE (CONVERT(datetime, BS.backup_start_date, 102) >= GETDATE() -7) and backup_finish_date=maxvalue.maxtime and BS.type=maxvalue.type and BS.database_name=maxvalue.database_name order by backup_finish_date desc");
		// Matches BACKUP_1 without the recovery_model and is_damaged columns and is used for major
		// versions below 9. BACKUP_2_2005 copies BACKUP_2 unchanged.
		allQueries.put("BACKUP_1_2005", "SELECT server_name, BS.database_name, backup_start_date, backup_finish_date, expiration_date, BS.type as backup_type, backup_size, logical_device_name, physical_device_name, BS.name AS backupset_name,description,DATEDIFF(hh, backup_finish_date,GETDATE()) AS Backup_Age from   msdb.dbo.backupmediafamily bmf JOIN msdb.dbo.backupset BS ON bmf.media_set_id = BS.media_set_id where (CONVERT(datetime, BS.backup_finish_date, 102) >= GETDATE() -7) order by database_name,backup_finish_date desc");
		allQueries.put("BACKUP_2_2005",allQueries.get("BACKUP_2"));
		// Returns restores of type 'D' from the last 7 days, with each restored file's physical
		// name. restore_date is formatted with CONVERT style 120.
		allQueries.put("RESTORE", "SELECT rsh.backup_set_id,rsh.destination_database_name,rsh.restore_history_id, rsh.user_name, convert(varchar,rsh.restore_date,120) as restore_date, rf.destination_phys_name FROM msdb.dbo.restorefile rf INNER JOIN msdb.dbo.restorehistory rsh  ON rsh.restore_history_id = rf.restore_history_id  Where rsh.restore_type='D' and (CONVERT(datetime,rsh.restore_date, 102) >= GETDATE()-7)");
		
		// Each value lists allQueries keys without a version suffix, and getMssqlQueries adds the
		// suffix. Every key listed here therefore needs a matching allQueries entry for each
		// suffix in the group's groupVersion value.
		groupQueries.put("Monitor Information", "MONITOR_INFORMATION");
		groupQueries.put("Advanced Query", "ADVANCED_QUERY_1,ADVANCED_QUERY_2");
		groupQueries.put("Buffer Manager", "BUFFER_MANAGER_1,BUFFER_MANAGER_2,BUFFER_MANAGER_3");
		groupQueries.put("Cache and Lock", "CACHE_LOCK_1,CACHE_LOCK_2,CACHE_LOCK_3");
		groupQueries.put("Top Queries by CPU", "TOP_QUERIES_CPU");
		groupQueries.put("Top Queries by IO", "TOP_QUERIES_IO");
		groupQueries.put("Top Queries by CLR", "TOP_QUERIES_CLR");
		groupQueries.put("Top Slow Running Queries", "TOP_SLOW_QUERIES");
		groupQueries.put("Most Frequently Executed Queries", "MOST_FREQUENT_QUERIES");
		groupQueries.put("Most Blocked Queries", "MOST_BLOCKED_QUERIES");
		groupQueries.put("Top Queries by Lowest Plan Reuse", "TOP_QUERIES_LOWEST_PLAN_REUSE");
		groupQueries.put("Cost of Missing Indexes", "COST_MISSING_INDEXES");
		groupQueries.put("Components by Memory Usage", "COMPONENTS_MEMORY_USAGE");
		groupQueries.put("Replication","REPLICATION_1,REPLICATION_2,REPLICATION_3,REPLICATION_4,REPLICATION_5,REPLICATION_6");
		groupQueries.put("Log Shipping","LOGSHIPPING_1,LOGSHIPPING_2,LOGSHIPPING_3");
		groupQueries.put("Database","DATABASE_1,DATABASE_2,DATABASE_3");
		groupQueries.put("Database Mirroring","DATABASE_MIRRORING_1,DATABASE_MIRRORING_2,DATABASE_MIRRORING_3");
		groupQueries.put("DBCC and VLF","DBCC_VLF_1,DBCC_VLF_2");
		groupQueries.put("Session","SESSION");
		groupQueries.put("SQL Lock","SQL_LOCK");
		groupQueries.put("Connection","CONNECTION_1,CONNECTION_2,CONNECTION_3");
		groupQueries.put("Users","USERS");
		groupQueries.put("Availability Groups","AVAILABILITY_GROUPS");
		groupQueries.put("Availability Replica","AVAILABILITY_REPLICA_1,AVAILABILITY_REPLICA_2");
		groupQueries.put("Availability Database","AVAILABILITY_DATABASE_1,AVAILABILITY_DATABASE_2");
		groupQueries.put("Configuration","CONFIGURATION");
		groupQueries.put("Jobs","JOBS_1,JOBS_2,JOBS_3");
		groupQueries.put("Backup","BACKUP_1,BACKUP_2");
		groupQueries.put("Restore","RESTORE");
		
		// Only groups with variants for older servers appear here, and the years in each value
		// name the suffixes present. For example, Buffer Manager with 2008 uses _2008 keys for
		// major versions below 10 and unsuffixed keys from 10 on.
		groupVersion.put("Advanced Query", "2005,2008");
		groupVersion.put("Buffer Manager", "2008");
		groupVersion.put("Cache and Lock","2008");
		groupVersion.put("Components by Memory Usage","2012");
		groupVersion.put("Replication","2005");
		groupVersion.put("Database","2005,2008,2012");
		groupVersion.put("Database Mirroring","2008");
		groupVersion.put("Session","2005");
		groupVersion.put("Connection","2005,2008");
		groupVersion.put("Users","2005");
		groupVersion.put("Configuration","2005");
		groupVersion.put("Backup", "2005");
		
		// Sets the default selection for the same 29 group names that groupQueries defines.
		mssqlGroupsToSelect.put("Monitor Information",true);
		mssqlGroupsToSelect.put("Advanced Query",false);
		mssqlGroupsToSelect.put("Buffer Manager",false);
		mssqlGroupsToSelect.put("Cache and Lock",false);
		mssqlGroupsToSelect.put("Top Queries by CPU",false);
		mssqlGroupsToSelect.put("Top Queries by IO",false);
		mssqlGroupsToSelect.put("Top Queries by CLR",false);
		mssqlGroupsToSelect.put("Top Slow Running Queries",false);
		mssqlGroupsToSelect.put("Most Frequently Executed Queries",false);
		mssqlGroupsToSelect.put("Most Blocked Queries",false);
		mssqlGroupsToSelect.put("Top Queries by Lowest Plan Reuse",false);
		mssqlGroupsToSelect.put("Cost of Missing Indexes",false);
		mssqlGroupsToSelect.put("Components by Memory Usage",false);
		mssqlGroupsToSelect.put("Replication",false);
		mssqlGroupsToSelect.put("Log Shipping",false);
		mssqlGroupsToSelect.put("Database",false);
		mssqlGroupsToSelect.put("Database Mirroring",false);
		mssqlGroupsToSelect.put("DBCC and VLF",false);
		mssqlGroupsToSelect.put("Session",false);
		mssqlGroupsToSelect.put("SQL Lock",false);
		mssqlGroupsToSelect.put("Connection",false);
		mssqlGroupsToSelect.put("Users",false);
		mssqlGroupsToSelect.put("Availability Groups",false);
		mssqlGroupsToSelect.put("Availability Replica",false);
		mssqlGroupsToSelect.put("Availability Database",false);
		mssqlGroupsToSelect.put("Configuration",false);
		mssqlGroupsToSelect.put("Jobs",false);
		mssqlGroupsToSelect.put("Backup",false);
		mssqlGroupsToSelect.put("Restore",false);
		
		replacableKeys.put("Replication", "name");
		replacableKeys.put("Database Mirroring", "dbname");
		
		// Walks the TreeMap in case-sensitive sorted key order, so the array starts with Advanced
		// Query and ends with Users. DBCC and VLF sorts before Database because uppercase letters
		// come before lowercase.
		for(Map.Entry<String, Boolean> entry :mssqlGroupsToSelect.entrySet()){
			JSONObject eachGroup = new JSONObject();
			eachGroup.put("Group", entry.getKey());
			// The Boolean is stored as a JSON boolean, not as a string.
			eachGroup.put("IsSelected", entry.getValue());
			mssqlGroups.put(eachGroup);
		}
		
	}
	
	/**
	 * Returns the SQL texts for a group in the order its keys are listed in groupQueries, with a
	 * version suffix chosen from groupVersion and mssqlVersion. mssqlVersion is compared as a
	 * server major version: below 9, below 10 and below 11 select the 2005, 2008 and 2012
	 * suffixes, and the first match among the years the group lists wins. An unknown or null group
	 * name returns an empty list, since HashMap.containsKey accepts null. Exceptions are logged,
	 * and the list built so far is returned.
	 */
	public static ArrayList<String> getMssqlQueries (String groupName, int mssqlVersion){
		ArrayList<String> queries = new ArrayList<String>(); 
		try {
			// An empty suffix selects the unsuffixed keys. It stays empty for groups absent from
			// groupVersion, and when mssqlVersion is at or above every threshold the group lists.
			String appendVersion = "";
			if(groupVersion.containsKey(groupName)){
				String version = groupVersion.get(groupName);
				// The checks run oldest first, so the lowest matching suffix wins. For example,
				// Database lists all three years, and version 8 passes this test and gets _2005
				// even though it is also below 10 and 11.
				if(version.contains("2005") && mssqlVersion < 9){
					appendVersion="_2005";
				}else if(version.contains("2008") && mssqlVersion < 10){
					appendVersion="_2008";
				}else if(version.contains("2012") && mssqlVersion < 11){
					appendVersion="_2012";
				}
			}
			// The suffix is worked out before this check, so an unknown group performs no query
			// lookups and returns an empty list.
			if(groupQueries.containsKey(groupName)){
			String queryNames = groupQueries.get(groupName);
			// The split is on a bare comma, so a space after a comma would become part of the key
			// and the lookup would miss.
			String [] queryNameArray = queryNames.split(",");
			for(String queryName : queryNameArray){
				// HashMap.get returns null for a composed key that allQueries lacks, and that null
				// is added as is. The list therefore has one element per listed key, with null
				// where a key is missing.
				queries.add(allQueries.get(queryName+appendVersion));
			}
			}
		}catch(Exception e){
			// The message goes to AMLog at debug level and the stack trace to standard error. The
			// caller receives no signal beyond getting only the queries added before the failure.
			AMLog.debug("MSSQLQueryConstants :: getMssqlQueries :: Exception while fetching the list of queries for each group :: Error: "+e.getMessage());
			e.printStackTrace();
		}
		// The result is never null; at worst it is an empty list.
		return queries;
	}
}
