// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

/**
 * The user a session is logged in as.
 */
public interface IUserInfo {

    /**
     * @return the user's id
     */
    int getUserID() throws SDKException;
}
