package com.dranetor.client.logic;

import com.businessobjects.sdk.plugin.desktop.publication.IPublication;
import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICategoryContent;
import com.dranetor.sdk.occa.infostore.IDestination;
import com.dranetor.sdk.occa.infostore.IDestinationPlugin;
import com.dranetor.sdk.occa.infostore.IDestinations;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISecurityRight;
import com.dranetor.sdk.occa.infostore.ISecurityRights;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.plugin.desktop.hyperlink.IHyperlink;
import com.dranetor.sdk.plugin.desktop.shortcut.IShortcut;
import com.dranetor.sdk.plugin.desktop.user.IUser;
import com.dranetor.sdk.plugin.destination.managed.IManagedOptions;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.sdk.properties.internal.PropertyIDs;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * AdministrationLogic implements the AdministrationLogic interface. This class contains business logic relating to
 * the manipulation of objects.
 */
public class AdministrationLogic implements IAdministrationLogic {

    // SystemInfo property: SI_PRODUCT_DESCRIPTION property to indicate it's CRS
    // specifies CRS product ID = 48150  
    private static final int CRServer_PRODUCT_ID = 48150;         
        
    
    private AdministrationLogic(){}
    private static IAdministrationLogic instance = null;

    /**
     * Returns the singleton instance.
     *
     * @return IAdministrationLogic
     */
    public static synchronized IAdministrationLogic getInstance(){
    	if (instance == null) {
    	    instance = new AdministrationLogic();
    	}
    	return instance;
    }
    
    /**
     * Used by the copy functions to recursively copy a
     * folder object.
     * 
     * @param infostore  the IInfoStore to execute the request in
     * @param source     the InfoObject being copied from
     * @param destinationID the ID of the parent to copy to
     * @param newObjs the collection the copies are added to
     * @param newName the name of the new copy or null for no change
     * @throws SDKException
     */
    protected void recursiveCopy(IInfoStore infostore, IInfoObject source,int destinationID,
    IInfoObjects newObjs, String newName)
    throws SDKException
    {
      //copy the object
      IInfoObject newObject = newObjs.copy(source,2);
      int objectId = newObject.getID();
      //set the parentID for this copied object
      newObject.properties().setProperty(CePropertyID.SI_PARENTID,destinationID);
      //reset the folder ID for this copied object
      newObject.properties().setProperty(CePropertyID.SI_PARENT_FOLDER,destinationID);
      if(newName!=null)
        newObject.setTitle(newName);

      String progID = (String)newObject.properties().getProperty(CePropertyID.SI_PROGID).getValue();
      //for folders go and copy the children
      if("CrystalEnterprise.Folder".equals(progID)) {
        ITraversalLogic traversal = TraversalLogic.getInstance();
        Query qry = new 
        Query("static, relationships","CI_INFOOBJECTS"
             ,"SI_PARENTID = "+source.getID(),"");
        IInfoObjects children = traversal.getInfoObjects(infostore,qry);
        Iterator iter = children.iterator();
        while (iter.hasNext()) {
          IInfoObject child = (IInfoObject)iter.next();
          recursiveCopy(infostore, child,objectId,newObjs,null);
        }//while iterating over children
      }//done adding children

    }

    /**
     * Method createUniqueNames.  Creates new names for objects that may already exist in the parent
     *
     * @param infostore   IInfoStore to execute the request in
     * @param oldNames    the names of ALL the objects that will eventually exist in that folder
     * @param parentID    the SI_ID of the parent folder where there will be a problem with repitative names
     * @param newNamePattern if this param is not null then we will use the free text supplied.  It must contain a "{0}" to
     *                    represent where the numbsequence should go.  The value of the numbseq string will be substituted in here instead
     * 
     * @return the new names.
     */
    public String[] createUniqueNames(IInfoStore infostore, String[] oldNames, int parentID, String newNamePattern)
        throws SDKException {

        String[] result = new String[oldNames.length];

        ITraversalLogic traversal = TraversalLogic.getInstance();
        String whereClause = "SI_PARENTID = " + parentID + " AND ";
        if (oldNames.length > 1) {
            whereClause += "(";
        }
        for (int i=0;i < oldNames.length;i++) {
            if (i != 0) {
                whereClause += " OR ";
            }
            whereClause += "SI_NAME LIKE '%" + LogicUtils.WrapWildCardCharsFromString(oldNames[i]) + "%'";
        }
        if (oldNames.length > 1) {
            whereClause += ")";
        }

        Query qry = new Query("SI_NAME","CI_INFOOBJECTS",whereClause,"");
        IInfoObjects existingObjs = traversal.getInfoObjects(infostore, qry);

        //fill up a table of the names to make existence easy to figure out
        Map names = new HashMap();
        Iterator iter = existingObjs.iterator();
        while (iter.hasNext()) {
            IInfoObject obj = (IInfoObject)iter.next();
            names.put(obj.getTitle(),Boolean.TRUE);
        }

        //now for every folder name that will exist go through each of the
        //folders we are actually going to create sequentially and modify
        //the name until it is unique
        for (int i = 0;i<oldNames.length;i++) {
            String title=oldNames[i];
            String newName = title;

            int num = 1;

            String alternateName=null;

            //here we need to use the supplied params to determine how the numSequence is going to go
            if (newNamePattern != null) {

                //so that the "{0}" does not get substituted we use a doubly nested MessageFormat
                alternateName = MessageFormat.format(newNamePattern, "{0}", title);
                if (alternateName.indexOf("{0}") == -1) {
                    alternateName = title + " {0}";
                }
                //with a pattern the first duplicate gets no number
                num=0;
            }

            while(names.get(newName) != null) {
              num++;

              //now choose the format of the param to name sequence object
              if (newNamePattern != null) {

                  String param = (num>1)?" ("+num+") ":" ";

                  newName = MessageFormat.format(alternateName, param);
              }
              else {
                newName = title+"("+num+")";
              }
            }

            result[i] = newName;

            //we have to do this because we don't want the duplications to occur
            names.put(newName,Boolean.TRUE);

        }

        return result;
    }

    /**
    * Method deleteInfoObject.
    * This method will delete an info object.
    *
    * @param infostore IInfoStore to execute the request in
    * @param id  the infoobjcets ID
    *
    * @throws SDKException
    */
    public void deleteInfoObject(IInfoStore infostore, int id)
        throws SDKException {

        deleteInfoObjects(infostore, new int[] {id});
    }

    /**
    * Method deleteInfoObjects.
    * This method will delete an array of info objects.
    *
    * @param infostore IInfoStore to execute the request in
    * @param ids  the info objects to delete
    *
    * @throws SDKException
    */
    public void deleteInfoObjects(IInfoStore infostore, int[] ids)
        throws SDKException {

        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects iObjs=traversal.getInfoObjects(infostore, ids, "SI_ID, SI_PROGID");
        deleteInfoObjects(infostore, iObjs);
    }

	  /**
	   * Method deleteInfoObjects.
	   * This method will delete an IInfoObjects collection
	   *
	   * @param infostore IInfoStore to execute the request in
	   * @param iObjs  the objects to be deleted
	   *
	   * @throws SDKException
	   */
	 public void deleteInfoObjects(IInfoStore infostore, IInfoObjects iObjs)
	     throws SDKException {
	     for (int i = 0; i < iObjs.size(); i++) {
	         IInfoObject obj = (IInfoObject)iObjs.get(i);
	         iObjs.delete(obj);
	     }

	     infostore.commit(iObjs);
	 }

    /**
    * Method pauseScheduledObject.
    * This method will pause a scheduled info object.
    *
    * @param infostore IInfoStore to execute the request in
    * @param id  the infoobjcets ID
    *
    * @throws SDKException
    */
    public void pauseScheduledObject(IInfoStore infostore, int id)
        throws SDKException {

        pauseScheduledObjects(infostore, new int[] {id});
    }

    /**
    * Method pauseScheduledObjects.
    * This method will pause an array of scheduled info objects.
    *
    * @param infostore IInfoStore to execute the request in
    * @param ids  the info objects to pause
    *
    * @throws SDKException
    */
    public void pauseScheduledObjects(IInfoStore infostore, int[] ids)
        throws SDKException {

        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects iObjs=traversal.getInfoObjects(infostore, ids, "SI_ID , SI_SCHEDULEINFO");

        for (int i =0; i < iObjs.size(); i++) {
          IInfoObject obj = (IInfoObject)iObjs.get(i);
          obj.getSchedulingInfo().setFlags(1);
        }

        infostore.commit(iObjs);

    }

    /**
    * Method resumePausedObject.
    * This method will resume a paused scheduled info object.
    *
    * @param infostore IInfoStore to execute the request in
    * @param id  the infoobjcets ID
    *
    * @throws SDKException
    */
    public void resumePausedObject(IInfoStore infostore, int id)
        throws SDKException {

        resumePausedObjects(infostore, new int[] {id});
    }

    /**
    * Method resumePausedObjects.
    * This method will resume paused scheduled info objects.
    *
    * @param infostore IInfoStore to execute the request in
    * @param ids  the info objects to resume
    *
    * @throws SDKException
    */
    public void resumePausedObjects(IInfoStore infostore, int[] ids)
        throws SDKException {

        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects iObjs=traversal.getInfoObjects(infostore, ids, "SI_ID , SI_SCHEDULEINFO");

        for (int i =0; i < iObjs.size(); i++) {
          IInfoObject obj = (IInfoObject)iObjs.get(i);
          obj.getSchedulingInfo().setFlags(0);
        }

        infostore.commit(iObjs);
    }


    /**
     * Method IsAllowedBySystem.
     * This method will return a boolean based on what the system wants all users to do
     * easier for IsXXXAllowedBySystem methods
     *
     * @param session  the Enterprise session obtained after login
     * @param propertyID  the ID of the system info property
     * @return isAllowed
     *
     */
    public boolean IsAllowedBySystem(IEnterpriseSession session, Integer propertyID) {
      if (session==null)
        return false;
      try{
        Boolean isAllowed =  (Boolean)session.getSystemInfoProperties().getProperty(propertyID).getValue();
        return isAllowed.booleanValue();
      }catch(Exception e){
        return false;
      }
    }

    public boolean isExpressVersion(IEnterpriseSession session){
      if(null != session){
        try{
          Boolean isAllowed =  (Boolean)session.getSystemInfoProperties().getProperty(CePropertyID.SI_CAN_CREATE_USERS).getValue();
          return !isAllowed.booleanValue();
        }catch(Exception e){
          return false;
        }
      }
      else{
        return false;
      }
    }

    /**
     * Method canCreateUsersBySystem.
     * This method will return a boolean based on what the system wants all users to do
     * easier for IsXXXAllowedBySystem methods
     *
     * @param session  the Enterprise session obtained after login
     * @return canCreateUsers
     *
     */
    public boolean canCreateUsersBySystem(IEnterpriseSession session) {
        return IsAllowedBySystem(session, CePropertyID.SI_CAN_CREATE_NEWUSERS);
    }

    /**
     * Method canScheduleToDestinationBySystem. 
     * This method will return a boolean based on what the system wants all users to do
     * easier for IsXXXAllowedBySystem methods
     *
     * @param session  the Enterprise session obtained after login
     * @return canScheduleToDestination
     *
     */
    public boolean canScheduleToDestinationBySystem(IEnterpriseSession session) {
        return IsAllowedBySystem(session, CePropertyID.SI_CAN_SCHEDULE_TO_DEST);
    }

    /**
     * Method canPrintReportssBySystem.
     * This method will return a boolean based on what the system wants all users to do
     * easier for IsXXXAllowedBySystem methods
     *
     * @param session  the Enterprise session obtained after login
     * @return canPrintReportss
     *
     */
    public boolean canPrintReportssBySystem(IEnterpriseSession session) {
        return IsAllowedBySystem(session, CePropertyID.SI_CAN_PRINT_REPORTS);
    }

    /**
     * Method canCreateUsersByAdmin.
     * This method will return whether the administrator has granted the
     * principal with ID 11 the right with ID 1 on system object 19.
     * Returns false on any error.
     *
     * @param infostore IInfoStore to execute the request in
     * @return canCreateUsers
     *
     */
    public boolean canCreateUsersByAdmin(IInfoStore infostore) {
    	if (infostore==null)
    		return false;
    	try{
			IInfoObjects iObjs = infostore.query("SELECT SI_ID FROM CI_SYSTEMOBJECTS WHERE SI_ID = 19");
			IInfoObject iObj = (IInfoObject) iObjs.get(0);

			//retrieve the rights of principal 11 on this object
			ISecurityRights rights = iObj.getSecurityInfo().getAnyPrincipal(11).getRights();
			ISecurityRight right = rights.get(1);			
			
			//return whether the right is granted
			return right.isGranted();
		}catch(Exception e){
			return false; 
		}
    }

    /**
     * Method canCreateUsers.
     * This method will return a boolean based on what the admin user wants to do
     * and what the system will allow.
     * Only a session logged in as the user with ID 11 can get true.
     *
     * @param session the session to check for
     * @param infostore IInfoStore to execute the request in
     * @return canCreateUsers
     *
     */
    public boolean canCreateUsers(IEnterpriseSession session, IInfoStore infostore) {
    	if (session==null || infostore==null)
			return false;
		boolean isGuest;
		try{
			isGuest = session.getUserInfo().getUserID() == 11;
		}catch(SDKException e) {
			isGuest = false;
		}
		return isGuest && canCreateUsersBySystem(session) && canCreateUsersByAdmin(infostore);
    }

    /**
     * Method createUser.
     * This will create a new user with the details given.
     * If the session is not logged in with a user with the right to do this then the object will not get committed
     *
     * @param infostore IInfoStore to execute the request in
     * @param fullName the users fullname
     * @param userName the username which must be unique across the system
     * @param password the password
     */
    public IUser createUser(IInfoStore infostore, String fullName, String userName, String password)
    throws SDKException{

    	if (infostore==null)
    		return null;

    	IPluginMgr pluginMgr = infostore.getPluginMgr();
    	IPluginInfo userPlugin = pluginMgr.getPluginInfo("CrystalEnterprise.User");

    	IInfoObjects iObjs = infostore.newInfoObjectCollection();
    	IInfoObject iObj = iObjs.add(userPlugin);
    	iObj.setTitle(userName);

    	IUser newUser = (IUser)iObj;
    	newUser.setFullName(fullName);
    	newUser.setNewPassword(password);
    	newUser.setPasswordToChangeAtNextLogon(false);

    	infostore.commit(iObjs);

  		return newUser;

    }

    /**
     * Method moveInfoObjects.
     * This method will move information objects from one part of the system to another
     *
     * @param infostore IInfoStore to execute the move in
     * @param ids int[] the ids of the objects to move
     * @param destinationID  the id of the destination
     * @param useUniqueName use unique names or not
     * @param locale Locale passed on when moving localized child reports
     *
     * @throws SDKException
     */
     public void moveInfoObjects(IInfoStore infostore, int[] ids, int destinationID, boolean useUniqueName, Locale locale)
         throws SDKException {

      ITraversalLogic traversal = TraversalLogic.getInstance();
      IInfoObjects iObjs=traversal.getInfoObjects(infostore,ids,
                  "SI_ID, SI_PARENTID, SI_PARENT_FOLDER, SI_NAME, SI_CUID, SI_PROGID, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE"
                  );

      //nothing to move
      if (iObjs.size() == 0 ) return;
      String[] names = new String[iObjs.size()];
      for (int i = 0;i < iObjs.size(); i++) {
        names[i] = ((IInfoObject)iObjs.get(i)).getTitle();
      }

      if (useUniqueName) {
        names = createUniqueNames(infostore, names, destinationID, null);
      }

      ArrayList addlist = new ArrayList();
      for (int i = 0;i < iObjs.size(); i++) {
        IInfoObject obj = (IInfoObject)iObjs.get(i);
                
        if( LanguageUtils.isLocalizedParentObject(obj)
             && obj.properties().getProperty(CePropertyID.SI_PROGID).getValue().equals("CrystalEnterprise.Report")){
                            
          //get the original folder ID of the report
          int masterParentFolder = ((Integer) obj.properties().getProperty(CePropertyID.SI_PARENT_FOLDER).getValue()).intValue();
                      
          //get all the child reports
          String childrenQuery =
              "SELECT SI_ID, SI_PARENT_FOLDER " +
              "FROM CI_INFOOBJECTS " +
              "WHERE CHILDREN(\"SI_NAME='" + LanguageUtils.MULTILANG_RELATION + "'\", \"SI_ID=" +
              obj.getID() + "\")";
          try{
            IInfoObjects childrenObjs = infostore.query(childrenQuery);          
            if(childrenObjs != null && childrenObjs.size() > 0) {
              Iterator iterChildren = childrenObjs.iterator();
              while(iterChildren.hasNext()){
                IInfoObject childObj = (IInfoObject)iterChildren.next();

                //make sure the child and parent have the same parent folder 
                int childParentFolder = ((Integer)childObj.properties().getProperty(CePropertyID.SI_PARENT_FOLDER).getValue()).intValue();
                if( childParentFolder == masterParentFolder )
                  addlist.add(new Integer(childObj.getID() ));
              }              
            }
          }catch(SDKException e){
            //continue
          }
        }
                                                
        obj.properties().setProperty(CePropertyID.SI_PARENTID, destinationID);
        obj.properties().setProperty(CePropertyID.SI_PARENT_FOLDER, destinationID);    
        obj.setTitle(names[i]);
      }
      
      //commit the move, then move the child reports found above
      infostore.commit(iObjs);
      
      if(addlist.size() > 0 ) {
        int[] newIds = new int[addlist.size()]; 
        for(int i=0; i<addlist.size(); i++){
          newIds[i] = ((Integer)addlist.get(i)).intValue();
        }        
       
        moveInfoObjects(infostore,newIds,destinationID, useUniqueName, locale); 
      }      
    }


    /**
     * Method createShortcuts.
     * This method will create shortcuts from information objects.
     *
     * @param infostore IInfoStore to execute the request in
     * @param ids int[] the ids of the objects to create shortcuts to
     * @param parentID  the id of the parent to create the objects in
     * @param useUniqueName use unique names or not
     * @param locale Locale to use for messages
     *
     * @throws SDKException
     */
    public void createShortcuts(IInfoStore infostore, int[] ids, int parentID, boolean useUniqueName, Locale locale)
    throws SDKException {


    	ITraversalLogic traversal = TraversalLogic.getInstance();
    	IInfoObjects iObjs=traversal.getInfoObjects(infostore,ids,
    								"SI_ID, SI_NAME, SI_PROGID, SI_ALIAS_TARGETID, SI_CUID, SI_LOC_NAMES, SI_LOC_DESCRIPTIONS, SI_LOC_ORIGINAL_LOCALE"
                                    );

    	if (iObjs.size() == 0 ) return;

        ResourceBundle resource = ResourceBundle.getBundle("com.dranetor.client.logic.LogicResources", locale);

    	String[] names = new String[iObjs.size()];
    	for (int i = 0;i < iObjs.size(); i++) {
    		names[i] = MessageFormat.format(resource.getString("shortcut.prefix"),
    						LanguageUtils.getLocalizedTitle((IInfoObject)iObjs.get(i), locale));
    	}

    	if (useUniqueName) {
    		names = createUniqueNames(infostore, names, parentID, null);
    	}

    	IInfoObjects newObjs = infostore.newInfoObjectCollection();
    	for (int i = 0;i < iObjs.size(); i++) {

    		IInfoObject obj = (IInfoObject)iObjs.get(i);

    		int targetID = obj.getID();
    		if (obj.properties().getProperty(CePropertyID.SI_PROGID).getValue().
    			equals("CrystalEnterprise.Shortcut")) {

    			IShortcut shortcut = (IShortcut)obj;
    			targetID = shortcut.getTargetID();
    		}

            IPluginInfo pluginInfo = infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.Shortcut");
            IInfoObject newObj = newObjs.add(pluginInfo);
            newObj.properties().setProperty(CePropertyID.SI_PARENTID, parentID);
            newObj.setTitle(names[i]);
            
            //add the localized information
            if (LanguageUtils.isLocalizedParentObject(obj)){
              IProperties locNameProperties = infostore.newPropertyCollection();
              IProperties origLocNameProperties  = LanguageUtils.getLocalizedTitles(obj);
              
              if(origLocNameProperties != null) {
                Iterator it = origLocNameProperties.keySet().iterator();
                //use the new name for the current locale, keep the others
                while (it.hasNext()) {
                  Object key = it.next();
                  IProperty lang = origLocNameProperties.getProperty(key);
                  String langName = CePropertyID.idToName(lang.getID());
                  if (LanguageUtils.isMatch(langName, locale.toString())) {
                    locNameProperties.setProperty(langName, names[i]);
                  }else{
                    locNameProperties.setProperty(langName, (String)lang.getValue());
                  }
                }
                newObj.properties().setProperty("SI_LOC_NAMES", locNameProperties);           
              }
              if(obj.properties().getProperty("SI_LOC_DESCRIPTIONS") != null){
                newObj.properties().setProperty("SI_LOC_DESCRIPTIONS", obj.properties().getProperty("SI_LOC_DESCRIPTIONS").getValue());
              }
              if(obj.properties().getProperty("SI_LOC_ORIGINAL_LOCALE") != null){
                newObj.properties().setProperty("SI_LOC_ORIGINAL_LOCALE", obj.properties().getProperty("SI_LOC_ORIGINAL_LOCALE").getValue());
              }
            }
            
            IShortcut newShortcut = (IShortcut)newObj;
            newShortcut.setTargetID(targetID);
    	}

    	infostore.commit(newObjs);
    }


    /**
     * Method copyInfoObjects.
     * This method will copy information objects from one part of the system to another
     *
     * @param infostore IInfoStore to execute the copy in
     * @param ids int[] the ids of the objects to copy
     * @param destinationID  the id of the parent to create the objects in
     * @param useUniqueName use unique names or not
     * @param locale Locale to use for messages
     *
     * @throws SDKException
     */
    public void copyInfoObjects(IInfoStore infostore, int[] ids, int destinationID, boolean useUniqueName, Locale locale)
    throws SDKException {


        ITraversalLogic traversal = TraversalLogic.getInstance();

        if (ids == null) {
        	return;
        }

        IInfoObjects iObjs=traversal.getInfoObjects(infostore,ids,"static, relationships");
        //nothing to copy
        if (iObjs.size() == 0 ) return;

        Hashtable idMap = new Hashtable(1024);
        String[] names = new String[iObjs.size()];

        for (int i = 0;i < iObjs.size(); i++) {
            names[i] = LanguageUtils.getLocalizedTitle((IInfoObject)iObjs.get(i), locale);
        }

        if (useUniqueName) {
            ResourceBundle resource = ResourceBundle.getBundle("com.dranetor.client.logic.LogicResources", locale);
            names = createUniqueNames(infostore, names, destinationID, resource.getString("copy.prefix"));
        }

        //for id mapping to be accurate, copied objects need to
        //include their parent so we have to do the first copy manually

        for (int i = 0;i < iObjs.size(); i++) {
            IInfoObject obj = (IInfoObject)iObjs.get(i);

            // do a dummy copy so we have all the parents
            idMap.put(new Integer(obj.getParentID()), new Integer(destinationID));
        }

        IInfoObjects newObjs = infostore.newInfoObjectCollection();
        String nextFolders = doCopy(infostore, iObjs, newObjs, idMap ,names, locale);
        while (nextFolders.length() > 0) {
            String query = "select static, relationships from CI_INFOOBJECTS where SI_PARENTID in (" +
                        nextFolders + ") ";
            String orderby = " order by SI_ID";
            String paging = "";
            nextFolders="";

            boolean doQuery;
            //do while to catch the case where nextObjs is 0 length
            do {
                IInfoObjects nextObjs = infostore.query(query + paging + orderby);
                String temp = doCopy(infostore, nextObjs, newObjs, idMap, null, locale);
                if (temp.length() > 0) {
                    nextFolders += "," + temp;
                }
                doQuery = nextObjs.getResultSize() > nextObjs.size();
                if (doQuery) {
                    paging = " AND (SI_ID > " + ((IInfoObject)nextObjs.get(nextObjs.size()-1)).getID() + ") ";
                }
            } while (doQuery);

            if (nextFolders.length() > 0) {
                nextFolders = nextFolders.substring(1);
            }
        }
        infostore.commit(newObjs);
    }

    //copies objs into newObjs, re-parenting through idMap; returns the comma separated IDs of the copied folders
    public static String doCopy(IInfoStore infostore, IInfoObjects objs
                                ,IInfoObjects newObjs, Hashtable idMap
                                ,String[] names, Locale locale) throws SDKException {
        String nextFolders ="";
        for (int i=0;i<objs.size();i++) {
            IInfoObject obj = (IInfoObject)objs.get(i);
            
            obj = handleLocalizedObjects( infostore, obj, locale );
            if( null == obj ){
              continue;                
            }
            
            IInfoObject newObject = newObjs.copy(obj,2);

            idMap.put(new Integer(obj.getID()),new Integer(newObject.getID()));

            if ((names != null) && (i < names.length)) {
                newObject.setTitle(names[i]);
            }

            Integer newParentID = (Integer)idMap.get(new Integer(obj.getParentID()));
            newObject.setParentID(newParentID);


            if (newObject.getProgID().equals("CrystalEnterprise.Folder")) {
                nextFolders += "," + obj.getID();
            }

        }
        if (nextFolders.length() > 0) {
            nextFolders = nextFolders.substring(1);
        }
        return nextFolders;
    }
    /*
     * This function gives what is considered a &quot;proper&quot; copy and removes all localized information from the object    
     */
    public static IInfoObject handleLocalizedObjects(
                                              IInfoStore infostore,
                                              IInfoObject obj,
                                              Locale locale)throws SDKException{        
       
        if(!LanguageUtils.isLocalizedObject(obj)){
          //not a localized object, just return it
          return obj;
        }else{          
          //only take the name specified for the locale
          obj.setTitle(LanguageUtils.getLocalizedTitle(obj, locale));          
          
          if( LanguageUtils.isLocalizedChildObject(obj) ){
            //localized child objects are not copied
            return null;
          }
            
          if( !LanguageUtils.isMatch(LanguageUtils.getLanguageCode(obj), locale.toString()) ){
            int objId = LanguageUtils.getLocalizedObjectID( obj.getID(), infostore, locale );
            
            //get full information on the published object
            IInfoObject locObj = TraversalLogic.getInstance().getInfoObject(infostore, objId, "static, relationships");
            
            if( locObj != null ){
              //replace the original object with the new object with the correct locale information
              obj = locObj;
            }
          }              
          
          //get rid of the extra properties
          obj.properties().remove(PropertyIDs.SI_LOC_DESCRIPTIONS);
          obj.properties().remove(PropertyIDs.SI_LOC_CHILD);
          obj.properties().remove(PropertyIDs.SI_LOC_NAMES);
          obj.properties().remove(PropertyIDs.SI_LOC_ORIGINAL_LOCALE);
          return obj;          
        }
    }


    /**
     * Method newFolder.
     * This method will create a new folder
     *
     * @param infostore IInfoStore to execute the request in
     * @param title the title of the new folder
     * @param parentID  the id of the parent of the new folder
     *
     * @throws SDKException
     */
     public IInfoObject newFolder(IInfoStore infostore,String title
     ,int parentID) throws SDKException {

       IInfoObjects newObjs = infostore.newInfoObjectCollection();
       IPluginInfo pluginInfo =
         infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.Folder");
       IInfoObject newObj = newObjs.add(pluginInfo);
       newObj.setTitle(title);
       newObj.setParentID(parentID);

       infostore.commit(newObjs);

       return newObj;
     }

    /**
     * Method newFolder.
     * This method will create a new folder
     *
     * @param infostore IInfoStore to execute the request in
     * @param title the title of the new folder
     * @param descr the description of the new folder
     * @param keywords the keywords for the new folder
     * @param parentID  the id of the parent of the new folder
     *
     * @throws SDKException
     */
     public IInfoObject newFolder(IInfoStore infostore,String title
     ,String descr, String keywords, int parentID) throws SDKException {

       IInfoObjects newObjs = infostore.newInfoObjectCollection();
       IPluginInfo pluginInfo =
         infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.Folder");
       IInfoObject newObj = newObjs.add(pluginInfo);
       newObj.setTitle(title);
       newObj.setDescription(descr);
       newObj.setKeyword(keywords);
       newObj.setParentID(parentID);

       infostore.commit(newObjs);

       return newObj;
     }  
    
    /**
     * Method renameInfoObject.
     * This method will rename an information object.
     *
     * @param infostore IInfoStore to execute the request in
     * @param id int the id of the object to rename
     * @param newName String the new name of the object
     * @param locale Locale whose localized title is set
     *
     * @throws SDKException
     */
     public void renameInfoObject(IInfoStore infostore, int id, String newName, Locale locale) throws SDKException {
         ITraversalLogic traversal = TraversalLogic.getInstance();
         IInfoObjects objs = traversal.getInfoObjects(infostore, new int[]{id},
           "SI_NAME, SI_ID, SI_PROGID, SI_CUID, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE"
         );
         if (objs.size() == 0) throw new SDKException.InvalidObjectID(id);

         if (LanguageUtils.setLocalizedTitle((IInfoObject)objs.get(0), newName, infostore, locale )) {
           //something changed
         }
         infostore.commit(objs);
     }



    /**
     * Method newCategory.
     * This method will create a new Category
     *
     * @param infostore IInfoStore to execute the request in
     * @param title the title of the new category
     * @param parentID  the id of the parent of the new category
     *
     * @throws SDKException
     */
     public IInfoObject newCategory(IInfoStore infostore, String title,
            String descr, String keywords, int parentID) throws SDKException
     {

       IInfoObjects newObjs = infostore.newInfoObjectCollection();
       IPluginInfo pluginInfo =
         infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.Category");
       IInfoObject newObj = newObjs.add(pluginInfo);
       newObj.setTitle(title);
       newObj.setDescription(descr);
       newObj.setKeyword(keywords);
       newObj.setParentID(parentID);

       infostore.commit(newObjs);

       return newObj;
     }

    /**
     * Method newPersonalCategory.
     * This method will create a new Personal Category
     *
     * @param infostore IInfoStore to execute the request in
     * @param title the title of the new object
     * @param descr the description of the new object
     * @param keywords the keywords for the new object
     * @param parentID  the id of the parent of the new object
     *
     * @throws SDKException
     */
     public IInfoObject newPersonalCategory(IInfoStore infostore, String title,
            String descr, String keywords, int parentID) throws SDKException {

       IInfoObjects newObjs = infostore.newInfoObjectCollection();
       IPluginInfo pluginInfo =
         infostore.getPluginMgr().getPluginInfo("CrystalEnterprise.PersonalCategory");
       IInfoObject newObj = newObjs.add(pluginInfo);
       newObj.setTitle(title);
       newObj.setDescription(descr);
       newObj.setKeyword(keywords);
       newObj.setParentID(parentID);

       infostore.commit(newObjs);

       return newObj;
     }



    /**
     * Method newHyperlink.
     * This method will create a new hyperlink.
     *
     * @param iStore IInfoStore to execute the request in
     * @param title the title of the new hyperlink
     * @param desc the description of the new hyperlink
     * @param url the URL to link to
     * @param keywords the keywords associated with the new objects
     * @param parentID  the id of the parent of the new hyperlink
     * @param assignCategories if true then corpCatIds and persCatIds assigned to new object
     * @param corpCatIds the corporate categories to assign to the object (comma separated list of int)
     * @param persCatIds the personal categories to assign to the object (comma separated list of int)
     * @throws SDKException
     */
    public IInfoObject newHyperlink(IInfoStore iStore, String title
      ,String desc, String url, String keywords, int parentID, boolean assignCategories, 
        String corpCatIds, String persCatIds) 
      throws SDKException 
    {

      // create new hyperlink
      IInfoObjects newObjs = iStore.newInfoObjectCollection();
      IPluginInfo pluginInfo =
        iStore.getPluginMgr().getPluginInfo("CrystalEnterprise.Hyperlink");
      IInfoObject newObj = newObjs.add(pluginInfo);
      newObj.setTitle(title);
      newObj.setDescription(desc);
      newObj.setKeyword(keywords);
      newObj.setParentID(parentID);

      // add categories if requested
      if (assignCategories) {
        setCategories(newObj, corpCatIds, persCatIds);
      }

      // set value for the hyperlink
      IHyperlink link = (IHyperlink)newObj;
      link.setHyperlink(url);

      // commit new hyperlink
      iStore.commit(newObjs);

      // return new hyperlink object
      return newObj;
    }
    
    /**
     * Creates a new publication with a managed destination, if the managed
     * destination plugin is found.
     * @param iStore
     * @param title
     * @param desc
     * @param keywords
     * @param parentID
     * @param assignCategories
     * @param corpCatIds
     * @param persCatIds
     * @return
     */
    public IInfoObject newPublication(IInfoStore iStore, String title, String desc, String keywords, int parentID, 
       boolean assignCategories, String corpCatIds, String persCatIds)
    throws SDKException
    {
      IInfoObjects newObjs = iStore.newInfoObjectCollection();
      IPluginInfo pluginInfo = 
        iStore.getPluginMgr().getPluginInfo("CrystalEnterprise.Publication");
      IInfoObject newObj = newObjs.add(pluginInfo);
      newObj.setTitle(title);
      newObj.setDescription(desc);
      newObj.setKeyword(keywords);
      newObj.setParentID(parentID);
      if(assignCategories) {
        setCategories(newObj, corpCatIds, persCatIds);
      }
      
      //now find the managed plugin
      Query query = 
        new Query("SI_PROGID,SI_DEST_SCHEDULEOPTIONS",
                  "CI_SYSTEMOBJECTS",
                  "SI_PARENTID=29 AND SI_NAME='CrystalEnterprise.Managed'",
                  null);
      
      IInfoObjects managedPluginObjs = TraversalLogic.getInstance().getInfoObjects(iStore, query);
      if( managedPluginObjs.size() == 1) {
        IDestinations destinations = newObj.getSchedulingInfo().getDestinations();                
        
        //  create destination plugin
        IDestination destination = destinations.add("CrystalEnterprise.Managed");
                
        //copy the details
        IDestinationPlugin managedPlugin = 
                             (IDestinationPlugin)managedPluginObjs.get(0);        
        destination.copyToPlugin(managedPlugin);
      
        IManagedOptions options = 
          (IManagedOptions)managedPlugin.getScheduleOptions();
        options.setCreateNewObject(true);
        options.setInstanceAsParent(true);

        //now write the changed details back
        ((IDestination)destinations.get(0)).setFromPlugin(managedPlugin);
	      
        destinations.setCleanup(false);
      }
      
      IPublication pubObj = (IPublication)newObj;
      pubObj.setOutputFormat(2);
      iStore.commit(newObjs);
      return newObj;
      
    }    
    
    protected 
    void setCategories(IInfoObject obj, String corpCatIds, String persCatIds) 
      throws SDKException 
    {
      if (obj instanceof ICategoryContent) {

        //set the corp categories        
        Set assignedCorpCatIds = 
              ((ICategoryContent)obj).getCorporateCategories();
        assignedCorpCatIds.clear();        
        StringTokenizer st = new StringTokenizer(corpCatIds, ",");
        while (st.hasMoreTokens()) {
          Integer cid = Integer.valueOf(st.nextToken());
          assignedCorpCatIds.add(cid);
        }

        //set personal categories
        Set assignedPersCatIds = 
              ((ICategoryContent)obj).getPersonalCategories();
        assignedPersCatIds.clear();
        StringTokenizer st2 = new StringTokenizer(persCatIds, ",");
        while (st2.hasMoreTokens()) {
          Integer cid = Integer.valueOf(st2.nextToken());
          assignedPersCatIds.add(cid);
        }
      }
    }

    /**
     * A helper function for uploadDoc. This function has no side effect on the
     * infostore. The returned IInfoObjects is not committed.
     */
    private IInfoObjects uploadHelper(IInfoStore iStore, String progID, String title, String desc,
                String localFileName, String destFileName, String keywords, int parentID,
                boolean assignCategories, String corpCatIds, String persCatIds) 
      throws SDKException 
    {

      // create the new object
      IInfoObjects newObjs = iStore.newInfoObjectCollection();
      IPluginInfo pluginInfo = iStore.getPluginMgr().getPluginInfo(progID);
      IInfoObject newObj = newObjs.add(pluginInfo);
      newObj.setTitle(title);
      newObj.setDescription(desc);
      newObj.setKeyword(keywords);
      newObj.setParentID(parentID);
  
      // categories
      if (assignCategories) {
        setCategories(newObj, corpCatIds, persCatIds);
      }
  
      // do the actual upload
      newObj.getFiles().addFile(localFileName, null, null, destFileName,
        null, false);
  
      return newObjs;
    }

    /**
     * Uploads a document to the server.
     * 
     * @param iStore IInfoStore to execute the request in 
     * @param progID the progID of the plugin for the new object
     * @param title the title of the new object
     * @param desc brief description of the document for reference
     * @param localFileName the filename on the local machine
     * @param destFileName the name of the file on the server
     * @param keywords
     * @param parentID  Folder in which to upload the document
     * @param assignCategories If true, will assign categories to the IInfoObject being uploaded
     * @param corpCatIds Corporate category ids to assign to the new object (comma separated list of int)
     * @param persCatIds Personal category ids to assign to the new object (comma separated list of int)
     * @param callback optional callback object for initializing properties on the InfoObject before commit.
     * @return
     * @throws SDKException
     */
    public IInfoObject uploadDoc(IInfoStore iStore, String progID, String title,
    String desc, String localFileName, String destFileName, String keywords, int parentID,
    boolean assignCategories, String corpCatIds, String persCatIds,
    IUploadCommitCallback callback) 
      throws SDKException 
    {

      IInfoObjects newObjs = uploadHelper(iStore, progID, title, desc, localFileName, destFileName, 
        keywords, parentID, assignCategories, corpCatIds, persCatIds);

      if (null != callback) {
        callback.doCallback((IInfoObject) newObjs.get(0));
      }

      iStore.commit(newObjs);
      return (IInfoObject) newObjs.get(0);
    }

    public boolean IsCRServer(IEnterpriseSession session) throws SDKException {
        if (session == null)
            return false;

        IProperties systemProperties = session.getSystemInfoProperties();
        IProperty SysProp = systemProperties.getProperty(CePropertyID.SI_PRODUCT_DESCRIPTION);     
        
        Integer prodDesc = (Integer)SysProp.getValue();
        
        //if this is a CRS product, we should just get back the CRServer ID
        if (CRServer_PRODUCT_ID == prodDesc.intValue()) {
            return true;
        } else {
            return false; 
        }
    }   
}
