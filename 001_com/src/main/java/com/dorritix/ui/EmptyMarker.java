/*
 * Declares an empty class that holds no state and defines no behaviour.
 */
package com.dorritix.ui;

class EmptyMarker {
}
