// Stands in for the Enterprise SDK and its server, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.PropertyBag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The stand-in server: a fresh store of objects in memory. It starts with
 * the system object 19 and the folder 29 that holds the
 * 'CrystalEnterprise.Managed' destination plug-in; new ids come after these.
 * A query returns copies of the stored objects, at most the query limit of
 * them; only a commit changes what is stored.
 */
public class InfoStore implements IInfoStore, IPluginMgr {

    private int m_queryLimit;
    private int m_lastID;
    private Map m_objects = new HashMap();
    private List m_relations = new ArrayList();

    /**
     * @param queryLimit the most objects one query returns
     */
    public InfoStore(int queryLimit) {
        m_queryLimit = queryLimit;
        store(19, "System", "CrystalEnterprise.System", 0);
        store(29, "Destinations", "CrystalEnterprise.Folder", 0);
        m_lastID = 29;
        store(newID(), "CrystalEnterprise.Managed", "CrystalEnterprise.Managed", 29)
                .bag("SI_DEST_SCHEDULEOPTIONS");
    }

    public IInfoObjects query(String query) throws SDKException {
        QueryEvaluator evaluator = new QueryEvaluator(query, this);
        List matches = new ArrayList();
        Iterator it = m_objects.values().iterator();
        while (it.hasNext()) {
            PropertyBag props = (PropertyBag) it.next();
            if (evaluator.matches(props)) {
                matches.add(props);
            }
        }
        Collections.sort(matches, evaluator);
        InfoObjects result = new InfoObjects(this, matches.size());
        int count = Math.min(matches.size(), Math.min(evaluator.getTop(), m_queryLimit));
        for (int i = 0; i < count; i++) {
            PropertyBag props = ((PropertyBag) matches.get(i)).copy();
            addPath(props);
            result.copy(InfoObject.create(props), 0);
        }
        return result;
    }

    public void commit(IInfoObjects objects) {
        InfoObjects objs = (InfoObjects) objects;
        for (int i = 0; i < objs.size(); i++) {
            IInfoObject obj = (IInfoObject) objs.get(i);
            Integer id = Integer.valueOf(obj.getID());
            if (objs.isDeleted(obj)) {
                m_objects.remove(id);
            } else {
                m_objects.put(id, ((PropertyBag) obj.properties()).copy());
            }
        }
    }

    public IInfoObjects newInfoObjectCollection() {
        return new InfoObjects(this, 0);
    }

    public IPluginMgr getPluginMgr() {
        return this;
    }

    public IPluginInfo getPluginInfo(String progID) {
        return new Plugin(progID);
    }

    public IProperties newPropertyCollection() {
        return new PropertyBag();
    }

    /**
     * Grants a principal a right on a stored object, as the server's administrator would.
     *
     * @param objectID the object
     * @param principalID the user or group
     * @param rightID the right
     */
    public void grantRight(int objectID, int principalID, int rightID) {
        stored(objectID).bag("SI_SECURITYINFO").bag("SI_PRINCIPAL" + principalID)
                .setProperty("SI_RIGHT" + rightID, Boolean.TRUE);
    }

    /**
     * Relates two objects, as the server does a localized report with its
     * localized child reports (relation 'CrystalReport-CrystalReport(Loc)');
     * a query's CHILDREN(relation, parents) finds the child.
     *
     * @param relation the relation's name
     * @param parentID the parent object
     * @param childID the child object
     */
    public void addRelation(String relation, int parentID, int childID) {
        m_relations.add(new Object[] {relation, Integer.valueOf(parentID), Integer.valueOf(childID)});
    }

    // each relation as {name, parent id, child id}
    List getRelations() {
        return m_relations;
    }

    // the stored properties of an object, or null
    PropertyBag stored(Object id) {
        return (PropertyBag) m_objects.get(id);
    }

    int newID() {
        return ++m_lastID;
    }

    String newCUID() {
        return UUID.randomUUID().toString();
    }

    private PropertyBag store(int id, String name, String progID, int parentID) {
        PropertyBag props = new PropertyBag();
        props.setProperty(CePropertyID.SI_ID, Integer.valueOf(id));
        props.setProperty(CePropertyID.SI_CUID, newCUID());
        props.setProperty(CePropertyID.SI_NAME, name);
        props.setProperty(CePropertyID.SI_PROGID, progID);
        props.setProperty(CePropertyID.SI_PARENTID, Integer.valueOf(parentID));
        m_objects.put(Integer.valueOf(id), props);
        return props;
    }

    // folders carry SI_PATH: the i-th folder up is SI_FOLDER_NAME0 + i, SI_FOLDER_ID0 + i
    private void addPath(PropertyBag props) {
        Object progID = props.get(CePropertyID.SI_PROGID);
        if (!"CrystalEnterprise.Folder".equals(progID) && !"CrystalEnterprise.FavoritesFolder".equals(progID)) {
            return;
        }
        PropertyBag path = new PropertyBag();
        int n = 0;
        for (PropertyBag folder = stored(props.get(CePropertyID.SI_PARENTID)); folder != null;
             folder = stored(folder.get(CePropertyID.SI_PARENTID))) {
            n++;
            path.setProperty(Integer.valueOf(CePropertyID.SI_FOLDER_NAME0.intValue() + n), folder.get(CePropertyID.SI_NAME));
            path.setProperty(Integer.valueOf(CePropertyID.SI_FOLDER_ID0.intValue() + n), folder.get(CePropertyID.SI_ID));
        }
        path.setProperty(CePropertyID.SI_NUM_FOLDERS, Integer.valueOf(n));
        props.setProperty(CePropertyID.SI_PATH, path);
    }

    /**
     * A plug-in: the kind of object it makes.
     */
    static class Plugin implements IPluginInfo {

        String m_progID;

        Plugin(String progID) {
            m_progID = progID;
        }
    }
}
