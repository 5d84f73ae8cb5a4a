/*
 * Declares read operations over repository objects. Objects are fetched by query, by id list, or
 * by parent folder id, either all at once as IInfoObjects or as an Index. The shorter Index
 * overloads omit the objectsPerPage and pagesPerIndex sizes. The remaining methods resolve a
 * folder path, test for a favorites folder and fetch an object's last instance.
 */
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.List;

public interface ITraversalLogic 
{
  Index getQueryIndex(IInfoStore iStore, Query query) throws SDKException;
  
  Index getQueryIndex(IInfoStore iStore, Query query, int objectsPerPage, 
    int pagesPerIndex) throws SDKException;
  
  IInfoObjects getInfoObjects(IInfoStore iStore, Query query) throws SDKException;

  IInfoObjects getInfoObjects(IInfoStore iStore, int[] ids, String props) throws SDKException;

  IInfoObjects getObjectsByParentId(IInfoStore iStore, int id, String props) throws SDKException;
  
  Index getObjectsIndexByParentId(IInfoStore iStore, int id, String props) throws SDKException;
  
  Index getObjectsIndexByParentId(IInfoStore iStore, int id, String props,
    int objectsPerPage, int pagesPerIndex) throws SDKException;
  
  IInfoObject getInfoObject(IInfoStore iStore, int id, String props) throws SDKException;

  /**
   * Returns an array of raw Lists rather than a single list.
   */
  List[] getFolderPath(IInfoStore iStore, IInfoObject iObj) throws SDKException;

  boolean isFavoritesFolder(IInfoStore iStore, int folderId, int userId) throws SDKException;

  /**
   * The only method here that does not declare SDKException, and it takes the store as its last
   * argument.
   */
  IInfoObject getLastInstance(IInfoObject iObj, String props, IInfoStore iStore);
}
