// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

/**
 * A principal's rights on an object.
 */
public interface ISecurityRights {

    /**
     * @param rightID the right's id
     * @return that right
     */
    ISecurityRight get(int rightID);
}
