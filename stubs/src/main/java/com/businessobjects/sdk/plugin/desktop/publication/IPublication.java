// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.businessobjects.sdk.plugin.desktop.publication;

import com.dranetor.sdk.occa.infostore.IInfoObject;

/**
 * A publication object.
 */
public interface IPublication extends IInfoObject {

    /** @param format the output format's id */
    void setOutputFormat(int format);
}
