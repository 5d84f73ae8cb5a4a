// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

/**
 * A principal's entry in an object's security.
 */
public interface ISecurityPrincipal {

    /** @return the principal's rights on the object */
    ISecurityRights getRights();
}
