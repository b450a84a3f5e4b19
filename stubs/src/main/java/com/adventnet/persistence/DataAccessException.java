// Stands in for the framework's data layer (com.adventnet.persistence): a failure to read or write rows.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
    private int errorCode = -1;
    private java.util.List<Row> errRows = new java.util.ArrayList<>();

    public DataAccessException() {
        super();
    }

    public DataAccessException(String message) {
        super(message);
    }

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
        if (cause instanceof java.sql.SQLException) {
            errorCode = ((java.sql.SQLException) cause).getErrorCode();
        }
    }

    public DataAccessException(Throwable cause) {
        this(cause.getMessage(), cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The rows whose write failed. */
    public java.util.List<Row> getErrRows() {
        return errRows;
    }

    void addErrRow(Row row) {
        errRows.add(row);
    }

    /** The framework's name for a write that breaks a unique key, else the message. */
    public String getErrorString() {
        if (getCause() instanceof java.sql.SQLException && "23505".equals(((java.sql.SQLException) getCause()).getSQLState())) {
            return "ER_DUP_ENTRY";
        }
        return getMessage();
    }
}
