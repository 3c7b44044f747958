/*
 * Interface that gives access to the data-access objects and loader factories; several getters
 * share a return type, so callers pick by method, not by type.
 */
package pellevan.saykit.billing;

public interface DaoProvider {
    PayloadDao getPayloadDao();

    AdFactory getAdFactory();

    StatsDao getStatsDao();

    StatsDao getSessionDao();

    LoaderFactory getLoaderFactory();

    StatsDao getEventDao();

    PayloadDao getRequestDao();

    PayloadDao getRetryDao();

    LoaderFactory getPlacementLoaderFactory();

    LoaderFactory getLoaderFactory2();
}
