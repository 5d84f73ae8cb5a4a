package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.PropertyBag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Objects made in a stand-in store for the tests, and what they read back.
 */
public class StoreFixture {

    public static final String FOLDER = "CrystalEnterprise.Folder";
    public static final String REPORT = "CrystalEnterprise.Report";

    /**
     * Adds and commits an object.
     *
     * @param props further property names and values, in pairs; a name "BAG.NAME" is set inside the bag BAG
     * @return the new object's id
     */
    public static int add(IInfoStore store, String progID, String name, int parentID, Object[] props)
            throws SDKException {
        // A fresh collection per object, so the commit writes only this one.
        IInfoObjects objs = store.newInfoObjectCollection();
        IInfoObject obj = objs.add(store.getPluginMgr().getPluginInfo(progID));
        obj.setTitle(name);
        obj.setParentID(parentID);
        // props must hold an even number of items, or the value read at i + 1 runs past the end.
        for (int i = 0; i < props.length; i += 2) {
            // The bag is reset for every pair so that a dotted name doesn't nest inside the
            // previous pair's bag.
            PropertyBag bag = (PropertyBag) obj.properties();
            String key = (String) props[i];
            // Only the first dot splits: "SI_SCHEDULEINFO.SI_SUBMITTER" sets SI_SUBMITTER inside
            // the bag SI_SCHEDULEINFO. A name that starts with a dot is kept whole.
            int dot = key.indexOf('.');
            if (dot > 0) {
                bag = bag.bag(key.substring(0, dot));
                key = key.substring(dot + 1);
            }
            bag.setProperty(key, props[i + 1]);
        }
        store.commit(objs);
        // The id is read after the commit.
        return obj.getID();
    }

    /**
     * Adds and commits an object with no further properties.
     *
     * @return the new object's id
     */
    public static int add(IInfoStore store, String progID, String name, int parentID) throws SDKException {
        return add(store, progID, name, parentID, new Object[0]);
    }

    /**
     * @return all the stored objects that the condition matches, by name
     */
    public static IInfoObjects find(IInfoStore store, String where) throws SDKException {
        // Goes through TraversalLogic so that the result is not cut at the store's query limit.
        // Objects come back in name order.
        return TraversalLogic.getInstance().getInfoObjects(store, new Query("SI_NAME", "CI_INFOOBJECTS", where, "SI_NAME"));
    }

    /**
     * @return the stored object with the id
     */
    public static IInfoObject get(IInfoStore store, int id) throws SDKException {
        // The id must match an object, or get(0) on the empty result fails.
        return (IInfoObject) find(store, "SI_ID = " + id).get(0);
    }

    /**
     * @return the titles of the objects, in order
     */
    public static List titles(IInfoObjects objs) {
        List titles = new ArrayList();
        for (int i = 0; i < objs.size(); i++) {
            titles.add(((IInfoObject) objs.get(i)).getTitle());
        }
        return titles;
    }

    /**
     * @return the items of a list written as "a, b, c"
     */
    public static List list(String commaSeparated) {
        // Splits only on ", " exactly, so "a,b" stays one item.
        return Arrays.asList(commaSeparated.split(", "));
    }
}
