// Plain stand-in for the platform class kd.bos.db.SqlBuilder: SQL text and its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    /**
     * Appends the SQL with the values of its "?" marks, plain values or SqlParameters.
     */
    public SqlBuilder append(String sql, Object... params) {
        this.sql.append(sql);
        this.params.addAll(Arrays.asList(params));
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getParams() {
        return params;
    }
}
