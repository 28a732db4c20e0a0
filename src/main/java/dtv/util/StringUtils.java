package dtv.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers used throughout the library.
 */
public final class StringUtils {

    /** A system property placeholder: <code>${name}</code>. */
    private static final Pattern VARIABLE_PATTERN = Pattern.compile("\\$\\{([^}]+)\\}");

    private StringUtils() {
    }

    /**
     * @param argString the string to check
     * @return true when the string is null or ""
     */
    public static boolean isEmpty(String argString) {
        // Only the length counts: a whitespace-only string is not empty.
        return argString == null || argString.length() == 0;
    }

    /**
     * @param argObject any object
     * @return "" for null, otherwise the object's string form
     */
    public static String nonNull(Object argObject) {
        return argObject == null ? "" : argObject.toString();
    }

    /**
     * @param argChar the character
     * @param argCount how many copies
     * @return a string of exactly that many copies of the character
     */
    public static String fill(char argChar, int argCount) {
        return fill(String.valueOf(argChar), argCount);
    }

    /**
     * @param argString the string to repeat
     * @param argCount how many times; 0 or less gives ""
     * @return the string repeated
     */
    public static String fill(String argString, int argCount) {
        // A count of 0 or less gives "" even for a null string.
        return argCount <= 0 ? "" : argString.repeat(argCount);
    }

    /**
     * Replaces every <code>${name}</code> placeholder with the named property; unknown names are left as they are.
     * 
     * @param argString the text, may be null
     * @param argProperties the properties to look the names up in
     * @return the expanded text, or null for null
     */
    public static String replaceVariables(String argString, Properties argProperties) {
        if (argString == null) {
            return null;
        }
        // Names may hold any character but '}', and "${}" is never matched. Placeholders are not
        // nested; a property value is inserted as is and never expanded again.
        Matcher m = VARIABLE_PATTERN.matcher(argString);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String value = argProperties.getProperty(m.group(1));
            // quoteReplacement keeps '$' and '\' in a value literal. An unknown name puts back the
            // whole placeholder, so "${x}" stays "${x}".
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Replaces every occurrence of a string inside the given buffer.
     * 
     * @param argBuffer the buffer changed in place
     * @param argFind the text to find
     * @param argReplace its replacement
     */
    public static void replaceAll(StringBuffer argBuffer, String argFind, String argReplace) {
        int pos = argBuffer.indexOf(argFind);
        while (pos >= 0) {
            argBuffer.replace(pos, pos + argFind.length(), argReplace);
            // The search resumes after the inserted text, so a replacement that contains the find
            // text is not matched again. For example, find "a" and replace "aa" turns "a" into
            // "aa".
            pos = argBuffer.indexOf(argFind, pos + argReplace.length());
        }
    }

    /**
     * Splits at every occurrence of the literal character, keeping empty fields in position.
     * 
     * @param argString the text
     * @param argSeparator the separator
     * @return the fields
     */
    public static String[] split(String argString, char argSeparator) {
        List<String> fields = new ArrayList<String>();
        int start = 0;
        // Separators next to each other give empty fields, and the result always has at least one
        // field. "a,,b" gives ["a", "", "b"], "," gives ["", ""] and "" gives [""].
        for (int pos; (pos = argString.indexOf(argSeparator, start)) >= 0; start = pos + 1) {
            fields.add(argString.substring(start, pos));
        }
        fields.add(argString.substring(start));
        return fields.toArray(new String[fields.size()]);
    }

    /**
     * Turns <code>\\uXXXX</code> escapes back into characters; other backslash pairs are left alone.
     * 
     * @param argString the escaped text
     * @return the unescaped text
     */
    public static String unescape(String argString) {
        StringBuilder sb = new StringBuilder(argString.length());
        for (int i = 0; i < argString.length(); i++) {
            char c = argString.charAt(i);
            if (c == '\\' && i + 1 < argString.length() && argString.charAt(i + 1) == '\\') {
                sb.append(c).append(c);
                i++;
            }
            else if (c == '\\' && argString.startsWith("u", i + 1) && i + 6 <= argString.length()
                    && argString.substring(i + 2, i + 6).matches("[0-9a-fA-F]{4}")) {
                sb.append((char) Integer.parseInt(argString.substring(i + 2, i + 6), 16));
                // Together with the loop's i++, this skips all six characters of the escape.
                i += 5;
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Compares two strings ignoring case, after removing all whitespace; null sorts first.
     * 
     * @param argA first string
     * @param argB second string
     * @return negative, zero or positive as for {@link String#compareToIgnoreCase(String)}
     */
    public static int compareIgnoreCaseIgnoreWhiteSpace(String argA, String argB) {
        if (argA == null || argB == null) {
            // Null sorts before non-null. (null, "x") gives 0 - 1 = -1, and two nulls give 0.
            return (argA == null ? 0 : 1) - (argB == null ? 0 : 1);
        }
        // Whitespace is removed before comparing, so "a b" equals "AB".
        return pack(argA).compareToIgnoreCase(pack(argB));
    }

    /**
     * @param argString the text
     * @param argLength how many leading characters to keep; 0 or less gives ""
     * @return the first characters of the text, or all of it when it is shorter
     */
    public static String left(String argString, int argLength) {
        // The string must not be null when argLength is positive. left("abc", 5) gives "abc".
        return argLength <= 0 ? "" : argString.substring(0, Math.min(argLength, argString.length()));
    }

    /**
     * Inserts the character at the front of the buffer until it is at least the given length; never truncates.
     * 
     * @param argBuffer the buffer changed in place
     * @param argLength the wanted length
     * @param argChar the padding character
     */
    public static void leftPad(StringBuffer argBuffer, int argLength, char argChar) {
        // Each pass inserts at the front, so the characters already there keep their order. A
        // buffer at or over the length is left as it is.
        while (argBuffer.length() < argLength) {
            argBuffer.insert(0, argChar);
        }
    }

    /**
     * @param argString the text
     * @param argLength the wanted length
     * @return the text left-padded with '0' to that length; longer text is returned unchanged
     */
    public static String leftPadZeros(String argString, int argLength) {
        StringBuffer sb = new StringBuffer(argString);
        leftPad(sb, argLength, '0');
        return sb.toString();
    }

    /**
     * @param argString the text, may be null
     * @return the text with all whitespace removed, or null for null
     */
    public static String pack(String argString) {
        // Without flags, \s matches only ASCII whitespace, so a non-breaking space is kept.
        return argString == null ? null : argString.replaceAll("\\s+", "");
    }

    /**
     * @param argString the text
     * @return its UTF-8 bytes
     */
    public static byte[] getBytes(String argString) {
        return argString.getBytes(StandardCharsets.UTF_8);
    }
}
