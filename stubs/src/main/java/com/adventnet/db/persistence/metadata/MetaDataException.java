// Stands in for the framework's data layer (com.adventnet.db.persistence.metadata): a table or column that the
// database does not describe.
package com.adventnet.db.persistence.metadata;

public class MetaDataException extends Exception {
    public MetaDataException(String message) {
        super(message);
    }

    public MetaDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
