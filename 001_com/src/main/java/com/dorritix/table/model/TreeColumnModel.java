package com.dorritix.table.model;

import com.dorritix.h.treetable.TreeTableModel;

/**
 * The 001 name of h.treetable.TreeTableModel.
 */
public interface TreeColumnModel extends TreeTableModel {
}
