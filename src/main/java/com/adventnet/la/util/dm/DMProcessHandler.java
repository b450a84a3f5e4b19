/*
 * Runs a DM process's main SQL as updates, either once or repeatedly: once per row of a driving
 * it-sql query, once per step of an iterative handler loaded by reflection, or once per step for
 * every driving row. executeProcess copies row and step values into taskConfig parameters and then
 * calls executeUpdate. executeUpdate resolves $#name# placeholders and runs every statement either
 * on the caller's Statement or inside a transaction on its own connection.
 * replaceVariablesFromOtherSources is a hook checked before config and taskConfig, and it supplies
 * nothing here. setConfig must be called first, because every method reads the stored config,
 * taskConfig and task.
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

public class DMProcessHandler implements DMProcessHandlerInterface
{
	private static final Logger LOGGER = Logger.getLogger( DMProcessHandler.class.getName() );

    protected static final String FOREIGN_KEY_DISABLE = "set foreign_key_checks=0";
    protected static final String FOREIGN_KEY_ENABLE = "set foreign_key_checks=1";

    /**
     * When true, a failing statement in executeUpdate is printed and skipped instead of aborting
     * the rest; it is false unless a subclass sets it.
     */
    protected boolean surviveExceptions = false;

    DMProcessConfig config = null;
    DMTaskConfig taskConfig = null;
    DMTask task = null;
    private String findPattern = "\\$#([^\\s]+)#";

    private static boolean isMssql = "mssql".equals( System.getProperty( "DBType", "mysql" ) );
    private Pattern variablePattern = null;

    /**
     * The placeholder pattern is compiled once per instance and reused by replaceVariables.
     */
    public DMProcessHandler()
    {
    	this.variablePattern = Pattern.compile( findPattern );
    }


    /**
     * Stores references to the caller's objects, so parameters written later land in the caller's
     * taskConfig.
     */
    public void setConfig(DMProcessConfig config, DMTaskConfig taskConfig, DMTask task)
	{
        this.config = config;
        this.taskConfig = taskConfig;
        this.task = task;
	}

    /**
     * A non-null statement is passed to every executeUpdate call, so all process SQL runs on the
     * caller's statement without a commit of its own; the driving query always uses a separate new
     * connection.
     */
    public void executeProcess(Statement statement) throws Exception
    {
        long intime = System.currentTimeMillis();
        LOGGER.log(Level.FINE, "Entering process [{0}]",config.getName());
        // Maps each it-sql text to the parameter names its result columns fill, in column order;
        // with an iterative handler, one key is the handler's class name.
        LinkedHashMap queries = config.getItSQL();
        Connection con = null;
        ResultSet rs = null;
        Statement stmt = null;
        DMIterativeHandlerInterface itHandler = null;
        Vector handlerParams = null;
        try
        {
            // Path 1: there is no driving query, so the process SQL runs exactly once.
            if(queries == null || (queries.keySet().size() == 0 && !config.hasItHandler()))
            {
                executeUpdate(config.getProcessSQL(), statement);
            } else
            if(!config.hasItHandler() && queries.keySet().size() == 1)
            {
                // Path 2: one driving query and no handler; each result row fills the parameters
                // by position and then triggers one run, so 4 rows give 4 runs.
                String sql = null;
                RelationalAPI rapi = RelationalAPI.getInstance();
                con = rapi.getConnection();
                stmt = con.createStatement();
                Iterator it = queries.keySet().iterator();
                sql = (String)it.next();
                Vector params = (Vector)queries.get(sql);
                sql = replaceVariables(sql, params);
                // A null means the driving query had an unresolved placeholder, and nothing runs.
                if(sql != null)
                {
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

                        long intime3 = System.currentTimeMillis();
                        LOGGER.log(Level.FINE, "Executing iteration for process [{0}] count [{1}]",
                    			new Object[] {config.getName() , new Integer( ++count )});
                        try
                        {
                            executeUpdate(config.getProcessSQL(), statement);
                        }
                        catch(Exception e)
                        {
                            throw e;
                        }
                        LOGGER.log(Level.FINE, "Time taken for iteration for process [{0}]  count [{1}] is [{2}]",
                    			new Object[] {config.getName(), new Integer(count) , new Long(System.currentTimeMillis() - intime3)});
                    }

                }

            } else
            if(config.hasItHandler())
            {
                // Path 3: an iterative handler, whose class name is also a key of queries mapping
                // to the names the handler fills.
                String sql = null;
                RelationalAPI rapi = RelationalAPI.getInstance();
                con = rapi.getConnection();
                stmt = con.createStatement();
                String handler = config.getItHandler();
                handlerParams = (Vector)((Vector)queries.get(handler)).clone();
                // Vector.setSize(2) keeps exactly two handler parameter names, truncating or
                // padding with null, for the minimum and maximum written in the finally block.
                handlerParams.setSize(2);
                handlerParams.trimToSize();
                // Takes the first key other than the handler name as the driving query, and leaves
                // sql null when the handler is the only key.
                for(Iterator it = queries.keySet().iterator(); it.hasNext();)
                {
                    sql = (String)it.next();
                    if(!sql.equals(handler))
                        break;
                    sql = null;
                }

                // Needs an accessible no-argument constructor, because the class is created from
                // its name.
                itHandler = (DMIterativeHandlerInterface)Class.forName(handler).newInstance();
                itHandler.setConfig(config, taskConfig, task);
                itHandler.setParameters(handlerParams);
                if(sql != null)
                {
                    Vector params = (Vector)((Vector)queries.get(sql)).clone();
                    // Without time-based grouping, names shared with the handler are removed,
                    // which shifts later names down one position per removal; with it, the driving
                    // query keeps every name, and row values may fill handler parameters too.
                    boolean timeBasedGrouping = config.isTimeBasedGrouping();
                    if(!timeBasedGrouping)
                        params.removeAll(handlerParams);
                    sql = replaceVariables(sql, params);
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
                            Object result = row.get(i);
                            taskConfig.setParameter(key, row.get(i));
                        }
                        // With time-based grouping, the handler receives its parameter names again
                        // for each driving row, after that row's values are already in taskConfig.
                        if(timeBasedGrouping)
                            itHandler.setParameters(handlerParams);
                        // Each driving row runs the process SQL once per handler step, so the
                        // total run count is rows times steps.
                        while(itHandler.next())
                        {
                            int size1 = handlerParams.size();
                            for(int j = 0; j < size1; j++)
                            {
                                key = (String)handlerParams.elementAt(j);
                                Object result = itHandler.getObject(j);
                                // A null step value is only logged and is still passed to
                                // setParameter.
                                if(result == null)
                                	LOGGER.log(Level.FINE, "DMProcessConfig.getObject() result is NULL");
                                taskConfig.setParameter(key, result);
                            }

                            long intime3 = System.currentTimeMillis();
                            LOGGER.log(Level.FINE, "Executing iteration for process [{0}] count [{1}]",
                        			new Object[] {config.getName() , new Integer( ++count )});
                            try
                            {
                                executeUpdate(config.getProcessSQL(), statement);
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
                            if(result == null)
                            	LOGGER.log(Level.FINE, "DMProcessConfig.getObject() result is NULL");
                            taskConfig.setParameter(key, result);
                        }

                        long intime3 = System.currentTimeMillis();
                        LOGGER.log(Level.FINE, "Executing iteration for process [{0}] count [{1}]",
                    			new Object[] {config.getName() , new Integer( ++count )});
                        try
                        {
                            executeUpdate(config.getProcessSQL(), statement);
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
        catch(Exception ex)
        {
            throw ex;
        }
        finally
        {
            // Whether the handler path ended normally or failed, each of the two handler
            // parameters that holds a value is replaced with the handler's minimum or maximum as a
            // string; null parameters stay null.
            if(config.hasItHandler() && handlerParams != null && itHandler != null && handlerParams.size() == 2)
            {
                LOGGER.log(Level.FINE, "DMProcessHandler: Element One is {0} and Element Two is {1}", new Object[] {taskConfig.getParameter((String)handlerParams.elementAt(0)), taskConfig.getParameter((String)handlerParams.elementAt(1))});
                if(taskConfig.getParameter((String)handlerParams.elementAt(0)) != null)
                    taskConfig.setParameter((String)handlerParams.elementAt(0), itHandler.getMinVal() + "");
                if(taskConfig.getParameter((String)handlerParams.elementAt(1)) != null)
                    taskConfig.setParameter((String)handlerParams.elementAt(1), itHandler.getMaxVal() + "");
            }
            try
            {
                // Close failures are only printed, so they cannot replace an exception that is
                // already propagating.
                if(con != null)
                    con.close();
                if(rs != null)
                    rs.close();
                if(stmt != null)
                    stmt.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        LOGGER.log(Level.FINE, "Time taken for process [{0}] is [{1}]",
    			new Object[] {config.getName() , new Long(System.currentTimeMillis() - intime)});
    }

    /**
     * Runs the statements of queries in map order. With a null stmt, it opens its own connection
     * and, except on MSSQL, a manual transaction that is committed after the last statement and
     * rolled back on failure. With a caller's stmt, it neither commits nor rolls back.
     */
    protected void executeUpdate(LinkedHashMap queries, Statement stmt) throws Exception
    {
        String DBType = System.getProperty("DBType", "mysql");
        boolean processLevelTxn = true;
	boolean isMSSQL = "mssql".equalsIgnoreCase(DBType);
        String sql = null;
        Connection con = null;
        ResultSet rs = null;
        if(stmt != null)
            processLevelTxn = false;
        try
        {
        	if(processLevelTxn)
            {
                RelationalAPI rapi = RelationalAPI.getInstance();
                con = rapi.getConnection();
                stmt = con.createStatement();
						// On MSSQL the connection's autocommit setting is left as it is, and no
						// commit or rollback is issued later.
						if(!isMSSQL)
							con.setAutoCommit(false);
            }

            // When the config asks for it, foreign key checks are switched off before the
            // statements and switched back on after them, including on the failure path.
            if(config.disableKeys())
                QueryUtil.executeUpdate(config.getName()+" foreign key check disable", stmt, "set foreign_key_checks=0");

          for(Iterator i = queries.keySet().iterator(); i.hasNext();)
            {
                sql = (String)i.next();
                Vector params = (Vector)queries.get(sql);
                sql = replaceVariables(sql, params);
                // A statement with an unresolved placeholder is skipped, and the rest still run.
                if(sql == null){
                    continue;
                    }
                if(isMSSQL){
                // MSSQL statements are rewritten by the shared MSSQL handler before they run.
                sql =  MssqlProcessHandler.getInstance().handleSQL(sql);
                  }
                    try{
                        QueryUtil.executeUpdate(config.getName(), stmt, sql);
                    }
                    catch(Exception exp)
                    {
                        // With surviveExceptions set, the failure is printed and the next
                        // statement runs; otherwise the exception goes to the outer catch, which
                        // handles the rollback.
                        if(surviveExceptions){
                            exp.printStackTrace();
                            continue;
                        }
                        else
                            throw exp;
                    }
            }

            // Commits only a transaction this method opened itself on a non-MSSQL connection.
            if(processLevelTxn){
								if(!isMSSQL)
									con.commit();
              }

            if(config.disableKeys())
                QueryUtil.executeUpdate(config.getName()+" foreign key check enable", stmt, "set foreign_key_checks=1");
        }
        catch(Exception ex)
        {
            // Logs the process name, the exception and the SQL text of the last statement reached.
            LOGGER.log(Level.WARNING, "{0}  :: {2} Exception while Executing SQL  ::  \n{1}",
        			new Object[] {config.getName() , sql , ex.toString()});
            // Foreign key checks are switched back on even after a failure; an error doing so is
            // printed, so the original exception is the one that propagates.
            if(config.disableKeys() && stmt != null)
            {
                try
                {
                    QueryUtil.executeUpdate(config.getName()+" foreign key check enable", stmt, "set foreign_key_checks=1");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            LOGGER.log(Level.WARNING, "Transaction Rollback started");
	// Rolls back only when this method owns the connection; con stays null when the caller
	// supplied the statement.
	if(!isMSSQL && con != null)
            con.rollback();
            LOGGER.log(Level.WARNING, "Transaction Rollback sucessful");
            // The original exception is rethrown to executeProcess, which ends the current
            // iteration loop.
            throw ex;
        }
        finally
        {
            try
            {
                if(con != null)
                    con.close();
                // a statement passed in by the caller stays open for reuse
                if(processLevelTxn && stmt != null)
                    stmt.close();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Looks up each $#name# first in replaceVariablesFromOtherSources, then in config, then in
     * taskConfig, and quotes the value so that $ and backslash stay literal. With min=5, "id >
     * $#min#" becomes "id > 5". A name found nowhere returns null, which callers treat as skip. A
     * blank result falls back to the input.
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
            Object replacement = replaceVariablesFromOtherSources(toBeReplaced);
            if(replacement == null)
            	replacement = (String)config.getParameter(toBeReplaced);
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

    /**
     * Loads all rows into memory, with result column 1 at row index 0; PostgreSQL PGobject values
     * are replaced by their string form.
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
     * Subclasses can override this to supply placeholder values; a non-null result takes priority
     * over config and taskConfig, and returning null falls through to them.
     */
    protected Object replaceVariablesFromOtherSources(String toBeReplaced) {
        return null;
    }
}
