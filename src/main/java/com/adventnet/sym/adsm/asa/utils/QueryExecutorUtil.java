/*
 * Runs one SQL statement built by QueryBuilderUtil on the "asasource" connection from
 * RelationalAPI and returns its rows as maps. Each pair at index i of valueList is bound to
 * parameter i+1, with its value turned into text and parsed according to its ObjectType. When
 * columnNames is null the rows are read as counts under the key "COUNT"; otherwise each listed
 * column is read by name. SQLException is rethrown wrapped in RuntimeException, and the
 * connection, statement and result set are closed in finally.
 */
package com.adventnet.sym.adsm.asa.utils;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sourceforge.jtds.jdbc.ClobImpl;

import org.apache.commons.lang3.tuple.Pair;
import org.postgresql.util.PGobject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueryExecutorUtil{

    private final static Logger LOGGER = LoggerFactory.getLogger(QueryExecutorUtil.class);

    public static ArrayList<HashMap<String,Object>> executeQuery(String sqlQuery,List<String> columnNames,List<Pair<Object,QueryBuilderUtil.ObjectType>> valueList){
        ArrayList<HashMap<String,Object>> result = new ArrayList<>();
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        Connection connection = null;
        ResultSet resultSet = null;
        PreparedStatement statement = null;
        try {
            connection  = relationalAPI.getConnection("asasource");
            LOGGER.info("Going to run query:: {}",sqlQuery);
            statement = connection.prepareStatement(sqlQuery);
            int len = valueList.size();
            for(int i = 0; i<len; i++){
                Pair<Object,QueryBuilderUtil.ObjectType> v =  valueList.get(i);
                // Every value goes through toString, so a null value throws NullPointerException,
                // and INT or LONG parsing throws NumberFormatException on non-numeric text.
                String value = v.getKey().toString();
                QueryBuilderUtil.ObjectType type =  v.getValue();
                // A type with no case here, such as QUERY, binds nothing at that index.
                switch (type){
                    case INT:
                        statement.setInt(i+1, Integer.parseInt(value));
                        break;
                    case LONG:
                        statement.setLong(i+1,Long.parseLong(value));
                        break;
                    case BOOLEAN:
                        statement.setBoolean(i+1,Boolean.parseBoolean(value));
                        break;
                    case STRING:
                        statement.setString(i+1,value);
                }
            }
            resultSet = statement.executeQuery();
            int
                    count = 0;
            while(resultSet.next()){
                HashMap<String, Object> rowObj = new HashMap<>();
                // In count mode COUNT holds a running total of column 1, so rows of 3 and 4 give
                // maps with 3 and then 7.
                if(columnNames == null) {
                    count = count + resultSet.getInt(1);
                    rowObj.put("COUNT", count);
                } else {
                    for(String name : columnNames) {
                        Object value = resultSet.getObject(name);
                        // A PGobject is replaced by its getValue text, and a jTDS ClobImpl is read
                        // again as a String, so the map holds plain values.
                        if (value instanceof PGobject) {
                            value = ((PGobject)value).getValue();
                        }
                        if (value instanceof ClobImpl) {
                            value = resultSet.getString(name);
                        }
                        rowObj.put(name, value );
                    }
                }
                result.add(rowObj);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        } finally {
            if(connection != null){
                try {
                    connection.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if(statement != null){
                try {
                    statement.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            if(resultSet != null){
                try {
                    resultSet.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
