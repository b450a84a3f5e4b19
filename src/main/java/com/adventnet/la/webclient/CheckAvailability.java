/*
 * Handles an availability-check request: execute requires a logged-in user, reads paramName,
 * paramId and paramValue with getDecodedString, runs the one check chosen by paramName and writes
 * its text to the response. Name checks query a table and answer "Already Exists" or "New One";
 * other checks test a port, inspect or create a directory, or ping a host and store the outcome in
 * HostDetails. The static ping helpers run the system ping command and judge its output.
 */
package com.adventnet.la.webclient;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.la.util.PersistenceDBUtil;
import com.adventnet.mickey.installutils.PortCheckerUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.calvodex.ads.fw.common.security.ProcessBuilderWrapper;

import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CheckAvailability
{
	/**
	 * volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile CheckAvailability instance = null;

    private CheckAvailability()
    {

    }

    public static CheckAvailability getInstance()
    {
        if (instance == null)
        {
            synchronized(CheckAvailability.class)
            {
                if (instance == null)
                {
                    instance = new CheckAvailability();
                }
            }
        }
        return instance;
    }

	public String execute(HttpServletRequest request, HttpServletResponse response)
	{
			String paramName=null;
			String paramId=null;		
			String paramValue=null;
			try	{
					// Requests with no principal, or one literally named "null", are redirected
					// and get no body.
					if(request.getUserPrincipal() == null || "null".equalsIgnoreCase(request.getUserPrincipal().getName())){
						response.sendRedirect("../event/index2.do?url=emberapp#/home/dashboard/0");//No i18n
						return null;
					}
					PrintWriter out = response.getWriter();
					paramName = getDecodedString(request,"paramName");
					paramId = getDecodedString(request,"paramId");
					paramValue = getDecodedString(request,"paramValue");

        String tableName = ""; 
        String columnName = "";
        String result = "";

        // paramName picks the table and column; an unknown name, or "migFailedDelete", leaves
        // result empty, so an empty body is written.
        if ("userName".equals(paramName)) {
          result = checkInDB("AaaLogin", "NAME", paramValue, paramId);
        } 
		else if ("groupName".equals(paramName)){
          result = checkInDB("HostGroup", "NAME", paramValue, paramId);
        }
        else if ("filterName".equals(paramName)){
          result = checkInDB("SyslogFilter", "NAME", paramValue, paramId);
        }
        else if ("alertName".equals(paramName)){
          result = checkInDB("NotificationType", "NOTIFNAME", paramValue, paramId);
        }
        else if ("reportName".equals(paramName)){
          result = checkInDB("ELATableExportSchedules", "SCHEDULE_DISPLAY_NAME", paramValue, paramId);
        }
        else if ("viewName".equals(paramName)){
          result = checkInDB("UserResourceView", "VIEW_NAME", paramValue, paramId);
        }
        else if ("templateName".equals(paramName)){
          result = checkInDB("FIM_Template", "TEMPL_NAME", paramValue, paramId);
        }
        else if ("userGroup".equals(paramName)){
          result = checkInDB("UserGroup", "GROUP_NAME", paramValue, paramId);
        }
        else if ("remoteHostGroup".equals(paramName)){
          result = checkInDB("RemoteHostGroup", "GROUP_NAME", paramValue, paramId);
        }
        else if("hostName".equals(paramName)) {
			// Prefix match limited to Windows hosts; "hostName2" runs the same prefix match over
			// all hosts.
			result = checkInDB2("Hosts", "HOST_NAME", paramValue);
		}
		else if("hostName2".equals(paramName)) {
			result = vulnarabilityCheck("Hosts", "HOST_NAME", paramValue);
		}
        else if ("policyName".equals(paramName)){
          result = checkInDB("AuditPolicyNames", "POLICY_NAME", paramValue, paramId);
        }
        else if ("displayName".equals(paramName)){
          // Uses the Hosts branch of checkInDB, so the host whose HOST_ID is paramId does not
          // count as a clash with itself.
          result = checkInDB("Hosts", "HOST_NAME", paramValue, paramId);
        }
        else if("port".equals(paramName))	{
			result = checkPort(paramValue);
        }
		else if("directory".equals(paramName))	{
			result = checkDirectory(paramValue);
        }
		else if("ping".equals(paramName)) {
			result = pingHost(paramValue);
		}
		else if("migFailedDelete".equals(paramName)) {
			deleteMigRow();
		}
		else if("location".equals(paramName)) {
			result = checkLocation(paramValue);
		}
		else if("indexLocation".equals(paramName)) {
			result = checkLocation1(paramValue);
		}
		out.write(result);
	  }
	  catch(Exception e)
	  {
		// Failures such as a non-numeric port or an unknown host are only printed; nothing is
		// written and null is still returned.
		e.printStackTrace();
	  }
		return null;
	}

	private String vulnarabilityCheck(String tableName,String columnName,String paramValue) throws DataAccessException
	{
		SelectQueryImpl sql = new SelectQueryImpl(new Table(tableName));
		sql.addSelectColumn(new Column(tableName, "*"));
		Criteria crit1 = new Criteria(new Column(tableName, columnName), paramValue + "*", QueryConstants.LIKE);
		sql.setCriteria(crit1);

		DataObject doo = DataAccess.get(sql);

		if (doo.size(tableName) > 0) {
			return "Already Exists";
		}
		else {
			return "New One";
			}
	}

	private String checkInDB(String tableName,String columnName,String paramValue,String paramId) throws Exception
	{
			// "All Groups" is reserved as a view name in any letter case and reported as taken
			// without a query.
			if("UserResourceView".equals(tableName) && "VIEW_NAME".equals(columnName) && paramValue.equalsIgnoreCase("All Groups"))
				return "Already Exists";
			SelectQueryImpl sql = new SelectQueryImpl(new Table(tableName));
			sql.addSelectColumn(new Column(tableName, "*"));
			Criteria crit = new Criteria(new Column(tableName, columnName), paramValue, QueryConstants.EQUAL);
			// Only Hosts uses paramId, excluding the row with that HOST_ID so keeping a host's
			// current name is not a clash; other tables ignore paramId.
			if("Hosts".equals(tableName)) {
			crit = crit.and(new Criteria(new Column(tableName, "HOST_ID"), paramId, QueryConstants.NOT_EQUAL));			
			}
			sql.setCriteria(crit);

			DataObject doo = DataAccess.get(sql);
			if (doo.size(tableName) > 0){
				return "Already Exists";
			}
			else {
				return "New One";
			}
	}

	private String checkInDB2(String tableName,String columnName,String paramValue) throws Exception
	{
			SelectQueryImpl sql = new SelectQueryImpl(new Table(tableName));
			sql.addSelectColumn(new Column(tableName, "*"));
			Criteria crit1 = new Criteria(new Column(tableName, columnName), paramValue + "*", QueryConstants.LIKE);	
			// The TYPE condition refers to HostDetails, which the inner join below adds on
			// HOST_ID, so hosts without a HostDetails row never match.
			Criteria crit2 = new Criteria(new Column("HostDetails", "TYPE"), "Windows", QueryConstants.EQUAL);
			Criteria crit = crit1.and(crit2);
			sql.setCriteria(crit);
			Join j = new Join(new Table("Hosts"), new Table("HostDetails"), new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN);
			sql.addJoin(j);

			DataObject doo = DataAccess.get(sql);
			if (doo.size(tableName) > 0) {
				return "Already Exists";
			}
			else {
				return "New One";
			}
	}

	private String checkPort(String paramValue) throws Exception
	{
		// A non-numeric value throws here and is caught in execute.
		if(new PortCheckerUtil().checkPortAvailability(Integer.parseInt(paramValue),true)){
			return "Port Available";
		}
		else{
			return "Port Already in use";
		}
	}
	private String checkDirectory(String paramValue) throws Exception
	{
		File file = new File(paramValue);
	
		// An existing plain file gives "Not a directory"; a missing path is created together with
		// any missing parents.
		if(file.exists()) {
			return file.isDirectory()?"Directory Available":"Not a directory";
		}
		else{
			return file.mkdirs()?"Directory successfully created":"Not able to create directory";
		}
	}

	private String checkLocation(String paramValue) throws Exception
	{
		File file = new File(paramValue);
	
		// An existing non-directory is not reported separately: mkdirs returns false for it,
		// giving "Not able to create directory".
		if(file.isDirectory()) {
			return "valid";
		}
		else{
			return file.mkdirs()?"Directory successfully created":"Not able to create directory";
		}
	}

	private String checkLocation1(String paramValue) throws Exception
	{
		File file = new File(paramValue);
	
		if(file.isDirectory()) {
			return "valid";
		}
		else{
			return file.mkdirs()?"Directory successfully created":"Not able to create directory";
		}
	}

	private String pingHost(String paramValue) throws Exception
	{
		InetAddress inet = InetAddress.getByName(paramValue);
		// 0 means reachable and 1 not; when the 10-second check fails, the system ping is tried
		// before the status is stored for the host with this IP address.
		int status = inet.isReachable(10000)?0 : 1;
		
		if(status == 1){
			status = ping(paramValue);
		}
		updateStatus(paramValue, status);
		return status==0? "Reachable" : "Not Reachable";
	}

	 public static String getDecodedString(HttpServletRequest request, String param)
	  {
  	  // The raw query string is scanned first and its value URL-decoded; any parameter whose name
  	  // begins with param matches, and the last match wins. Example:
  	  // "paramName=port&paramValue=8080" with param "paramValue" gives "8080".
  	  String queryStr = request.getQueryString();
        String outputString = "";
		 if(queryStr != null){
			String params[] = queryStr.split("&");
			for(int i=0;i<params.length;i++){
				if(params[i].startsWith(param)){
				  try{
					// Only the text between the first and any second "=" is decoded; a parameter
					// with no value throws here and is skipped silently.
					outputString = URLDecoder.decode(params[i].split("=")[1], "UTF-8");
				  }
				  catch(Exception e){

				  }
				}
			}
		 }
		// Falls back to the parameter map when the query string gave nothing, taking the first
		// value, or "" when the parameter is absent.
		if("".equals(outputString)){
			Map map = request.getParameterMap();
			try{
				outputString = map.containsKey(param)?((String[])map.get(param))[0] : "";
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
       return outputString;
    }

	public static int ping(String machine) throws Exception
	{
	
		// os.name defaults to "Windows" when unset; Windows ping takes its count with -n, others
		// with -c, and one echo is sent.
		String os = System.getProperty("os.name", "Windows");
		ArrayList<String> arguments = new ArrayList<>();
		String command = "ping";
		if(os.indexOf("Windows") != -1){
			arguments.add("-n");
		}
		else{
			arguments.add("-c");	
		}
		arguments.add("1");
		arguments.add(machine);
		Process p = null;
		try{
			p = ProcessBuilderWrapper.executeCommand(command,arguments);
			// waitFor blocks until ping exits; output is then taken in one read of at most 65535
			// bytes, and only if bytes are already available.
			p.waitFor();
			InputStream i = p.getInputStream();
			byte[] b = new byte[65535];
			if(i.available() > 0)
			{
				i.read(b);
			}
			String r = new String(b).toLowerCase().trim();
			// Output containing "ttl" in any case counts as reachable (0); its absence, or any
			// exception, gives 1.
			if(r.indexOf("ttl") == -1)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		catch(Exception e)
		{
			return 1;
		}
		finally
		{
			closeProcess(p);
		}
	}

	public static int pingIPv6(String machine) throws Exception
	{
		
		String os = System.getProperty("os.name", "Windows");
		ArrayList<String> arguments = new ArrayList<>();
		String command = "ping";
		if(os.indexOf("Windows") != -1){
			// On Windows -6 selects IPv6; success here is judged by "time" in the output instead
			// of "ttl".
			arguments.add("-6");
			arguments.add("-n");
		}
		else{
			arguments.add("-c");	
		}	
	
		arguments.add("1");
		arguments.add(machine);
		try{
			Process p = ProcessBuilderWrapper.executeCommand(command,arguments);
			p.waitFor();
			InputStream i = p.getInputStream();
			byte[] b = new byte[65535];
			if(i.available() > 0)
			{
				i.read(b);
			}
			String r = new String(b).toLowerCase().trim();
			if(r.indexOf("time") == -1)
			{
				return 1;
			}
			else
			{
				return 0;
			}
		}
		catch(Exception e)
		{
			return 1;
		}
	}

	public static boolean pingMachine(String machine) throws Exception
	{
		// True when either ping returns 0; pingIPv6 runs only after ping fails.
		if((ping(machine) != 0) && (pingIPv6(machine) != 0))
		{
			return false;
		}
		return true;
	}

	private static void updateStatus(String paramValue, int status) throws Exception
	{
			Persistence persistence = PersistenceDBUtil.getPersistence();
			SelectQueryImpl sql = new SelectQueryImpl(new Table("Hosts"));
			sql.addSelectColumn(new Column("Hosts", "*"));
			sql.addSelectColumn(new Column("HostDetails", "*"));
			// Matches the host by HOST_IPADDRESS equal to the pinged value; when no HostDetails
			// row comes back, nothing is written.
			sql.addJoin(new Join("Hosts", "HostDetails", new String[]{"HOST_ID"}, new String[]{"HOST_ID"}, Join.INNER_JOIN));
			sql.setCriteria(new Criteria(new Column("Hosts", "HOST_IPADDRESS"), paramValue, QueryConstants.EQUAL));
			DataObject hostDO = persistence.get(sql);
			Row hostRow = hostDO.getFirstRow("HostDetails");
			if(hostRow != null) {
				hostRow.set("STATUS", new Integer(status));
				hostDO.updateRow(hostRow);
				persistence.update(hostDO);
			}
	}

	private static void closeProcess(Process p)
	{
		if(p == null)
		{
			return;
		}
		// Each stream is closed on its own so one failing close stops neither the others nor
		// destroy.
		try{ p.getInputStream().close(); } catch(Exception e){ }
		try{ p.getErrorStream().close(); } catch(Exception e){ }
		try{ p.getOutputStream().close(); } catch(Exception e){ }
		p.destroy();
	}

	private static void deleteMigRow() throws Exception
	{
			// Removes every SystemConfigurations row named "migrationFailed"; execute then writes
			// an empty body.
			DataAccess.delete(new Criteria(new Column("SystemConfigurations", "CONF_NAME"), "migrationFailed", QueryConstants.EQUAL));
	}
}
