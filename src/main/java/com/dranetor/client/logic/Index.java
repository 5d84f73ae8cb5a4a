package com.dranetor.client.logic;

import com.dranetor.client.logic.util.conversion.LogicUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * 
 * Index is intermediate interface to
 * interact with IInfoObjects.
 * 
 *
 */
public class Index implements Serializable
{
  private static final Logger LOG = Logger.getLogger("com.dranetor.client.logic.Index");
  /**
   * Bounds the query attempts made by getObjectsByKey when the cached page no longer matches the
   * store.
   */
  private static final int MAX_INDEX_REBUILD = 2;
  private Query m_query = null; //a Query object that generates the index
  private List m_pages = null; //list to hold Pages
  private int m_objsPerPage; //Total number of objects for each Page.
  private int m_pagesPerIndex; //An index consists of this many pages by default.
  private boolean m_hasNext = false;
  private boolean m_hasPrev = false;
  private Index m_nextIndex = null;
  private Index m_prevIndex = null;
  private int m_indexNum;

  Index(Query query, int objectsPerPage, int pagesPerIndex, List pages)
  {
    m_query = query;
    m_objsPerPage = objectsPerPage;
    m_pagesPerIndex = pagesPerIndex;
    m_pages = pages;
  }

  /**
   * 
   * @param serialized the index that has been previously obtained from getSerialized()
   * @return Index object
   */
  public static Index parseSerialized(byte[] serialized) throws SDKException
  {
    // A null array yields null rather than an exception; any other read failure is wrapped in
    // SDKException.Unexpected.
    if (serialized == null) {
      return null;
    }
    try
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(serialized);
      ZipInputStream zis = new ZipInputStream(bais);
      // Moves to the single entry written by getSerialized; the object stream then reads that
      // entry's bytes.
      zis.getNextEntry();
      ObjectInputStream ois = new ObjectInputStream(zis);
      return (Index)ois.readObject();
    }
    catch (Exception e)
    {
      throw new SDKException.Unexpected(e);
    }
  }
  
  /**
   * 
   * Rebuilds this index from the first index and then resets the values 
   * of this index to those of the rebuilt index. 
   * @param iStore
   * @throws SDKException
   */
  protected void rebuildIndex(IInfoStore iStore) throws SDKException
  {
    //first, build the base index
    Index baseIndex = this;

    // Walk back to the first index, whose query carries no keyset conditions, so the rebuild
    // starts from the unfiltered query.
    while (baseIndex.getPrev(iStore) != null)
    {
      baseIndex = baseIndex.getPrev(iStore);
    }

    //now we can generate a new index for this query
    Index newIndex = TraversalLogic.getInstance().getQueryIndex(iStore, baseIndex.getQuery(), getObjectsPerPage(), getPagesPerIndex());

    //now walk the index down to the one that we're currently on and replace values in
    //this index with values of that index
    while (newIndex.getIndexNum() != m_indexNum && newIndex.getNext(iStore) != null)
    {
      newIndex = newIndex.getNext(iStore);
    }
    //newIndex is now the index to use.  Simple clobbering of our member data
    //then fix up the prev and next indices.
    m_prevIndex = newIndex.getPrev(iStore);
    // Cleared so getNext builds the following index lazily from the new pages.
    m_nextIndex = null;

    // Fields are overwritten in place so callers holding this object see the rebuilt data without
    // swapping references.
    m_hasPrev = newIndex.getHasPrev();
    m_hasNext = newIndex.getHasNext();
    m_objsPerPage = newIndex.getObjectsPerPage();
    m_pagesPerIndex = newIndex.getPagesPerIndex();
    m_query = newIndex.getQuery();
    m_pages = newIndex.getPages();
    m_indexNum = newIndex.getIndexNum();

    // The previous index still links to the rebuilt one, so point it back at this object.
    if (m_prevIndex != null) {
      m_prevIndex.setNextIndex(this);
    }
    if (m_nextIndex != null) {
      m_nextIndex.setPrevIndex(this);
    }
  }
  
  /**
   * Checks to see if the index that we're on is actually valid, which in this case means
   * that the IInfoObjects that we are given have the same first/last ID as the one
   * cached in the Pages.
   * @param iObjs the IInfoObjects returned from the query we just executed
   * @param pageKey the key of the index page that was queried.
   * @return true if this index is valid, false otherwise
   */
  protected boolean isIndexValid(IInfoObjects iObjs, int pageKey)
  {
    //check for out of bound
    if (pageKey >= m_pages.size()) {
      return false;
    }
    Page page = (Page)m_pages.get(pageKey);

    //check for null page and empty page
    if (page == null || iObjs.size() <= 0) {
      return false;
    }
    //get IInfoObject at the start
    IInfoObject startObj = (IInfoObject)iObjs.get(0);
    //get IInfoObject at the end
    IInfoObject endObj = (IInfoObject)iObjs.get(iObjs.size() - 1);
    //see if either is different from cached Page
    if (page.getStartId() != startObj.getID() || page.getEndId() != endObj.getID()) {
      return false;
    }
    return true;
  }

  /**
   * set the next index object ond row ahead of current index
   * @param nextIndex
   */
  void setNextIndex(Index nextIndex)
  {
    m_nextIndex = nextIndex;
  }
  
  /**
   * set the index object to be one row previous of the current index
   * @param prevIndex
   */
  void setPrevIndex(Index prevIndex)
  {
    m_prevIndex = prevIndex;
  }
  
  /**
   * Sets m_hasNext to true if current index has next index; 
   * false otherwise
   * @param hasNext
   */
  void setHasNext(boolean hasNext)
  {
    m_hasNext = hasNext;
  }
  
  /**
   * Sets m_hasPrev to true if current index has a previous index; 
   * false otherwise
   * @param hasPrev
   */
  void setHasPrev(boolean hasPrev)
  {
    m_hasPrev = hasPrev;
  }

  /**
   * set the index number for this index set
   * @param indexNum
   */
  void setIndexNum(int indexNum)
  {
    m_indexNum = indexNum;
  }
  
  /**
   * 
   * @return the query of this set of indices
   */
  public Query getQuery()
  {
    return m_query;
  }
  
  /**
   * 
   * @return the List of Page objects for this index
   */
  public List getPages()
  {
    return m_pages;
  }

  /**
   * 
   * @return the row number for this index set
   */
  public int getIndexNum()
  {
    return m_indexNum;
  }

  /**
   * 
   * @return true if there is another page of indices; 
   * false otherwise
   */
  public boolean getHasNext()
  {
    return m_hasNext;
  }
  
  /**
   * 
   * @return true is there is a previous set of indices; 
   * false otherwise. 
   */
  public boolean getHasPrev()
  {
    return m_hasPrev;
  }
  
  /**
   * 
   * @return the objects per page
   */
  public int getObjectsPerPage()
  {
    return m_objsPerPage;
  }

  /**
   * Gets the number of rows of the index list.
   * @return the number of pages
   */
  public int getPagesPerIndex()
  {
    return m_pagesPerIndex;
  }
  
  /**
   * 
   * @return the number elements in the page list of 
   * this index set. 
   */
  public int getSize()
  {
    int n = 0;
    // Reports 0 when no page list is set.
    if (m_pages != null) {
      n = m_pages.size();
    }
    return n;
  }
  
  /**
   * 
   * @param infostore
   * @return the next index element or null if there are no next elements
   * @throws SDKException
   */
  public Index getNext(IInfoStore infostore) throws SDKException
  {
    // Built at most once; later calls return the cached index, and null when m_hasNext is false.
    if (m_nextIndex == null && m_hasNext)
    {
      String newWhereClause = "( ";
      String closingBrackets = " )";

      Page lastPage = (Page)m_pages.get(m_pages.size() - 1);
      //loop through the size of the ORDER BY clause to see how far we need to traverse
      for (int l = 0; l < m_query.getOrderByInfos().length; ++l)
      {
        if (l == m_query.getOrderByInfos().length - 1)
        {
          //last one, do the comparison and add in the brackets
          if (l != 0) {
            newWhereClause += " AND ";
          }
          newWhereClause += m_query.getOrderByInfos()[l].getPropertyName() + " " + m_query.
                                                                                          getOrderByInfos()[l].getCompOp() + " "
                                                                                      + lastPage.
              getLastObjOrderByValues()[l];
        } else
        {
          if (l != 0)
          {
            newWhereClause += " AND ( ";
            closingBrackets += " )";
          }
          newWhereClause += m_query.getOrderByInfos()[l].getPropertyName() + " " + m_query.
                                                                                          getOrderByInfos()[l].getCompOp() + " '"
                                                                                      + LogicUtils.
              QuoteObjectProp(lastPage.getLastObjOrderByValues()[l]) + "' OR ( ";
          closingBrackets = " )" + closingBrackets;
          newWhereClause += m_query.getOrderByInfos()[l].getPropertyName() + " = " + "'" +
              LogicUtils.QuoteObjectProp(lastPage.getLastObjOrderByValues()[l]) + "'";
        }
      }
      //complete the where clause
      newWhereClause += closingBrackets;
      //does this query already have a WHERE clause? (if there is, we need to AND)
      if (!m_query.getWhereClause().trim().equals("")) {
        newWhereClause = m_query.getWhereClause() + " AND " + newWhereClause;
      }

      //now that we've generated the where clause, generate a new Query object
      m_nextIndex = ((TraversalLogic)TraversalLogic.getInstance()).
          getQueryIndex(infostore, new Query(m_query.getSelectProps(), m_query.getTable(),
              newWhereClause, m_query.getOrderClause()), m_indexNum + 1, m_objsPerPage,
                        m_pagesPerIndex);
      // The new index's number and back link are set here because the index returned by
      // getQueryIndex does not carry this chain.
      m_nextIndex.setHasPrev(true);
      m_nextIndex.setPrevIndex(this);
      m_nextIndex.setIndexNum(m_indexNum + 1);
    }
    return m_nextIndex;
  }
  
  /**
   * 
   * @param iStore
   * @return the previous Index element or null if there are no previous elements
   */
  public Index getPrev(IInfoStore iStore)
  {
    //NOTE: m_prevIndex will be currently set if it is constructed, so
    //we either have the value or we don't.
    //return the previously set prevIndex, or null
    return m_prevIndex;
  }

  
  /**
   * 
   * @param iStore
   * @param pageNum
   * @return IInfoObjects within a given page
   * @throws SDKException
   */
  public IInfoObjects getObjectsByPage(IInfoStore iStore, int pageNum, IntHolder newPageNum)
    throws SDKException
  {
    // Index numbers are one based and each index covers m_pagesPerIndex pages; with 10 pages per
    // index, index 3 and pageNum 25, this gives 25 - 20 = 5, then 4 after the decrement, the fifth
    // page of this index.
    int subIndex = pageNum - m_pagesPerIndex * (m_indexNum - 1);
    //index is one based, list is zero based
    subIndex--;
    if (subIndex < 0 || subIndex >= m_pages.size()) {
      return null;
    }
    return getObjectsByKey(iStore, subIndex, newPageNum);
  }

  /**
   *
   * Traverse the indices
   * @param iStore the IInfoStore to use when executing the query
   * @param pageKey the key of the page that we want to get the objects for
   * @return the objects of the requested page, or null if there is no such page
   * @throws SDKException
   */
  public IInfoObjects getObjectsByKey(IInfoStore iStore, int pageKey, IntHolder newPageNum)
    throws SDKException
  {
    IInfoObjects iObjs = null; //iObjs: for holding object elements; to begin with, null
    if (m_pages.size() > 0 && pageKey < m_pages.size()) {

      Page currentPage = (Page)m_pages.get(pageKey);
      if (currentPage != null)
      {
        boolean doRetry = true; //keep track of if we have to rebuild the index
        //remember which index num we're using - important to the rebuild code
        int oldIndexNum = m_indexNum;
        // MAX_INDEX_REBUILD caps the attempts at two queries: the first try and one retry after a
        // rebuild.
        for (int j = 0; j < MAX_INDEX_REBUILD && doRetry; j++)
        {
          doRetry = false;
          String qryStr = "SELECT TOP " + m_objsPerPage + " " + m_query.getSelectProps() +
                          " FROM " + m_query.getTable();
          String newWhereClause = "";
          // The first page has no preceding values to start after, so only the query's own WHERE
          // clause applies.
          if (currentPage.getPageNum() == 1)
          {
            //special case for the first row
            if (!m_query.getWhereClause().trim().equals("")) {
              qryStr += " WHERE " + m_query.getWhereClause();
            }
            qryStr += " order by " + m_query.getIndexOrderClause();
          } else
          {
            newWhereClause = "( ";
            String closingBrackets = " )";
            Query.OrderByInfo[] orderByInfos = m_query.getOrderByInfos();
            for (int i = 0; i < orderByInfos.length; i++)
            {
              if (i == m_query.getOrderByInfos().length - 1)
              { //last one, do the comparison and add in the brackets
                if (i != 0) {
                  newWhereClause += " AND ";
                }
                newWhereClause += m_query.getOrderByInfos()[i].getPropertyName() + " " + m_query.
                                                                                                getOrderByInfos()[i].getCompOp() +
                                  "= " + currentPage.getOrderByValues()[i];
              } else
              {
                if (i != 0)
                {
                  newWhereClause += " AND ( ";
                  closingBrackets += " )";
                }
                newWhereClause += m_query.getOrderByInfos()[i].getPropertyName() + " " + m_query.
                                                                                                getOrderByInfos()[i].getCompOp() +
                                  " '" + LogicUtils.QuoteObjectProp(currentPage.getOrderByValues()[i]) +
                                  "' OR ( ";
                closingBrackets = " )" + closingBrackets;
                newWhereClause += m_query.getOrderByInfos()[i].getPropertyName() + " = " + "'" +
                                  LogicUtils.QuoteObjectProp(currentPage.getOrderByValues()[i]) + "'";
              }
            }
            //add in closing brackets
            newWhereClause += closingBrackets;
            if (!m_query.getWhereClause().trim().equals(""))
            {
              newWhereClause = m_query.getWhereClause() + " AND " + newWhereClause;
            }
            qryStr += " WHERE " + newWhereClause + " order by " +
                      m_query.getIndexOrderClause();
          }
          iObjs = iStore.query(qryStr);

          //now that we have our data, validate whether the index that we 
          //think is the index we're currently on is correct.
          //We do that by comparing the IDs of the first and last InfoObjects with the 
          //Page that was given, and if it's off, we reset
          //data.
          if (!isIndexValid(iObjs, pageKey))
          {
            if (LOG.isDebugEnabled()) {
              LOG.debug("Rebuilding index");
            }
            this.rebuildIndex(iStore);
            //now that we've rebuilt the index, and we have the correct one, we 
            //can refresh the variables and try again
            if (m_indexNum < oldIndexNum) {
              //if the page number we were on ends up being smaller than we originally expected
              //we need to set the page key that we were on to the last possible page on the
              //new spread.
              pageKey = m_pages.size() - 1;
            } else
            {
              //the rebuilt index should be the one we started on
              LOG.assertLog(oldIndexNum == m_indexNum, "Failed to find original index.");

              //we've preserved our page number, but it might not be in the bounds 
              //of this list of pages
              if (pageKey >= m_pages.size()) {
                //if it's not, march our page number to the last possible page
                pageKey = m_pages.size() - 1;
              }

            }
            //just in case we've somehow gotten all zero pages here, 
            //lets return with nothing
            if (pageKey < 0) {
              return null;
            }
            currentPage = (Page)m_pages.get(pageKey);
            //retry the query with the new page.
            doRetry = true;
          }
          // Reports the page number actually served, which can differ from the one asked for after
          // a rebuild moved pageKey.
          if (newPageNum != null && currentPage != null)
          {
            newPageNum.set(currentPage.getPageNum());
          }
        }
      }
    }
    return iObjs;
  }
  
  public byte[] getSerialized() throws SDKException
  {
    ByteArrayOutputStream baos = null;
    ZipOutputStream zos = null;
    ObjectOutputStream oos = null;
    byte[] byte_arr = null;
    try
    {
      baos = new ByteArrayOutputStream(); //holds the zipped serialized form
      zos = new ZipOutputStream(baos); //zips into baos
      zos.putNextEntry(new ZipEntry("index")); //a single zip entry labeled 'index'
      oos = new ObjectOutputStream(zos); //serializes into the zip entry
      oos.writeObject(this);
      // Flush before closeEntry so bytes buffered by the object stream land inside the zip entry.
      oos.flush();
      zos.closeEntry();

      // finish writes the zip trailer; without it the bytes from baos could not be read back by
      // parseSerialized.
      zos.finish();
      byte_arr = baos.toByteArray();
    } catch (Exception e)
    {
      throw new SDKException.Unexpected(e);
    } finally
    {
      try
      {
        oos.close();
        zos.close();
      } catch (Exception e)
      {
        throw new SDKException.Unexpected(e);
      }
    }
    return byte_arr;
  }
}
