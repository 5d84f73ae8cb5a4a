// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

/**
 * A destination plug-in object.
 */
public interface IDestinationPlugin extends IInfoObject {

    /** @return the plug-in's schedule options, of the plug-in's own options type */
    Object getScheduleOptions();
}
