/*
 * Wraps one parameterised SQL query. The constructor stores the SQL, a log description and
 * parallel lists of values and their types. runRelationalAPI opens a connection, binds the values
 * and returns the live ResultSet. closeConnection must be called afterwards to release the
 * statement and connection held in fields.
 */
package com.adventnet.sym.adsm.auditing.server.sessionmonitor.utill.db;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * Runs a parameterised query on a database connection and closes the used resources.
 */ 

public class SMRelationalAPI {

	private static Logger sMonitorLogger = Logger.getLogger("sMonitorLogger");
	private Connection connection = null;
	private PreparedStatement preparedStatement = null;
	private ResultSet resultSet=null;
	private String query=null;
	private String queryDescription=null;
	private ArrayList<Object> criteriaList =null;  
	private ArrayList<SMRelationalAPITypeUtil> criteriaTypeList =null; 

	public SMRelationalAPI(String query, String queryDescription, ArrayList<Object> criteriaList, ArrayList<SMRelationalAPITypeUtil> criteriaTypeList) { 
		this.query=query;
		this.queryDescription=queryDescription;
		this.criteriaList=criteriaList;
		this.criteriaTypeList=criteriaTypeList;
	}

	/**
	 * Value i is bound to placeholder i+1 using the type at the same index, so criteriaTypeList
	 * needs at least as many entries as criteriaList; INT entries match neither branch and leave
	 * their placeholder unbound.
	 */
	public ResultSet runRelationalAPI() throws Exception {
		sMonitorLogger.fine("Run query :"+query+" :"+queryDescription); 
		RelationalAPI relationalAPI=RelationalAPI.getInstance();
		connection =relationalAPI.getConnection(); 
		preparedStatement =connection.prepareStatement(query); 
		if(criteriaList!=null) {
			for(int i=0;i<criteriaList.size();i++) { 
				SMRelationalAPITypeUtil smRelationalAPITypeUtil=criteriaTypeList.get(i);
				if(smRelationalAPITypeUtil==SMRelationalAPITypeUtil.STRING) {
					preparedStatement.setString(i + 1, (String)criteriaList.get(i));
				}else if(smRelationalAPITypeUtil==SMRelationalAPITypeUtil.LONG) {
					preparedStatement.setLong(i + 1, (Long)criteriaList.get(i));
				} 
			} 
		}	  
		return preparedStatement.executeQuery();
	}

	/**
	 * Closes the statement before its connection; each close failure is printed and swallowed so
	 * that the second close still runs.
	 */
	public void closeConnection() throws Exception {
		//close resources
		try{
			if(preparedStatement!=null)
				preparedStatement.close();
		}catch(SQLException se){
			se.printStackTrace();
		}
		try{
			if(connection!=null)
				connection.close();
		}catch(SQLException se){
			se.printStackTrace();
		}
	}
}
