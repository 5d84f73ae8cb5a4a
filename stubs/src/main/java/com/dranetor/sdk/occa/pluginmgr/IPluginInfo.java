// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.pluginmgr;

/**
 * A plug-in: the kind of a new object.
 */
public interface IPluginInfo {
}
