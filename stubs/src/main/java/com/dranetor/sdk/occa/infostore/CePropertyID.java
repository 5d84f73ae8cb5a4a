// Stands in for the Enterprise SDK, which cannot be had here; not the real one.
package com.dranetor.sdk.occa.infostore;

import java.util.HashMap;
import java.util.Map;

/**
 * Property ids, and the mapping between property names and ids both ways.
 * A name with no id yet gets the next free one on first use, the same one
 * every time after. The ids SI_FOLDER_NAME0 + i and SI_FOLDER_ID0 + i
 * (the i-th folder of an SI_PATH) are kept free.
 */
public class CePropertyID {

    private static final Map s_idsByName = new HashMap();
    private static final Map s_namesById = new HashMap();
    private static int s_nextID = 10000;

    public static final Integer SI_FOLDER_NAME0 = Integer.valueOf(1000);
    public static final Integer SI_FOLDER_ID0 = Integer.valueOf(5000);

    public static final Integer SI_ID = nameToID("SI_ID");
    public static final Integer SI_NAME = nameToID("SI_NAME");
    public static final Integer SI_CUID = nameToID("SI_CUID");
    public static final Integer SI_PARENTID = nameToID("SI_PARENTID");
    public static final Integer SI_PARENT_FOLDER = nameToID("SI_PARENT_FOLDER");
    public static final Integer SI_PROGID = nameToID("SI_PROGID");
    public static final Integer SI_PATH = nameToID("SI_PATH");
    public static final Integer SI_NUM_FOLDERS = nameToID("SI_NUM_FOLDERS");
    public static final Integer SI_LAST_SUCCESSFUL_INSTANCE_ID = nameToID("SI_LAST_SUCCESSFUL_INSTANCE_ID");
    public static final Integer SI_CAN_CREATE_USERS = nameToID("SI_CAN_CREATE_USERS");
    public static final Integer SI_CAN_CREATE_NEWUSERS = nameToID("SI_CAN_CREATE_NEWUSERS");
    public static final Integer SI_CAN_SCHEDULE_TO_DEST = nameToID("SI_CAN_SCHEDULE_TO_DEST");
    public static final Integer SI_CAN_PRINT_REPORTS = nameToID("SI_CAN_PRINT_REPORTS");
    public static final Integer SI_PRODUCT_DESCRIPTION = nameToID("SI_PRODUCT_DESCRIPTION");

    private CePropertyID() {
    }

    /**
     * @param name a property name
     * @return its id, given on first use
     */
    public static synchronized Integer nameToID(String name) {
        Integer id = (Integer) s_idsByName.get(name);
        if (id == null) {
            id = Integer.valueOf(s_nextID++);
            s_idsByName.put(name, id);
            s_namesById.put(id, name);
        }
        return id;
    }

    /**
     * @param id a property id
     * @return its name, or null for an id that no name has
     */
    public static synchronized String idToName(Integer id) {
        return (String) s_namesById.get(id);
    }
}
