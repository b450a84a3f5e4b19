// Stands in for the framework's data layer (com.adventnet.db.persistence.metadata): a column whose values the
// database generates (a serial/identity column, backed by a sequence).
package com.adventnet.db.persistence.metadata;

import java.io.Serializable;

public class UniqueValueGeneration implements Serializable {
    private String generatorName;
    private String nameColumn;

    public UniqueValueGeneration() {
    }

    public UniqueValueGeneration(String generatorName) {
        this.generatorName = generatorName;
    }

    /** The name of the database sequence that gives the values. */
    public String getGeneratorName() {
        return generatorName;
    }

    public void setGeneratorName(String generatorName) {
        this.generatorName = generatorName;
    }

    /** The column whose values the generator gives. */
    public String getNameColumn() {
        return nameColumn;
    }

    public void setNameColumn(String nameColumn) {
        this.nameColumn = nameColumn;
    }
}
