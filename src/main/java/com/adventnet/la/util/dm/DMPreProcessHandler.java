/*
 * Runs the pre-process SQL of a DM process, either once or repeatedly: once per row of a driving
 * "it-sql" query, once per step of an iterative handler loaded by reflection, or once per step for
 * every driving row. executeProcess picks its path from config.getItSQL() and
 * config.hasItHandler(). It copies each row's or step's values into taskConfig parameters and then
 * calls executeSQL. executeSQL resolves $#name# placeholders through replaceVariables, and query
 * results written back by extractResults become parameters for later statements, so entry order in
 * the LinkedHashMaps matters. setConfig must be called before executeProcess, because every method
 * reads the config, taskConfig and task fields.
 */
package com.adventnet.la.util.dm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.la.util.QueryUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.postgresql.util.PGobject;

public class DMPreProcessHandler implements DMProcessHandlerInterface
{
	/**
	 * Both loggers are obtained under the same name, so they write to the same logging category.
	 */
	private static final Logger LOGGER = Logger.getLogger( DMPreProcessHandler.class.getName() );
    private static Logger logger = Logger.getLogger( DMPreProcessHandler.class.getName() );
	/**
	 * Read once, when the class loads, from the DBType system property, defaulting to mysql; only
	 * the exact lowercase value mssql turns on the MSSQL rewrite in executeSQL.
	 */
	private static boolean isMssql = "mssql".equals( System.getProperty( "DBType", "mysql" ) );
    DMProcessConfig config = null;
    DMTaskConfig taskConfig = null;
    DMTask task = null;
    /**
     * Matches placeholders written as $#name# and captures the name, which cannot contain
     * whitespace; in "where id > $#min# and x = 1" the captured name is min.
     */
    String findPattern = "\\$#([^\\s]+)#";
    Pattern variablePattern = null;

    public DMPreProcessHandler()
    {
    	// Compiled once per instance and reused by every replaceVariables call.
    	this.variablePattern = Pattern.compile( findPattern );
    }
	
	/**
	 * Stores references to the caller's objects, so parameters set during processing land in the
	 * caller's taskConfig.
	 */
	public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task)
    {
        this.config = config;
        this.taskConfig = taskConfig;
        this.task = task;
    }
	
    public void executeProcess(Statement statement) throws Exception
    {
    	ResultSet rs = null;
		Connection con = null;
		Statement stmt = null;
		// Copies the process's abort flag into the task before any SQL runs.
		this.task.abort.set( new Boolean( config.abort ) );
        long intime = System.currentTimeMillis();
        logger.log(Level.FINE, "Entering pre-process [{0}]",config.getName());
        // Maps each it-sql text to the Vector of parameter names its result columns fill, in
        // column order; with an iterative handler, one key is the handler's class name and maps to
        // the names the handler fills.
        LinkedHashMap queries = config.getItSQL();
        DMIterativeHandlerInterface itHandler = null;
        Vector handlerParams = null;
        try
        {
            // Path 1: there is no driving query, so the process SQL runs exactly once.
            if(queries == null || (queries.keySet().size() == 0 && !config.hasItHandler()))
            {
                executeSQL(config.getProcessSQL());
            } else
            if(!config.hasItHandler() && queries.keySet().size() == 1)
            {
                // Path 2: one driving query and no handler. Column i of each result row goes to
                // the i-th parameter name, and then the process SQL runs once for that row; for
                // example, 3 rows and params [from, to] give 3 runs, with from and to taken from
                // columns 1 and 2.
                String sql = null;
                RelationalAPI rapi = RelationalAPI.getInstance();
                con = rapi.getConnection();
                stmt = con.createStatement();
                Iterator it = queries.keySet().iterator();
                sql = (String)it.next();
                Vector params = (Vector)queries.get(sql);
                sql = replaceVariables(sql, params);
                // A null means a placeholder in the driving query had no value, and in that case
                // nothing runs.
                if(sql != null)
                {
                    rs = QueryUtil.executeQuery(config.getName(), stmt, sql);
                    int size = params.size();
                    String key;
                    int count = 0;
                    // getValues reads the whole result set into memory first, so the driving
                    // cursor is fully consumed before any process SQL runs.
                    for(Iterator rows = getValues(rs).iterator(); rows.hasNext();)
                    {
                        Vector row = (Vector)rows.next();
                        for(int i = 0; i < size; i++)
                        {
                            key = (String)params.elementAt(i);
                            taskConfig.setParameter(key, row.get(i));
                        }

                        long intime3 = System.currentTimeMillis();
                        logger.log(Level.FINE, "Executing iteration for pre-process [{0}] count [{1}]",
                    			new Object[] {config.getName() , new Integer( ++count )});
                        try
                        {
                            // Rethrowing here stops the remaining rows at the first failing
                            // iteration.
                            executeSQL(config.getProcessSQL());
                        }
                        catch(Exception e)
                        {
                            throw e;
                        }
                        logger.log(Level.FINE, "Time taken for iteration for pre-process [{0}]  count [{1}] is [{2}]",
                    			new Object[] {config.getName(), new Integer(count) , new Long(System.currentTimeMillis() - intime3)});
                    }

                }

            } else
            if(config.hasItHandler())
            {
                // Path 3: an iterative handler, named by config.getItHandler(), whose class name
                // is also a key of queries.
                String sql = null;
                RelationalAPI rapi = RelationalAPI.getInstance();
                con = rapi.getConnection();
                stmt = con.createStatement();
                String handler = config.getItHandler();
                handlerParams = (Vector)((Vector)queries.get(handler)).clone();
                // Vector.setSize(2) keeps exactly two handler parameter names, dropping extras or
                // padding with null; the finally block reads this pair as the targets for the
                // minimum and maximum values.
                handlerParams.setSize(2);
                handlerParams.trimToSize();
                // Takes the first key that is not the handler name as the driving query, and
                // leaves sql null when the handler is the only key.
                for(Iterator it = queries.keySet().iterator(); it.hasNext();)
                {
                    sql = (String)it.next();
                    if(!sql.equals(handler))
                        break;
                    sql = null;
                }

                // The handler is created by reflection from its class name, so it needs an
                // accessible no-argument constructor.
                itHandler = (DMIterativeHandlerInterface)Class.forName(handler).newInstance();
                itHandler.setConfig(config, taskConfig, task);
                itHandler.setParameters(handlerParams);
                if(sql != null)
                {
                    Vector params = (Vector)((Vector)queries.get(sql)).clone();
                    // Names shared with the handler are removed so that row values do not
                    // overwrite them; removal shifts later names down, so with [a, start, b] minus
                    // [start, end], columns 1 and 2 fill a and b.
                    params.removeAll(handlerParams);
                    sql = replaceVariables(sql, params);
                    // An unresolved placeholder ends the process here; the finally block still
                    // runs.
                    if(sql == null)
                        return;
                    rs = QueryUtil.executeQuery(config.getName(), stmt, sql);
                    int size = params.size();
                    String key;
                    int count = 0;
                    for(Iterator rows = getValues(rs).iterator(); rows.hasNext();)
                    {
                        Vector row = (Vector)rows.next();
                        for(int i = 0; i < size; i++)
                        {
                            key = (String)params.elementAt(i);
                            taskConfig.setParameter(key, row.get(i));
                        }

                        // For each driving row the handler goes through all of its steps, and each
                        // step runs the process SQL once, so the run count is rows times steps.
                        while(itHandler.next())
                        {
                            int size1 = handlerParams.size();
                            for(int j = 0; j < size1; j++)
                            {
                                key = (String)handlerParams.elementAt(j);
                                Object result = itHandler.getObject(j);
                                taskConfig.setParameter(key, result);
                            }

                            long intime3 = System.currentTimeMillis();
                            LOGGER.log(Level.FINE, "Executing iteration for process [{0}] count [{1}]",
                        			new Object[] {config.getName() , new Integer( ++count )});
                            try
                            {
                                executeSQL(config.getProcessSQL());
                            }
                            catch(Exception e)
                            {
                                throw e;
                            }
                            LOGGER.log(Level.FINE, "Time taken for iteration for process [{0}]  count [{1}] is [{2}]",
                        			new Object[] {config.getName(), new Integer(count) , new Long(System.currentTimeMillis() - intime3)});
                        }

                        // reset lets the handler start its steps again for the next driving row.
                        itHandler.reset();
                    }
                } else
                {
                    // Path 3 without a driving query: the process SQL runs once per handler step.
                    int count = 0;
                    while(itHandler.next())
                    {
                        int size = handlerParams.size();
                        for(int i = 0; i < size; i++)
                        {
                            String key = (String)handlerParams.elementAt(i);
                            Object result = itHandler.getObject(i);
                            taskConfig.setParameter(key, result);
                        }

                        long intime3 = System.currentTimeMillis();
                        LOGGER.log(Level.FINE, "Executing iteration for process [{0}] count [{1}]",
                    			new Object[] {config.getName() , new Integer( ++count )});
                        try
                        {
                            executeSQL(config.getProcessSQL());
                        }
                        catch(Exception e)
                        {
                            throw e;
                        }
                        LOGGER.log(Level.FINE, "Time taken for iteration for process [{0}]  count [{1}] is [{2}]",
                    			new Object[] {config.getName(), new Integer(count) , new Long(System.currentTimeMillis() - intime3)});
                    }

                    itHandler.reset();
                }
            } else
            {
            	// Reached when there are several it-sql entries and no handler; nothing runs.
            	LOGGER.log(Level.FINER, "Unsupported: only one it-sql is supported");
            }
        }
        catch(Exception e)
        {
            throw e;
        }
        finally
        {
        	// After a handler path, including one that failed, each of the two handler parameters
        	// that currently holds a value is replaced with the handler's minimum or maximum as a
        	// string; a null parameter stays null.
        	if(config.hasItHandler() && handlerParams != null && itHandler != null && handlerParams.size() == 2)
            {
                LOGGER.log(Level.FINE, "DMPreProcessHandler: Element One is {0} and Element Two is {1}", new Object[] {taskConfig.getParameter((String)handlerParams.elementAt(0)), taskConfig.getParameter((String)handlerParams.elementAt(1))});
                if(taskConfig.getParameter((String)handlerParams.elementAt(0)) != null)
                    taskConfig.setParameter((String)handlerParams.elementAt(0), itHandler.getMinVal() + "");
                if(taskConfig.getParameter((String)handlerParams.elementAt(1)) != null)
                    taskConfig.setParameter((String)handlerParams.elementAt(1), itHandler.getMaxVal() + "");
            }
            try
            {
            	// Close failures are only printed, so they never replace an exception that is
            	// already propagating.
            	if(rs != null)
            		rs.close();
            	if(con != null)
            		con.close();
            	if(stmt != null)
            		stmt.close();
            }catch(Exception ex){ex.printStackTrace(); }
        }
        logger.log(Level.FINE, "Time taken for pre-process [{0}] is [{1}]",
    			new Object[] {config.getName() , new Long(System.currentTimeMillis() - intime)});
    }
    
    /**
     * Runs each statement in map order on one new connection, and returns without opening a
     * connection when the map is empty. Each key is SQL text, and its value lists the parameter
     * names that the first result row fills.
     */
    protected void executeSQL(LinkedHashMap queries) throws Exception
    {
        String sql = null;
        if(queries.size() == 0)
            return;
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        try
        {
            RelationalAPI rapi = RelationalAPI.getInstance();
            MssqlProcessHandler mssqlHandler = MssqlProcessHandler.getInstance();
            con = rapi.getConnection();
            stmt = con.createStatement();
            for(java.util.Iterator i = queries.keySet().iterator(); i.hasNext(); )
            {
                sql = (String)i.next();
                Vector params = (Vector)queries.get(sql);
                sql = replaceVariables(sql, params);
                // A statement with an unresolved placeholder is skipped, and the rest still run.
                if(sql == null)
                    continue;
                if(isMssql)
                {
                    // Rewrites the SQL through the shared MSSQL handler; the flags checked next
                    // are that handler's.
                    sql = mssqlHandler.handleSQL(sql);
                }
                // A statement the handler marks as unique is either recorded as a memory query or
                // run as an update; any other statement runs as a query whose first row feeds the
                // parameters.
                if(mssqlHandler.isUniqueMSSQLQuery())
                {
                    if(mssqlHandler.isMemoryQuery())
                    {
                        // Select query is generally being used as memory query for MSSQL
                        // that needs to be updated the memory params.
                        String memTableName = mssqlHandler.getDMMemoryTableName();
                        // A memory query is not executed; its SQL text and table name are stored
                        // as parameters instead.
                        updateDMMemoryParams(params, memTableName, sql);
                        continue;
                   }else
                   {
                       try
                       {
                           QueryUtil.executeUpdate(config.getName(), stmt, sql);              
                           // Not handling any result/reference of the table in pre-process
                       }
                       catch(Exception exp)
                       {
                       	exp.printStackTrace();
                       	// A failed update is rethrown, which stops the remaining statements.
                       	throw exp;
                       }
                   }
                }
                else
                {
                    try
                    {
                        rs = QueryUtil.executeQuery(config.getName(), stmt, sql);
                        extractResults(params, rs);                              
                        rs.close();
                    }
                    catch(Exception exp)
                    {
                    	// A failed query is only printed, so the next statement runs with whatever
                    	// parameters already exist.
                    	exp.printStackTrace();
                    }
                }
            }
            
        }
        catch(Exception ex)
        {
            throw ex;
        }
        finally
        {
            try
            {
            	if(con!=null)
					con.close();
            	if(rs!=null)
					rs.close();
            	if(stmt!=null)
					stmt.close();
            }
            catch(Exception ex){ex.printStackTrace();}
        }
    }
    
	/**
	 * Copies every row into memory as a Vector of column values, so result column 1 lands at row
	 * index 0; PostgreSQL PGobject values are replaced by their string form, and an empty result
	 * gives an empty Vector.
	 */
	protected Vector getValues(ResultSet rs) throws Exception
    {
        Vector vect = new Vector();
        int columnCount = rs.getMetaData().getColumnCount();
        Object result;
        while(rs.next())
        {
            Vector row = new Vector();
            for(int i = 1; i <= columnCount; i++)
            {
                result = rs.getObject(i);
                if(result instanceof PGobject)
                    result = rs.getString(i);
                row.add(result);
            }
            vect.add(row);
        }

        return vect;
    }

    /**
     * Reads only the first row, giving the i-th name in params the value of column i+1; with no
     * rows, the parameters keep their previous values.
     */
    protected void extractResults(Vector params, ResultSet rs) throws Exception
    {
        int size = params.size();
        Object result;
        if(rs.next())
        {
            for(int i = 0; i < size; i++)
            {
                String key = (String)params.elementAt(i);
                result = rs.getObject(i + 1);
                taskConfig.setParameter(key, result);
                logger.log(Level.FINE,"Element found :: Param : " + key);
            }

        }
    }
    
    /**
     * The name tableName gets the memory table name and every other name gets the SQL text; for
     * example, params [tableName, query] give tableName=memTableName and query=sql.
     */
    protected void updateDMMemoryParams(Vector params, String memTableName, String sql)
    {
        int size = params.size();
        for(int i = 0; i < size; i++)
        {
            String key = (String)params.elementAt(i);
            if(key.equals("tableName"))
                taskConfig.setParameter(key, memTableName);
            else
                taskConfig.setParameter(key, sql);
        }
    }

    /**
     * Substitutes each $#name# from config parameters first, then from taskConfig. Values are
     * quoted, so a $ or backslash in them stays literal. With tbl=T1, "select * from $#tbl#"
     * becomes "select * from T1". Any name found in neither source makes the method return null,
     * which callers treat as skip. A blank result falls back to the input text.
     */
    protected String replaceVariables(String sql, Vector params)
    {
        if(sql == null)
            return null;
        String unProcessed = sql;
        StringBuffer sb = new StringBuffer();
        Matcher m = variablePattern.matcher( unProcessed );
        while( m.find() ) 
        {
            String toBeReplaced = m.group( 1 );
            Object replacement = (String)config.getParameter(toBeReplaced);
            if(replacement == null)
                replacement = taskConfig.getParameter(toBeReplaced);
            if(replacement == null){
            	LOGGER.log(Level.FINER, " Unable To Get Values for :: {0}     :: while processing SQL  ::{1}",
            			new Object[] {toBeReplaced, sql});
                return null;
            }
            m.appendReplacement( sb, Matcher.quoteReplacement( replacement.toString() ) );
        }
        m.appendTail( sb );

        String processed = sb.toString();
        if(processed == null || processed.trim().equals(""))
            processed = unProcessed;
        return processed;
    }

}
