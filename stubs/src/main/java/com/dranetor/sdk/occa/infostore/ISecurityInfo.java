// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

/**
 * The rights of principals on an object.
 */
public interface ISecurityInfo {

    /**
     * @param principalID a user or group id
     * @return that principal's entry
     */
    ISecurityPrincipal getAnyPrincipal(int principalID);
}
