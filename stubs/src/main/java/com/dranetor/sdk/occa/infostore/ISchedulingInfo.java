// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.properties.IProperties;

/**
 * How an object is scheduled: a view of its SI_SCHEDULEINFO bag.
 */
public interface ISchedulingInfo {

    /** @param flags the schedule flags (1 paused, 0 running) */
    void setFlags(int flags);

    /** @return the destinations */
    IDestinations getDestinations();

    /** @return the SI_SCHEDULEINFO bag */
    IProperties properties();
}
