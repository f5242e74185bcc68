/*
 * Declares a package-private class with no declared members of its own.
 */
package com.dorritix.h.treetable;

class EmptyMarker {

}
