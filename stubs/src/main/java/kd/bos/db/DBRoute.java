// Plain stand-in for the platform class kd.bos.db.DBRoute: names a database.
package kd.bos.db;

public class DBRoute {

    public static final DBRoute log = new DBRoute("log");

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
