/*
 * Base for the dialect-specific installers. Its constructor calls the five initialize methods in
 * order, so subclass overrides run before subclass field initializers and must not rely on
 * instance fields.
 */
package com.adventnet.sym.adsm.asa.policyengine.functions;

public abstract class SqlFunctions {

    public SqlFunctions() {
        initializePortInRange();
        initializeAgeInDays();
        initializeGetRetentionDays();
        initializeGetCSVLength();
        initializeRowCount();
    }

    public abstract void initializePortInRange();

    public abstract void initializeAgeInDays();

    public abstract void initializeGetRetentionDays();

    public abstract void initializeGetCSVLength();

    public abstract void initializeRowCount() ;
}
