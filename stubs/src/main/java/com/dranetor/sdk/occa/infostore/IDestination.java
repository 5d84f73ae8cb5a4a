// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

/**
 * One destination of a schedule.
 */
public interface IDestination {

    /** @param plugin the plug-in that receives this destination's options */
    void copyToPlugin(IDestinationPlugin plugin);

    /** @param plugin the plug-in whose options this destination takes */
    void setFromPlugin(IDestinationPlugin plugin);
}
