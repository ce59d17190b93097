// Plain stand-in for the platform class kd.bos.db.DB: runs SQL on an embedded H2 database per route.
// The JDBC URL of a route is the system property kd.db.<route>.url, by default an in-memory
// database in SQL Server mode. On a route's first use the classpath script db/<route>.sql runs.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.SqlParameter;

public class DB {

    private static final Set<String> READY_ROUTES = ConcurrentHashMap.newKeySet();

    private DB() {
    }

    /**
     * Runs the SQL with its parameters bound. A statement that returns no rows hands the handler null.
     */
    public static <T> T query(DBRoute route, SqlBuilder sb, ResultSetHandler<T> handler) {
        try (Connection con = getConnection(route); PreparedStatement ps = con.prepareStatement(sb.getSql())) {
            List<Object> params = sb.getParams();
            for (int i = 0; i < params.size(); i++) {
                Object param = params.get(i);
                if (param instanceof SqlParameter) {
                    ps.setObject(i + 1, ((SqlParameter) param).getValue(), ((SqlParameter) param).getDbType());
                } else {
                    ps.setObject(i + 1, param);
                }
            }
            return handler.handle(ps.execute() ? ps.getResultSet() : null);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    private static Connection getConnection(DBRoute route) throws SQLException {
        String key = route.getRouteKey();
        String url = System.getProperty("kd.db." + key + ".url", "jdbc:h2:mem:" + key + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1");
        Connection con = DriverManager.getConnection(url);
        synchronized (READY_ROUTES) {
            if (!READY_ROUTES.contains(key) && DB.class.getResource("/db/" + key + ".sql") != null) {
                con.createStatement().execute("RUNSCRIPT FROM 'classpath:/db/" + key + ".sql'");
            }
            READY_ROUTES.add(key);
        }
        return con;
    }
}
