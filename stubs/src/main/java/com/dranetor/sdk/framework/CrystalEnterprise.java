// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

/**
 * The SDK's entry point.
 */
public class CrystalEnterprise {

    private CrystalEnterprise() {
    }

    /**
     * @return a session manager reading the stand-in server's settings
     * @throws SDKException if the settings cannot be read
     */
    public static ISessionMgr getSessionMgr() throws SDKException {
        return new SessionMgr();
    }
}
