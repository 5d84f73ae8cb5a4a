/*
 * Checks AdministrationLogic's create, upload, pause and resume, delete, move, copy, shortcut,
 * rename and unique-name operations, and its capability checks, against an InfoStore that setUp
 * rebuilds before each test with two root folders. Each test calls the singleton through
 * IAdministrationLogic and then reads the store back through StoreFixture's find and get. Both
 * sort by SI_NAME, so every expected title list is alphabetical. The helpers value and
 * assertTitles wrap those reads for a single property or for one folder's children.
 */
package com.dranetor.client.logic;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.EnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.InfoStore;
import com.dranetor.sdk.properties.IProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import static com.dranetor.client.logic.StoreFixture.FOLDER;
import static com.dranetor.client.logic.StoreFixture.REPORT;
import static com.dranetor.client.logic.StoreFixture.add;
import static com.dranetor.client.logic.StoreFixture.find;
import static com.dranetor.client.logic.StoreFixture.get;
import static com.dranetor.client.logic.StoreFixture.list;
import static com.dranetor.client.logic.StoreFixture.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * AdministrationLogic over a stand-in store whose queries return at most three objects.
 */
public class AdministrationLogicTest {

    /**
     * Name and value pairs for StoreFixture.add, which sets each dotted name such as
     * SI_LOC_NAMES.en inside the SI_LOC_NAMES bag. An object built with them has the English name
     * l-en, the French name l-fr and the original locale en.
     */
    private static final Object[] LOCALIZED = {"SI_LOC_NAMES.en", "l-en", "SI_LOC_NAMES.fr", "l-fr",
        "SI_LOC_ORIGINAL_LOCALE", "en"};

    /**
     * One shared singleton serves every test; all per-test state lives in m_store, which setUp
     * replaces.
     */
    private IAdministrationLogic m_admin = AdministrationLogic.getInstance();
    private InfoStore m_store;
    /**
     * Ids of the root folders named source and target, both created with parent id 0.
     */
    private int m_folder;
    private int m_target;

    @Before
    public void setUp() throws Exception {
        // A fresh store for each test keeps ids and objects from leaking between tests; the
        // argument 3 is the per-query cap named in the class comment.
        m_store = new InfoStore(3);
        m_folder = add(m_store, FOLDER, "source", 0);
        m_target = add(m_store, FOLDER, "target", 0);
    }

    /**
     * Fetches the object anew and returns one property; tests also pass dotted paths such as
     * SI_SCHEDULEINFO.SI_SCHEDULE_FLAGS and expect the nested value back.
     */
    private Object value(int id, String name) throws SDKException {
        return get(m_store, id).properties().get(name);
    }

    /**
     * Compares the children of parentID, in find's name order, with a ", "-separated string, so
     * "l, l1, x, x(2)" means exactly those four children in that order. list("") yields one empty
     * item, so checks for an empty folder use find(...).size() instead.
     */
    private void assertTitles(String expected, int parentID) throws SDKException {
        assertEquals(list(expected), titles(find(m_store, "SI_PARENTID = " + parentID)));
    }

    /**
     * Both newFolder overloads are checked; the short one is expected to give the FOLDER prog id,
     * and the long one and both category methods must store description, keyword and parent.
     */
    @Test
    public void createsFoldersAndCategories() throws Exception {
        int folder = m_admin.newFolder(m_store, "f", "fd", "fk", m_folder).getID();
        assertEquals("fd", get(m_store, folder).getDescription());
        assertEquals("fk", value(folder, "SI_KEYWORD"));
        assertEquals(m_folder, get(m_store, folder).getParentID());
        assertEquals(FOLDER, get(m_store, m_admin.newFolder(m_store, "g", folder).getID()).getProgID());
        int category = m_admin.newCategory(m_store, "c", "cd", "ck", 0).getID();
        assertEquals("CrystalEnterprise.Category", value(category, "SI_PROGID"));
        int personal = m_admin.newPersonalCategory(m_store, "p", "pd", "pk", category).getID();
        assertEquals("CrystalEnterprise.PersonalCategory", value(personal, "SI_PROGID"));
        assertEquals("pk", value(personal, "SI_KEYWORD"));
        assertEquals(category, get(m_store, personal).getParentID());
        // Exactly one child under the source folder confirms that "g" was created under the new
        // folder "f" and not beside it.
        assertTitles("f", m_folder);
        assertTitles("g", folder);
    }

    @Test
    public void createsHyperlinksAndPublications() throws Exception {
        // newHyperlink is not on the interface, hence the cast. Category ids arrive as
        // comma-separated strings: "4,5" must become the set {4, 5} and "6" the set {6}. A TreeSet
        // compares by set equality, so any Set holding the same Integers passes.
        int link = ((AdministrationLogic) m_admin).newHyperlink(m_store, "l", "ld", "http://localhost/", "lk",
                m_folder, true, "4,5", "6").getID();
        assertEquals("http://localhost/", value(link, "SI_URL"));
        assertEquals(new TreeSet(Arrays.asList(new Integer[] {4, 5})), value(link, "SI_CORPORATE_CATEGORIES"));
        assertEquals(new TreeSet(Arrays.asList(new Integer[] {6})), value(link, "SI_PERSONAL_CATEGORIES"));

        // Null category strings are passed; the publication is still expected to get a first
        // destination of prog id Managed, with new-object and instance-as-parent options true,
        // cleanup false and output format 2.
        int pub = m_admin.newPublication(m_store, "p", "pd", "pk", m_folder, false, null, null).getID();
        String destination = "SI_SCHEDULEINFO.SI_DESTINATIONS.SI_DESTINATION1.";
        assertEquals("CrystalEnterprise.Managed", value(pub, destination + "SI_PROGID"));
        assertEquals(Boolean.TRUE, value(pub, destination + "SI_DEST_SCHEDULEOPTIONS.SI_CREATE_NEW_OBJECT"));
        assertEquals(Boolean.TRUE, value(pub, destination + "SI_DEST_SCHEDULEOPTIONS.SI_INSTANCE_AS_PARENT"));
        assertEquals(Boolean.FALSE, value(pub, "SI_SCHEDULEINFO.SI_DESTINATIONS.SI_CLEANUP"));
        assertEquals(Integer.valueOf(2), value(pub, "SI_OUTPUT_FORMAT"));
    }

    @Test
    public void uploadsDocuments() throws Exception {
        File file = File.createTempFile("upload", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "contents".getBytes("UTF-8"));
        // A one-element array lets the anonymous callback record the call, since locals it
        // captures must be final.
        final boolean[] called = {false};
        IAdministrationLogic.IUploadCommitCallback callback = new IAdministrationLogic.IUploadCommitCallback() {
            public void doCallback(IInfoObject iObj) throws SDKException {
                // A query by the new id finds nothing here, so the callback must run before the
                // uploaded object is committed to the store.
                assertEquals(0, find(m_store, "SI_ID = " + iObj.getID()).size());
                called[0] = true;
            }
        };
        // The file's bytes are expected under SI_FILES, keyed by the stored name "stored.txt", not
        // by the temp file's name.
        int doc = m_admin.uploadDoc(m_store, "CrystalEnterprise.Txt", "t", "td", file.getPath(), "stored.txt",
                "tk", m_folder, false, null, null, callback).getID();
        assertTrue(called[0]);
        assertArrayEquals("contents".getBytes("UTF-8"), (byte[]) value(doc, "SI_FILES.stored.txt"));
        // A source path that does not exist must raise SDKException; the final assertTitles then
        // shows that the failed upload left no object named "u" behind.
        try {
            m_admin.uploadDoc(m_store, "CrystalEnterprise.Txt", "u", "", file.getPath() + ".missing", "u.txt",
                    "", m_folder, false, null, null, null);
            fail();
        } catch (SDKException expected) {
        }
        assertTitles("t", m_folder);
    }

    @Test
    public void createsUsers() throws Exception {
        // The login name becomes the title, the full name goes to SI_USERFULLNAME, and the user is
        // expected not to be forced to change the password.
        int user = m_admin.createUser(m_store, "Full Name", "user", "secret").getID();
        assertEquals("user", get(m_store, user).getTitle());
        assertEquals("Full Name", value(user, "SI_USERFULLNAME"));
        assertEquals(Boolean.FALSE, value(user, "SI_FORCE_PASSWORD_CHANGE"));
    }

    @Test
    public void deletesPausesAndResumes() throws Exception {
        int a = add(m_store, REPORT, "a", m_folder);
        int b = add(m_store, REPORT, "b", m_folder);
        int c = add(m_store, REPORT, "c", m_folder);
        // Pause must set SI_SCHEDULE_FLAGS to 1 and resume must set it back to 0; the single-id
        // and array forms are each run once.
        m_admin.pauseScheduledObject(m_store, a);
        m_admin.pauseScheduledObjects(m_store, new int[] {b});
        assertEquals(Integer.valueOf(1), value(a, "SI_SCHEDULEINFO.SI_SCHEDULE_FLAGS"));
        assertEquals(Integer.valueOf(1), value(b, "SI_SCHEDULEINFO.SI_SCHEDULE_FLAGS"));
        m_admin.resumePausedObject(m_store, a);
        m_admin.resumePausedObjects(m_store, new int[] {b});
        assertEquals(Integer.valueOf(0), value(a, "SI_SCHEDULEINFO.SI_SCHEDULE_FLAGS"));
        assertEquals(Integer.valueOf(0), value(b, "SI_SCHEDULEINFO.SI_SCHEDULE_FLAGS"));

        // "d" is added so that deleteInfoObjects handles two ids in one call; afterwards only "c"
        // may remain, and the id check rules out a different object that happens to be titled "c".
        int d = add(m_store, REPORT, "d", m_folder);
        m_admin.deleteInfoObject(m_store, a);
        m_admin.deleteInfoObjects(m_store, new int[] {b, d});
        assertTitles("c", m_folder);
        assertEquals(c, ((IInfoObject) find(m_store, "SI_PARENTID = " + m_folder).get(0)).getID());
    }

    @Test
    public void movesObjectsWithTheirLocalizedChildren() throws Exception {
        // An "x" already in the target forces a name clash, so the moved x is expected to appear
        // there as "x(2)".
        add(m_store, REPORT, "x", m_target);
        int x = add(m_store, REPORT, "x", m_folder);
        int other = add(m_store, FOLDER, "other", 0);
        // loc is a localized report whose related children are l1, in the same folder, and l2, in
        // another root folder.
        int loc = add(m_store, REPORT, "l", m_folder, new Object[] {"SI_LOC_NAMES.en", "l", "SI_PARENT_FOLDER",
            Integer.valueOf(m_folder)});
        int near = add(m_store, REPORT, "l1", m_folder, new Object[] {"SI_PARENT_FOLDER", Integer.valueOf(m_folder)});
        int far = add(m_store, REPORT, "l2", other, new Object[] {"SI_PARENT_FOLDER", Integer.valueOf(other)});
        m_store.addRelation(LanguageUtils.MULTILANG_RELATION, loc, near);
        m_store.addRelation(LanguageUtils.MULTILANG_RELATION, loc, far);

        // Moving x and loc with the flag true must bring l1 along with loc, update x's
        // SI_PARENT_FOLDER, leave l2 where it is and empty the source folder.
        m_admin.moveInfoObjects(m_store, new int[] {x, loc}, m_target, true, Locale.ENGLISH);
        assertTitles("l, l1, x, x(2)", m_target);
        assertEquals(Integer.valueOf(m_target), value(x, "SI_PARENT_FOLDER"));
        assertTitles("l2", other);
        // An empty folder is checked by size, because list("") would not be empty.
        assertEquals(0, find(m_store, "SI_PARENTID = " + m_folder).size());
    }

    @Test
    public void copiesFolderTrees() throws Exception {
        // A folder named "source" already in the target makes the copy of the source folder come
        // out as "Copy of source".
        add(m_store, FOLDER, "source", m_target);
        // sub receives five children, more than the store's three-per-query cap, so copying them
        // must gather results across several queries.
        int sub = add(m_store, FOLDER, "sub", m_folder);
        for (int i = 1; i <= 4; i++) {
            add(m_store, REPORT, "s" + i, sub);
        }
        add(m_store, REPORT, "v1", add(m_store, FOLDER, "v", sub));
        int loc = add(m_store, REPORT, "l-en", m_folder, LOCALIZED);
        // l-fr is flagged SI_LOC_CHILD and related to l-en; the copy is expected to hold only
        // l-en, so the localized child is not copied as a separate object.
        m_store.addRelation(LanguageUtils.MULTILANG_RELATION, loc,
                add(m_store, REPORT, "l-fr", m_folder, new Object[] {"SI_LOC_CHILD", Boolean.TRUE}));

        m_admin.copyInfoObjects(m_store, new int[] {m_folder}, m_target, true, Locale.ENGLISH);
        assertTitles("Copy of source, source", m_target);
        IInfoObject copy = (IInfoObject) find(m_store, "SI_NAME = 'Copy of source'").get(0);
        assertTitles("l-en, sub", copy.getID());
        IInfoObject subCopy = (IInfoObject) find(m_store, "SI_PARENTID = " + copy.getID() + " AND SI_NAME = 'sub'").get(0);
        // The copied sub must be a new object with its own id, not the original moved under the
        // copy.
        assertTrue(subCopy.getID() != sub);
        assertTitles("s1, s2, s3, s4, v", subCopy.getID());
        assertTitles("v1", ((IInfoObject) find(m_store, "SI_PARENTID = " + subCopy.getID() + " AND SI_NAME = 'v'").get(0)).getID());
        // The source folder's children are left unchanged by the copy.
        assertTitles("l-en, l-fr, sub", m_folder);
    }

    @Test
    public void createsShortcuts() throws Exception {
        int report = add(m_store, REPORT, "r", m_folder);
        m_admin.createShortcuts(m_store, new int[] {report}, m_target, false, Locale.ENGLISH);
        IInfoObject shortcut = (IInfoObject) find(m_store, "SI_PARENTID = " + m_target).get(0);
        assertEquals("Shortcut to r", shortcut.getTitle());
        // Shortcutting a shortcut gives the name "Shortcut to Shortcut to r", but its
        // SI_ALIAS_TARGETID must point at the original report, not at the first shortcut.
        m_admin.createShortcuts(m_store, new int[] {shortcut.getID()}, m_folder, true, Locale.ENGLISH);
        IInfoObject second = (IInfoObject) find(m_store, "SI_NAME = 'Shortcut to Shortcut to r'").get(0);
        assertEquals(Integer.valueOf(report), second.properties().get("SI_ALIAS_TARGETID"));

        int loc = add(m_store, REPORT, "l-en", m_folder, LOCALIZED);
        // With the French locale, the title is built from the French name l-fr, while SI_LOC_NAMES
        // keeps the English entry l-en unprefixed.
        m_admin.createShortcuts(m_store, new int[] {loc}, m_target, false, Locale.FRENCH);
        IInfoObject locShortcut = (IInfoObject) find(m_store, "SI_NAME = 'Shortcut to l-fr'").get(0);
        IProperties names = (IProperties) locShortcut.properties().get("SI_LOC_NAMES");
        assertEquals("Shortcut to l-fr", names.get("fr"));
        assertEquals("l-en", names.get("en"));
    }

    @Test
    public void renamesObjects() throws Exception {
        int report = add(m_store, REPORT, "r", m_folder);
        m_admin.renameInfoObject(m_store, report, "renamed", Locale.ENGLISH);
        assertEquals("renamed", get(m_store, report).getTitle());
        int loc = add(m_store, REPORT, "l-en", m_folder, LOCALIZED);
        int child = add(m_store, REPORT, "l-fr", m_folder, new Object[] {"SI_LOC_CHILD", Boolean.TRUE,
            "SI_LOC_ORIGINAL_LOCALE", "fr_FR"});
        m_store.addRelation(LanguageUtils.MULTILANG_RELATION, loc, child);
        // Renaming in fr_FR must change the French localized name and the French child's title
        // (its original locale is fr_FR) while leaving the parent's own title as l-en.
        m_admin.renameInfoObject(m_store, loc, "neu", Locale.FRANCE);
        assertEquals("neu", value(loc, "SI_LOC_NAMES.fr"));
        assertEquals("l-en", get(m_store, loc).getTitle());
        assertEquals("neu", get(m_store, child).getTitle());
        try {
            // An id that is not in the store must raise InvalidObjectID.
            m_admin.renameInfoObject(m_store, 9999, "x", Locale.ENGLISH);
            fail();
        } catch (SDKException.InvalidObjectID expected) {
        }
    }

    @Test
    public void createsUniqueNames() throws Exception {
        // The taken names contain %, _, [ ], and a quote, which are special in queries; they must
        // still be matched literally. With "it's" and "it's(2)" both taken, the next free suffix
        // is "(3)".
        String[] taken = {"a%b", "x_y", "[z]", "it's", "it's(2)", "aXb"};
        for (int i = 0; i < taken.length; i++) {
            add(m_store, REPORT, taken[i], m_target);
        }
        // The two "new" requests show that names handed out earlier in the same batch count as
        // taken, so the second one becomes "new(2)".
        assertEquals(Arrays.asList(new String[] {"a%b(2)", "x_y(2)", "[z](2)", "it's(3)", "new", "new(2)"}),
                Arrays.asList(m_admin.createUniqueNames(m_store, new String[] {"a%b", "x_y", "[z]", "it's", "new", "new"},
                        m_target, null)));
        // With the template, the first clash fills {0} so the result reads "Copy of [z]" and the
        // second reads "Copy (2) of [z]"; the free name "n" comes back unchanged.
        assertEquals(Arrays.asList(new String[] {"Copy of [z]", "Copy (2) of [z]", "n"}),
                Arrays.asList(m_admin.createUniqueNames(m_store, new String[] {"[z]", "[z]", "n"}, m_target,
                        "Copy{0}of {1}")));
    }

    @Test
    public void readsTheSystemsCapabilities() throws Exception {
        // With no system properties set, both the session and a null session must report every
        // capability as false.
        EnterpriseSession session = new EnterpriseSession(11);
        Integer[] capabilities = {CePropertyID.SI_CAN_CREATE_NEWUSERS, CePropertyID.SI_CAN_PRINT_REPORTS,
            CePropertyID.SI_CAN_SCHEDULE_TO_DEST};
        EnterpriseSession[] sessions = {session, null};
        for (int i = 0; i < sessions.length; i++) {
            assertFalse(m_admin.isExpressVersion(sessions[i]));
            assertFalse(m_admin.canCreateUsersBySystem(sessions[i]));
            assertFalse(m_admin.canPrintReportssBySystem(sessions[i]));
            assertFalse(m_admin.canScheduleToDestinationBySystem(sessions[i]));
            assertFalse(m_admin.IsAllowedBySystem(sessions[i], CePropertyID.SI_CAN_PRINT_REPORTS));
            assertFalse(m_admin.IsCRServer(sessions[i]));
        }
        IProperties system = session.getSystemInfoProperties();
        for (int i = 0; i < capabilities.length; i++) {
            system.setProperty(capabilities[i], Boolean.TRUE);
        }
        // canCreateUsersBySystem still turns true although SI_CAN_CREATE_USERS is false, so it is
        // decided by SI_CAN_CREATE_NEWUSERS, which is set true just above.
        system.setProperty(CePropertyID.SI_CAN_CREATE_USERS, Boolean.FALSE);
        // The product description set here is what makes both isExpressVersion and IsCRServer
        // true.
        system.setProperty(CePropertyID.SI_PRODUCT_DESCRIPTION, Integer.valueOf(48150));
        assertTrue(m_admin.isExpressVersion(session));
        assertTrue(m_admin.canCreateUsersBySystem(session));
        assertTrue(m_admin.canPrintReportssBySystem(session));
        assertTrue(m_admin.canScheduleToDestinationBySystem(session));
        assertTrue(m_admin.IsCRServer(session));
    }

    @Test
    public void createsUsersOnlyWhenGranted() throws Exception {
        EnterpriseSession session = new EnterpriseSession(11);
        EnterpriseSession otherUser = new EnterpriseSession(12);
        session.getSystemInfoProperties().setProperty(CePropertyID.SI_CAN_CREATE_NEWUSERS, Boolean.TRUE);
        otherUser.getSystemInfoProperties().setProperty(CePropertyID.SI_CAN_CREATE_NEWUSERS, Boolean.TRUE);
        assertFalse(m_admin.canCreateUsersByAdmin(m_store));
        assertFalse(m_admin.canCreateUsers(session, m_store));
        // After the grant, whose second argument matches the 11 of the first session, that session
        // may create users and the session built with 12 may not, even though both have the system
        // capability.
        m_store.grantRight(19, 11, 1);
        assertTrue(m_admin.canCreateUsersByAdmin(m_store));
        assertTrue(m_admin.canCreateUsers(session, m_store));
        assertFalse(m_admin.canCreateUsers(otherUser, m_store));
        // A null store yields false.
        assertFalse(m_admin.canCreateUsersByAdmin(null));
    }
}
