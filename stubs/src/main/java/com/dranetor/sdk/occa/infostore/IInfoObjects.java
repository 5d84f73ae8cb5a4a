// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

import java.util.Iterator;

/**
 * A collection of objects, as a query returns it or as one is committed.
 */
public interface IInfoObjects {

    /**
     * @return the number of objects held
     */
    int size();

    /**
     * @param index zero based
     * @return the IInfoObject at that index
     */
    Object get(int index);

    /**
     * @return an Iterator over the objects
     */
    Iterator iterator();

    /**
     * @param plugin the kind of object
     * @return a new object of that kind, with its id and CUID, added here
     */
    IInfoObject add(IPluginInfo plugin) throws SDKException;

    /**
     * @param object the object to copy
     * @param copyMode 0 adds the object itself, any other a new copy of it
     * @return the object added
     */
    IInfoObject copy(IInfoObject object, int copyMode) throws SDKException;

    /**
     * Marks an object held here to be deleted on commit.
     *
     * @param object the object
     */
    void delete(IInfoObject object);

    /**
     * @return the number of objects the query matched, before TOP and the server's limit
     */
    int getResultSize();
}
