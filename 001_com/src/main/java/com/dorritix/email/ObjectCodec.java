/*
 * Declares a codec that reports an object's encoded size and reads an object back from an
 * InputStream.
 */
package com.dorritix.email;

import java.io.InputStream;

public interface ObjectCodec {
    public int sizeOf(Object o);
    public Object readObject(InputStream is);
}
