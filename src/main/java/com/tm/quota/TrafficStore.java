package com.tm.quota;

/**
 * Store cycle of a history kept in the TrafficDatabase: when beforeStore returns true, the driver
 * calls onStore with the database and then afterStore.
 */
public interface TrafficStore {

    /**
     * Takes the data to be written; false means there is nothing to store.
     */
    boolean beforeStore();

    void onStore(TrafficDatabase db);

    void afterStore();
}
