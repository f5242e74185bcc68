package com.dorritix.h.treetable;

/**
 * A leaf row of a tree table, held by a ParentNode. getValue is what the row shows or exports:
 * the node's value (getNodeValue), or the node itself when it wraps no other value.
 */
public interface ChildNode {

  ParentNode getParentNode();

  default ParentNode getParent() {
    return getParentNode();
  }

  default Object getNodeValue() {
    // The node wraps no other value, so it stands for itself.
    return this;
  }

  default Object getValue() {
    // Overriding getNodeValue changes getValue too.
    return getNodeValue();
  }
}
