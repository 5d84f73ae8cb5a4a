// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

/**
 * The session manager: the server's authentications and languages.
 */
public interface ISessionMgr {

    /**
     * @return the prog ids of the installed authentications
     */
    String[] getInstalledAuthIDs() throws SDKException;

    /**
     * @param progID an authentication's prog id
     * @return its display name
     */
    String nameFromProgID(String progID) throws SDKException;

    /**
     * @return the language manager
     */
    ILanguageMgr getLanguageMgr() throws SDKException;
}
