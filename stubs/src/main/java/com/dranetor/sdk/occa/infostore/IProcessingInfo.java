// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.properties.IProperties;

/**
 * How an object is processed: a view of its SI_PROCESSINFO bag.
 */
public interface IProcessingInfo {

    /** @return the SI_PROCESSINFO bag */
    IProperties properties();
}
