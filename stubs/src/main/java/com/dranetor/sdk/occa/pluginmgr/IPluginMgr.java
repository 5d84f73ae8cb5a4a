// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.pluginmgr;

import com.dranetor.sdk.exception.SDKException;

/**
 * The server's plug-ins, one a kind of object.
 */
public interface IPluginMgr {

    /**
     * @param progID the kind's prog id
     * @return that kind's plug-in
     */
    IPluginInfo getPluginInfo(String progID) throws SDKException;
}
