/*
 * Reads every PROVIDER value from AM_SMSGATEWAY into a list, in the order the query returns them.
 */
package com.me.apm.action.util;

import com.adventnet.appmanager.db.AMConnectionPool;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

public class SMSGatewayDAO
{
	public static List<String> getAllSMSProviders()
	{
		List<String> smsProviders = new ArrayList<>();
		String sql = "SELECT PROVIDER FROM AM_SMSGATEWAY";
		ResultSet rs = null;

		try
		{
			rs = AMConnectionPool.executeQueryStmt(sql);
			while(rs.next())
			{
				smsProviders.add(rs.getString("provider"));
			}
		}
		catch(Exception e)
		{
			// On failure the error is printed and the rows read so far are returned, possibly
			// none; the result set is closed either way.
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		
		return smsProviders;
	}
}
