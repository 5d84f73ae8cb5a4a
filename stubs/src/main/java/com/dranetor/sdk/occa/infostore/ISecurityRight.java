// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

/**
 * One right of a principal on an object.
 */
public interface ISecurityRight {

    /** @return whether the right is granted */
    boolean isGranted();
}
