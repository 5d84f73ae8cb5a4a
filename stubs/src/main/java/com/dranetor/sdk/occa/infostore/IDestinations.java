// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

/**
 * The destinations of a schedule.
 */
public interface IDestinations {

    /**
     * @param progID the destination plug-in's prog id
     * @return the new destination
     */
    IDestination add(String progID);

    /**
     * @param index zero based
     * @return the destination at that index
     */
    IDestination get(int index);

    /** @param cleanup whether the destinations are cleaned up */
    void setCleanup(boolean cleanup);
}
