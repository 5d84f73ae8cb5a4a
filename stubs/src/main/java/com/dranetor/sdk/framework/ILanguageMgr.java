// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.framework;

import java.util.List;

/**
 * The server's locales.
 */
public interface ILanguageMgr {

    /**
     * @return every Locale the server supports
     */
    List getSupportedLocales();

    /**
     * @return the supported Locales whose resources are installed
     */
    List getInstalledLocales();
}
