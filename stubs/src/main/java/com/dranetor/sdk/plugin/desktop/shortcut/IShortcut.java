// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.plugin.desktop.shortcut;

import com.dranetor.sdk.occa.infostore.IInfoObject;

/**
 * A shortcut to another object.
 */
public interface IShortcut extends IInfoObject {

    /** @return the id of the object it points to */
    int getTargetID();

    /** @param targetID the id of the object it points to */
    void setTargetID(int targetID);
}
