/*
 * Turns a Serializable object into Base64 text and back, so the object can be kept as a string.
 * fromString expects text that toString produced, because it reads an object stream header first.
 * Each method closes its object stream in a finally block.
 */
package br.com.renrabex.taxifonecliente.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Java serialization to and from a Base64 string.
 */
public class SerializationUtils {

    private SerializationUtils() {
    }

    public static String toString(Serializable object) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        try {
            oos.writeObject(object);
        } finally {
            // Closing flushes the object stream's buffered bytes into baos, so the byte array is
            // read only after close.
            oos.close();
        }
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    public static Object fromString(String s) throws IOException, ClassNotFoundException {
        byte[] data = Base64.decode(s, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        try {
            return ois.readObject();
        } finally {
            ois.close();
        }
    }
}
