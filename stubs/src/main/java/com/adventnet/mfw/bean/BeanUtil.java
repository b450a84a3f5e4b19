/* Stand-in for the framework class com.adventnet.mfw.bean.BeanUtil: the server's named beans. "Scheduler" is the
   task engine; the persistence names ("Persistence", "PurePersistence", "PersistenceLite", "Persistence-NT",
   "DBSyncPersistence", "CachedPersistence") are the data layer's persistence of the main data source, or of the data
   source of the code block given with the look-up. */
package com.adventnet.mfw.bean;

import com.adventnet.persistence.DataSourcePersistence;
import com.adventnet.taskengine.Scheduler;
import com.zoho.mickey.api.CodeBlock;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BeanUtil {

    private static final Set<String> PERSISTENCE_BEANS = new HashSet<String>(Arrays.asList(
            "Persistence", "PurePersistence", "PersistenceLite", "Persistence-NT", "DBSyncPersistence", "CachedPersistence"));
    private static final Map<String, DataSourcePersistence> PERSISTENCES = new ConcurrentHashMap<String, DataSourcePersistence>();
    private static final DataSourcePersistence MAIN = new DataSourcePersistence(null);

    public static Object lookup(String name, Object... args) throws Exception {
        if ("Scheduler".equals(name)) {
            return Scheduler.getInstance();
        }
        if (PERSISTENCE_BEANS.contains(name)) {
            String dataSource = args.length > 0 && args[0] instanceof CodeBlock ? ((CodeBlock) args[0]).getDataSourceName() : null;
            return dataSource == null ? MAIN : PERSISTENCES.computeIfAbsent(dataSource, DataSourcePersistence::new);
        }
        throw new Exception("No bean named " + name);
    }
}
