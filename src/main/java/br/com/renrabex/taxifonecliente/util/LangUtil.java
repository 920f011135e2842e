/*
 * Null-tolerant checks: a string or collection counts as empty when it is null or has size zero,
 * so " " is not empty. valueOrElse returns the fallback only when the value is null.
 */
package br.com.renrabex.taxifonecliente.util;

import java.util.Collection;

public class LangUtil {

    private LangUtil() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> T valueOrElse(T value, T orElse) {
        return value != null ? value : orElse;
    }
}
