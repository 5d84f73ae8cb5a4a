package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.sdk.properties.internal.PropertyIDs;

import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Utilities class for all language specific properties and relationship query help functions such as retrieving
 * language codes of reports etc.
 */
public class LanguageUtils
{

    // Property names
    public static final String SI_LOC_NAMES = "SI_LOC_NAMES";
    public static final String SI_LOC_DESCRIPTIONS = "SI_LOC_DESCRIPTIONS";
    public static final String SI_LOC_CHILD = "SI_LOC_CHILD";
    /**
     * The constant's name is shorter than the property name it holds; the stored name is
     * SI_LOC_ORIGINAL_LOCALE, as queried in getLanguageCodes.
     */
    public static final String SI_LOC_LOCALE = "SI_LOC_ORIGINAL_LOCALE";

    // Multilingual Query Relation String
    public static String MULTILANG_RELATION = "CrystalReport-CrystalReport(Loc)";

    /**
     * Fetches the language property bag from ID's dictionary
     * 
     * @param infoObject The INFOOBJECT to be localized
     * @param in_propertyID the Property ID (its value must have the type IProperties)
     * @return properties The name value collection of language properties objects
     */
    private static IProperties getProperties(IInfoObject infoObject, Integer in_propertyID)
    {

        if (infoObject == null || in_propertyID == null)
        {
            return null;
        }

        IProperty prop = infoObject.properties().getProperty(in_propertyID);
        // A missing property gives null, and isLocalizedParentObject relies on that null to decide
        // parent status.
        if (prop == null)
        {
            return null;
        }
        else
        {
            // The value must be an IProperties, or the cast throws ClassCastException.
            return (IProperties) prop.getValue(); // Name value property bag for languages
        }
    }

    /**
     * Retrieve desired IProperty for a given languagePropertyBag and locale
     * 
     * @param languagePropertyBag The IProperties bag of master and child locales
     * @param locale target locale for the desired IProperty
     * @param masterLanguageCode original locale used to create this content
     * @return IProperty desired language for this locale or null
     */
    private static IProperty getPropertyFromLanguageCode(
            IProperties languagePropertyBag,
            Locale locale,
            String masterLanguageCode)
    {

        if (languagePropertyBag == null)
        {
            return null;
        }

        // locale must not be null once a bag exists. Locale.toString gives forms such as "en_US"
        // or "en".
        String language = locale.toString();
        IProperty matchingProp = languagePropertyBag.getProperty(language);
        if (matchingProp == null)
        {
            // The second lookup uses the two-letter prefix, so "en_US" falls back to a key named
            // "en". A locale string of two characters or fewer is looked up again unchanged.
            if (language != null && language.length() > 2)
            {
                // Match only first two characters
                language = language.substring(0, 2);
            }
            matchingProp = languagePropertyBag.getProperty(language);
        }
        if (matchingProp == null)
        {
            // Could be any number of language locales such as EN-UK, EN-US, EN-AU
            Iterator keys = languagePropertyBag.keySet().iterator();
            // The third lookup compares the prefix of every key. The first key in the bag's
            // iteration order wins, so with both EN_UK and EN_AU present, "en_US" may get either
            // one.
            while (keys.hasNext())
            {
                Object curKey = keys.next();
                // Keys of the bag are Integer property IDs, and idToName turns each back into its
                // language name before the prefix is taken.
                String strCurLan = CePropertyID.idToName((Integer) curKey);
                if (strCurLan.length() > 2)
                {
                    strCurLan = strCurLan.substring(0, 2);
                }
                if (strCurLan.equalsIgnoreCase(language))
                {
                    matchingProp = languagePropertyBag.getProperty(curKey);
                    break;
                }
            }
        }
        // Lastly, retrieve just around the original language used to create content for this object
        if (matchingProp == null && masterLanguageCode != null)
        {
            // The master code is looked up as given, without taking a prefix.
            matchingProp = languagePropertyBag.getProperty(masterLanguageCode);
        }

        return matchingProp;
    }

    /**
     * Helper function to determine if this object is a localized child
     * 
     * @pre none
     * @param infoObject The INFOOBJECT to be localized
     * @return boolean Indicates if infoObject is a localized child
     */
    private static boolean getIsLocChild(IInfoObject infoObject)
    {

        if (infoObject == null)
        {
            return false;
        }
        IProperty curProperty = infoObject.properties().getProperty(PropertyIDs.SI_LOC_CHILD);
        if (curProperty == null)
        {
            return false;
        }
        else
        {
            // The value must be a Boolean. A missing property means the object is not a child.
            return ((Boolean) curProperty.getValue()).booleanValue();
        }
    }

    /**
     * Helper function to check if we need to convert CUID's to id's or not.
     * 
     * @pre none
     * @param in_languagePropertyBag The Locale Specific List of objects for name or description
     * @return boolean Indicates if in_languagePropertyBag already has ID's or CUID's
     */
    private static boolean isAlreadyConvertedToID(IProperties in_languagePropertyBag)
    {

        // A null or empty bag is never reported as converted.
        if ((in_languagePropertyBag == null) || (in_languagePropertyBag.size() <= 0))
        {
            return false;
        }

        // traverse through the list of property bags
        Iterator l_iterator = in_languagePropertyBag.keySet().iterator();

        while (l_iterator.hasNext())
        {
            Object l_key = l_iterator.next();

            // now check if each value is in the form of a CUID or an ID
            // if this is not an ID then return false immediately
            if (!(in_languagePropertyBag.getProperty(l_key).getValue() instanceof java.lang.Integer))
            {
                // A single non-Integer value is enough to run the conversion for the whole bag.
                return false;
            }
        }

        // if all the values have ID's exit the loop
        return true;
    }

    /**
     * Helper function to convert CUID's to id's
     * 
     * @pre none
     * @param in_languagePropertyBag The Locale Specific List of objects for name or description
     * @return in_languagePropertyBag The Locale Specific List of objects for name or description - with all "cuid"
     *         values replaced by "id"
     */
    private static IProperties convertCUIDsToIDs(IProperties in_languagePropertyBag, IInfoStore in_infoStore)
    {

        // check to make sure the parms are valid
        if ((in_languagePropertyBag == null) || (in_languagePropertyBag.size() <= 0))
        {
            return in_languagePropertyBag;
        }

        if (isAlreadyConvertedToID(in_languagePropertyBag))
        {
            return in_languagePropertyBag;
        }

        // make up a query string of the form
        // SELECT SI_CUID, SI_ID from CI_INFOOBJECTS where SI_CUID in('xxx','yyy','zzz')
        String l_sQuery = "SELECT SI_CUID, SI_ID FROM CI_INFOOBJECTS WHERE SI_CUID IN (";

        // traverse through the list of property bags
        Iterator l_iterator = in_languagePropertyBag.keySet().iterator();

        // Builds, for example, "... WHERE SI_CUID IN ('a1', 'b2')" in key order, with commas only
        // between values.
        while (l_iterator.hasNext())
        {

            // Every value is cast to String here, so at this point the bag must hold only CUID
            // strings. isAlreadyConvertedToID returning false only shows that at least one value
            // is not an Integer.
            Object l_key = l_iterator.next();

            // now enclose the corresponding value in quotes, and seperate by commas
            l_sQuery += "'" + (String) in_languagePropertyBag.getProperty(l_key).getValue() + "'";

            if (l_iterator.hasNext())
            {
                l_sQuery += ", "; // seperate by commas
            }
        }

        // close the parenthesis
        l_sQuery += ")";

        // run the query
        try
        {
            // On any exception every value stays as it was. A CUID with no matching row also stays
            // a String, so the result can mix IDs and CUIDs.
            IInfoObjects l_objs = in_infoStore.query(l_sQuery);

            // go through the query results once, replacing the matching CUID's in the bag with ID's

            for (int i = 0; i < l_objs.size(); i++)
            {

                // now reset the iterator for the inner loop
                Iterator it_bag = in_languagePropertyBag.keySet().iterator();

                Integer ID = new Integer(((IInfoObject) l_objs.get(i)).getID());
                String CUID = ((IInfoObject) l_objs.get(i)).getCUID();

                while (it_bag.hasNext())
                {

                    // get the bag's value
                    Object key = it_bag.next();
                    Object bag_value = in_languagePropertyBag.getProperty(key).getValue();

                    // The String check skips values already replaced. Every key holding the same
                    // CUID gets the same ID.
                    if (bag_value instanceof String && CUID.equals(bag_value))
                    {
                        // if this value matches the current CUID then
                        // replace it with the id.
                        in_languagePropertyBag.setProperty(key, ID);
                    }
                }
            }
        }
        catch (Exception l_sdke)
        {
            // Do nothing, keep CUID's
        }

        // This is the same bag instance, changed in place.
        return in_languagePropertyBag;
    }

    // <<< -- PUBLIC FUNCTIONS -- //

    /**
     * Retrieve the IProperties bag of localized title names for this object
     * 
     * @param infoObject The InfoObject to query
     * @return IProperties name value pairs of languages and titles
     */
    public static IProperties getLocalizedTitles(IInfoObject infoObject)
    {

        return getProperties(infoObject, PropertyIDs.SI_LOC_NAMES);
    }

    /**
     * Retrieve the IProperties bag of localized descriptions for this object
     * 
     * @param infoObject The InfoObject to query
     * @return IProperties name value pairs of languages and descriptions
     */
    public static IProperties getLocalizedDescriptions(IInfoObject infoObject)
    {

        return getProperties(infoObject, PropertyIDs.SI_LOC_DESCRIPTIONS);
    }

    /**
     * Run a query to retrieve the languages of each localized child and parent report object
     * 
     * @pre An valid connection already exists to an info store
     * @param id The parent id or a child id
     * @param infoStore The valid connection to an open enterprise system
     * @return IInfoObjects List of objects with SI_LOC_LOCALE propery value for each
     */
    public static IInfoObjects getLanguageCodes(int id, IInfoStore infoStore)
    {

        try
        {
            if (infoStore == null)
            {
                return null;
            }

            // Query to retrieve all children for this id (and id itself if not a child)
            String query =
                    "SELECT SI_ID, SI_LOC_ORIGINAL_LOCALE FROM CI_INFOOBJECTS WHERE CHILDREN(\"SI_NAME='"
                            + MULTILANG_RELATION + "'\", \"SI_ID=" + id + "\") or SI_ID=" + id;

            // For id 42 this selects the children of 42 through the MULTILANG_RELATION relation,
            // plus 42 itself. A parent id yields the parent and its children, while a child id
            // yields at least itself. Any failure returns null, the same as a null store.
            return infoStore.query(query);
        }
        catch (Exception sdke)
        {
            return null;
        }
    }

    /**
     * Function to return the appropriate localized IInfoObject from a set of possible IInfoObjects
     * 
     * @param id the parent id (or passed in child id is fine - since we run a children query)
     * @param infoStore the valid connection to an enterprise system
     * @param locale the user's language locale preference, or null indicating the passed in id
     * @return int the id of the most appropriate localized report object (or else passed in id)
     */
    public static int getLocalizedObjectID(int id, IInfoStore infoStore, Locale locale)
    {

        // Without a store or a locale, the passed id is returned unchanged. The same happens when
        // no row matches.
        if (infoStore != null && locale != null)
        {
            IInfoObjects localizedObjs = getLanguageCodes(id, infoStore);
            if (localizedObjs != null && localizedObjs.size() > 0)
            {
                Iterator iterator = localizedObjs.iterator();
                while (iterator.hasNext())
                {
                    // The first row in query order whose original locale matches wins. A row
                    // without SI_LOC_ORIGINAL_LOCALE never matches.
                    IInfoObject curObj = (IInfoObject) iterator.next();

                    // find if this object is it
                    if (isMatch(getLanguageCode(curObj), locale.toString()))
                    {

                        return curObj.getID();
                    }
                }
            }
        }

        return id;
    }

    /**
     * Retrieve the localized title for the requested locale
     * 
     * @param infoObject The InfoObject to query
     * @param locale The desired locale
     * @return String The localized title corresponding to the locale requested, or original class title if no match
     *         found
     */
    public static String getLocalizedTitle(IInfoObject infoObject, Locale locale)
    {

        if (infoObject == null)
        {
            // Returns null here, unlike the "" returned by the id-based overload.
            return null; // this should never happen, just a catch
        }

        // First find out what language this object was created in
        String originalLanguageCode = getLanguageCode(infoObject);
        IProperty matchingProp =
                getPropertyFromLanguageCode(getLocalizedTitles(infoObject), locale, originalLanguageCode);

        if (matchingProp == null)
        {
            return infoObject.getTitle(); // no match at all, just return original title
        }
        else
        {
            return (String) matchingProp.getValue();
        }
    }

    /**
     * Returns "" (not null) when the store is null, the query fails or no row has objId. The query
     * fetches just the columns that getLocalizedTitle reads.
     */
    public static String getLocalizedTitle(int objId, Locale locale, IInfoStore infoStore)
    {

        String objLocalizedTitle = "";

        if (infoStore != null)
        {
            String l_sSql =
                    "SELECT SI_ID, SI_NAME, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE FROM CI_INFOOBJECTS " + "WHERE SI_ID="
                            + objId;
            IInfoObjects infoObjects = null;
            try
            {
                // An SDKException leaves infoObjects null, so the method returns "".
                infoObjects = infoStore.query(l_sSql);
            }
            catch (SDKException e)
            {

            }
            if (infoObjects != null && infoObjects.size() > 0)
            {

                IInfoObject infoObject = (IInfoObject) infoObjects.get(0);
                objLocalizedTitle = LanguageUtils.getLocalizedTitle(infoObject, locale);
            }
        }
        return objLocalizedTitle;
    }

    /**
     * Retrieve the localized description for the requested locale
     * 
     * @param infoObject The InfoObject to query
     * @param locale The desired locale
     * @return String The localized description corresponding to the locale requested, or original class description if
     *         no match found
     */
    public static String getLocalizedDescription(IInfoObject infoObject, Locale locale)
    {

        if (infoObject == null)
        {
            return null; // this should never happen, just a catch
        }

        // First find out what language this object was created in
        String originalLanguageCode = getLanguageCode(infoObject);
        IProperty matchingProp =
                getPropertyFromLanguageCode(getLocalizedDescriptions(infoObject), locale, originalLanguageCode);

        if (matchingProp == null)
        {
            return infoObject.getDescription(); // no match at all, just return original description
        }
        else
        {
            return (String) matchingProp.getValue();
        }
    }

    /**
     * Function to return the parent Localized Object in a collection of Localized Objects
     * 
     * @param reports contains the child objects and the parent object
     * @return returns the parent IInfoObject of the localized reports or null - if no such parent exists
     */
    public static IInfoObject getParentLocalizedObject(IInfoObjects reports)
    {

        IInfoObject parentObject = null;

        // If we have valid parms, then run it
        if (reports != null)
        {
            Iterator iterator = reports.iterator();
            while (iterator.hasNext())
            {
                IInfoObject infoObject = (IInfoObject) iterator.next();
                if (isLocalizedParentObject(infoObject))
                {
                    // The first object with a names or descriptions bag is returned. The result is
                    // null when there is none or reports is null.
                    return infoObject;
                }
            }
        }

        // if not found we will return parentObject (null)
        return parentObject;
    }

    /**
     * Function to change all the titles of the inst with the localized name given a locale
     * 
     * @param insts the IInfoObjects containing all the localized info objects
     * @param locale the locale of the information
     * @return IInfoObjects the same info objects with the titles now properly translated
     */
    public static IInfoObjects translateTitles(IInfoObjects insts, Locale locale)
    {

        if (insts != null)
        {
            Iterator iterator = insts.iterator();
            while (iterator.hasNext())
            {
                IInfoObject infoObject = (IInfoObject) iterator.next();
                // Titles are replaced in place, each by its localized match or its own title. The
                // returned collection is the argument itself.
                infoObject.setTitle(getLocalizedTitle(infoObject, locale));
            }
        }
        return insts;
    }

    /**
     * Verify that this is a localized object (either a parent or a child)
     * 
     * @pre none
     * @param infoObject The InfoObject to verify existence of Localized Properties
     */
    public static boolean isLocalizedObject(IInfoObject infoObject)
    {

        return ((isLocalizedChildObject(infoObject)) || (isLocalizedParentObject(infoObject)));
    }

    /**
     * Verify that this is a localized child
     * 
     * @param infoObject The InfoObject to verify existence of Localized Properties
     */
    public static boolean isLocalizedChildObject(IInfoObject infoObject)
    {

        return getIsLocChild(infoObject);
    }

    /**
     * Verify that this is a localized parent object
     * 
     * @param infoObject The InfoObject to verify existence of Localized Properties
     */
    public static boolean isLocalizedParentObject(IInfoObject infoObject)
    {

        // Parent here only means that a names or descriptions bag exists, so an object with
        // SI_LOC_CHILD set that also has such a bag counts as both.
        return ((getLocalizedTitles(infoObject) != null) || (getLocalizedDescriptions(infoObject) != null));
    }

    /**
     * Test to see if language codes match or not. Check first two characters only. E.g. "EN_UK" should match "EN".
     * 
     * @pre none
     * @param languageCode1 First language code string
     * @param languageCode2 Second language code string
     * @return boolean True if languageCode1 and languageCode2 resolve to the same code, False otherwise
     */
    public static boolean isMatch(String languageCode1, String languageCode2)
    {

        // Matching ignores case and depends on argument order: the first code is the stored one,
        // the second the requested one. "en" against "en_US" matches in the second branch, while
        // "en_US" against "en" or "en_GB" matches in the third. "en" against "fr" never matches,
        // and a one-character code matches only an equal code.
        if (languageCode1 == null || languageCode2 == null)
        {
            return false; // someone passed in an invalid argument for the function
        }
        else if (languageCode1.equalsIgnoreCase(languageCode2))
        {
            return true;
        }
        else if ((languageCode2.length() > 2) && (languageCode2.substring(0, 2).equalsIgnoreCase(languageCode1)))
        {
            // Reached only when the first code is exactly the two-letter prefix of a longer second
            // code.
            return true;
        }
        else if (languageCode1.length() > 2
            && languageCode2.length() >= 2
            && languageCode2.substring(0, 2).equalsIgnoreCase(languageCode1.substring(0, 2)))
        {
            // Both codes have at least two characters and share the first two, whatever follows
            // them.
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Function to return the Language Code in which an InfoObject was created
     * 
     * @param infoObject Localized Info Object which we need to get the language code for
     * @return String Language Code of the InfoObject
     */
    public static String getLanguageCode(IInfoObject infoObject)
    {

        String languageCode = null;
        // There is no null check, so infoObject must not be null. Returns null when the object has
        // no original locale, and the master-code fallback is then skipped.
        IProperty languageProperty = infoObject.properties().getProperty(PropertyIDs.SI_LOC_ORIGINAL_LOCALE);
        if (languageProperty != null)
        {
            languageCode = (String) languageProperty.getValue();
        }
        return languageCode;
    }

    /**
     * Set the localized title according to the locale provided
     * 
     * @param infoObject The InfoObject to be renamed
     * @param title The new localized title
     * @param locale The target locale to be renamed
     * @return boolean did the set happen or no?
     */
    public static boolean setLocalizedTitle(IInfoObject infoObject, String title, IInfoStore infoStore, Locale locale)
    {

        if (infoObject != null && title != null)
        {
            if (isLocalizedObject(infoObject))
            {
                // First find out what language this object was created in
                String originalLanguageCode = getLanguageCode(infoObject);
                IProperty matchingProp =
                        getPropertyFromLanguageCode(getLocalizedTitles(infoObject), locale, originalLanguageCode);
                if (matchingProp != null)
                {

                    // The object's own title changes only when it currently shows the localized
                    // value being replaced. A title showing another language is left alone.
                    if (infoObject.getTitle().equals((String) matchingProp.getValue()))
                    {

                        infoObject.setTitle(title);
                    }

                    String progID = null;

                    try
                    {
                        progID = infoObject.getProgID();
                    }
                    catch (SDKException e)
                    {
                    }

                    // A progID that could not be read is handled the same as the report program
                    // ID.
                    if (progID == null || (progID != null && progID.equals("CrystalEnterprise.Report")))
                    {

                        // The sibling update runs only when the matched entry is not in the
                        // object's original language, because only then can a separate localized
                        // object carry that title.
                        if (!isMatch(CePropertyID.idToName(matchingProp.getID()), getLanguageCode(infoObject))
                            && infoStore != null)
                        {

                            int localizedObjID = getLocalizedObjectID(infoObject.getID(), infoStore, locale);

                            // getLocalizedObjectID returns the passed id when no sibling matches,
                            // so an equal id means there is nothing to update.
                            if (localizedObjID != infoObject.getID())
                            {

                                ITraversalLogic traversalLogic = TraversalLogic.getInstance();
                                IInfoObjects localizedObjs = null;
                                IInfoObject localizedObj;
                                try
                                {
                                    localizedObjs = traversalLogic.getInfoObjects(
                                            infoStore, new int[] {localizedObjID}, "SI_NAME");
                                    localizedObj = (IInfoObject) localizedObjs.get(0);
                                }
                                catch (SDKException e)
                                {
                                    localizedObj = null;
                                }

                                // The sibling is renamed only if its title still equals the old
                                // localized value. A failed fetch or commit leaves the sibling as
                                // it was and does not stop the property update below.
                                if (localizedObj != null
                                    && localizedObj.getTitle().equals((String) matchingProp.getValue()))
                                {

                                    localizedObj.setTitle(title);
                                    try
                                    {
                                        // This commits the sibling immediately; infoObject itself
                                        // is not committed here.
                                        infoStore.commit(localizedObjs);
                                    }
                                    catch (SDKException e)
                                    {
                                    }
                                }
                            }
                        }
                    }

                    // Now set the actual property
                    matchingProp.setValue(title);
                    // Returns true whenever a matching entry exists, even if the title did not
                    // change. The caller still has to commit infoObject.
                    return true;
                }
            }
            else if (!infoObject.getTitle().equals(title))
            {
                // A non-localized object only gets its plain title changed, and the method returns
                // false when the title already equals the new one.
                infoObject.setTitle(title);
                return true;
            }
        }
        // by default return false
        return false;
    }

    /**
     * Set the localized description according to the locale provided
     * 
     * @param infoObject The InfoObject to be altered
     * @param description The new localized description
     * @param locale The target locale to be changed
     */
    public static boolean setLocalizedDescription(
            IInfoObject infoObject,
            String description,
            IInfoStore infoStore,
            Locale locale)
    {

        if (infoObject != null && description != null)
        {
            if (isLocalizedObject(infoObject))
            {
                IProperties languages = LanguageUtils.getLocalizedDescriptions(infoObject);
                // if there are no localized descriptions then set from names
                if (languages == null)
                {
                    // Seeds a description bag with an empty string for every language in the names
                    // bag, so a matching entry can be found below. Building the collection needs
                    // infoStore.
                    IProperties infoNames = LanguageUtils.getLocalizedTitles(infoObject);
                    if (infoNames != null && infoNames.size() > 0 && infoStore != null)
                    {
                        languages = infoStore.newPropertyCollection();

                        Iterator locales = infoNames.keySet().iterator();
                        while (locales.hasNext())
                        {
                            Object curlocale = locales.next();
                            IProperty curProperty = infoNames.getProperty(curlocale);
                            // The names bag is keyed by property IDs, while the new bag is keyed
                            // by the language name.
                            String name = CePropertyID.idToName(curProperty.getID());
                            languages.setProperty(name, "");
                        }

                        if (languages.size() > 0)
                        {
                            // Only a non-empty bag is attached. Without store or names, the object
                            // keeps no description bag and the method returns false.
                            infoObject.properties().setProperty(PropertyIDs.SI_LOC_DESCRIPTIONS, languages);
                        }
                    }
                }

                // First find out what language this object was created in
                String originalLanguageCode = getLanguageCode(infoObject);
                // The bag is read again so that a bag seeded above is used.
                IProperty matchingProp =
                        getPropertyFromLanguageCode(getLocalizedDescriptions(infoObject), locale, originalLanguageCode);

                if (matchingProp != null)
                {

                    // The same rules as in setLocalizedTitle apply from here on: only a matching
                    // own description is replaced, and the sibling only when its description
                    // equals the old localized value.
                    if (infoObject.getDescription().equals((String) matchingProp.getValue()))
                    {

                        infoObject.setDescription(description);
                    }

                    String progID = null;

                    try
                    {
                        progID = infoObject.getProgID();
                    }
                    catch (SDKException e)
                    {
                    }

                    if (progID == null || (progID != null && progID.equals("CrystalEnterprise.Report")))
                    {

                        if (!isMatch(CePropertyID.idToName(matchingProp.getID()), getLanguageCode(infoObject))
                            && infoStore != null)
                        {

                            int localizedObjID = getLocalizedObjectID(infoObject.getID(), infoStore, locale);

                            if (localizedObjID != infoObject.getID())
                            {

                                ITraversalLogic traversalLogic = TraversalLogic.getInstance();
                                IInfoObjects localizedObjs = null;
                                IInfoObject localizedObj;
                                try
                                {
                                    localizedObjs = traversalLogic.getInfoObjects(
                                            infoStore, new int[] {localizedObjID}, "SI_DESCRIPTION");
                                    localizedObj = (IInfoObject) localizedObjs.get(0);
                                }
                                catch (SDKException e)
                                {
                                    localizedObj = null;
                                }

                                if (localizedObj != null
                                    && localizedObj.getDescription().equals((String) matchingProp.getValue()))
                                {

                                    localizedObj.setDescription(description);
                                    try
                                    {
                                        infoStore.commit(localizedObjs);
                                    }
                                    catch (SDKException e)
                                    {
                                    }
                                }
                            }
                        }
                    }

                    // Now set the actual property
                    matchingProp.setValue(description);
                    // True whenever a matching entry exists; infoObject is not committed here.
                    return true;
                }
            }
            else if (!infoObject.getDescription().equals(description))
            {
                infoObject.setDescription(description);
                return true;
            }
        }

        // by default return false
        return false;
    }

    /**
     * Returns the IDs of the object and its localized children, comma-separated in query order,
     * e.g. "42, 57, 63". Returns "" when the store is null, there are no rows, or any exception
     * occurs.
     */
    public static String getLocalizedObjectsIDStringList(int id, IInfoStore infoStore)
    {

        String strIDs = "";
        try
        {
            if (infoStore != null)
            {
                // Query to retrieve all children for this id (and id itself if not a child)
                String query =
                        "SELECT SI_ID FROM CI_INFOOBJECTS WHERE CHILDREN(\"SI_NAME='" + MULTILANG_RELATION
                            + "'\", \"SI_ID=" + id + "\") or SI_ID=" + id;

                IInfoObjects objs = infoStore.query(query);
                if (objs.size() > 0)
                {
                    Iterator iterator = objs.iterator();
                    while (iterator.hasNext())
                    {
                        IInfoObject infoObject = (IInfoObject) iterator.next();
                        if (strIDs.length() != 0)
                        {
                            strIDs += ", ";
                        }
                        strIDs += infoObject.getID();
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Do nothing
        }

        return strIDs;
    }

    /**
     * Returns languageCode unchanged when it is null, shorter than two characters or unknown.
     * ResourceBundle.getBundle throws MissingResourceException when the bundle is missing, and
     * NullPointerException for a null locale.
     */
    public static String getLanguageDescription(String languageCode, Locale locale)
    {

        // Just return the code if we can't match it to anything recognizable
        String languageDescription = languageCode;

        // get the correct locale
        ResourceBundle languageCodeResources =
                ResourceBundle.getBundle("com.dranetor.client.logic.LogicResources", locale);

        // Min 2 chars in code required to query
        if (languageCode != null && languageCode.length() >= 2)
        {
            // Chinese variants are matched on the full code, everything else on the first two characters
            if (languageCode.toUpperCase().equals("ZH_CN") || languageCode.toUpperCase().equals("ZH-CN"))
            {
                // The full-code Chinese checks come before the "ZH" prefix check because "ZH_CN"
                // also starts with "ZH". Both separators and any case are accepted, e.g. "zh-cn".
                // "zh_HK" falls through to the generic Chinese text.
                languageDescription = languageCodeResources.getString("language.chinese.simplified");
            }
            else if (languageCode.toUpperCase().equals("ZH_TW") || languageCode.toUpperCase().equals("ZH-TW"))
            {
                languageDescription = languageCodeResources.getString("language.chinese.traditional");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("EN"))
            {
                languageDescription = languageCodeResources.getString("language.english");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("FR"))
            {
                languageDescription = languageCodeResources.getString("language.french");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("DE"))
            {
                languageDescription = languageCodeResources.getString("language.german");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("JA"))
            {
                languageDescription = languageCodeResources.getString("language.japanese");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("IT"))
            {
                languageDescription = languageCodeResources.getString("language.italian");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("KO"))
            {
                languageDescription = languageCodeResources.getString("language.korean");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("ZH"))
            {
                languageDescription = languageCodeResources.getString("language.chinese");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("ES"))
            {
                languageDescription = languageCodeResources.getString("language.spanish");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("PT"))
            {
                languageDescription = languageCodeResources.getString("language.portuguese");
            }
            else if (languageCode.substring(0, 2).toUpperCase().equals("NL"))
            {
                languageDescription = languageCodeResources.getString("language.dutch");
            }
            else
            {
                // unknown language, so at least return the code
                languageDescription = languageCode;
            }
        }

        // return the correct description the user can understand
        return languageDescription;
    }

}
