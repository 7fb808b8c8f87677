// Stand-in for the platform's database route: names one H2 in-memory database.
package kd.bos.db;

public class DBRoute {
    private final String route;

    private DBRoute(String route) {
        this.route = route;
    }

    public static DBRoute of(String route) {
        return new DBRoute(route);
    }

    public String getRoute() {
        return route;
    }
}
