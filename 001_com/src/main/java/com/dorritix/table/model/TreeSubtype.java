package com.dorritix.table.model;

/**
 * Marks a tree that serves as a part of another component (the tree column of a tree table), so
 * CustomTree leaves focus, mouse and hover tracking to the component it serves.
 */
public interface TreeSubtype {
}
