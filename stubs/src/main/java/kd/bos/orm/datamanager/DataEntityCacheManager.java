// Plain stand-in for the platform class kd.bos.orm.datamanager.DataEntityCacheManager: primary keys
// cached in this process by entity type and filters.
package kd.bos.orm.datamanager;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.orm.query.QFilter;

public class DataEntityCacheManager {

    private static final Map<String, Object[]> CACHED_PKS = new ConcurrentHashMap<>();

    private final IDataEntityType type;

    public DataEntityCacheManager(IDataEntityType type) {
        this.type = type;
    }

    /**
     * Returns null when nothing is cached for the filters.
     */
    public Object[] getCachePks(QFilter[] filters) {
        return CACHED_PKS.get(key(filters));
    }

    public void putCachePks(QFilter[] filters, Object[] pks) {
        CACHED_PKS.put(key(filters), pks);
    }

    private String key(QFilter[] filters) {
        return type.getName() + Arrays.toString(filters);
    }
}
