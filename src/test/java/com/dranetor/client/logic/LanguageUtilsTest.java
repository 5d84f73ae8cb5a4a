/*
 * Checks LanguageUtils' lookup and update of localized titles and descriptions, its search for
 * localized parents and children, and its language names. setUp builds a parent p with names for
 * en_US, fr, fr_CA and de_AT, descriptions for fr and de, and original locale en_US. Two child
 * reports, French (fr_FR) and German (de_DE), are tied to p through MULTILANG_RELATION, and an
 * unrelated report q has only a French name. Tests then trace which entry each locale falls back
 * to.
 */
package com.dranetor.client.logic;

import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.InfoStore;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

import static com.dranetor.client.logic.StoreFixture.REPORT;
import static com.dranetor.client.logic.StoreFixture.add;
import static com.dranetor.client.logic.StoreFixture.find;
import static com.dranetor.client.logic.StoreFixture.get;
import static com.dranetor.client.logic.StoreFixture.list;
import static com.dranetor.client.logic.StoreFixture.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * LanguageUtils over localized reports in a stand-in store: a parent report
 * with localized names and descriptions, and its child reports in French and German.
 */
public class LanguageUtilsTest {

    /**
     * A locale for which no object has a name or description, so lookups must fall back.
     */
    private static final Locale JAPAN = Locale.JAPAN;

    private InfoStore m_store;
    private int m_parent;
    private int m_french;
    private int m_german;
    private int m_plain;

    @Before
    public void setUp() throws Exception {
        // A cap of 1000 keeps every query result here within one call.
        m_store = new InfoStore(1000);
        m_parent = add(m_store, REPORT, "p", 0, new Object[] {"SI_DESCRIPTION", "pd",
            "SI_LOC_NAMES.en_US", "p-us", "SI_LOC_NAMES.fr", "p-fr", "SI_LOC_NAMES.fr_CA", "p-ca",
            "SI_LOC_NAMES.de_AT", "p-at", "SI_LOC_DESCRIPTIONS.fr", "pd-fr",
            "SI_LOC_DESCRIPTIONS.de", "pd-de", "SI_LOC_ORIGINAL_LOCALE", "en_US"});
        m_french = add(m_store, REPORT, "c-fr", 0, new Object[] {"SI_DESCRIPTION", "pd-fr",
            "SI_LOC_CHILD", Boolean.TRUE, "SI_LOC_ORIGINAL_LOCALE", "fr_FR"});
        m_german = add(m_store, REPORT, "c-de", 0, new Object[] {"SI_LOC_CHILD", Boolean.TRUE,
            "SI_LOC_ORIGINAL_LOCALE", "de_DE"});
        m_store.addRelation(LanguageUtils.MULTILANG_RELATION, m_parent, m_french);
        m_store.addRelation(LanguageUtils.MULTILANG_RELATION, m_parent, m_german);
        m_plain = add(m_store, REPORT, "q", 0, new Object[] {"SI_DESCRIPTION", "qd", "SI_LOC_NAMES.fr", "q-fr"});
    }

    @Test
    public void getsLocalizedTitlesAndDescriptions() throws Exception {
        IInfoObject parent = get(m_store, m_parent);
        // fr_CA matches exactly, and fr_FR has no exact entry, so it falls back to the language
        // "fr". de_DE has neither de_DE nor de, so it takes the other German variant de_AT.
        // Japanese has nothing and uses the original locale's name p-us; q has no original locale,
        // so it keeps its title.
        assertEquals("p-ca", LanguageUtils.getLocalizedTitle(parent, Locale.CANADA_FRENCH));
        assertEquals("p-fr", LanguageUtils.getLocalizedTitle(parent, Locale.FRANCE));
        assertEquals("p-at", LanguageUtils.getLocalizedTitle(parent, Locale.GERMANY));
        assertEquals("p-us", LanguageUtils.getLocalizedTitle(parent, JAPAN));
        assertEquals("q", LanguageUtils.getLocalizedTitle(get(m_store, m_plain), JAPAN));
        assertEquals("pd-fr", LanguageUtils.getLocalizedDescription(parent, Locale.FRANCE));
        // Descriptions do not use the original-locale step: Japanese gets the base description pd
        // even though the original locale is en_US.
        assertEquals("pd", LanguageUtils.getLocalizedDescription(parent, JAPAN));

        assertEquals("p-fr", LanguageUtils.getLocalizedTitle(m_parent, Locale.FRANCE, m_store));
        // An id not in the store yields the empty string rather than an exception.
        assertEquals("", LanguageUtils.getLocalizedTitle(9999, Locale.FRANCE, m_store));
    }

    @Test
    public void setsLocalizedTitlesAndDescriptions() throws Exception {
        IInfoObject parent = get(m_store, m_parent);
        // Setting the French title changes the localized name only; the parent's own title stays
        // "p".
        assertTrue(LanguageUtils.setLocalizedTitle(parent, "new", m_store, Locale.FRANCE));
        assertEquals("new", LanguageUtils.getLocalizedTitle(parent, Locale.FRANCE));
        assertEquals("p", parent.getTitle());
        assertTrue(LanguageUtils.setLocalizedDescription(parent, "new-d", m_store, Locale.FRANCE));
        assertEquals("new-d", LanguageUtils.getLocalizedDescription(parent, Locale.FRANCE));
        // The French description also reaches the French child's own description.
        assertEquals("new-d", get(m_store, m_french).getDescription());
        assertTrue(LanguageUtils.setLocalizedDescription(parent, "new-de", m_store, Locale.GERMANY));
        assertEquals("new-de", LanguageUtils.getLocalizedDescription(parent, Locale.GERMANY));

        IInfoObject plain = get(m_store, m_plain);
        // For q, which has no relations, a French description is added beside the base description
        // "qd", which stays as it was.
        assertTrue(LanguageUtils.setLocalizedDescription(plain, "q-d", m_store, Locale.FRANCE));
        assertEquals("q-d", LanguageUtils.getLocalizedDescription(plain, Locale.FRANCE));
        assertEquals("qd", plain.getDescription());

        IInfoObject child = get(m_store, m_german);
        // A localized child refuses a title change and returns false.
        assertFalse(LanguageUtils.setLocalizedTitle(child, "other", m_store, Locale.GERMANY));
        IInfoObject report = get(m_store, add(m_store, REPORT, "r", 0));
        // For a report with no localized names, the title itself is set and true is returned;
        // setting the same title again returns false.
        assertTrue(LanguageUtils.setLocalizedTitle(report, "other", m_store, Locale.GERMANY));
        assertEquals("other", report.getTitle());
        assertFalse(LanguageUtils.setLocalizedTitle(report, "other", m_store, Locale.GERMANY));
    }

    @Test
    public void findsLocalizedObjects() throws Exception {
        IInfoObjects family = find(m_store, "SI_ID IN (" + m_german + ", " + m_parent + ")");
        // From a collection holding the German child and the parent, the parent is picked out; a
        // collection holding only the child gives null.
        assertEquals(m_parent, LanguageUtils.getParentLocalizedObject(family).getID());
        assertNull(LanguageUtils.getParentLocalizedObject(find(m_store, "SI_ID = " + m_german)));
        // translateTitles changes titles in the same collection; the order stays as find sorted it
        // before translation, so "c-de" comes before "p-fr".
        assertSame(family, LanguageUtils.translateTitles(family, Locale.FRANCE));
        assertEquals(list("c-de, p-fr"), titles(family));

        // Both fr_FR and plain French resolve to the child whose original locale is fr_FR;
        // Japanese has no child and gives the parent's own id.
        assertEquals(m_french, LanguageUtils.getLocalizedObjectID(m_parent, m_store, Locale.FRANCE));
        assertEquals(m_french, LanguageUtils.getLocalizedObjectID(m_parent, m_store, Locale.FRENCH));
        assertEquals(m_german, LanguageUtils.getLocalizedObjectID(m_parent, m_store, Locale.GERMANY));
        assertEquals(m_parent, LanguageUtils.getLocalizedObjectID(m_parent, m_store, JAPAN));
        // The list starts with the parent's id, followed by its children's; an object without
        // localized children gives its own id alone.
        assertEquals(m_parent + ", " + m_french + ", " + m_german,
                LanguageUtils.getLocalizedObjectsIDStringList(m_parent, m_store));
        assertEquals("" + m_plain, LanguageUtils.getLocalizedObjectsIDStringList(m_plain, m_store));
    }

    @Test
    public void describesLanguages() {
        // Pairs of input code and expected English name: zh_CN and ZH-TW (upper case with a
        // hyphen) map to the two written forms, while zh_HK gives plain "Chinese". Unknown codes
        // such as xx_YY and "e" come back unchanged.
        String[] codes = {"zh_CN", "Chinese (Simplified)", "ZH-TW", "Chinese (Traditional)", "en_GB", "English",
            "fr", "French", "de_DE", "German", "ja", "Japanese", "it", "Italian", "ko", "Korean", "zh_HK", "Chinese",
            "es", "Spanish", "pt_BR", "Portuguese", "nl", "Dutch", "xx_YY", "xx_YY", "e", "e"};
        for (int i = 0; i < codes.length; i += 2) {
            assertEquals(codes[i + 1], LanguageUtils.getLanguageDescription(codes[i], Locale.ENGLISH));
        }
        assertNull(LanguageUtils.getLanguageDescription(null, Locale.ENGLISH));
    }
}
