package com.adventnet.sym.adsm.asa.policyengine_v2.functions;

import java.util.List;

/**
 * A SQL function that FunctionDefinitions creates in the database. getName is the key it is
 * registered and looked up by.
 */
public interface FunctionDefinition {

    /**
     * Retrieves the name of the function.
     *
     * @return The name of the function.
     */
    String getName();

    /**
     * Retrieves the return type of the function.
     * corresponding to Types.* from sql,like Types.INTEGER
     */
    int getReturnType(); // type of value returned by this function

    /**
     * Retrieves the PostgreSQL code for the function.
     *
     * @return The PostgreSQL code for the function.
     */
    default String getPgSqlCode() {
        // FunctionDefinitions creates every registered function for the active database, so a
        // definition that does not override its dialect's method makes that class fail to
        // initialise.
        throw new RuntimeException(getClass().getName() + " not implemented for pgsql");
    }

    /**
     * Retrieves the MS SQL code for the function.
     *
     * @return The MS SQL code for the function.
     */
    default String getMsSqlCode() {
        throw new RuntimeException(getClass().getName() + " not implemented for mssql");
    }

    /**
     * Validates the given list of arguments..
     *
     * @param args arguments list to be validated
     * @return True if the arguments are valid, otherwise false.
     */
    default boolean validateArgs(List<Object> args) {
        // By default any argument list is accepted.
        return true;
    }
}
