// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.plugin.desktop.hyperlink;

import com.dranetor.sdk.occa.infostore.IInfoObject;

/**
 * A hyperlink object.
 */
public interface IHyperlink extends IInfoObject {

    /** @param url the URL it links to */
    void setHyperlink(String url);
}
