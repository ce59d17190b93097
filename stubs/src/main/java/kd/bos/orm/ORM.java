// Plain stand-in for the platform class kd.bos.orm.ORM: queries an entity's header table, with SQL
// built from the entity type's table and column names and the filter values as parameters.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class ORM {

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    /**
     * Reads the selected header fields of the rows that match all filters.
     *
     * @param selectFields property names, comma-separated
     * @param orderBys     property names, each with an optional asc or desc, comma-separated
     * @param top          the most rows to read; 0 or less reads all
     */
    public DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                String orderBys, int top) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        String[] fields = selectFields.split(",");
        SqlBuilder sb = new SqlBuilder().append(top > 0 ? "select top " + top : "select");
        for (int i = 0; i < fields.length; i++) {
            sb.append((i == 0 ? " " : ", ") + column(type, fields[i].trim()));
        }
        sb.append(" from " + type.getAlias());
        for (int i = 0; i < filters.length; i++) {
            QFilter filter = filters[i];
            sb.append((i == 0 ? " where " : " and ") + column(type, filter.getProperty()) + " " + filter.getCp() + " ?",
                    filter.getValue());
        }
        if (StringUtils.isNotBlank(orderBys)) {
            String separator = " order by ";
            for (String orderBy : orderBys.split(",")) {
                String[] parts = orderBy.trim().split("\\s+", 2);
                sb.append(separator + column(type, parts[0]) + (parts.length > 1 ? " " + parts[1] : ""));
                separator = ", ";
            }
        }
        return new DataSet(DB.query(new DBRoute(type.getDBRouteKey()), sb, rs -> {
            List<Row> rows = new ArrayList<>();
            while (rs.next()) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    values.put(fields[i].trim(), rs.getObject(i + 1));
                }
                rows.add(new Row(values));
            }
            return rows;
        }));
    }

    private static String column(DynamicObjectType type, String property) {
        return type.getProperty(property).getAlias();
    }
}
