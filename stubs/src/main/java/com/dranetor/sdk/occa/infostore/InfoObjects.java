// Stands in for the Enterprise SDK and its server, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;
import com.dranetor.sdk.properties.PropertyBag;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The stand-in server's collection of objects. New objects and copies get
 * their id and CUID at once; deleted ones stay in the list until commit.
 */
public class InfoObjects extends ArrayList implements IInfoObjects {

    private InfoStore m_store;
    private int m_resultSize;
    private Set m_deleted = new HashSet();

    InfoObjects(InfoStore store, int resultSize) {
        m_store = store;
        m_resultSize = resultSize;
    }

    public IInfoObject add(IPluginInfo plugin) {
        PropertyBag props = new PropertyBag();
        props.setProperty(CePropertyID.SI_PROGID, ((InfoStore.Plugin) plugin).m_progID);
        return addNew(props);
    }

    public IInfoObject copy(IInfoObject object, int copyMode) {
        if (copyMode == 0) {
            super.add(object);
            return object;
        }
        return addNew(((PropertyBag) object.properties()).copy());
    }

    public void delete(IInfoObject object) {
        m_deleted.add(object);
    }

    public int getResultSize() {
        return m_resultSize;
    }

    boolean isDeleted(IInfoObject object) {
        return m_deleted.contains(object);
    }

    private IInfoObject addNew(PropertyBag props) {
        props.setProperty(CePropertyID.SI_ID, Integer.valueOf(m_store.newID()));
        props.setProperty(CePropertyID.SI_CUID, m_store.newCUID());
        IInfoObject object = InfoObject.create(props);
        super.add(object);
        return object;
    }
}
