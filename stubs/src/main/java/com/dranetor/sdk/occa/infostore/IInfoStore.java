// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.properties.IProperties;

/**
 * The server's store of objects.
 */
public interface IInfoStore {

    /**
     * @param query SELECT [TOP n] props FROM tables [WHERE cond] [ORDER BY ...]
     * @return copies of the matching objects
     * @throws SDKException if the query is malformed
     */
    IInfoObjects query(String query) throws SDKException;

    /**
     * Stores the new and changed objects of the collection and removes those marked deleted.
     *
     * @param objects the objects to commit
     */
    void commit(IInfoObjects objects) throws SDKException;

    /**
     * @return an empty collection to add new objects to
     */
    IInfoObjects newInfoObjectCollection();

    /**
     * @return the plug-in manager
     */
    IPluginMgr getPluginMgr() throws SDKException;

    /**
     * @return an empty property bag
     */
    IProperties newPropertyCollection();
}
