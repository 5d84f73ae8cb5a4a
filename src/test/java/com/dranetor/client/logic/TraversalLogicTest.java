/*
 * Checks TraversalLogic's queries by id, by parent and by condition, folder paths, favorites
 * membership and last-instance lookup, and Index paging across pages and chained indexes. setUp
 * fills a root folder "Reports" with seven reports added out of name order, each with its own
 * submitter, plus a subfolder "sub". Paging tests use 2 as both index arguments and read pages by
 * a running page number that continues across getNext.
 */
package com.dranetor.client.logic;

import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.InfoStore;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import static com.dranetor.client.logic.StoreFixture.FOLDER;
import static com.dranetor.client.logic.StoreFixture.REPORT;
import static com.dranetor.client.logic.StoreFixture.add;
import static com.dranetor.client.logic.StoreFixture.list;
import static com.dranetor.client.logic.StoreFixture.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * TraversalLogic and Index over a stand-in store.
 */
public class TraversalLogicTest {

    private ITraversalLogic m_traversal = TraversalLogic.getInstance();
    private InfoStore m_store;
    private int m_folder;

    @Before
    public void setUp() throws Exception {
        m_store = new InfoStore(1000);
        m_folder = add(m_store, FOLDER, "Reports", 0);
        String[] names = {"e", "a", "g", "c", "b", "f", "d"};
        for (int i = 0; i < names.length; i++) {
            // Submitters run from s7 down to s1 in insertion order, so e=s7, a=s6, g=s5, c=s4,
            // b=s3, f=s2 and d=s1; sorted by submitter this gives d, f, b, c, g, a, e.
            add(m_store, REPORT, names[i], m_folder, new Object[] {"SI_SCHEDULEINFO.SI_SUBMITTER", "s" + (7 - i)});
        }
        add(m_store, FOLDER, "sub", m_folder);
    }

    @Test
    public void pagesThroughAFolder() throws Exception {
        Index index = m_traversal.getObjectsIndexByParentId(m_store, m_folder, "SI_NAME", 2, 2);
        IntHolder page = new IntHolder();
        // Page 1 holds a and b; the IntHolder receives the page number read.
        assertEquals(list("a, b"), titles(index.getObjectsByPage(m_store, 1, page)));
        assertEquals(1, page.get());
        assertTrue(index.getHasNext());
        Index next = index.getNext(m_store);
        // Page numbers continue across indexes: page 3 is the first page of the next index and
        // holds e and f, and page 4 holds only g, so the subfolder is not among these pages.
        assertEquals(list("e, f"), titles(next.getObjectsByPage(m_store, 3, page)));
        assertEquals(3, page.get());
        assertEquals(list("g"), titles(next.getObjectsByPage(m_store, 4, page)));
        assertFalse(next.getHasNext());
        // getPrev on the next index returns the very instance that produced it.
        assertSame(index, next.getPrev(m_store));

        // A serialized and parsed index must still serve page 3 with the same objects.
        Index copy = Index.parseSerialized(next.getSerialized());
        assertEquals(list("e, f"), titles(copy.getObjectsByPage(m_store, 3, page)));

        int added = add(m_store, REPORT, "cc", m_folder);
        // The index re-reads pages from the store: "cc", added inside page 2's range, now appears
        // there, and that page's end id becomes the new object.
        assertEquals(list("c, cc"), titles(index.getObjectsByPage(m_store, 2, page)));
        assertEquals(added, ((Page) index.getPages().get(1)).getEndId());
    }

    @Test
    public void pagesInOtherOrders() throws Exception {
        String[] orders = {"SI_NAME DESC", "SI_SCHEDULEINFO.SI_SUBMITTER"};
        String[] expected = {"g, f, e, d, c, b, a", "d, f, b, c, g, a, e"};
        for (int i = 0; i < orders.length; i++) {
            // The where clause keeps only reports, so the subfolder is left out of both orders.
            Query query = new Query("SI_NAME", "CI_INFOOBJECTS",
                    "SI_PARENTID = " + m_folder + " AND SI_PROGID = '" + REPORT + "'", orders[i]);
            Index index = m_traversal.getQueryIndex(m_store, query, 2, 2);
            List all = list(expected[i]);
            // Page 2 holds the third and fourth items of the expected order, and page 3, read
            // through the next index, holds the fifth and sixth; a null page holder is accepted.
            assertEquals(all.subList(2, 4), titles(index.getObjectsByPage(m_store, 2, null)));
            assertEquals(all.subList(4, 6), titles(index.getNext(m_store).getObjectsByPage(m_store, 3, null)));
        }
    }

    @Test
    public void getsEveryMatchPastTheQueryLimit() throws Exception {
        // With a cap of three per query and nine matches added in reverse, getInfoObjects must
        // still return all nine in name order.
        InfoStore small = new InfoStore(3);
        for (int i = 9; i > 0; i--) {
            add(small, REPORT, "r" + i, 0);
        }
        Query query = new Query("SI_NAME", "CI_INFOOBJECTS", "SI_PROGID = '" + REPORT + "'", "SI_NAME");
        assertEquals(list("r1, r2, r3, r4, r5, r6, r7, r8, r9"), titles(m_traversal.getInfoObjects(small, query)));
    }

    @Test
    public void getsObjectsByIdAndByParent() throws Exception {
        int a = add(m_store, REPORT, "x", 0);
        int b = add(m_store, REPORT, "y", 0);
        // Ids given as b then a still come back in name order.
        assertEquals(list("x, y"), titles(m_traversal.getInfoObjects(m_store, new int[] {b, a}, "SI_NAME")));
        assertEquals("y", m_traversal.getInfoObject(m_store, b, "SI_NAME").getTitle());
        // The subfolder "sub" is not among the children returned here.
        assertEquals(list("a, b, c, d, e, f, g"), titles(m_traversal.getObjectsByParentId(m_store, m_folder, "SI_NAME")));
        try {
            m_traversal.getInfoObject(m_store, 9999, "SI_NAME");
            fail();
        } catch (SDKException.InvalidObjectID expected) {
        }
        try {
            m_traversal.getInfoObjects(m_store, new int[] {9999}, "SI_NAME");
            fail();
        } catch (SDKException.InvalidObjectID expected) {
        }
    }

    @Test
    public void findsFolderPaths() throws Exception {
        int b = add(m_store, FOLDER, "B", m_folder);
        int c = add(m_store, FOLDER, "C", b);
        int report = add(m_store, REPORT, "R", c);
        // A folder's path lists its ancestors, not itself: C gives Reports and B. path[1] holds
        // the matching ids, so index 1 is B's id.
        List[] path = m_traversal.getFolderPath(m_store, m_traversal.getInfoObject(m_store, c, "SI_PATH"));
        assertEquals(list("Reports, B"), path[0]);
        assertEquals(Integer.valueOf(b), path[1].get(1));
        path = m_traversal.getFolderPath(m_store, m_traversal.getInfoObject(m_store, report, "SI_PATH"));
        assertEquals(list("Reports, B, C"), path[0]);
        assertEquals(Integer.valueOf(c), path[1].get(2));

        int favorites = add(m_store, "CrystalEnterprise.FavoritesFolder", "Favorites", 0);
        int mine = add(m_store, FOLDER, "mine", add(m_store, FOLDER, "sub", favorites));
        // A folder two levels below the favorites folder counts as inside it; a folder elsewhere
        // and id 0 do not.
        assertTrue(m_traversal.isFavoritesFolder(m_store, favorites, mine));
        assertFalse(m_traversal.isFavoritesFolder(m_store, favorites, c));
        assertFalse(m_traversal.isFavoritesFolder(m_store, favorites, 0));
    }

    @Test
    public void findsTheLastSuccessfulInstance() throws Exception {
        int report = add(m_store, REPORT, "R", m_folder, new Object[] {"SI_LAST_SUCCESSFUL_INSTANCE_ID", Integer.valueOf(0)});
        // Instances end at 1, 2 and 3 seconds; the expected i1 is the latest one with status 1,
        // because i2 ends later but has status 3.
        int[] status = {1, 1, 3};
        for (int i = 0; i < status.length; i++) {
            add(m_store, REPORT, "i" + i, report, new Object[] {"SI_INSTANCE", Boolean.TRUE,
                "SI_SCHEDULE_STATUS", Integer.valueOf(status[i]), "SI_ENDTIME", new Date(1000L * (i + 1))});
        }
        IInfoObject obj = m_traversal.getInfoObject(m_store, report, "SI_LAST_SUCCESSFUL_INSTANCE_ID");
        assertEquals("i1", m_traversal.getLastInstance(obj, "SI_NAME", m_store).getTitle());
        // A folder with no instances yields null.
        assertNull(m_traversal.getLastInstance(m_traversal.getInfoObject(m_store, m_folder, "SI_ID"), "SI_NAME", m_store));
    }
}
