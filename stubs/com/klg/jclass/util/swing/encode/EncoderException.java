// Stand-in for JClass (com.klg.jclass.util.swing.encode): an image could not be encoded.
package com.klg.jclass.util.swing.encode;

public class EncoderException extends Exception {
    public EncoderException(String message) {
        super(message);
    }
}
