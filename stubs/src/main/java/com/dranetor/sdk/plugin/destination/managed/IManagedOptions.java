// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.plugin.destination.managed;

/**
 * The schedule options of the managed (Enterprise) destination.
 */
public interface IManagedOptions {

    /** @param createNew whether each run creates a new object */
    void setCreateNewObject(boolean createNew);

    /** @param instanceAsParent whether the new object goes under the instance */
    void setInstanceAsParent(boolean instanceAsParent);
}
