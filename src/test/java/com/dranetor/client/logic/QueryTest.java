/*
 * Checks that Query splits select, table, where and order-by parts in either letter case, and
 * builds the order list used for paging, which always ends at SI_ID; a string without the query
 * keywords must be rejected. The last test checks the authentication types listed by
 * AuthenticationLogic.
 */
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Query: splitting a query string and deriving the paging order.
 */
public class QueryTest {

    @Test
    public void splitsAQueryInAnyCase() throws Exception {
        Query query = new Query("select SI_ID, SI_NAME from CI_INFOOBJECTS where SI_PARENTID = 5 order by SI_NAME");
        assertEquals("SI_ID, SI_NAME", query.getSelectProps());
        assertEquals("CI_INFOOBJECTS", query.getTable());
        assertEquals("SI_PARENTID = 5", query.getWhereClause());
        assertEquals("SI_NAME", query.getOrderClause());

        query = new Query("SELECT SI_ID FROM CI_INFOOBJECTS ORDER BY SI_NAME");
        assertEquals("CI_INFOOBJECTS", query.getTable());
        assertEquals("", query.getWhereClause());

        query = new Query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_ID = 4");
        assertEquals("SI_ID = 4", query.getWhereClause());
        assertEquals("", query.getOrderClause());

        // "Order" inside a quoted literal must not be taken for ORDER BY, so it stays in the where
        // clause and the order clause is empty.
        query = new Query("SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_NAME = 'Order'");
        assertEquals("SI_NAME = 'Order'", query.getWhereClause());
        assertEquals("", query.getOrderClause());
    }

    @Test
    public void ordersEndWithSiId() throws Exception {
        Query query = new Query("SELECT SI_ID FROM CI_INFOOBJECTS ORDER BY SI_NAME DESC");
        Query.OrderByInfo[] infos = query.getOrderByInfos();
        assertEquals(2, infos.length);
        // A descending SI_NAME pairs with "<", and the appended SI_ID tie-breaker with ">", and
        // both appear in the index order clause.
        assertEquals("<", infos[0].getCompOp());
        assertEquals("SI_ID", infos[1].getPropertyName());
        assertEquals(">", infos[1].getCompOp());
        assertEquals("SI_NAME DESC , SI_ID", query.getIndexOrderClause());

        query = new Query("SELECT SI_ID FROM CI_INFOOBJECTS ORDER BY SI_NAME, SI_ID, SI_DESCRIPTION");
        // SI_DESCRIPTION after SI_ID is dropped, leaving two entries: ordering stops at SI_ID.
        assertEquals(2, query.getOrderByInfos().length);
    }

    @Test(expected = SDKException.InvalidArg.class)
    public void malformedQueryThrows() throws Exception {
        // Input with no SELECT or FROM part raises InvalidArg.
        new Query("SI_NAME = 'x'");
    }

    @Test
    public void listsTheInstalledAuthentications() throws Exception {
        AuthenticationLogic.AuthType[] auths = AuthenticationLogic.getInstance().getAuthList();
        // Three types are expected: the first has prog id secEnterprise and name Enterprise, and
        // the third is named Windows AD.
        assertEquals(3, auths.length);
        assertEquals("secEnterprise", auths[0].getProgId());
        assertEquals("Enterprise", auths[0].getName());
        assertEquals("Windows AD", auths[2].getName());
    }
}
