// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.properties.IProperties;

/**
 * A logged-in session on the server.
 */
public interface IEnterpriseSession {

    /**
     * @return the server's system information (capabilities, product)
     */
    IProperties getSystemInfoProperties() throws SDKException;

    /**
     * @return the user the session is logged in as
     */
    IUserInfo getUserInfo() throws SDKException;
}
