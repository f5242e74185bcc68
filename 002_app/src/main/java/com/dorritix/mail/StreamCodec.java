/*
 * Reads objects from input streams and writes objects, returning an int.
 */
package com.dorritix.mail;

import java.io.InputStream;

public interface StreamCodec {
    Object readObject(InputStream stream);
    int writeObject(Object obj);
}
