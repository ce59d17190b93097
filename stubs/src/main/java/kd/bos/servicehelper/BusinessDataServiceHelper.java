// Plain stand-in for the platform class kd.bos.servicehelper.BusinessDataServiceHelper: reads an
// entity's header row and its entry rows from its tables. Nothing is cached: each load reads the
// database.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.PkSnapshot;
import kd.bos.dataentity.entity.PkSnapshotSet;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

public class BusinessDataServiceHelper {

    private BusinessDataServiceHelper() {
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        return loadSingleFromCache(pk, EntityMetadataCache.getDataEntityType(entityName));
    }

    /**
     * Returns null when no header row has the primary key. Entry rows come in seq order where the
     * entry has a seq.
     */
    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        DBRoute route = new DBRoute(type.getDBRouteKey());
        String pkColumn = type.getPrimaryKey().getAlias();
        List<DynamicObject> heads = read(route, type, pkColumn, pk);
        if (heads.isEmpty()) {
            return null;
        }
        DynamicObject head = heads.get(0);
        PkSnapshotSet snapshots = new PkSnapshotSet();
        snapshots.Snapshots.add(snapshot(type, heads, null));
        // Only entries that sit directly on the header are read; entries nested inside an entry
        // stay empty in this stub, while the platform loads those rows as well.
        for (IDataEntityProperty property : type.getProperties()) {
            if (property instanceof EntryProp) {
                DynamicObjectType itemType = ((EntryProp) property).getItemType();
                List<DynamicObject> rows = read(route, itemType, pkColumn, pk);
                head.getDynamicObjectCollection(property.getName()).addAll(rows);
                snapshots.Snapshots.add(snapshot(itemType, rows, pk));
            }
        }
        head.getDataEntityState().setPkSnapshotSet(snapshots);
        return head;
    }

    private static List<DynamicObject> read(DBRoute route, DynamicObjectType type, String keyColumn, Object key) {
        List<DynamicProperty> columns = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        for (IDataEntityProperty property : type.getProperties()) {
            // Only simple stored columns are read, so reference properties such as base data stay
            // unset in this stub, while the platform fills them with the referenced objects.
            if (property instanceof ISimpleProperty && !((DynamicProperty) property).isDbIgnore()) {
                sql.append(columns.isEmpty() ? "select " : ", ").append(((DynamicProperty) property).getAlias());
                columns.add((DynamicProperty) property);
            }
        }
        sql.append(" from ").append(type.getAlias()).append(" where ").append(keyColumn).append(" = ?");
        if (type.getProperty("seq") != null) {
            sql.append(" order by ").append(type.getProperty("seq").getAlias());
        }
        return DB.query(route, new SqlBuilder().append(sql.toString(), key), rs -> {
            List<DynamicObject> rows = new ArrayList<>();
            while (rs.next()) {
                DynamicObject row = new DynamicObject(type);
                for (int i = 0; i < columns.size(); i++) {
                    row.set(columns.get(i).getName(), rs.getObject(i + 1));
                }
                row.getDataEntityState().setFromDatabase(true);
                rows.add(row);
            }
            return rows;
        });
    }

    private static PkSnapshot snapshot(DynamicObjectType type, List<DynamicObject> rows, Object parentPk) {
        PkSnapshot snapshot = new PkSnapshot();
        snapshot.TableName = type.getAlias();
        snapshot.Oids = rows.stream().map(DynamicObject::getPkValue).toArray();
        snapshot.Opids = parentPk == null ? null : rows.stream().map(row -> parentPk).toArray();
        return snapshot;
    }
}
