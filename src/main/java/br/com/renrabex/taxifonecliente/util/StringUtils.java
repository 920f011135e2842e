/*
 * Static string helpers for null or empty checks, SHA-1 hex digests, accent-insensitive
 * comparison, UTF-8 URL coding, and trimming or padding. Checked exceptions for SHA-1 or UTF-8
 * become IllegalStateException, because the Java platform must support both.
 */
package br.com.renrabex.taxifonecliente.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;

/**
 * Static String helpers.
 */
public class StringUtils {

    private static final String UTF_8 = "UTF-8";

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static String notEmptyOrElse(String value, String orElse) {
        return isNullOrEmpty(value) ? orElse : value;
    }

    public static String toSha1Hash(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(value.getBytes(Charset.forName(UTF_8)));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops a negative byte from sign-extending, so each byte prints
                // as exactly two lowercase hex digits, e.g. -1 becomes "ff". A 20-byte SHA-1
                // digest gives 40 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String removeAccents(String value) {
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // then drops the marks, e.g. "São" becomes "Sao".
        return Normalizer.normalize(value, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    public static boolean equalsIgnoreCaseAndAccents(String a, String b) {
        if (a == null || b == null) {
            // Two nulls compare equal; a null against a string does not.
            return a == b;
        }
        return removeAccents(a).equalsIgnoreCase(removeAccents(b));
    }

    public static String urlEncode(String value) {
        try {
            return URLEncoder.encode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String urlDecode(String value) {
        try {
            return URLDecoder.decode(value, UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String removeLeadingZeroes(String value) {
        // Only a leading run of zeros is removed, so "0070" gives "70" and "000" gives the empty
        // string.
        return value.replaceFirst("^0+", "");
    }

    public static String padLeft(String value, int size, String pad) {
        StringBuilder sb = new StringBuilder(value);
        // The whole pad string is inserted each round, so a longer pad can overshoot size, e.g.
        // padLeft("7", 4, "ab") gives "ab7" and then "abab7".
        while (sb.length() < size) {
            sb.insert(0, pad);
        }
        return sb.toString();
    }
}
