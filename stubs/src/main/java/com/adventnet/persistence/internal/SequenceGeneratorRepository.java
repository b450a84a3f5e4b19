// Stands in for the framework's data layer (com.adventnet.persistence.internal): the sequences behind the
// generated columns of the tables, by name.
package com.adventnet.persistence.internal;

import com.adventnet.db.persistence.SequenceGenerator;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SequenceGeneratorRepository {
    private static final Map<String, SequenceGenerator> GENERATORS = new ConcurrentHashMap<>();

    public static SequenceGenerator get(String generatorName) {
        return generatorName == null ? null : GENERATORS.get(generatorName);
    }

    public static void initGeneratorValues(TableDefinition td) {
        for (ColumnDefinition cd : td.getColumnList()) {
            if (cd.getUniqueValueGeneration() != null && cd.getUniqueValueGeneration().getGeneratorName() != null) {
                String name = cd.getUniqueValueGeneration().getGeneratorName();
                GENERATORS.computeIfAbsent(name, SequenceGenerator::new);
            }
        }
    }
}
