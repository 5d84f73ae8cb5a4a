/*
 * Declares administrative operations on repository objects reached through an IInfoStore:
 * deleting, pausing and resuming scheduled objects, and moving, copying, shortcutting and renaming
 * them. It also creates folders, categories, hyperlinks, publications, uploaded documents and
 * users, and checks what the system or administrator permits. Each administrative method receives
 * the store or session it acts on as an argument, so the interface holds no session of its own.
 * Failures surface as SDKException.
 */
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.plugin.desktop.user.IUser;

import java.util.Locale;

public interface IAdministrationLogic
{
  /**
   * The three delete overloads accept a single id, an id array, or an already-fetched IInfoObjects
   * collection.
   */
  void deleteInfoObject(IInfoStore iStore, int id) throws SDKException;

  void deleteInfoObjects(IInfoStore iStore, int[] ids) throws SDKException; 

  void deleteInfoObjects(IInfoStore iStore, IInfoObjects iObjs) throws SDKException;

  void pauseScheduledObject(IInfoStore iStore, int id) throws SDKException;
  
  /**
   * Bulk counterpart of pauseScheduledObject; resumePausedObjects mirrors it for resuming.
   */
  void pauseScheduledObjects(IInfoStore iStore, int[] ids) throws SDKException;
  
  void resumePausedObject(IInfoStore iStore, int id) throws SDKException;
  
  void resumePausedObjects(IInfoStore iStore, int[] ids) throws SDKException;

  boolean isExpressVersion(IEnterpriseSession enterpriseSession);
  
  boolean canCreateUsersBySystem(IEnterpriseSession enterpriseSession);
  
  boolean canPrintReportssBySystem(IEnterpriseSession enterpriseSession);

  boolean canScheduleToDestinationBySystem(IEnterpriseSession enterprise);

  boolean canCreateUsersByAdmin(IInfoStore infoStore);

  /**
   * Takes both a session and a store, the two inputs that the system-level checks and the
   * administrator-level check take separately.
   */
  boolean canCreateUsers(IEnterpriseSession enterpriseSession, IInfoStore infoStore);

  IUser createUser(IInfoStore iStore, String userName, String password, String emailAddress)
    throws SDKException;

  /**
   * isAlias and locale appear here and on createShortcuts with the same types, so callers can pass
   * the same arguments to either.
   */
  void moveInfoObjects(IInfoStore iStore, int[] objects, int targetFolder,
    boolean isAlias, Locale locale) throws SDKException;

  void createShortcuts(IInfoStore iStore, int[] objects, int targetFolder, boolean isAlias,
    Locale locale) throws SDKException;

  /**
   * Unlike move and shortcut, copy takes an isRecursive flag in place of isAlias.
   */
  void copyInfoObjects(IInfoStore iStore, int[] objects, int targetFolder,
    boolean isRecursive, Locale locale) throws SDKException;

  /**
   * Shorter overload without title or keywords.
   */
  IInfoObject newFolder(IInfoStore iStore, String name, int parentID) throws SDKException;

  IInfoObject newFolder(IInfoStore iStore, String name, String title, String keywords,
    int parentID) throws SDKException;

  IInfoObject newCategory(IInfoStore iStore, String name, String title, String keywords,
    int parentID) throws SDKException; 

  IInfoObject newPersonalCategory(IInfoStore iStore, String name, String title, String
    keywords, int parentID) throws SDKException;

  void renameInfoObject(IInfoStore iStore, int id, String newName, Locale locale)
    throws SDKException; 

  IInfoObject newHyperlink(IInfoStore iStore, String name, String title, String keywords,
    String url, int parentID, boolean isHotLink, String data, String mimeType)
    throws SDKException;

  IInfoObject newPublication(IInfoStore iStore, String name, String title, String keywords,
    int parentID, boolean isLocal, String sourceID, String destinationFolder)
    throws SDKException;

  /**
   * The only method here that accepts an IUploadCommitCallback, which lets the caller act on the
   * created IInfoObject.
   */
  IInfoObject uploadDoc(IInfoStore iStore, String name, String title, String keywords, String
    data, String fileName, String mimeType, int parentID, boolean asAlias, String sender,
    String destinationFolder, IUploadCommitCallback commitCallback) throws SDKException;

  /**
   * Takes the candidate names together with a target folder id and an instanceOf string, and
   * returns one String array.
   */
  String[] createUniqueNames(IInfoStore iStore, String[] names, int folderId,
    String instanceOf) throws SDKException;

	/**
	 * sees if the object with the given id is allowed by the system.
	 * 
	 * @param id - the id of the object being checked
	 */
	boolean IsAllowedBySystem(IEnterpriseSession enterpriseSession, Integer id);
	

	  /**
	   * The callback receives an IInfoObject and may throw SDKException, so its failure can
	   * propagate like the other operations.
	   */
	  public interface IUploadCommitCallback
	  {
	    void doCallback(IInfoObject iObj) throws SDKException;
	  }

	boolean IsCRServer(IEnterpriseSession enterpriseSession) throws SDKException;

}
