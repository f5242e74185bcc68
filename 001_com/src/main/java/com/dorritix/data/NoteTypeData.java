package com.dorritix.data;

/**
 * One note type of the user: its code and the name shown for it.
 */
public class NoteTypeData {

    public int code;
    public String name;

    @Override
    public String toString() {
        // Default Swing list and combo renderers show this string, so each entry appears under its
        // name.
        return name;
    }
}
