// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.framework;

import com.dranetor.sdk.exception.SDKException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Session and language manager of the stand-in server: the installed
 * authentications and the supported and installed locales are read from
 * the settings file server.properties beside this class.
 */
class SessionMgr implements ISessionMgr, ILanguageMgr {

    private Properties m_settings = new Properties();

    SessionMgr() throws SDKException {
        try {
            InputStream in = SessionMgr.class.getResourceAsStream("server.properties");
            m_settings.load(in);
            in.close();
        } catch (Exception e) {
            throw new SDKException.Unexpected(e);
        }
    }

    public String[] getInstalledAuthIDs() {
        return m_settings.getProperty("auth.ids").split(",");
    }

    public String nameFromProgID(String progID) {
        return m_settings.getProperty("auth." + progID, progID);
    }

    public ILanguageMgr getLanguageMgr() {
        return this;
    }

    public List getSupportedLocales() {
        return locales("locales.supported");
    }

    public List getInstalledLocales() {
        return locales("locales.installed");
    }

    // the Locales of a comma separated setting such as "en_US,de_DE_EURO,es"
    private List locales(String key) {
        List result = new ArrayList();
        String[] ids = m_settings.getProperty(key).split(",");
        for (int i = 0; i < ids.length; i++) {
            String[] parts = (ids[i].trim() + "__").split("_", -1);
            result.add(new Locale(parts[0], parts[1], parts[2]));
        }
        return result;
    }
}
