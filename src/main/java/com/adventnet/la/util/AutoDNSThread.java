/*
 * Background thread that, while enabled, resolves host names for the addresses returned by a
 * traffic query, once an hour or when woken. getInstance hands out one shared instance;
 * resumeAutoDNSThread starts it on the first call and wakes it on later calls; setAutoDNSStatus
 * turns the work on or off. Each pass takes its SQL from the ReportBuildingBlock row named
 * "AutoDNSQuery", or falls back to the top 200 source/destination pairs by summed bytes, and hands
 * every address to DNSResolverThread.
 */
package com.adventnet.la.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class AutoDNSThread extends Thread
{

	private boolean threadStarted = false;
	/**
	 * Starts false, so until enabled each pass does nothing but wait.
	 */
	private boolean runAutoDNS = false;
	private Object syncObj = new Object();
	private static AutoDNSThread autoDNSThread = null;
	private DNSResolverThread dnsThread= DNSResolverThread.getInstance();

	public void resumeAutoDNSThread()
	{
		// The first call starts the thread; later calls notify the waiting loop so a pass runs
		// before the hour is up.
		if(!threadStarted)
		{
			this.start();
			threadStarted = true;
		}
		else
		{
			synchronized(syncObj)
			{
				syncObj.notify();
			}
		}
	}

	public static synchronized AutoDNSThread getInstance()
	{
		if(autoDNSThread == null)
		{
			autoDNSThread = new AutoDNSThread();
			autoDNSThread.setName("AutoDNSThread");
		}
		return autoDNSThread;
	}

	public void setAutoDNSStatus(boolean status)
	{
		runAutoDNS = status;
	}

	public void run()
	{
		// The loop never exits; a failed pass prints its trace and still waits before the next
		// one.
		while(true){
		try{
			if(runAutoDNS)
			{
				List autoDNSList = getLatestAutoDNSList();
				int size = autoDNSList.size();
				String ipaddress = null;
				if(size>0)
				{
					for(int i=0;i<size;i++){
						ipaddress = (String)autoDNSList.get(i);
 						// Source and destination addresses are both resolved, so an address in
 						// several rows is looked up several times.
 						dnsThread.getDNSName(ipaddress,true,false);
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
		try{
			// Sleep for an hour unless resumed earlier
			synchronized(syncObj)
			{
				// Returns after one hour or as soon as resumeAutoDNSThread notifies.
				syncObj.wait(60*60*1000);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		}
	}
	}


	private List getLatestAutoDNSList()
	{
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List autoDNSList = new ArrayList();
		// The stored query takes priority; otherwise the "DBType" system property picks the
		// syntax: "mssql" uses TOP 200, any other value uses LIMIT 200.
		String query=	getQueryFromDB();
		if(query==null)
		{
		if("mssql".equals(System.getProperty("DBType")))
		{
		query = "select TOP 200 SRC,DEST,sum(TOTAL_BYTES) as TOTAL from User_Vs_Protocol_Hr group by SRC,DEST order by TOTAL DESC";
		}else{
			query = "select SRC,DEST,sum(TOTAL_BYTES) as TOTAL from User_Vs_Protocol_Hr group by SRC,DEST order by TOTAL DESC limit 200";
		}
		}
		try{
			conn = RelationalAPI.getInstance().getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();
			String src, dst;
			while(rs.next())
			{
				src = rs.getString(1);
				dst = rs.getString(2);
				// Each row adds two entries, so the fallback query yields up to 400 addresses.
				autoDNSList.add(src);
				autoDNSList.add(dst);
			}

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Closes in reverse order of opening and ignores close errors; on a query error the
			// addresses read so far are still returned.
			try{
				if(rs != null){
					rs.close();
				}
				if(stmt != null){
					stmt.close();
				}
				if(conn != null){
					conn.close();
				}
			}catch(Exception e){
			}
		}
		return autoDNSList;
	}

	private String getQueryFromDB()
	{
		String query=null;

		try{
		SelectQueryImpl sql = new SelectQueryImpl(new Table("ReportBuildingBlock"));
		Criteria crt = new Criteria(new Column("ReportBuildingBlock","RBBNAME"),"AutoDNSQuery",QueryConstants.EQUAL);
		Column col = new Column("ReportBuildingBlock","*");
		sql.addSelectColumn(col);
		sql.setCriteria(crt);
		// Any exception here is printed and null is returned, which sends the caller to the
		// built-in query.
		DataObject doo = DataAccess.get(sql);
		Row row = doo.getFirstRow("ReportBuildingBlock");
		query = (String)row.get("SQLSTRING");
		}catch(Exception e){
			e.printStackTrace();
		}
		return query;

	}
}
