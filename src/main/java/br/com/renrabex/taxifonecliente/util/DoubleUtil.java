/*
 * Parses a string into a double after trimming the whitespace around it. It returns the caller's
 * default for null input or text that does not parse, e.g. " 3.5 " gives 3.5 and "abc" gives the
 * default.
 */
package br.com.renrabex.taxifonecliente.util;

public class DoubleUtil {

    private DoubleUtil() {
    }

    public static double toDouble(String value, double defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
