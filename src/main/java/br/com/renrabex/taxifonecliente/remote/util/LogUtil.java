package br.com.renrabex.taxifonecliente.remote.util;

/**
 * Monta as tags usadas no log.
 */
public class LogUtil {

    public static String getTag(Class<?> c) {
        return c.getSimpleName();
    }
}
