/*
 * Holds one page's number, its start and end ids and two arrays of order-by values, all set once
 * by the constructor and read through getters, with no setters.
 */
package com.dranetor.client.logic;

import java.io.Serializable;

public class Page implements Serializable
{
    private int m_startId;
    private int m_endId;
    private int m_pageNum;
    private String[] m_orderByValues = null;
    private String[] m_lastObjOrderByValues = null;

    /**
     * Package-private, so only this package creates pages; the arrays are stored by reference, so
     * the getters return the same arrays the caller passed in.
     */
    Page(int in_pageNum, int in_startId, int in_endId, String[] in_orderByValues, String[] in_lastObjOrderByValues)
    {
        this.m_pageNum = in_pageNum;
        this.m_startId = in_startId;
        this.m_endId = in_endId;
        this.m_orderByValues = in_orderByValues;
        this.m_lastObjOrderByValues = in_lastObjOrderByValues;
    }

    public int getPageNum()
    {
        return m_pageNum;
    }

    public int getStartId()
    {
        return m_startId;
    }

    public int getEndId()
    {
        return m_endId;
    }

    public String[] getOrderByValues()
    {
        return m_orderByValues;
    }

    public String[] getLastObjOrderByValues()
    {
        return m_lastObjOrderByValues;
    }
}
