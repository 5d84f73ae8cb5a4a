package com.dranetor.client.logic;

import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class TraversalLogic implements ITraversalLogic {

    private static ITraversalLogic instance = null;
    private static final Logger LOG = Logger.getLogger(
            "com.dranetor.client.logic.TraversalLogic");
    private static final TimeZone S_UTC = TimeZone.getTimeZone("GMT");

    // construct a singleton instance
    private TraversalLogic() {}

    public static synchronized ITraversalLogic getInstance() {
        if (instance == null) {
            instance = new TraversalLogic();
        }
        return instance;
    }

    /**
     * Generate an index object for the given query.
     *
     * @param infostore the infostore to query upon (needed but could be used for more).
     * @param query the query whose page index we are computing (SI_ID must be the last column
     *  specified in the order-by clause).
     * @param indexNum the index number that we will compute information for.
     *
     * @return an index object.
     */
    Index getQueryIndex(
            IInfoStore infostore,
            Query query,
            int indexNum)
            throws SDKException {

        return getQueryIndex(
                infostore,
                query,
                indexNum,
                TraversalLogicConstants.OBJS_PER_PAGE,
                TraversalLogicConstants.PAGES_PER_INDEX);
    }

    /**
     * Generate an index object for the given query.
     *
     * @param infostore the infostore to query upon (needed but could be used for more).
     * @param query the query whose page index we are computing (SI_ID must be the last column
     *  specified in the order-by clause).
     * @param indexNum the index number that we will compute information for.
     * @param objsPerPage number of Objects per page.
     * @param pagesPerIndex number of pages per index.
     *
     * @return an index object.
     */
    Index getQueryIndex(
            IInfoStore infostore,
            Query query,
            int indexNum,
            int objsPerPage,
            int pagesPerIndex)
            throws SDKException {

        String orderProps = "";
        for (int i = 0; i < query.getOrderByInfos().length; i++) {
            if (i != 0) {
                orderProps = orderProps + " , ";
            }
            orderProps = orderProps + query.getOrderByInfos()[i].getPropertyName();
        }

        int objsToRetrieve = objsPerPage * pagesPerIndex;
        // Only the order-by properties are needed to build the index.
        String qryStr =
                "SELECT TOP " + objsToRetrieve + " " + orderProps +
                        " FROM " + query.getTable();
        if (!query.getWhereClause().trim().equals("")) {
            qryStr = qryStr + " WHERE " + query.getWhereClause();
        }
        qryStr = qryStr + " ORDER BY " + query.getIndexOrderClause();

        IInfoObjects iObjs = infostore.query(qryStr);
        int numberOfPages = iObjs.size() / objsPerPage;
        if (iObjs.size() % objsPerPage > 0) {
            numberOfPages++;
        }

        //create pages based on the retrieved objects.
        ArrayList pages = new ArrayList(numberOfPages);
        for (int i = 0; i < numberOfPages; i++) {
            String[] orderByValues = new String[query.getOrderByInfos().length];
            int startIndex = i * objsPerPage;
            int endIndex = startIndex + (objsPerPage - 1);
            if (endIndex >= iObjs.size()) {
                endIndex = startIndex + (iObjs.size() % objsPerPage) - 1;
            }
            IInfoObject startObj = (IInfoObject) iObjs.get(startIndex);
            populateOrderByValues(startObj, query.getOrderByInfos(), orderByValues);
            IInfoObject lastObj = (IInfoObject) iObjs.get(endIndex);
            String[] lastObjOrderByValues = new String[query.getOrderByInfos().length];
            populateOrderByValues(
                    lastObj,
                    query.getOrderByInfos(),
                    lastObjOrderByValues);
            int startId = startObj.getID();
            int endId = lastObj.getID();
            int pageNum = ((indexNum - 1) * pagesPerIndex) + (i + 1);
            Page currentPage =
                    new Page(
                            pageNum,
                            startId,
                            endId,
                            orderByValues,
                            lastObjOrderByValues);

            pages.add(currentPage);
        }
        Index index = new Index(query, objsPerPage, pagesPerIndex, pages);
        index.setHasNext((iObjs.size() > 0) &&
                (iObjs.getResultSize() > iObjs.size()));
        index.setIndexNum(indexNum);

        return index;
    }

    /**
     * Convert a given Date to a query string.
     *
     * @param date the date to convert.
     * @param tz timezone of the given date.
     *
     * @return query string representation of the given date.
     */
    protected String convertToQueryString(
            Date date,
            TimeZone tz) {
        DateFormat formatter = new SimpleDateFormat(
                "yyyy MM dd HH mm ss SSS", Locale.ENGLISH);
        if (tz != null) {
            formatter.setTimeZone(tz);
        } else {
            formatter.setTimeZone(S_UTC);
        }
        return formatter.format(date);
    }

    /**
     * Set the proper values in the given index for the given IInfoObject
     * based on the given query.
     *
     * @param iObj an infoobject.
     * @param orderByInfos orderbyinfos that we should use.
     * @param orderByValues index whose values we will set based on the given
     * iObj and orderByInfos.
     */
    protected void populateOrderByValues(
            IInfoObject iObj,
            Query.OrderByInfo[] orderByInfos,
            String[] orderByValues) {

        for (int k = 0; k < orderByInfos.length; k++) {
            if (orderByInfos[k].isByDate()) {
                try {
                    Date date = (Date) iObj.properties().getProperty(orderByInfos[k]
                            .getPropertyName()).getValue();
                    orderByValues[k] = convertToQueryString(date, null);
                } catch (NullPointerException npe) {
                    orderByValues[k] =
                            this.convertToQueryString(new Date(0), null);
                }
            } else {
                try {
                    StringTokenizer tokenizer =
                            new StringTokenizer(
                                    orderByInfos[k].getPropertyName(),
                                    ".");
                    String propName = tokenizer.nextToken();
                    IProperties props = iObj.properties();
                    IProperty prop = null;
                    if (propName.equalsIgnoreCase("SI_SCHEDULEINFO")) {
                        props = iObj.getSchedulingInfo().properties();
                    } else if (propName.equalsIgnoreCase("SI_PROCESSINFO")) {
                        props = iObj.getProcessingInfo().properties();
                    } else {
                        prop = props.getProperty(propName);
                        if (prop.isContainer()) {
                            props = (IProperties) prop;
                        }
                    }
                    while (tokenizer.hasMoreTokens()) {
                        propName = tokenizer.nextToken();
                        prop = props.getProperty(propName);
                        if (prop.isContainer()) {
                            props = (IProperties) prop;
                        }
                    }
                    if (prop != null) {
                        orderByValues[k] = (String) prop.getValue();
                    } else {
                        orderByValues[k] = "";
                    }
                } catch (ClassCastException cce) {
                    orderByValues[k] =
                            iObj.properties().getProperty(orderByInfos[k].getPropertyName())
                                    .getValue().toString();
                }
            }
        }
    }

    /**
     * The method generates Index object for the given query and index number.
     * The method doesn't know about the table to query from and therefore query
     * property should have it.
     *
     * @param infostore the infostore to query upon.
     * @param query Query object.
     *
     * @return Index object for the given query string.
     *
     * @throws SDKException if schema can not be queried.
     */
    public Index getQueryIndex(
            IInfoStore infostore,
            Query query) throws SDKException {

        return getQueryIndex(infostore, query, 1);
    }

    /**
     * The method generates Index object for the given query and index number.
     * The method doesn't know about the table to query from and therefore query
     * property should have it.
     *
     * @param infostore the infostore to query upon.
     * @param query Query object.
     * @param objsPerPage number of objects per page.
     * @param pagesPerIndex number of pages per index object.
     *
     * @return Index object for the given query string.
     *
     * @throws SDKException if schema can not be queried.
     */
    public Index getQueryIndex(
            IInfoStore infostore,
            Query query,
            int objsPerPage,
            int pagesPerIndex) throws SDKException {

        return getQueryIndex(
                infostore,
                query,
                1,
                objsPerPage,
                pagesPerIndex);
    }

    /**
     * Gets a query and generates the IInfoObjects containing all objects
     * satisfying the conditions specified in the query, fetching further
     * batches while the result set is larger than what was returned.
     *
     * @param infostore the infostore to query upon.
     * @param query query object.
     *
     * @return IInfoObjects that satisfy the given query.
     *
     * @throws SDKException if infostore query throws an exception.
     */
    public IInfoObjects getInfoObjects(
            IInfoStore infostore,
            Query query) throws SDKException {

        IInfoObject lastObj = null;
        IInfoObjects iObjs = null;
        IInfoObjects tmpObjs = null;

        String newWhereClause = "";
        String closingBrackets = "";
        String qryStr =
                "SELECT " + query.getSelectProps() +
                        " FROM " + query.getTable();
        if (query.getWhereClause().length() > 0) {
            qryStr = qryStr + " WHERE " + query.getWhereClause();
        }
        qryStr = qryStr + " ORDER BY " + query.getIndexOrderClause();

        do {
            if (lastObj != null) {
                newWhereClause = "( ";
                closingBrackets = " )";

                String[] orderByValues = new String[query.getOrderByInfos().length];

                populateOrderByValues(lastObj, query.getOrderByInfos(), orderByValues);

                for (int l = 0; l < query.getOrderByInfos().length; l++) {

                    if (l == query.getOrderByInfos().length - 1) {
                        if (l != 0) {
                            newWhereClause = newWhereClause + " AND ";
                        }
                        newWhereClause = newWhereClause +
                                query.getOrderByInfos()[l].getPropertyName() + " " +
                                query.getOrderByInfos()[l].getCompOp() + " " +
                                toQueryLiteral(lastObj.properties().get(
                                        query.getOrderByInfos()[l].getPropertyName()));
                    } else {
                        if (l != 0) {
                            newWhereClause = newWhereClause + " AND ( ";
                            closingBrackets = closingBrackets + " )";
                        }
                        newWhereClause = newWhereClause +
                                query.getOrderByInfos()[l].getPropertyName() + " " +
                                query.getOrderByInfos()[l].getCompOp() + " '" +
                                LogicUtils.QuoteObjectProp(orderByValues[l]) + "' OR ( ";
                        closingBrackets = " )" + closingBrackets;
                        newWhereClause = newWhereClause +
                                query.getOrderByInfos()[l].getPropertyName() + " = " +
                                "'" + LogicUtils.QuoteObjectProp(orderByValues[l]) + "'";
                    }
                }
                newWhereClause = newWhereClause + closingBrackets;

                qryStr =
                        "SELECT " + query.getSelectProps() +
                                " FROM " + query.getTable();

                if (query.getWhereClause().length() > 0) {
                    newWhereClause =
                            query.getWhereClause() + " AND " +
                                    newWhereClause;
                }

                qryStr = qryStr + " WHERE " + newWhereClause +
                        " ORDER BY " + query.getIndexOrderClause();
            }

            tmpObjs = infostore.query(qryStr);
            if (tmpObjs.size() > 0) {
                lastObj = (IInfoObject) tmpObjs.get(tmpObjs.size() - 1);
                if (iObjs == null) {
                    iObjs = tmpObjs;
                } else {
                    for (int i = 0; i < tmpObjs.size(); i++) {
                        iObjs.copy((IInfoObject) tmpObjs.get(i), 0);
                    }
                }
            } else {
                if (iObjs == null) {
                    iObjs = tmpObjs;
                }
            }
        } while ((tmpObjs.size() > 0) && (tmpObjs.size() < tmpObjs.getResultSize()));

        return iObjs;
    }

    /**
     * Renders a property value as a query literal: integers are written as
     * they are, any other value is written as a quoted string.
     *
     * @param value the property value.
     *
     * @return query literal for the given value.
     */
    private static String toQueryLiteral(Object value) {
        String str = String.valueOf(value);
        if (str.matches("-?\\d+")) {
            return str;
        }
        return "'" + LogicUtils.QuoteObjectProp(str) + "'";
    }

    /**
     * This method gets multiple InfoObjects from CE by IDs of these InfoObjects.
     * It constructs appropriate SQL query, execute them, and return result to the
     * caller or throw exception.
     *
     * @param infostore the infostore to query upon.
     * @param ids IDs of objects to query.
     * @param props List of properties of these objects caller is interested in.
     * It follows CE convention for properties names, e.g. "SI_ID, SI_NAME,
     * SI_DESCRIPTION".
     *
     * @return IInfoObjects list of InfoObjects with given IDs.
     *
     * @throws SDKException if infostore query throws an exception.
     */
    public IInfoObjects getInfoObjects(
            IInfoStore infostore,
            int[] ids,
            String props)
            throws SDKException {

        IInfoObjects objects = null;

        if (infostore == null) {
            return null;
        }

        // Make "1, 2, 3.." sting for "WHERE SI_ID IN ( <ids list> ):
        String idsStr = "";
        for (int i = 0; i < ids.length; i++) {
            if (!"".equals(idsStr)) {
                idsStr = idsStr + " , ";
            }
            idsStr = idsStr + ids[i];
        }

        String queryStr =
                "SELECT top " + ids.length + " " + props +
                        " FROM " +
                        "CI_INFOOBJECTS, " +
                        "CI_APPOBJECTS, " +
                        "CI_SYSTEMOBJECTS " +
                        "WHERE SI_ID IN ( " + idsStr + " )";

        Query query = new Query(queryStr);
        objects = getInfoObjects(infostore, query);
        if (objects.size() > 0) {
            return objects;
        } else {
            throw new SDKException.InvalidObjectID(ids[0]);
        }
    }

    /**
     * Gets the objects with the given parent id, with the requested
     * properties, ordered by SI_NAME.
     *
     * <p>Note: we compute a where clause that excludes
     * SI_PROG_ID = Folder
     * SI_PROG_ID = FavoritesFolder
     *
     * @param infostore the infostore to query upon.
     * @param parentId parent ID of an object.
     * @param props properties of the objects in the form of CE properties, for example
     * SI_NAME, SI_DESCRIPTION, SI_RECURRING, etc. in comma separated list.
     *
     * @return IInfoObjects contains objects of the parent.
     *
     * @throws SDKException if infostore query throws an exception.
     */
    public IInfoObjects getObjectsByParentId(
            IInfoStore infostore,
            int parentId,
            String props) throws SDKException {

        IInfoObjects objects = null;

        if (infostore == null) {
            return null;
        }

        String queryStr =
                "SI_PARENTID=" + parentId +
                        " and ( SI_PROGID != 'CrystalEnterprise.Folder'" +
                        " and SI_PROGID != 'CrystalEnterprise.FavoritesFolder' )";

        Query query = new Query(
                props,
                "CI_INFOOBJECTS, CI_APPOBJECTS, CI_SYSTEMOBJECTS",
                queryStr,
                "SI_NAME");

        objects = getInfoObjects(infostore, query);

        return objects;
    }

    /**
     * Gets the objects with the given parent id, with the requested
     * properties, in the form of an index.
     *
     * <p>Note: we compute a where clause that excludes
     * SI_PROG_ID = Folder
     * SI_PROG_ID = FavoritesFolder
     *
     * @param infostore the infostore to query upon
     * @param parentId parent ID of an object.
     * @param props properties of the objects in the form of CE properties, for example
     * SI_NAME, SI_DESCRIPTION, SI_RECURRING, etc. in comma separated list.
     *
     * @return index that contains properties of the objects of the parent.
     *
     * @throws SDKException if infostore query throws an exception.
     */
    public Index getObjectsIndexByParentId(
            IInfoStore infostore,
            int parentId,
            String props) throws SDKException {

        return getObjectsIndexByParentId(
                infostore,
                parentId,
                props,
                TraversalLogicConstants.OBJS_PER_PAGE,
                TraversalLogicConstants.PAGES_PER_INDEX);
    }

    /**
     * Gets the objects with the given parent id, with the requested
     * properties, in the form of an index.
     *
     * <p>Note: we compute a where clause that excludes
     * SI_PROG_ID = Folder
     * SI_PROG_ID = FavoritesFolder
     *
     * @param infostore the infostore to query upon
     * @param parentId parent ID of an object.
     * @param props properties of the objects in the form of CE properties, for example
     * SI_NAME, SI_DESCRIPTION, SI_RECURRING, etc. in comma separated list.
     * @param objsPerPage number of objects per page.
     * @param pagesPerIndex number of pages per index.
     *
     * @return index that contains properties of the objects of the parent.
     *
     * @throws SDKException if infostore query throws an exception.
     */
    public Index getObjectsIndexByParentId(
            IInfoStore infostore,
            int parentId,
            String props,
            int objsPerPage,
            int pagesPerIndex) throws SDKException {

        Index index = null;

        if (infostore == null) {
            return null;
        }

        String queryStr =
                "SI_PARENTID=" + parentId +
                        " and ( SI_PROGID != 'CrystalEnterprise.Folder'" +
                        " and SI_PROGID != 'CrystalEnterprise.FavoritesFolder' )";
        Query query = new Query(
                props,
                "CI_INFOOBJECTS, CI_APPOBJECTS, CI_SYSTEMOBJECTS",
                queryStr,
                "SI_NAME");
        index =
                getQueryIndex(infostore, query, objsPerPage, pagesPerIndex);

        return index;
    }

    /**
     * This method gets properties of an InfoObject
     * by a given object ID.
     *
     * @param infostore the infostore to query upon.
     * @param id The ID of CrystalEnterprise object.
     * @param props properties of the objects in the form of CE properties, for example
     * SI_NAME, SI_DESCRIPTION, SI_RECURRING, etc. in comma separated list.
     *
     * @return IInfoObject object with requested properties.
     *
     * @throws SDKException if an InfoObject cannot be found with the given id.
     */
    public IInfoObject getInfoObject(
            IInfoStore infostore,
            int id,
            String props) throws SDKException {

        IInfoObject obj = null;

        if (infostore == null) {
            return null;
        }

        String query =
                "SELECT " + props +
                        " FROM CI_INFOOBJECTS, CI_APPOBJECTS, CI_SYSTEMOBJECTS" +
                        " WHERE SI_ID = " + id;
        IInfoObjects objects = infostore.query(query);
        if (objects.size() > 0) {
            obj = (IInfoObject) objects.get(0);
        } else {
            throw new SDKException.InvalidObjectID(id);
        }

        return obj;
    }

    /**
     * Retrieves a list with two sublists: list of names
     * and list of IDs of the folders that hosts the object.
     *
     * @param infostore the infostore to query upon.
     * @param obj InfoObject containing the properties above.
     *
     * @return List containing two lists:
     * SI_FOLDER_NAME0, SI_FOLDER_NAME1, ... (names of folders from top to bottom)
     * and
     * SI_FOLDER_ID0, SI_FOLDER_ID1, ... (IDs of folders)
     *
     * @throws SDKException if infostore query throws an exception.
     */
    public List[] getFolderPath(
            IInfoStore infostore,
            IInfoObject obj) throws SDKException {

        List[] result = {new ArrayList(), new ArrayList()};
        boolean isFolder = true;

        // We first retrieve the names and IDs of the folders in SI_PATH;
        // if SI_PATH had to be taken from an ancestor, that ancestor's
        // title and ID are appended at the end of the lists.
        IProperty propSI_PATH = obj.properties().getProperty(CePropertyID.SI_PATH);

        // If SI_PATH is missing, go up the tree until we find a parent that has got SI_PATH
        IInfoObject currentObj = obj;
        while (propSI_PATH == null) {
            currentObj = getInfoObject(infostore, currentObj.getParentID(), "SI_PATH");
            propSI_PATH = currentObj.properties().getProperty(CePropertyID.SI_PATH);
            isFolder = false;
        }

        IProperties pb = (IProperties) propSI_PATH.getValue();
        Integer nFolders = (Integer) pb.getProperty(CePropertyID.SI_NUM_FOLDERS).getValue();
        int numFolders = (nFolders != null) ? nFolders.intValue() : 0;

        if ((nFolders != null) && (numFolders > 0)) {
            int baseNameIndex = CePropertyID.SI_FOLDER_NAME0;
            int baseIDIndex = CePropertyID.SI_FOLDER_ID0;

            // Read the folder names and IDs at offsets numFolders down to 1
            for (int i = numFolders; i > 0; i--) {
                String propName =
                        (String) pb.getProperty(new Integer(baseNameIndex + i)).getValue();
                result[0].add(propName);
                Integer propID = (Integer) pb.getProperty(new Integer(baseIDIndex + i)).getValue();
                result[1].add(propID);
            }
            LOG.assertLog((result[0].size() == result[1].size()),
                    "getFolderPath(Identity , IInfoObject): ASSERTION FAILED");
        }

        if (isFolder == false) {
            // The name is taken from IInfoObject.getTitle()
            String propName = currentObj.getTitle();
            result[0].add(propName);
            Integer propID = new Integer(currentObj.getID());
            result[1].add(propID);
        }

        return result;
    }

    /**
     * Checks whether the given folder of favorites
     * folder is inside the favorites folder.
     *
     * @param infostore the infostore to query upon.
     * @param favFolderId ID of the Favorites Folder
     * @param folderId ID of the folder.
     *
     * @return whether favorite folder is inside Favorites Folder or not.
     *
     * @throws SDKException if infostore query throws an exception.
     */
    public boolean isFavoritesFolder(
            IInfoStore infostore,
            int favFolderId,
            int folderId)
            throws SDKException {

        if (folderId == 0) {
            return false;
        }

        if (folderId == favFolderId) {
            return true;
        }

        List[] folders = getFolderPath(
                infostore,
                getInfoObject(
                        infostore,
                        folderId,
                        "SI_NAME , SI_ID , SI_PATH"));

        List ids = folders[1];

        for (int i = 0; i < ids.size(); i++) {
            int currentId = ((Integer) ids.get(i)).intValue();
            if (currentId == favFolderId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Given an object, will return the last valid
     * instance of that object (null if there aren't any).
     *
     * @param currObj the object to grab the last valid instance from
     * @param props the properties to choose from the object
     * @param iStore a valid IInfoStore object to retrieve
     * the last successful instance.
     *
     * @return the last valid instance of the object
     */
    public IInfoObject getLastInstance(
            IInfoObject currObj,
            String props, IInfoStore iStore) {
        // we only want to retrieve the last instance
        // given that there is one
        if (null ==
                currObj.properties().getProperty(CePropertyID.SI_LAST_SUCCESSFUL_INSTANCE_ID)) {
            return null;
        }

        IInfoObject instance = null;

        String query =
                "select top 1 " + props +
                        " from CI_INFOOBJECTS, CI_SYSTEMOBJECTS" +
                        " where SI_PARENTID=" + currObj.getID() +
                        " AND SI_INSTANCE=1" +
                        " AND SI_SCHEDULE_STATUS=" +
                        1 +
                        " order by SI_ENDTIME DESC";

        try {
            IInfoObjects objs = iStore.query(query);
            if (objs.size() > 0) {
                instance = (IInfoObject) objs.get(0);
            }
        } catch (SDKException e) {
            // in this case, we don't really care
            // about the exception
        }

        return instance;
    }

}
