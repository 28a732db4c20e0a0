package dtv.util;

import java.util.Locale;

public final class LocaleUtils {
    
    private static final String LOCALE_SEPARATOR = "_";
    private static final char EXT_SEPARATOR = '.';
    /**
     * Converts a filename to a locale. Filename should be in the following
     * format {prefix}_{language}_{country}_{variant}.{suffix}
     * 
     * @param filename name of file to extract locale information from
     * @return locale corresponding to filename or null if no locale information
     * is found
     */
    public static Locale convertFilenameToLocale(String filename) {
        if (StringUtils.isEmpty(filename)) {
            return null;
        } // end of if ()

        filename = filename.trim();

        // With no "_" in the name, indexOf returns -1, so parsing starts at 0 and the whole stem
        // is taken as the locale.
        int localeStartPos = filename.indexOf(LOCALE_SEPARATOR) + 1;
        // The extension is searched only after the locale start, so for "msgs_en_US.txt" the
        // locale text is "en_US".
        int localeEndPos = filename.indexOf(EXT_SEPARATOR, localeStartPos);

        if (localeEndPos < 0) {
            localeEndPos = filename.length();
        } // end of if ()

        String localeString = filename.substring(localeStartPos, localeEndPos);
        return convertStringToLocale(localeString);
    }

    /**
     * Converts a locale to a filename.
     * 
     * @param locale local to use in conversion
     * @param rootFileName name of file
     * @param extension file extenion including dot (ex. .txt)
     * @return a string that can be used as a filename
     */
    public static String convertLocaleToFilename(Locale locale, String rootFileName, 
        String extension) {
        // Null arguments become empty strings, and a null locale gives "name_" + extension.
        return StringUtils.nonNull(rootFileName) + LOCALE_SEPARATOR 
            + convertLocaleToString(locale) + StringUtils.nonNull(extension);
    }
    /**
     * Converts a locale to a consumable string form (prefix)
     * 
     * @param locale to be converted
     * @return a string in the format of {language}_{country}_{variant}
     */
    public static String convertLocaleToString(Locale locale) {
        if (locale == null) {
            return "";
        }
        String language = locale.getLanguage();
        String country = locale.getCountry();
        String variant = locale.getVariant();

        String localeString = language;

        // The variant is added only when a country is present, because a language followed
        // directly by a variant could not be parsed back.
        if (!StringUtils.isEmpty(country)) {
            localeString += LOCALE_SEPARATOR + country;
            if (!StringUtils.isEmpty(variant)) {
                localeString += LOCALE_SEPARATOR + variant;
            } // end of if ()
        } // end of if ()

        return localeString;
    }

    /**
     * Converts a consumable string (prefix) into a local.
     * 
     * @param localeString string to be converted into a locale in the following
     * format {language}_{country}_{variant}
     * @return local corresponding to string, null if no information is found
     */
    public static Locale convertStringToLocale(String localeString) {
        if (StringUtils.isEmpty(localeString)) {
            return null;
        } // end of if ()

        localeString = localeString.trim();
        String[] localeElements = localeString.split(LOCALE_SEPARATOR);
        Locale locale = null;

        // More than three elements fall to the default case and use only the language.
        switch(localeElements.length) {
            case 3:
                locale = new Locale(localeElements[0], localeElements[1],
                    localeElements[2]);
                break;
            case 2:
                locale = new Locale(localeElements[0], localeElements[1]);
                break;
            default:
                locale = new Locale(localeElements[0]);
                break;
        } // end of switch ()
        return locale;
    }
    
    private LocaleUtils() {
        // hide construction
    }
}
