/*
 * Asserts three conversion helpers: escaping of wildcard and quote characters, a two-way mapping
 * between int ids and TimeZones, and a two-way mapping between Locales and string ids with
 * fallbacks for unknown ones. The locale cases assume seven supported ids and five installed
 * locales.
 */
package com.dranetor.client.logic.util.conversion;

import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * LogicUtils, TimeZoneConversion and LocaleConversion (over the stand-in server's settings).
 */
public class ConversionTest {

    @Test
    public void wrapsWildcardsAndQuotes() {
        // Each of [, ], % and _ is wrapped in brackets and a quote is doubled, so [ becomes [[]
        // and ' becomes ''.
        assertEquals("a[[]b[]]c[%]d[_]e''f", LogicUtils.WrapWildCardCharsFromString("a[b]c%d_e'f"));
        assertNull(LogicUtils.WrapWildCardCharsFromString(null));
        // QuoteObjectProp only doubles the quote and leaves the brackets as they are.
        assertEquals("it''s [x]", LogicUtils.QuoteObjectProp("it's [x]"));
    }

    @Test
    public void convertsTimeZones() {
        // Id 0 stands for the JVM's default zone in both directions.
        assertEquals(TimeZone.getDefault(), TimeZoneConversion.convertToTimeZone(0));
        assertEquals(0, TimeZoneConversion.convertToID(TimeZone.getDefault()));
        assertEquals("Europe/Paris", TimeZoneConversion.convertToTimeZone(46008).getID());
        assertEquals(46008, TimeZoneConversion.convertToID(TimeZone.getTimeZone("Europe/Paris")));
    }

    @Test
    public void listsLocaleIds() {
        assertEquals(Arrays.asList(new String[] {"en_US", "en_GB", "fr_FR", "fr_CA", "de_DE", "ja_JP", "es_"}),
                LocaleConversion.getAvailableLocaleIDs());
        assertEquals(Arrays.asList(new String[] {"en_US", "en_GB"}), LocaleConversion.getEnglishLocaleIDs());
        assertEquals(5, LocaleConversion.getInstalledLocaleIDs().size());
        assertEquals(Locale.FRENCH, LocaleConversion.getInstalledLocaleIDs().get(2));
    }

    @Test
    public void convertsLocalesToIds() {
        assertEquals("en_US", LocaleConversion.convertToID(Locale.ENGLISH));
        assertEquals("de_DE", LocaleConversion.convertToID(new Locale("de", "DE", "EURO")));
        // Spanish has only the language-only id es_, so es_MX maps to it, while Korean, absent
        // from the list, gives USER_DEFAULT_LOCALE_ID.
        assertEquals("es_", LocaleConversion.convertToID(new Locale("es", "MX")));
        assertEquals(LocaleConversion.USER_DEFAULT_LOCALE_ID, LocaleConversion.convertToID(Locale.KOREA));
    }

    @Test
    public void convertsIdsToLocales() {
        assertEquals(Locale.CANADA_FRENCH, LocaleConversion.convertToLocale("fr_CA"));
        assertEquals(new Locale("es"), LocaleConversion.convertToLocale("es_MX"));
        // Both the default id and an unlisted id must throw, and fail names the id that was
        // wrongly accepted.
        String[] refused = {LocaleConversion.USER_DEFAULT_LOCALE_ID, "ko_KR"};
        for (int i = 0; i < refused.length; i++) {
            try {
                LocaleConversion.convertToLocale(refused[i]);
                fail(refused[i]);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertEquals(Locale.US, LocaleConversion.convertToInstalledLocale("en_US"));
        // An installed match falls back from fr_BE to plain French, and an unknown language falls
        // back to English.
        assertEquals(Locale.FRENCH, LocaleConversion.convertToInstalledLocale("fr_BE"));
        assertEquals(Locale.ENGLISH, LocaleConversion.convertToInstalledLocale("ko_KR"));
    }
}
