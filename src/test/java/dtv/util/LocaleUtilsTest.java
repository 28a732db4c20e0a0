/*
 * Checks the conversions between locales, locale strings and locale-tagged file names in both
 * directions, and what null, empty and partly filled input turn into.
 */
package dtv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;

import org.junit.Test;

public class LocaleUtilsTest {

    @Test
    public void testConvertsBetweenFileNamesAndLocales() {
        assertEquals(Locale.US, LocaleUtils.convertFilenameToLocale("msgs_en_US.txt"));
        assertEquals(new Locale("de", "DE", "x"), LocaleUtils.convertStringToLocale("de_DE_x"));
        assertEquals("msgs_fr_CA.properties", LocaleUtils.convertLocaleToFilename(Locale.CANADA_FRENCH, "msgs", ".properties"));
        // With a null locale and a null base name, only the separator and the given extension
        // remain in the file name.
        assertEquals("_.p", LocaleUtils.convertLocaleToFilename(null, null, ".p"));
        // A locale with a language, an empty country and a variant converts to the language alone.
        assertEquals("de", LocaleUtils.convertLocaleToString(new Locale("de", "", "x")));
        assertNull(LocaleUtils.convertFilenameToLocale(""));
        assertNull(LocaleUtils.convertStringToLocale(null));
    }
}
